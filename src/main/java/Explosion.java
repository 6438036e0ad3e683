/*
 * Short-lived effect entity whose type, stored in extra, sets its size, lifetime and drawing.
 * update advances counter until a per-type limit, then marks it dead; type 1 also kills monsters
 * near its position, in the list matching player.inPipe. paint uses counter to pick a sprite-sheet
 * frame, or to blink red outlines for types 4 and 5, and needs loadImages to have run before types
 * 1 and 3 are drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Explosion extends Entity
{
	private static Image explodeImage = null;
	private static Image bulletImage = null;
	
	public Explosion() {	}
	
	public Explosion(int posX, int posY, int type)
	{
		markAlive();
		this.posX = posX;
		this.posY = posY;
		extra = type;
		resetCounter();
		
		// Type 5 gets no size here; its paint draws a fixed rectangle at (1, 1) and never reads
		// width or height.
		switch (extra)
		{
		case 1:
			width = 30;
			height = 30;
			break;
		case 3:
			width = 28;
			height = 29;
			break;
		case 4:
			width = 100;
			height = 100;
			break;
		}
	}
	
	public static void loadImages()
	{
		// The null checks make each sheet load once and be shared by every explosion.
		if (null == explodeImage)
			explodeImage = ImageUtils.loadImage("/images/bombExplode.png");
		
		if (null == bulletImage)
			bulletImage = ImageUtils.loadImage("/images/bulletExplode.png");
	}
	
	public void update()
	{
		switch (extra)
		{
		// Lasts 6 frames, then removes itself and kills the monsters around its spot in the list
		// matching the player's inPipe state.
		case 1:	// bomb explosion
			if (counter >= 6)
			{
				markDead();
				if(canvas.player.inPipe)
					canvas.bonusMonsters.killEnemiesAround(posX, posY);
				else
					canvas.monsters.killEnemiesAround(posX, posY);
			}
			else
			{
				incrementCounter();
			}
			break;
		case 3:
			// Counter reaches at most 2 here, so paint's source column never goes past 28 * 2 = 56
			// pixels.
			if (counter >= 2)
			{
				markDead();
			}
			else
			{
				incrementCounter();
			}
			break;
		case 4:
			if (counter >= 6)
			{
				markDead();
			}
			else
			{
				incrementCounter();
			}
			break;
		case 5:
			if (counter >= 4)
			{
				markDead();
			}
			else
			{
				incrementCounter();
			}
			break;			
		}
	}
	
	public void paint(Graphics g)
	{
		switch (extra)
		{
		case 1:	// bomb explosion
			// The first three counter values step through the sheet in order; later ones draw four
			// copies with random frames around the spot. With the 30 by 30 size, the side copies
			// sit 15 pixels left and right and 23 pixels above the view Y, the third 15 above it,
			// and the fourth has its top at it.
			if (counter < 3)
			{
				ImageUtils.drawClipped(g, explodeImage,
									   assets.toViewX(posX), assets.toViewY(posY) - height,
									   width * counter, 0, width, height);
			}
			else
			{
				ImageUtils.drawClipped(g, explodeImage,
						   assets.toViewX(posX)-width/2, assets.toViewY(posY) - height+height/4,
						   width * GameUtil.randomBetween(0, 3), 0, width, height);
				ImageUtils.drawClipped(g, explodeImage,
						   assets.toViewX(posX)+width/2, assets.toViewY(posY) - height+height/4,
						   width * GameUtil.randomBetween(0, 3), 0, width, height);
				ImageUtils.drawClipped(g, explodeImage,
						   assets.toViewX(posX), assets.toViewY(posY) - height+height/2,
						   width * GameUtil.randomBetween(0, 3), 0, width, height);
				ImageUtils.drawClipped(g, explodeImage,
						   assets.toViewX(posX), assets.toViewY(posY) - height+height,
						   width * GameUtil.randomBetween(0, 3), 0, width, height);
			}
			break;
		case 3:	// bullet explosion

			ImageUtils.drawClipped(g, bulletImage,
							   assets.toViewX(posX), assets.toViewY(posY) - height,
							   width * counter, 0, width, height);

			break;
		case 4: // blinking red ring
			if (0 == (counter % 2))
			{
				g.setColor(0xff0000);
				g.drawArc(assets.toViewX(posX) - width / 2,
						  assets.toViewY(posY) - height / 2,
						  width, height, 0, 360);
			}
			break;
		case 5: //whole screen explosion
			if(counter%2==0)
			{
				g.setColor(0xff0000);
				g.drawRect(1, 1, 237, 317);
			}
			break;					
		}
	}
}
