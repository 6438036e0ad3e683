/*
 * Entity for enemies, moving hazards and rideable platforms; the type in extra picks sprite, size,
 * hit points and behaviour, and state holds the patrol direction. The constructor loads the type's
 * image into a shared static field once, and clearImages drops them all so later constructors
 * reload. update drives movement through move() and damages the player on contact for types 1 to
 * 4, while paint picks frames from counter. carriesPlayer snaps the player onto types 5 to 7, and
 * the riding flag then makes this monster drag the player along.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster extends Entity
{
	private byte speed = 4;
	
	private static Image dogImage=null;
	private static Image monkeyImage=null;
	private static Image girlImage = null;
	private static Image monkey1Image = null;
	private static Image rollImage=null;	
	private static Image waterImage=null;	
	private static Image arrowImage=null;	
	public int hitPoints;
	public int minX;
	public int maxX;
	/**
	 * When set, hurtOnContact deals no damage and move() or update() carries the player with this
	 * monster.
	 */
	public boolean riding;
	
	public Monster()
	{
		
	}
	
	private void loadImage(int type)
	{
		switch (type)
		{
		case 1: if(dogImage == null)dogImage = ImageUtils.loadImage("/images/dog.png");break;
		case 2: if(monkeyImage == null)monkeyImage = ImageUtils.loadImage("/images/monkey.png");break;
		case 3:if(girlImage == null)girlImage = ImageUtils.loadImage("/images/girl.png");break;
		case 4:if(monkey1Image == null)monkey1Image = ImageUtils.loadImage("/images/monkey1.png");break;
		case 7:if(rollImage == null)rollImage = ImageUtils.loadImage("/images/roll.png");break;
		case 8:if(waterImage == null)waterImage = ImageUtils.loadImage("/images/water.png");break;
		case 9:if(arrowImage == null)arrowImage = ImageUtils.loadImage("/images/arrow.png");break;
		}
	}
	
	public static void clearImages()
	{
		monkeyImage = dogImage = null;
		monkey1Image = girlImage = null;
		waterImage = rollImage = arrowImage = null;
	}
	
	/**
	 * For types 1-6 minX and maxX bound the patrol: posX for states 1 and 2, posY for states 3 and
	 * 4. For vertical types 5 and 6 the min and max arguments are therefore a Y range and y
	 * becomes the X position.
	 */
	public Monster(int y, int type, int min, int max, int direction)
	{
		loadImage(type);
		markAlive();
		this.minX = min;
		this.maxX = max;
		this.posY = y+2;
		resetCounter();
		extra = type;
		state = direction;
		riding = false;
		// hitPoints of 10000 mark the hazard and platform types (5-9) that are in effect never
		// destroyed by hits.
		switch (extra)
		{
		case 1:
			width = 20;
			height = 19;
			hitPoints = 2;
			posX = GameUtil.randomBetween(min, max);
			speed = 2;
			break;
		case 2:
			width = 29;
			height = 27;
			hitPoints = 2;
			counter = GameUtil.randomBetween(0, 40);
			posX = min;
			speed = 4;
			break;
		case 3:
			width = 24;
			height = 28;
			hitPoints = 3;
			posX = GameUtil.randomBetween(min, max);
			speed = 3;
			break;
		case 4:
			width = 19;
			height = 29;
			hitPoints = 3;
			posX = GameUtil.randomBetween(min, max);
			speed = 3;
			break;
		case 5:
		case 6:
			width = 16;
			height = 16;
			hitPoints = 10000;
			// Horizontal states start at a random X in the range with posY from y; vertical states
			// start at a random Y in the range with X set to y.
			if(state==1||state==2)
				posX = GameUtil.randomBetween(min, max);
			else
			{
				posY = GameUtil.randomBetween(min, max);
				posX = y;
			}
			speed = 2;
			break;
		case 7:
			width = 48;
			height = 16;
			hitPoints = 10000;
			// Types 7 to 9 start at min; update never calls move() for them, so they keep that X.
			posX = min;
			break;
		case 8:
			width = 16;
			height = 31;
			hitPoints = 10000;
			posX = min;
			counter = 0;
			break;
		case 9:
			width = 11;
			height = 13;
			hitPoints = 10000;
			posX = min;
			break;
		}
	}
	
	/**
	 * States 1 and 2 patrol left and right between minX and maxX; states 3 and 4 patrol up and
	 * down between the same two fields. A ridden monster carries the player with it only while
	 * Player.onPlatform is set and the player's extra is 4, 8 or 9.
	 */
	private void move()
	{
		switch (state)
		{
		case 1:
			moveX(-speed);
			if(riding)
			{
				if( (canvas.player.extra==4 || canvas.player.extra==8 || canvas.player.extra==9)
					&& Player.onPlatform )
				{
					// The player is shifted only when assets.moveHorizontal allows it; the
					// vertical cases below carry it with no such check.
					if( assets.moveHorizontal(canvas.player, state) )
						canvas.player.moveX(-speed);
				}
			}
			// The bound is checked after the step, so posX can overshoot: minX 10, posX 12 and
			// speed 4 give 8, then the state flips to 2.
			if (posX <= minX)
				state = 2;
			break;
		case 2:
			moveX(speed);
			if(riding)
			{
				if( (canvas.player.extra==4 || canvas.player.extra==8 || canvas.player.extra==9)
					&& Player.onPlatform )
				{
					if( assets.moveHorizontal(canvas.player, state) )
						canvas.player.moveX(speed);
				}
			}
			if (posX >= maxX)
				state = 1;
			break;
		case 3:
			moveY(-speed);
			if(riding)
				if( (canvas.player.extra==4 || canvas.player.extra==8 || canvas.player.extra==9)
					&& Player.onPlatform)
					canvas.player.moveY(-speed);
			// Vertical bounds use strict comparisons, so posY must pass minX or maxX, not just
			// reach it, before turning.
			if (posY < minX)
				state = 4;
			break;
		case 4:
			moveY(speed);
			if(riding)
				if( (canvas.player.extra==4 || canvas.player.extra==8 || canvas.player.extra==9)
					&& Player.onPlatform)
					canvas.player.moveY(speed);
			if (posY > maxX)
				state = 3;
			break;
		}
	}
	
	public void update()
	{
		if (!alive)
			return;
		
		switch (extra)
		{
		case 1:
			move();
			hurtOnContact(canvas.player);
			updateCounter(2);
			break;
		case 2:
			// While counter is 30 or less the monster only steps right and clamps at maxX: posX
			// 95, speed 4 and maxX 97 give 97, not 99. Above 30 it patrols with move(); the
			// constructor's random counter sets where in this cycle it starts.
			if (counter > 30)
				move();
			else
			{
				if (posX + speed < maxX)
					posX += speed;
				else
					posX = maxX;
			}
				
			hurtOnContact(canvas.player);
			
			updateCounter(40);
			break;
		case 3:
			move();
			hurtOnContact(canvas.player);
			updateCounter(3);
			break;
		case 4:
			move();
			hurtOnContact(canvas.player);
			updateCounter(2);
			break;
		case 5:
		case 6:
			move();
			break;
		// Type 7 never moves itself; state only chooses whether the counter runs down, wrapping
		// from 0 to 3, or through updateCounter(3), and which way a rider is pushed 2 pixels.
		// Unlike move(), this push needs the player's extra to be exactly 4.
		case 7:
			switch (state)
			{
			case 1:
				if (counter <= 0)
					counter = 3;
				else
					counter--;
				break;
			case 2:
				updateCounter(3);
				break;
			}
			if(riding)
				if(canvas.player.extra==4 && Player.onPlatform)
					switch (state)
					{
					case 1:
						canvas.player.moveX(-2);
						break;
					case 2:
						canvas.player.moveX(2);
						break;
					}
			break;
		case 8:
			updateCounter(3);
			break;
		case 9:
			updateCounter(3);
			break;
		}
	}
	
	public void paint(Graphics g)
	{
		switch (extra)
		{
		case 1:
			// Type 1 is drawn only in states 1 and 2, state 1 through drawClipped and state 2
			// through drawClippedDirect.
			switch (state)
			{
			case 1:
				ImageUtils.drawClipped(g, dogImage,
						assets.toViewX(posX), assets.toViewY(posY) - height,
						width * counter, 0, width, height);
				break;
			case 2:
				ImageUtils.drawClippedDirect(g, dogImage,
						assets.toViewX(posX), assets.toViewY(posY) - height,
						width * counter, 0, width, height);
				break;
			}
			break;
		case 2:
			ImageUtils.drawClipped(g, monkeyImage,
					assets.toViewX(posX), assets.toViewY(posY) - height,
					width * (counter % 2), 0, width, height);
			break;
		case 3:
			// Two counter values share each frame: counter 3 uses source column 24 * (3 / 2) = 24.
			if(state == 1)
				ImageUtils.drawClipped(g, girlImage,
						assets.toViewX(posX), assets.toViewY(posY) - height,
						width * (counter / 2), 0, width, height);
			else
				ImageUtils.drawClippedDirect(g, girlImage,
						assets.toViewX(posX), assets.toViewY(posY) - height,
						width * (counter / 2), 0, width, height);
			break;
		case 4:
			if(state == 1)
				ImageUtils.drawClipped(g, monkey1Image,
						assets.toViewX(posX), assets.toViewY(posY) - height,
						width * counter, 0, width, height);
			else
				ImageUtils.drawClippedDirect(g, monkey1Image,
						assets.toViewX(posX), assets.toViewY(posY) - height,
						width * counter, 0, width, height);
			break;
		case 5:
			assets.drawElement(g, assets.toViewX(posX), assets.toViewY(posY), 75);
			break;
		case 6:
			if(canvas.stage==3)
				assets.drawElement(g, assets.toViewX(posX), assets.toViewY(posY), 78);
			else
				assets.drawElement(g, assets.toViewX(posX), assets.toViewY(posY), 35);
			break;
		case 7:
			ImageUtils.drawClipped(g, rollImage,
					assets.toViewX(posX), assets.toViewY(posY),
					0, height * counter, width, height);
			break;
		case 8:
			// Counter values 0, 1, 2 and 3 show columns 0, 1, 2 and 1, so the frames swing back
			// and forth.
			switch (counter)
			{
			case 1:
			case 3:
				ImageUtils.drawClipped(g, waterImage,
						assets.toViewX(posX), assets.toViewY(posY),
						width * 1, 0, width, height);
				break;
			case 2:
				ImageUtils.drawClipped(g, waterImage,
						assets.toViewX(posX), assets.toViewY(posY),
						width * 2, 0, width, height);
				break;
			case 0:
				ImageUtils.drawClipped(g, waterImage,
						assets.toViewX(posX), assets.toViewY(posY),
						0, 0, width, height);
				break;
			}
			break;
		case 9:
			// The arrow rises 2 pixels for every two counter steps: counter 3 draws it 13 + 2 = 15
			// pixels above the view Y.
			g.drawImage(arrowImage, 
					assets.toViewX(posX), assets.toViewY(posY) - height - 2*(counter/2), 0);
			break;
		}
	}
	
	private void hurtOnContact(Player player)
	{
		// Damage of 1 applies on every update while the boxes overlap and the player still has
		// health.
		if (player.health > 0)
		{
			// a ridden monster does not hurt the player
			if (!riding)
			{
				if (collidesWith(player))
					player.takeDamage(1);
			}
		}
	}
	
	/**
	 * Only types 1 to 4 count as enemies and as bullet targets in isHitBy; hazard and platform
	 * types 5 to 9 do not.
	 */
	public boolean isEnemy()
	{
		return (2 == extra)
				|| (1 == extra)
				|| (4 == extra)
				|| (3 == extra);
	}
	
	public boolean isHitBy(PlayerBullet bullet)
	{
		if ((2 == extra
				|| 4 == extra
				|| 1 == extra
				|| 3 == extra)
				&& collidesWith(bullet))
			return true;
		else
			return false;
	}
	
	public boolean carriesPlayer(Player player)
	{
		// Only types 5 to 7 can carry the player, and only while it is falling or nearly still
		// (velocityY of -1 or more).
		int pHitbox = 7;
		
		if ((5 == extra
			|| 6 == extra
			|| 7 == extra)
			)
		{
			// With a type 7 platform at posX 100 and width 48, player posX from 86 to 141 passes
			// the horizontal test, and player posY must lie within posY - 5 to posY + 10.
			if (player.alive
				&& hitPoints > 0
				&& (player.velocityY>=-1)
				&& (player.posX + 18 - 4 >= posX)
				&& (player.posX <= posX + width - pHitbox)
				&& (player.posY >= posY + 1 - 6
				&& player.posY <= posY + 10))
			{
				// becomeIdle runs only when the player was not already on a platform; either way
				// the player is snapped to posY + 2.
				if(!Player.onPlatform)
					player.becomeIdle();
				player.posY = posY+2;
				
				return true;
			}

			return false;
		}
		else return false;
	}
}
