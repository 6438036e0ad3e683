import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * The sound player: one sound at a time, from the MIDI resources named by the game ("bg", "sp",
 * "select").
 */
public class Settings
{
  /**
   * Raised when play (re)starts, so the play loop starts the background music.
   */
  public static boolean musicChanged;
  javax.microedition.media.Player player;

  /**
   * A loopCount of -1 plays until stopped. A device with no sound leaves the game silent.
   */
  public void play(String name, int loopCount)
  {
    // Stopping first keeps one sound at a time and releases the old player before a new one is
    // made.
    stop();
    try {
      InputStream in = getClass().getResourceAsStream("/" + name + ".mid");
      player = Manager.createPlayer(in, "audio/midi");
      player.setLoopCount(loopCount);
      player.start();
    }
    catch (Exception e) {}
  }

  public void stop()
  {
    try {
      if (player != null) {
        player.stop();
        player.close();
      }
    }
    catch (Exception e) {}
    // The field is cleared even when stop or close throws, so a failed player is dropped anyway.
    player = null;
  }
}
