import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shared helpers: timing, random numbers, text layout, key mapping and level maps.
 */
public class GameUtil
{
  /**
   * One generator for the whole game, so every call draws from the same sequence.
   */
  private static Random random = new Random();

  public static void sleep(long ms)
  {
    try {
      // An interrupt is swallowed, so the sleep can end early and the caller goes on.
      Thread.sleep(ms);
    }
    catch (Exception e) {}
  }

  /**
   * Both ends are included, so randomBetween(0, 3) gives 0, 1, 2 or 3.
   */
  public static int randomBetween(int low, int high)
  {
    // high must not be below low, since a bound of zero or less makes nextInt throw. Equal ends
    // give that value.
    return low + random.nextInt(high - low + 1);
  }

  /**
   * Each line is centred on the 240-pixel screen, one font line below the last, in the current
   * colour.
   */
  public static void drawLines(Graphics g, String[] lines, int y)
  {
    Font font = g.getFont();
    for (int i = 0; i < lines.length; i++) {
      g.drawString(lines[i], (240 - font.stringWidth(lines[i])) / 2, y + i * font.getHeight(), 0);
    }
  }

  /**
   * Draws up to count lines from index first. A line starting with "T" is a title, drawn centred
   * without its "T"; the others share one left edge that centres the widest line.
   */
  public static void drawText(Graphics g, String[] lines, int first, int count, int y, int color)
  {
    Font font = g.getFont();
    // The width is measured over the whole array, not only the lines drawn, so the left edge stays
    // put from page to page.
    int x = (240 - maxWidth(lines, font)) / 2;
    g.setColor(color);
    for (int i = first; i < first + count && i < lines.length; i++) {
      int lineY = y + (i - first) * font.getHeight();
      if (lines[i].startsWith("T")) {
        String text = lines[i].substring(1);
        g.drawString(text, (240 - font.stringWidth(text)) / 2, lineY, 0);
      } else {
        g.drawString(lines[i], x, lineY, 0);
      }
    }
  }

  /**
   * The soft keys are -6 and -7 on this device and on Nokia's; digits keep their codes and every
   * other key becomes its game action.
   */
  public static int mapKey(int keyCode, Canvas canvas)
  {
    if (keyCode == -6) {
      return 1000;
    }
    if (keyCode == -7) {
      return 1001;
    }
    // Digits are returned before getGameAction is asked, because keypad digits often carry game
    // actions too; this keeps the 5 key apart from FIRE.
    if (keyCode >= '0' && keyCode <= '9') {
      return keyCode;
    }
    return canvas.getGameAction(keyCode);
  }

  /**
   * Breaks the text into lines no wider than width, and also at every breakChar. Null text gives
   * null.
   */
  public static String[] wrapText(String text, Font font, int width, char breakChar)
  {
    if (text == null) {
      return null;
    }
    Vector result = new Vector();
    StringBuffer line = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Every breakChar ends a line, even an empty one: "ab||c" with '|' gives "ab", "", "c".
      if (c == breakChar) {
        result.addElement(line.toString());
        line.setLength(0);
      } else {
        // Lines break between any two characters, not at spaces. The length test lets a single
        // character wider than width still take a line of its own.
        if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
          result.addElement(line.toString());
          line.setLength(0);
        }
        line.append(c);
      }
    }
    // A trailing breakChar adds no empty last line, and empty text gives an empty array.
    if (line.length() > 0) {
      result.addElement(line.toString());
    }
    String[] lines = new String[result.size()];
    result.copyInto(lines);
    return lines;
  }

  public static int maxWidth(String[] lines, Font font)
  {
    int max = 0;
    for (int i = 0; i < lines.length; i++) {
      max = Math.max(max, font.stringWidth(lines[i]));
    }
    return max;
  }

  public static int[][] copyMap(int[][] map)
  {
    // Each row gets its own array, so changing the copy leaves the source map untouched; rows keep
    // their own lengths.
    int[][] copy = new int[map.length][];
    for (int row = 0; row < map.length; row++) {
      copy[row] = new int[map[row].length];
      System.arraycopy(map[row], 0, copy[row], 0, map[row].length);
    }
    return copy;
  }

  /**
   * A level resource holds the row count and the column count as shorts, then one unsigned byte
   * per cell, row by row.
   */
  public static int[][] loadMap(String path)
  {
    int[][] map = null;
    try {
      InputStream in = GameUtil.class.getResourceAsStream(path);
      DataInputStream data = new DataInputStream(in);
      // The shorts are big-endian. A 15 by 160 map is 4 header bytes, then 2400 cell bytes.
      int rows = data.readShort();
      int cols = data.readShort();
      map = new int[rows][cols];
      for (int row = 0; row < rows; row++) {
        for (int col = 0; col < cols; col++) {
          map[row][col] = data.readUnsignedByte();
        }
      }
      data.close();
    }
    catch (Exception e) {}
    // A missing or short resource ends in the catch. The result is then null, or the map as far as
    // it was read.
    return map;
  }
}
