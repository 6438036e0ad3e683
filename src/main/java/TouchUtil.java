import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The on-screen keys of touch devices: labelled boxes in one row, each standing for a key code.
 */
public class TouchUtil
{
  public static boolean pointerEvents;
  private static Vector keys = new Vector();
  private static int mode;
  private static int keysY;
  private static int keyWidth;
  private static int keyHeight;

  public static void registerKey(int keyCode)
  {
    keys.addElement(new Integer(keyCode));
  }

  /**
   * The layout mode of the keys, as the map renderer gives it.
   */
  public static void setMode(int touchMode)
  {
    mode = touchMode;
  }

  /**
   * Splits width into one equal box per key, from the left edge, at y and one font line tall.
   */
  public static void paintKeys(Graphics g, int width, int y)
  {
    if (keys.size() == 0) {
      return;
    }
    Font font = g.getFont();
    keysY = y;
    // This is integer division: 240 pixels and five keys give 48-pixel boxes, and any remainder is
    // left blank at the right.
    keyWidth = width / keys.size();
    keyHeight = font.getHeight();
    for (int i = 0; i < keys.size(); i++) {
      String label = String.valueOf((char) ((Integer) keys.elementAt(i)).intValue());
      int x = i * keyWidth;
      g.setColor(0x000000);
      g.fillRect(x + 2, y, keyWidth - 4, keyHeight);
      g.setColor(0xFFFFFF);
      // drawRect covers one pixel more than its width and height, so these sizes outline exactly
      // the filled box.
      g.drawRect(x + 2, y, keyWidth - 5, keyHeight - 1);
      g.drawString(label, x + (keyWidth - font.stringWidth(label)) / 2, y, 0);
    }
  }

  /**
   * Returns the code of the key drawn under the point, or 10000000 when there is none.
   */
  public static int keyAt(int x, int y)
  {
    // keyWidth stays 0 until the first paint, which also keeps the division below from dividing by
    // zero. For example, x 120 with 48-pixel keys hits key 2.
    if (keyWidth > 0 && y >= keysY && y < keysY + keyHeight && x >= 0 && x < keyWidth * keys.size()) {
      return ((Integer) keys.elementAt(x / keyWidth)).intValue();
    }
    return 10000000;
  }
}
