/*
 * Splits a block of text lines into screen-sized pages. setLines must come before drawPage, since
 * it sets the lines and the page count. turnPage steps through the pages with the arrow keys, and
 * drawPage draws the current slice with a centred "(n/total)" footer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Pager
{
  private String[] lines;
  private int pageIndex = 0;
  /**
   * A 285-pixel text area is divided by the small font's height; a height of 15 gives 19 lines per
   * page.
   */
  private int itemsPerPage = 285 / GameScreen.smallFont.getHeight();
  private int pageCount;
  
  public void drawPage(Graphics g)
  {
    GameUtil.drawText(g, lines, pageIndex * itemsPerPage, itemsPerPage, 20, 16777215);
    
    String pageStr = "(" + (pageIndex + 1) + "/" + pageCount + ")";
    Font font = g.getFont();
    
    int textX = (240 - font.stringWidth(pageStr)) / 2;
    int textY = 320 - font.getHeight() - 1;
    g.drawString(pageStr, textX, textY, 0);
  }
  
  public void setLines(String[] textLines) {
    lines = textLines;
    pageIndex = 0;
    // This rounds up: 40 lines at 19 per page gives 2 full pages plus 1 partial page, so 3.
    pageCount = (lines.length / itemsPerPage);
    
    if (lines.length % itemsPerPage != 0) {
      pageCount += 1;
    }
  }
  
  public int turnPage(int direction) {
    switch (direction) {
    // DOWN goes forward, UP goes back; the return is 1 only if the page changed.
    case Canvas.DOWN:
      if (pageIndex < pageCount - 1) {
        pageIndex += 1;
        return 1;
      }
      break;
    case Canvas.UP:
      if (pageIndex > 0) {
        pageIndex -= 1;
        return 1;
      }
      break;
    }
    return 0;
  }
}
