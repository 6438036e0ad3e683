/*
 * Callback interface for receiving numbered commands with a choice byte, and for drawing.
 */
import javax.microedition.lcdui.Graphics;

public interface GameLayer {
   void onCommand(int var1, byte var2);

   void render(Graphics var1);
}
