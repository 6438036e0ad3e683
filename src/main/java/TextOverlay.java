/*
 * Draws a block of white text lines over a 240 by 320 area, centred for state 1 or inside a
 * bordered black box at the bottom for state 2. setState, setLines and setStoryText fill the
 * lines, paint draws them while they are non-null, and clear or onEvent hides the overlay.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextOverlay
{
	private byte state;
	private String[] lines;
	
	public TextOverlay()
	{
	}
	
	public void setState(byte state_)
	{
		switch (state_)
		{
		case 1:
			lines = new String[] { "请稍候..." };
			break;
		}
		// State becomes 1 for any argument, but only argument 1 replaces the lines.
		state =1;
	}
	
	public void setLines(String[] lines_)
	{
		lines = lines_;
		state = 2;
	}
	
	public void setStoryText(int storyIndex)
	{
		String text = null;
		
		state = 2;		
		switch (storyIndex)
		{
		case 1:
			text = "基拉，消灭地宫外围的敌人，找到地宫入口。";
			break;
		case 2:
			text = "基拉，你已经进入地宫第一层，清除这层所有敌人。";
			break;
		case 3:
			text = "地宫第二层，注意意收集炸弹和宝箱。";
			break;
		case 4:
			text = "地宫第三层，这层似乎有一种强大的力量，你要多小心。";
			break;
		case 5:
			text = "地宫最底层，胜利的曙光就在眼前，继续前进吧。";
			break;
		}
		
		// Story text is wrapped to 190 pixels using GameScreen.smallFont, while paint lays lines
		// out with the Graphics font.
		lines = GameUtil.wrapText(text, GameScreen.smallFont,
				190, '\n');
	}
	
	public boolean hasText()
	{
		return lines != null;
	}
	
	public void paint(Graphics g)
	{
		if (lines != null)
		{
			Font font = g.getFont();
			int baseY;
			int numLines;
			
			numLines = lines.length;
			baseY = (320 - font.getHeight()*numLines)/2;
			
			if (state == 2)
			{
				// With a 16 pixel font and 3 lines the box starts at 320 - 48 - 6 = 266, is 54
				// pixels tall, and text starts at 268.
				baseY = 320 - font.getHeight()*numLines - 6;
				
				int textBoxHeight = 320 - baseY;
				g.setColor(0x000000);
				g.fillRect(0, baseY, 240, 320 - baseY);
				g.setColor(0xFFFFFF);
				g.drawRect(0, baseY, 240-1, textBoxHeight-1);
			}
			
			if (lines != null)
				drawLines(g, lines, baseY + 2);
		}
	}
	
	public void clear()
	{
		lines = null;
	}
	
	private void drawLines(Graphics g, String[] lines, int baseY)
	{
		Font font = g.getFont();
		// Plain lines share a left edge set by the widest line, so the block as a whole is
		// centred.
		int x = (240 - GameUtil.maxWidth(lines, font)) / 2;
		int fontHeight = font.getHeight();
		int currentRow = 0;

		g.setColor(0xFFFFFF);
		
		for (int lineIndex = 0; lineIndex < lines.length; lineIndex++)
		{
			// lines containing "T" are drawn centred without their first character
			if(lines[lineIndex].indexOf("T")!=-1)
			{
				String text = lines[lineIndex].substring(1, lines[lineIndex].length());
				g.drawString(text, (240-font.stringWidth(text))/2, baseY + currentRow*fontHeight, 0);
			}
			else
			g.drawString(lines[lineIndex], x, baseY + currentRow*fontHeight, 0);
			currentRow++;
		}
	}
	
	/**
	 * Events 1000, FIRE and 1001 dismiss the overlay; there is no break because this is the last
	 * case.
	 */
	public void onEvent(int eventCode)
	{
		switch (eventCode)
		{
		case 1000:
		case Canvas.FIRE:
		case 1001:
			lines = null;
		}
	}
}
