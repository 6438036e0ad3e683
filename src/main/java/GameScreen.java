import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Shared game state read by the renderer and panels; stage selects the map and background
 * resources.
 */
public abstract class GameScreen extends Canvas
{
	public byte screenState = 0;
    public int stage;
    public int phase;
    public int counter;
    public static boolean musicOn = true; 
    public MapRenderer mapRenderer;
    public MonsterList menuScreen;
    public ItemLayer statsPanel;
    public ItemLayer pausePanel;
    public SpriteList soundPlayer;
    public Player player;
    public GameRenderer hud;
    public static Font smallFont = Font.getFont(0, 0, 8);
    public volatile boolean running = true;
    public volatile boolean paused = false;
    
    public GameScreen() {
    	setFullScreenMode(true);
    }

    /**
     * Starts a new game at stage 1, phase 1, with the counter cleared, and raises the global
     * new-game flag.
     */
    public void resetState()
    {
        this.phase = 1;
        this.counter = 0;
        this.stage = 1;
        this.screenState = 1;
        Settings.musicChanged = true;
    }

    public void pauseGame()
    {
        this.paused = true;
    }
}
