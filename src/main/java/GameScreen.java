import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Shared game state read by the renderer and the lists; stage selects the map and background
 * resources.
 */
public abstract class GameScreen extends Canvas
{
	public byte screenState = 0;
    public int stage;
    public int lives;
    public int score;
    public static boolean musicOn = true; 
    public MapRenderer mapRenderer;
    public MonsterList bullets;
    public ItemLayer monsters;
    public ItemLayer bonusMonsters;
    public SpriteList explosions;
    public Player player;
    public GameRenderer menu;
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public volatile boolean running = true;
    public volatile boolean quitting = false;
    
    public GameScreen() {
    	setFullScreenMode(true);
    }

    /**
     * Starts a new game at stage 1 with one life and the score cleared, and raises the global
     * new-game flag.
     */
    public void resetState()
    {
        this.lives = 1;
        this.score = 0;
        this.stage = 1;
        this.screenState = 1;
        Settings.musicChanged = true;
    }

    public void quitGame()
    {
        this.quitting = true;
    }
}
