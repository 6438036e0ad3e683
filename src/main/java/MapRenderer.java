/*
 * Loads a stage's tile and item layers and its images, draws them and the HUD through a 240x320
 * camera, and does the player's grid-based collision checks: terrain, landing, head bumps, walls,
 * ladders, doors and pickups. cameraX and cameraY are shared by every draw method and by isInView.
 * tileMap and itemMap can be exchanged with the upper layers for the bonus room, and lastTile
 * carries ladder state from tryGrabLadder to snapToLadderTop. tileImages and the maps stay null
 * until loadLevel runs, so loadLevel must come before any painting or collision call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer
{

    /**
     * A strip of ten equal-width digit glyphs, 0 to 9 from left to right, sliced by drawDigit.
     */
    public Image digitImage;
    private Image lifeIcon;
    private Image bombIcon;
    /**
     * The bloodBar and energyBar images hold a frame in their top half and the fill from source
     * row 12, as paintHud draws them.
     */
    private Image background, bloodBar, energyBar, smallMap;
    private GameScreen2 game;
    /**
     * Map-pixel position of the view's top-left corner. The view is always 240 wide and 320 tall.
     */
    public int cameraX, cameraY;
    /**
     * Grid indexed [row][column] with 16-pixel cells. Value 0 is empty, and value n draws
     * tileImages[n - 1].
     */
    public int[][] tileMap;
    /**
     * Same grid shape as tileMap. It holds pickups and doors, and a pickup cell is zeroed when
     * collected.
     */
    public int[][] itemMap;
    /**
     * The bonus-room layers. loadLevel fills them only for stages 1 and 2 and sets them to null
     * otherwise.
     */
    private int[][] upperTileMap;
    private int[][] upperItemMap;
    private Image elementSheet;
    private Image[] tileImages;
    /**
     * Set after the "enemies remain" message is shown at a door, so it shows once per approach. It
     * is cleared when the player is no longer over a door column.
     */
    private boolean doorMessageShown = false;
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Ladder tile most recently stood on, as recorded by snapToLadderTop. 0 means none.
     */
    private int lastTile = 0;
    public int touchMode;

    /**
     * Publishes this instance through the static Entity.assets field, so creating another renderer
     * replaces it there.
     */
    public MapRenderer(GameScreen2 game)
    {
        this.game = game;
        Entity.assets = this;
    }

    /**
     * Converts a map x to a screen x. For example, with cameraX 100, map x 130 becomes 30.
     */
    public int toViewX(int x)
    {
        return x - cameraX;
    }

    public int toViewY(int y)
    {
        return y - cameraY;
    }

    /**
     * Swaps in the other layer pair, then places the player by stage and warpIndex. Stages 1 and 2
     * use the same two entry points. Any other stage or warpIndex leaves posX and posY unchanged.
     */
    public void enterBonusRoom()
    {
        swapLayers();
        game.player.extra = 5;
        game.player.state = 4;
        switch (game.stage)
        {
        	case 1:
	        	switch(game.player.warpIndex)
	        	{
		        	case 1:
		        		game.player.posX = 14;
		        		game.player.posY = 37;
		        	    break; 
		        	case 2:
		        		game.player.posX = 302;
		        		game.player.posY = 37;
		        		break;
	        	}
	        	break;
        	case 2:
	        	switch(game.player.warpIndex)
	        	{
		        	case 1:
		        		game.player.posX = 14;
		        		game.player.posY = 37;
		        		break;
		        	case 2:
		        		game.player.posX = 302;
		        		game.player.posY = 37;
		        		break;
        		}
        }
        // Snapping moves the camera straight to the new position instead of easing across the map.
        moveCamera(game.player, true);
    }

    // Exchanges the current map layers with the stored upper layers.
    private void swapLayers()
    {
        // Each current layer is copied before it becomes the stored layer, so pickups zeroed in
        // either room stay zeroed after later swaps.
        int[][] previousTiles = GameUtil.copyMap(this.tileMap);
        int[][] previousItems = GameUtil.copyMap(this.itemMap);
        this.tileMap = GameUtil.copyMap(this.upperTileMap);
        this.itemMap = GameUtil.copyMap(this.upperItemMap);
        this.upperTileMap = previousTiles;
        this.upperItemMap = previousItems;
    }

    /**
     * Counterpart of enterBonusRoom: swaps layers and moves the player to the stage's entry point in
     * the other layer.
     */
    public void leaveBonusRoom()
    {
        swapLayers();
        game.player.state = game.player.lastDirection;
        game.player.extra = 5;
        game.player.state = 3;
        // Unlike the entry points, the exit points differ by stage. Any stage or warpIndex not
        // listed keeps the player's current position.
        switch (game.stage)
        {
        	case 1:
	        	switch(game.player.warpIndex)
	        	{
		        	case 1:
		        		game.player.posX = 830;
		        		game.player.posY = 200;
		        	    break; 
		        	case 2:
		        		game.player.posX = 1230;
		        		game.player.posY = 200;
		        		break;
	        	}
	        	break;
        	case 2:
	        	switch(game.player.warpIndex)
	        	{
		        	case 1:
		        		game.player.posX = 1454;
		        		game.player.posY = 200;
		        		break;
		        	case 2:
		        		game.player.posX = 1742;
		        		game.player.posY = 200;
		        		break;
        		}
        }
        moveCamera(game.player, true);
    }

    /**
     * posX is the left edge and posY the bottom, with height extending upward. The comparisons are
     * strict, so an entity only touching the view edge counts as out of view. For example, with
     * cameraX 100, posX 80 and width 20, 100 > 100 fails.
     */
    public boolean isInView(Entity entity)
    {
        return entity.posX + entity.width > cameraX && entity.posX < cameraX + 240 && entity.posY - entity.height < 320 + cameraY && entity.posY > cameraY;
    }

    /**
     * Loads each image only while its field is null, so calling this again reuses what is already
     * cached.
     */
    private void loadImages()
    {
        if (this.tileImages == null)
        {
            if (this.elementSheet == null)
            {
                this.elementSheet = ImageUtils.loadImage("/images/element.png");
            }

            // ImageUtils.splitImage cuts the sheet with size 16, and tile value n later draws
            // piece n - 1. The sheet reference is dropped afterwards so only the pieces are kept.
            this.tileImages = ImageUtils.splitImage(this.elementSheet, 16);
            this.elementSheet = null;
        }

        if (this.digitImage == null)
        {
            this.digitImage = ImageUtils.loadImage("/images/number.png");
        }

        if (this.lifeIcon == null)
        {
            this.lifeIcon = ImageUtils.loadImage("/images/life.png");
        }

        if (this.bombIcon == null)
        {
            this.bombIcon = ImageUtils.loadImage("/images/bomb.png");
        }

        if (this.bloodBar == null)
        {
            this.bloodBar = ImageUtils.loadImage("/images/blood.png");
        }

        if (this.energyBar == null)
        {
            this.energyBar = ImageUtils.loadImage("/images/energy.png");
        }

        if (this.smallMap == null)
        {
            this.smallMap = ImageUtils.loadImage("/images/smallMap.png");
        }

        int backgroundIndex;
        backgroundIndex = this.game.stage;
        // Stages 6 to 10 reuse the backgrounds of stages 1 to 5. For example, stage 7 loads
        // back2.png.
        if (backgroundIndex > 5)
        {
            backgroundIndex -= 5;
        }

        if (this.background == null)
        {
            this.background = ImageUtils.loadImage("/images/back" + backgroundIndex + ".png");
        }
    }

    public void loadLevel()
    {
        // Clearing only the background makes loadImages fetch the new stage's back image. All
        // other images stay cached across stages.
        this.background = null;
        this.loadImages();
        int backgroundIndex = this.game.stage;
        if (backgroundIndex > 5)
        {
            backgroundIndex -= 5;
        }

        if (this.background == null)
        {
            this.background = ImageUtils.loadImage("/images/back" + backgroundIndex + ".png");
        }

        // Resource names are "/level" plus the stage plus a layer digit. For example, stage 2 uses
        // /level21 for tiles, /level22 for items and /level23 and /level24 for the upper pair.
        this.tileMap = GameUtil.loadMap("/level" + this.game.stage + "1");
        this.itemMap = GameUtil.loadMap("/level" + this.game.stage + "2");
        if (this.game.stage <= 2)
        {
            this.upperTileMap = GameUtil.loadMap("/level" + this.game.stage + "3");
            this.upperItemMap = GameUtil.loadMap("/level" + this.game.stage + "4");
        }
        else
        {
            this.upperTileMap = null;
            this.upperItemMap = null;
        }

        // Lets the first door touch in the new stage show its message.
        this.doorMessageShown = false;
    }

    /**
     * tile must be at least 1, because value n draws tileImages[n - 1].
     */
    public void drawElement(Graphics graphics, int x, int y, int tile)
    {
        graphics.drawImage(this.tileImages[tile - 1], x, y, 0);
    }

    /**
     * Tile checks, including pickups and doors, run before the eased camera move.
     */
    public void followPlayer()
    {
        this.checkTileCollisions(this.game.player);
        this.moveCamera(this.game.player, false);
    }

    // Places the camera ahead of the player's facing direction; eases toward it unless snapping.
    public void moveCamera(Player player, boolean snap)
    {
        // States 1 and 2 are the facing directions. Any other state, such as climbing, falls back
        // to lastDirection.
        int direction = player.state;
        if (direction != 1 && direction != 2)
        {
            direction = player.lastDirection;
        }
        if (direction == 1)
        {
            // Direction 1 is the one moveHorizontal stops at x 0. Facing that way, the player's
            // right side (posX + 22) sits 48 pixels from the view's right edge. For example, posX
            // 500 gives 500 + 70 - 240 = 330, putting the player at screen x 170. Otherwise the
            // player sits 48 pixels from the left edge, so posX 500 gives 452.
            this.targetX = player.posX + 22 + 48 - 240;
        }
        else
        {
            this.targetX = player.posX - 48;
        }
        // The player's feet stay 240 pixels down the view, leaving room above the head; the clamps
        // below keep the view within the map, so a map shorter than the view sits at the bottom.
        this.targetY = player.posY - 240;
        // Keeps the view within the map's width in pixels, which is the column count times 16
        // (<<4).
        if (this.targetX < 0)
        {
            this.targetX = 0;
        }
        else if (this.targetX > (this.tileMap[0].length << 4) - 240)
        {
            this.targetX = (this.tileMap[0].length << 4) - 240;
        }

        if (this.targetY < 0)
        {
            this.targetY = 0;
        }
        if (this.targetY > (this.tileMap.length << 4) - 320)
        {
            this.targetY = (this.tileMap.length << 4) - 320;
        }

        if (snap)
        {
            this.cameraX = this.targetX;
            this.cameraY = this.targetY;
        }
        else
        {
            // + binds tighter than >>, so each call moves the camera halfway to the target. From 0
            // toward 100 it goes 50, 75, 87 and so on.
            this.cameraX = this.targetX + this.cameraX >> 1;
            this.cameraY = this.targetY + this.cameraY >> 1;
        }

    }
    public void paintWorld(Graphics graphics)
    {
        // Inside a pipe the background is replaced by black. Tiles and items are drawn the same
        // way in both branches, with items on top.
        if (this.game.player.inPipe)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            this.drawTiles(graphics, this.tileMap);
            this.drawTiles(graphics, this.itemMap);
        }
        else
        {
            int offset;
            // The background scrolls at the camera's rate. For example, with a 240-wide image and
            // cameraX 500, offset is 20, and the two copies are drawn at -20 and 220 to cover the
            // view.
            offset = this.cameraX % this.background.getWidth();
            graphics.drawImage(this.background, -offset, 0, 0);
            graphics.drawImage(this.background, -offset + 240, 0, 0);
            this.drawTiles(graphics, this.tileMap);
            this.drawTiles(graphics, this.itemMap);
        }
    }

    private void drawTiles(Graphics graphics, int[][] map)
    {
        // The visible cell range plus one cell of margin on each side, clamped to the map. For
        // example, cameraX 100 gives columns 5 to 22 before clamping.
        int firstRow = this.cameraY / 16 - 1;
        int lastRow = (this.cameraY + 320) / 16 + 1;
        int firstCol = this.cameraX / 16 - 1;
        int lastCol = (this.cameraX + 240) / 16 + 1;
        if (firstRow < 0)
        {
            firstRow = 0;
        }

        if (lastRow > map.length - 1)
        {
            lastRow = map.length - 1;
        }

        if (firstCol < 0)
        {
            firstCol = 0;
        }

        if (lastCol > map[0].length - 1)
        {
            lastCol = map[0].length - 1;
        }
        int row;
        int tile;
        int col;
        int screenX;
        int screenY;
        for (row = firstRow; row <= lastRow; ++row)
        {
            for (col = firstCol; col <= lastCol; ++col)
            {
                if ((tile = map[row][col]) != 0)
                {
                    screenX = col * 16 - this.cameraX;
                    screenY = row * 16 - this.cameraY;
                    // Tile 126 draws the smallMap image instead of a sheet piece, and skips the
                    // on-screen test.
                    if (tile == 126)
                    {
                        graphics.drawImage(this.smallMap, screenX, screenY, 0);
                    }
                    else
                    {
                        // Skips cells lying fully outside the 240x320 view.
                        if (screenX > -16 && screenX < 240 && screenY > -16 && screenY < 320)
                        {
                            graphics.drawImage(this.tileImages[tile - 1], screenX, screenY, 0);
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws lives as one digit, bombs as two and the score as five. Each bar is a frame plus a
     * fill clipped to the current value.
     */
    public void paintHud(Graphics graphics)
    {
        int left = 1;
        // left serves as both x and y here, so the icon is drawn at (1, 1).
        graphics.drawImage(this.lifeIcon, left, left, 0);
        // Negative values show as zero because drawNumber writes no digits for them; the same
        // holds for bombs, health and power below.
        if (game.lives > 0)
        	drawNumber(graphics, game.lives, 1, left + this.lifeIcon.getWidth() + 1, 15);
        else
        	drawNumber(graphics, 0, 1, left + this.lifeIcon.getWidth() + 1, 15);
        left = 120;
        graphics.drawImage(this.bombIcon, left, 1, 0);
        drawNumber(graphics, game.player.bombs > 0 ? game.player.bombs : 0, 2, left + this.bombIcon.getWidth() + 1, 10);
        int health = game.player.health < 0 ? 0 : game.player.health;
        ImageUtils.drawClipped(graphics, this.bloodBar, 45, 2, 0, 0, this.bloodBar.getWidth(), this.bloodBar.getHeight() / 2);
        // The fill width is value * (bar width - 8) / 3, so a value of 3 fills the bar. For
        // example, a 68-pixel bar with health 2 gets a 40-pixel fill.
        if (health > 0)
            ImageUtils.drawClipped(graphics, this.bloodBar, 49, 5, 4, 12, health * (this.bloodBar.getWidth() - 8) / 3, this.bloodBar.getHeight() / 2);

        int power = game.player.powerLevel < 0 ? 0 : game.player.powerLevel;
        ImageUtils.drawClipped(graphics, this.energyBar, 45, 12, 0, 0, this.energyBar.getWidth(), this.energyBar.getHeight() / 2);
        if (power > 0)
            ImageUtils.drawClipped(graphics, this.energyBar, 49, 15, 4, 12, power * (this.energyBar.getWidth() - 8) / 3, 3);

        // drawNumber keeps only the lowest five digits, so a score of 123456 shows as 23456.
        drawNumber(graphics, game.score, 5, 125, 22);
    }

    private void checkTileCollisions(Player player)
    {
        // Scans three rows ending at the feet row and three columns around posX. For example, posX
        // 100 and posY 200 give rows 10 to 12 and columns 5 to 7.
        int startRow = player.posY / 16 - 2;
        int endRow = startRow + 2;
        int startCol = player.posX / 16 - 1;
        int endCol = startCol + 2;
        
        if (startRow < 0)
        {
            startRow = 0;
        }

        if (endRow > this.tileMap.length - 1)
        {
            endRow = this.tileMap.length - 1;
        }

        if (startCol < 0)
        {
            startCol = 0;
        }

        if (endCol > this.tileMap[0].length - 1)
        {
            endCol = this.tileMap[0].length - 1;
        }

        int tileIndex;
        int itemIndex;
        int rowY;
        for (int row = startRow; row <= endRow; ++row)
        {
            rowY = row * 16;
            for (int col = startCol; col <= endCol; ++col)
            {
                int colX = col * 16;
                tileIndex = this.tileMap[row][col];
                itemIndex = this.itemMap[row][col];
                if (this.overlapsColumn(player, colX))
                {
                    // Tile 127 takes all of the player's health once the body reaches the cell and
                    // the feet are at least 10 pixels into it.
                    if (tileIndex == 127)
                    {
                        if (player.posY - player.height <= rowY + 16 && player.posY >= rowY + 10)
                        {
                            this.game.player.takeDamage(this.game.player.health);
                        }
                    }
                    else if (this.isClosedDoor(tileIndex) || this.isClosedDoor(itemIndex))
                    {
                        // Returning here ends the whole scan, so pickups in later cells are not
                        // checked on this call.
                        if (this.doorMessageShown)
                        {
                            return;
                        }
                        if (player.posY - player.height <= rowY + 16 && player.posY >= rowY)
                        {
                            if (this.game.monsters.isCleared())
                            {
                                // Doors open only inside the scanned neighbourhood, and only when
                                // the stage's monster list reports the stage as cleared.
                                this.openDoors(this.tileMap, startRow, endRow, startCol, endCol);
                                this.game.onStageWon();
                            }
                            else
                            {
                                this.doorMessageShown = true;
                                this.game.showMessages(new String[]
                                    {
                                        "不能过关，还有敌", "人没有消灭干净"
                                    });
                            }
                        }
                    }
                }
                else if (this.isClosedDoor(tileIndex) || this.isClosedDoor(itemIndex))
                {
                    this.doorMessageShown = false;
                }

                // Each pickup cell is zeroed before its effect runs, so it is collected only once.
                // Item 100 gives three power upgrades and item 129 adds 100 to the score.
                if ((itemIndex != 0) && player.collidesWithRect(colX, rowY, 16, 16))
                {
                    switch (itemIndex)
                    {
                        case 118:
                            this.itemMap[row][col] = 0;
                            player.addLife();
                            break;
                        case 128:
                            this.itemMap[row][col] = 0;
                            player.addBomb();
                            break;
                        case 119:
                            this.itemMap[row][col] = 0;
                            player.upgradePower();
                            break;
                        case 100:
                            this.itemMap[row][col] = 0;
                            player.upgradePower();
                            player.upgradePower();
                            player.upgradePower();
                            break;
                        case 90:
                            this.itemMap[row][col] = 0;
                            player.becomeInvincible();
                            break;
                        case 129:
                            this.itemMap[row][col] = 0;
                            this.game.score += 100;
                            break;
                    }
                }
            }
        }
    }

    // Turns closed door tiles (50, 60, 70, 80) into their open variants.
    private void openDoors(int[][] map, int startRow, int endRow, int startCol, int endCol)
    {
        for (int row = startRow; row <= endRow; ++row)
        {
            for (int col = startCol; col <= endCol; ++col)
            {
                switch (map[row][col])
                {
                    case 50:
                    case 60:
                    case 70:
                    case 80:
                        // Subtracting 40 maps 50 to 10, 60 to 20, 70 to 30 and 80 to 40.
                        map[row][col] -= 40;
                        break;
                }
            }
        }
    }

    /**
     * Only 50 and 60 count as closed doors here, although openDoors also converts 70 and 80.
     */
    private boolean isClosedDoor(int tile)
    {
        if (tile == 50 | tile == 60)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Scans the 3x3 cells around the entity's position and returns true at the first solid cell
     * whose 16x16 box collidesWithRect reports as overlapping.
     */
    public boolean collidesWithTerrain(Entity entity)
    {
        int startRow = entity.posY / 16 - 1;
        int endRow = startRow + 2;
        int startCol = entity.posX / 16 - 1;
        int endCol = startCol + 2;
        if (startRow < 0)
        {
            startRow = 0;
        }

        if (endRow > this.tileMap.length - 1)
        {
            endRow = this.tileMap.length - 1;
        }

        if (startCol < 0)
        {
            startCol = 0;
        }

        if (endCol > this.tileMap[0].length - 1)
        {
            endCol = this.tileMap[0].length - 1;
        }

        int rowY;
        int colX;
        for (int row = startRow; row <= endRow; ++row)
        {
            rowY = row * 16;
            for (int col = startCol; col <= endCol; ++col)
            {
                colX = col * 16;
                if (this.isSolidBlock(this.tileMap[row][col]) && entity.collidesWithRect(colX, rowY, 16, 16))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false once the feet land on a solid block, and true when no block in the 3x3 scan
     * catches them.
     */
    public boolean resolveLanding(Player player)
    {
        int startRow = player.posY / 16 - 1;
        int endRow = startRow + 2;
        int startCol = player.posX / 16 - 1;
        int endCol = startCol + 2;
        if (startRow < 0)
        {
            startRow = 0;
        }

        if (endRow > this.tileMap.length - 1)
        {
            endRow = this.tileMap.length - 1;
        }

        if (startCol < 0)
        {
            startCol = 0;
        }

        if (endCol > this.tileMap[0].length - 1)
        {
            endCol = this.tileMap[0].length - 1;
        }

        int row;
        int rowY;
        int col;
        for (row = startRow; row <= endRow; ++row)
        {
            rowY = row * 16;
            for (col = startCol; col <= endCol; ++col)
            {
                if (this.isSolidBlock(this.tileMap[row][col]) && this.overlapsColumn(player, col * 16))
                {
                    // Catches feet from 5 pixels above a block's top to 8 pixels below it, then
                    // sets them 2 pixels into the block. For example, rowY 160 catches posY 155 to
                    // 168 and sets it to 162.
                    if (player.posY >= rowY - 5 && player.posY <= rowY + 16 - 8)
                    {
                        player.posY = rowY + 2;
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Compares the player's span posX to posX + 13 with the column's left 8 pixels, both ends
     * inclusive. For example, colX 160 matches posX 147 to 168.
     */
    private boolean overlapsColumn(Player player, int columnX)
    {
        if (player.posX + 13 >= columnX && player.posX <= columnX + 16 - 8)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Counts exactly 35 tile values as solid. This set includes 117, the only ladder tile, so
     * ladder cells also stop falls and count as terrain.
     */
    private boolean isSolidBlock(int tile)
    {
        if (tile != 41 && tile != 42 && tile != 43 && tile != 44 && tile != 45 && tile != 46 && tile != 63 && tile != 64 && tile != 75 && tile != 115 && tile != 116 && tile != 107 && tile != 108 && tile != 109 && tile != 117 && tile != 1 && tile != 2 && tile != 3 && tile != 4 && tile != 5 && tile != 6 && tile != 35 && tile != 23 && tile != 24 && tile != 120 && tile != 27 && tile != 28 && tile != 29 && tile != 78 && tile != 49 && tile != 67 && tile != 7 && tile != 8 && tile != 9 && tile != 130)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * State 3 probes 6 pixels above the feet, state 4 probes 6 pixels below, and any other state
     * probes row 0. Above the map the result is false; below the map it counts as ladder.
     */
    public boolean isLadderAhead(Player player, int[][] map)
    {
        int row = 0;
        // Looks at the cell under posX and the cell 16 pixels to its right, clamped to the map.
        int leftCol = player.posX / 16;
        int rightCol = (player.posX + 16) / 16;
        switch (player.state)
        {
            case 3:
                row = (player.posY - 6) / 16;
                break;
            case 4:
                row = (player.posY + 6) / 16;
        }

        if (row < 0)
        {
            return false;
        }
        else if (row > map.length - 1)
        {
            return true;
        }
        else
        {
            if (leftCol < 0)
            {
                leftCol = 0;
            }

            if (rightCol > map[0].length - 1)
            {
                rightCol = map[0].length - 1;
            }

            if (this.isLadder(map[row][leftCol]) || this.isLadder(map[row][rightCol]))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    public boolean tryGrabLadder(Player player, int direction, int[][] map)
    {
        // A climb starts from standing, so the snap at the top of its ladder is allowed again.
        this.lastTile = 0;
        // Scans the feet row and the one above it, across five columns centred on posX.
        int startRow = player.posY / 16 - 1;
        int endRow = startRow + 1;
        int startCol = player.posX / 16 - 2;
        int endCol = startCol + 4;
        if (startRow < 0)
        {
            startRow = 0;
        }

        if (endRow > map.length - 1)
        {
            endRow = map.length - 1;
        }

        if (startCol < 0)
        {
            startCol = 0;
        }

        if (endCol > map[0].length - 1)
        {
            endCol = map[0].length - 1;
        }

        int row;
        int rowY;
        int col;
        for (row = startRow; row <= endRow; ++row)
        {
            rowY = row * 16;
            for (col = startCol; col <= endCol; ++col)
            {
                int colX = col * 16;
                // The ladder column must lie within 2 pixels of the point 15 pixels right of
                // posX. On success the player is snapped to one pixel left of that column.
                if (this.isLadder(map[row][col]) && player.posX + 15 - 2 >= colX && player.posX + 15 <= colX + 16 + 2)
                {
                    switch (direction)
                    {
                        case 3:
                            // Climbing (direction 3) needs the feet 0 to 6 pixels below the ladder
                            // cell's bottom and a ladder cell directly above it, since isPathClear
                            // reads only row - 1.
                            if (player.posY >= rowY + 16 && player.posY <= rowY + 16 + 6 && this.isPathClear(row - 1, row, col, map))
                            {
                                player.posX = colX - 1;
                                return true;
                            }
                            break;
                        case 4:
                            if (player.posY >= rowY && player.posY <= rowY + 6)
                            {
                                // isPathClear(row, row + 1) reads only row, which is already a
                                // ladder. So it fails only when row is the map's last row, and
                                // then feet below y 192 still allow the grab.
                                if (this.isPathClear(row, row + 1, col, map))
                                {
                                    player.posX = colX - 1;
                                    return true;
                                }

                                if (player.posY > 192)
                                {
                                    player.posX = colX - 1;
                                    return true;
                                }
                            }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads rows fromRow up to but not including toRow in one column. It returns false when
     * fromRow is negative or toRow is past the last row, even though toRow itself is never read.
     */
    private boolean isPathClear(int fromRow, int toRow, int col, int[][] map)
    {
        if (fromRow >= 0 && toRow <= map.length - 1)
        {
            for (int row = fromRow; row < toRow; ++row)
            {
                if (!this.isLadder(map[row][col]))
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns false while standing on an already-recorded ladder top. Returns true when snapped
     * onto a new one, or when nothing is found.
     */
    public boolean snapToLadderTop(Player player, int[][] map)
    {
        // row starts at the feet cell. State 3 looks 4 pixels higher and state 4 looks 6 pixels
        // lower.
        int row = player.posY / 16;
        int leftCol = player.posX / 16;
        int rightCol = (player.posX + 16) / 16;
        switch (player.state)
        {
            case 3:
                row = (player.posY - 4) / 16;
                break;
            case 4:
                row = (player.posY + 6) / 16;
        }

        if (row < 0)
        {
            return true;
        }
        else
        {
            // Unlike isLadderAhead, a row below the map is clamped to the last row here instead of
            // counting as a ladder.
            if (row > map.length - 1)
            {
                row = map.length - 1;
            }

            if (leftCol < 0)
            {
                leftCol = 0;
            }

            if (rightCol > map[0].length - 1)
            {
                rightCol = map[0].length - 1;
            }

            // lastTile keeps a snap from repeating while standing on the same ladder kind, until
            // tryGrabLadder clears it. A snap happens only within -10..+16 pixels of the cell top + 2.
            if (this.isLadder(map[row][leftCol]) && !this.isLadder(this.lastTile) && player.posY < row * 16 + 2 + 16 && player.posY > row * 16 + 2 - 10)
            {
                player.posY = row * 16 + 2;
                this.lastTile = map[row][leftCol];
                return true;
            }
            else if (this.isLadder(map[row][rightCol]) && !this.isLadder(this.lastTile) && player.posY < row * 16 + 2 + 16 && player.posY > row * 16 + 2 - 10)
            {
                player.posY = row * 16 + 2;
                this.lastTile = map[row][rightCol];
                return true;
            }
            else if (this.isLadder(map[row][leftCol]))
            {
                this.lastTile = map[row][leftCol];
                return false;
            }
            else if (this.isLadder(map[row][rightCol]))
            {
                this.lastTile = map[row][rightCol];
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * 117 is the only ladder tile.
     */
    private boolean isLadder(int tile)
    {
        if (tile == 117)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean bumpsHead(Player player)
    {
        // A head above the map top is pushed down so it sits at y 0, and counts as a bump.
        if (player.posY - player.height < 0)
        {
            player.posY = player.height;
            return true;
        }

        int startRow = (player.posY - player.height) / 16 - 1;
        int endRow = startRow + 2;
        int startCol = player.posX / 16 - 1;
        int endCol = startCol + 2;
        if (startRow < 0)
        {
            startRow = 0;
        }
        else if (endRow > this.tileMap.length - 1)
        {
            endRow = this.tileMap.length - 1;
        }

        if (startCol < 0)
        {
            startCol = 0;
        }
        else if (endCol > this.tileMap[0].length - 1)
        {
            endCol = this.tileMap[0].length - 1;
        }

        for (int row = startRow; row <= endRow; ++row)
        {
            int rowBottom = row * 16 + 16;
            for (int col = startCol; col <= endCol; ++col)
            {
                int colX = col * 16;
                int tile = this.tileMap[row][col];
                // Only these seven tile values act as ceilings.
                if (tile == 115 || tile == 116 || tile == 120 || tile == 27 || tile == 29 || tile == 39 || tile == 130)
                {
                    // Matches when the player's span posX to posX + 14 overlaps the cell's left 11
                    // pixels, the head is at or above the cell's bottom, and the feet are at least
                    // 16 pixels below that bottom. The head is then set to the cell's bottom and a
                    // type-3 effect spawns 30 pixels below it.
                    if (player.posX + 14 > colX && player.posX < colX + 16 - 5 && player.posY - player.height <= rowBottom && player.posY >= rowBottom + 16)
                    {
                        player.posY = rowBottom + player.height;
                        this.game.explosions.spawnType3(player.posX, player.posY - player.height + 30);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns false when stopped by a map edge or a wall tile, after pushing the player out, and
     * true otherwise. Direction 1 moves toward x 0 and direction 2 toward the right edge. Any
     * other direction passes every check and returns true.
     */
    public boolean moveHorizontal(Player player, int direction)
    {
        switch (direction)
        {
            case 1:
                if (player.posX <= 0)
                {
                    player.posX = 0;
                    return false;
                }
                break;
            case 2:
                // The player is treated as 16 pixels wide at the right map edge.
                if (player.posX >= this.tileMap[0].length * 16 - 16)
                {
                    player.posX = this.tileMap[0].length * 16 - 16;
                    return false;
                }
        }
        int startRow = player.posY / 16 - 1;
        int endRow = startRow + 2;
        int startCol = player.posX / 16 - 1;
        int endCol = startCol + 2;
        if (startRow < 0)
        {
            startRow = 0;
        }
        if (endRow > this.tileMap.length - 1)
        {
            endRow = this.tileMap.length - 1;
        }
        if (startCol < 0)
        {
            startCol = 0;
        }
        if (endCol > this.tileMap[0].length - 1)
        {
            endCol = this.tileMap[0].length - 1;
        }

        for (int row = startRow; row <= endRow; ++row)
        {
            for (int col = startCol; col <= endCol; ++col)
            {
                int tile = this.tileMap[row][col];
                // Only these sixteen tile values act as walls.
                if (tile == 44 || tile == 46 || tile == 54 || tile == 56 || tile == 115 || tile == 116 || tile == 4 || tile == 14 || tile == 6 || tile == 16 || tile == 120 || tile == 39 || tile == 29 || tile == 27 || tile == 58 || tile == 130)
                {
                    int colX = col * 16;
                    int rowY = row * 16;
                    switch (direction)
                    {
                        case 1:
                            // The player is treated as 30 pixels tall. For example, colX 160
                            // catches posX 160 to 182 and sets it to 176, pushing the player out
                            // of the block's right side.
                            if (player.posX - 6 <= colX + 16 && player.posX >= colX && player.posY >= rowY + 6 && player.posY - 30 <= rowY + 16)
                            {
                                player.posX = colX + 16;
                                return false;
                            }
                            break;
                        case 2:
                            // The mirror case: colX 160 catches posX 138 to 160 and sets it to
                            // 144.
                            if (player.posX + 16 + 6 >= colX && player.posX <= colX && player.posY >= rowY + 6 && player.posY - 30 < rowY + 16)
                            {
                                player.posX = colX - 16;
                                return false;
                            }
                    }
                }
            }
        }

        return true;
    }

    private void drawDigit(Graphics graphics, int x, int y, int digit)
    {
        // Each glyph is a tenth of the strip's width. For example, a 100-wide strip draws digit 7
        // from source x 70, 10 pixels wide.
        ImageUtils.drawClipped(graphics, this.digitImage, x, y, digit * this.digitImage.getWidth() / 10, 0, this.digitImage.getWidth() / 10, this.digitImage.getHeight());
    }

    // Draws the value as a fixed number of digits, padded with leading zeros.
    private void drawNumber(Graphics graphics, int value, int digitCount, int x, int y)
    {
        int[] digits = new int[digitCount];

        int index;
        for (index = digits.length - 1; index >= 0; --index)
        {
            digits[index] = 0;
        }

        // Fills digits from least significant upward and stops at digitCount, so extra high digits
        // are dropped. For example, 1234 in two digits shows 34, and 0 shows as all zeros.
        for (index = 0; value != 0 && index < digits.length; value /= 10)
        {
            digits[index++] = value % 10;
        }

        for (index = digits.length - 1; index >= 0; --index)
        {
            // The last entry, the highest digit, is drawn first at x, so the number reads left to
            // right.
            this.drawDigit(graphics, x + this.digitImage.getWidth() / 10 * (digits.length - 1 - index), y, digits[index]);
        }
    }
}
