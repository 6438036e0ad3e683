/*
 * Starts the game: it shows the canvas, then runs the canvas loop on its own thread and ends the
 * MIDlet when the loop returns true.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet
  extends MIDlet implements Runnable
{
  private GameScreen2 canvas = new GameScreen2(Display.getDisplay(this));
  
  public GameMIDlet() {
    Display.getDisplay(this).setCurrent(this.canvas);
    new Thread(this).start();
  }
  
  public void startApp() {}
  
  public void pauseApp() {}
  
  public void destroyApp(boolean unconditional) {}
  
  public void run()
  {
    // runLoop blocks this thread, and a false result leaves the MIDlet running.
    if (this.canvas.runLoop()) {
      notifyDestroyed();
    }
  }
}
