/*
 * Drives the game's menu screens as a small state machine on `state`. `paint` draws the current
 * screen. `update` runs the timed logo and splash sequences and otherwise repaints after a short
 * sleep. `handleKey` turns key codes into state changes or into commands passed to the owner. The
 * main menu and the in-game menu share one board layout whose position `drawBoard` recomputes each
 * frame before the item icons are placed on it. `paint` reloads the five menu images every frame,
 * so the images that `clearImages` drops before play starts come back the next time a menu is
 * drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and drives the menus by state: 1 splash with fade, 2 main menu, 3 sound prompt, 4 help
 * pages, 5 in-game menu, 6 the owner's high-score table, 7 exit confirm, 9 logo.
 */
public class GameRenderer {
    /**
     * Current screen code, as listed in the class comment. Codes without a case in `paint` draw
     * nothing, and codes without a case in `handleKey` ignore keys. It starts at 3, the sound
     * prompt.
     */
    private int state = 3;
    /**
     * Highlighted item, 0 to 3, shared by the main menu (2) and the in-game menu (5). It keeps its
     * value across screens unless `handleCommand` resets it.
     */
    private int selection;

    /**
     * Left edge of the first menu cell. It is static and overwritten by every `drawBoard` call,
     * and the item drawing in `drawMainMenu` and `drawGameMenu` reads it right after.
     */
    private static int boardX = 10;
    private static int cellWidth;
    private static int boardY = 60;
    private GameScreen2 owner;
    /**
     * Screen that the help pages (4) and the exit prompt (7) return to on the right soft key, so
     * they go back to whichever menu opened them.
     */
    private int previousState;
    private Image boardImage;
    private Image menuBackImage;
    private Image logoImage;
    private Image mainImage;
    private Image gameImage;
    private Image buttonImage;
    private Pager gameMenu;
    /**
     * Lines handed to the pager for the help screen; how the leading "T" on some lines is treated
     * is up to `Pager`.
     */
    private String[] helpText = { "T《剧情介绍》", "2009冒险岛手机", "版本隆重推出，看", "到这个名字，很多", "人一定不由自主的", "想起PC版的冒险岛，",
            "回忆起这个游戏曾", "经带给您的快乐，", "为了方便大家随时", "随地品味经典，我", "们将该游戏移植到", "手机中，我们真心",
            "的希望，清新的音", "乐，动感的背景，", "再一次把你带入一", "个童话世界。", "T《按键操作》", "T左右键:跑动",
            "T上键:跳起/爬梯", "T1/3键:斜跳", "T下键:爬梯", "T5/确定键:攻击", "T7键:投掷炸弹",
            "T9键:释放必杀", "T左软键:菜单", "T右软键:查看任务", "T《游戏攻略》", "玩家初始的炸弹", "数和魔法能量值",
            "为0，游戏过程", "中玩家可以收集", "炸弹，获取能量", "瓶。获得炸弹后", "可以按7键释放", "炸弹，当能量值",
            "充满时按下9键", "释放超级必杀。" , "T《关于信息》","T客服电话:","T000-00000000"};
    /**
     * Each fade strip is `fadeStep * 240 / 128` pixels wide: 8 gives 15 pixels, which fills each
     * 15-pixel slot. Each `drawFade` call lowers it by one down to 0, and nothing resets it, so
     * the fade plays once per renderer.
     */
    private int fadeStep = 8;

    public GameRenderer(GameScreen2 owner) {
        this.owner = owner;
        gameMenu = new Pager();
        loadImages();
        state = 3;
    }

    private void clearImages() {
        menuBackImage = null;
        mainImage = null;
        gameImage = null;
        boardImage = null;
        buttonImage = null;
        logoImage = null;
    }

    /**
     * Each loop retries until `ImageUtils.loadImage` returns a non-null image, so this returns
     * only once all five images are present. `cellWidth` is derived here because every board and
     * item position depends on it.
     */
    private void loadImages() {
    	while(mainImage == null)
    		mainImage = ImageUtils
    		.loadImage("/images/main.png");
    	while(gameImage == null)
    		gameImage = ImageUtils
    		.loadImage("/images/game.png");
    	while(boardImage == null)
    		boardImage = ImageUtils
                .loadImage("/images/board.png");
    	while(menuBackImage == null)
    		menuBackImage = ImageUtils
                .loadImage("/images/menuBack.png");
    	while(buttonImage == null)
			buttonImage = ImageUtils
			.loadImage("/images/button.png");
    	cellWidth = boardImage.getWidth() / 3;
    }

    private void drawBoard(Graphics g, int count, int selectedIndex) {
        // Centres `count` cells in the 240-pixel width. With a 50-pixel cell and 4 items, `boardX
        // = (240 - 200) / 2 = 20`.
        boardX = (240 - count * cellWidth) / 2;
        drawBackground(g);
        // Tiles the third board frame across the full width as a backdrop strip before the item
        // cells are drawn over it.
        for (int i = 0; i * cellWidth < 240; i++)
            ImageUtils
                    .drawClipped(g, boardImage, 0 + i * cellWidth, boardY, cellWidth * 2, 0, cellWidth,
                            boardImage.getHeight());

        // Unselected cells use the middle frame (source x = one cell width); the selected cell
        // uses the first frame.
        for (int i = 0; i < count; i++)
            if (selectedIndex != i)
                ImageUtils.drawClipped(g, boardImage, boardX + i * cellWidth,
                        boardY, (boardImage.getWidth() / 3) * 1, 0,
                        boardImage.getWidth() / 3, boardImage.getHeight());
            else
                ImageUtils
                        .drawClipped(g, boardImage, boardX + selectedIndex
                                * cellWidth, boardY, 0, 0,
                                boardImage.getWidth() / 3, boardImage
                                        .getHeight());

    }

    private void drawBackground(Graphics g) {
        g.drawImage(menuBackImage, 0, 0, 0);
    }

    private void drawMainMenu(Graphics g) {
        int menuItemCount = 4;
        drawBoard(g, menuItemCount, selection);

        // The menu image is cut into four equal slices. Slice i is drawn 4 pixels right of cell
        // i's left edge and 43 pixels below `boardY`.
        for (int i = 0; i < menuItemCount; i++)
            if (i != selection)
                ImageUtils.drawClipped(g, mainImage, (boardX + cellWidth * i)
                        + 4, (boardY + 43), (mainImage.getWidth() / menuItemCount)
                        * i, 0, mainImage.getWidth() / menuItemCount,
                        mainImage.getHeight());
            else
                // 选中时绘制下移效果
                ImageUtils.drawClipped(g, mainImage,
                        (boardX + cellWidth * i) + 4, (boardY + 43 + 13),
                        (mainImage.getWidth() / menuItemCount) * i, 0, mainImage
                                .getWidth()
                                / menuItemCount, mainImage.getHeight());
        drawSoftKeys(g, (byte) 1);
    }

    private void drawGameMenu(Graphics g) {
        int menuItemCount = 4;
        // Same layout as the main menu but with the in-game image, so its four slices match the
        // four choices handled in state 5.
        drawBoard(g, menuItemCount, selection);

        for (int i = 0; i < menuItemCount; i++)
            if (i != selection) {
                ImageUtils.drawClipped(g, gameImage, (boardX + cellWidth * i)
                        + 4, (boardY + 43), (gameImage.getWidth() / menuItemCount)
                        * i, 0, gameImage.getWidth() / menuItemCount,
                        gameImage.getHeight());
            }
            else {
                // 选中时绘制下移效果
                ImageUtils.drawClipped(g, gameImage,
                        (boardX + cellWidth * i) + 4, (boardY + 43 + 13),
                        (gameImage.getWidth() / menuItemCount) * i, 0, gameImage
                                .getWidth()
                                / menuItemCount, gameImage.getHeight());
            }
        drawSoftKeys(g, (byte) 1);
    }

    private void drawFade(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Draws 17 black strips at 15-pixel steps (`fi * 240 / 16`). As `fadeStep` shrinks, the
        // strips narrow and the picture underneath shows through the widening gaps.
        for (int fi = 0; fi <= 16; fi++) {
        	g.setColor(0x000000);
            g.fillRect(fi * 240 / 16, 0, fadeStep * 240 / 128, 320);
        }
        if (fadeStep > 0)
            fadeStep--;
    }

    public void paint(Graphics g) {
        // Called every frame. `logoImage` is not among the images reloaded here.
        loadImages();
        Font fontA = g.getFont();
        switch (state) {
        case 1:
            drawLogo(g);
            drawFade(g);
            break;
        case 2:
            drawMainMenu(g);
            break;
        // Both prompts share one screen. The labels sit in the bottom corners over the left soft
        // key (1000, yes) and the right soft key (1001, no) that `handleKey` checks.
        case 3:
        case 7:
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xff0000);
            String msg = "是否开启音效？";
            if (state == 7)
                msg = "是否退出游戏？";
            g.drawString(msg, (240 - fontA.stringWidth(msg)) / 2,
                    320 / 2, 0);
            
            g.drawString("是", 2, 320 - fontA.getHeight() , 0);
            msg = "否";
            g.drawString(msg, 240 - fontA.stringWidth(msg) - 2, 320 - fontA.getHeight(), 0);
            break;
        // Only the right soft key is drawn, because only 1001 leaves the help pages.
        case 4:
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            gameMenu.drawPage(g);
            drawSoftKeys(g, (byte) 2);
            break;
        case 5:
            drawGameMenu(g);
            break;
        case 6:
            owner.getRanking().paint(g);
            drawSoftKeys(g, (byte) 2);
            break;
        // Shown while `update` holds state 9 for its pause; nothing but white appears until the
        // logo has loaded.
        case 9:
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            if (logoImage != null)
                g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2,
                        (320 - logoImage.getHeight()) / 2,
                        0);
            break;
        }
    }

    public void drawLogo(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        if (logoImage != null)
            g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2,
                    (320 - logoImage.getHeight()) / 2, 0);
    }

    public void update() {
        // 显示开始画面
        if (state == 9) {
            // Shows the logo once, pauses, then moves to the sound prompt. The same call then
            // reaches the else branch below and repaints again.
            logoImage = null;
            logoImage = ImageUtils.loadImage("/images/logo.png");
            owner.repaint();
            GameUtil.sleep(1500);
            state = 3;
        }
        // 显示介绍画面
        if (state == 1) {
            owner.playSpecialSound();
            logoImage = null;
            logoImage = ImageUtils.loadImage("/images/splash.png");
            // Thirty repaints with `GameUtil.sleep(100)` between them. `drawFade` narrows the
            // strips on each paint, so the fade is gone after eight paints and the splash stays
            // fully visible.
            for (int i = 0; i < 30; i++) {
                // 渐变显示
                owner.repaint();
                GameUtil.sleep(100);
            }
            // While `isSoundOn` is false, `prepareSound` is called and state stays 1, so the next
            // `update` plays the whole splash sequence again. Only once it is true does control
            // move to the main menu and stop the sound.
            if (!Engine.engine.isSoundOn())
            	Engine.engine.prepareSound();
            else {
                state = 2;
                owner.stopSound();
            }
        } else {
            owner.repaint();
            GameUtil.sleep(200);
        }
    }

    // 1000: 左软键, 1001: 右软键
    public void handleKey(int keyCode) {
        switch (state) {
        case 2: // 游戏主菜单
            switch (keyCode) {
            case Canvas.UP:
            case Canvas.LEFT:
                // Adding 3 modulo 4 steps back by one without going negative: 0 becomes 3, and 2
                // becomes 1.
                selection = (selection + 3) % 4;
                owner.playSelectSound();
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                selection = (selection + 1) % 4;
                owner.playSelectSound();
                break;
            case Canvas.FIRE:
            case 1000:
                // Choices in order: new game, help pages, high-score table, exit prompt.
                switch (selection) {
                case 0:
                    handleCommand("新游戏");
                    break;
                case 1:
                    previousState = state;
                    state = 4;
                    gameMenu.setLines(helpText);
                    break;
                case 2:
                    state = 6;
                    break;
                case 3:
                    previousState = state;
                    state = 7;
                    break;
                }
            }
            break;

        case 3:
            switch (keyCode) {
            case Canvas.FIRE:
            case 1000:
                // Either answer sets `GameScreen.musicOn` and goes to the splash (1); FIRE counts
                // as yes.
                GameScreen.musicOn = true;
                state = 1;
                break;
            case 1001:
                GameScreen.musicOn = false;
                state = 1;
                break;
            }
            break;
        case 4: // 帮助画面
            if (keyCode == 1001)
                state = previousState;
            else if ((gameMenu.turnPage(keyCode)) != 0) {
                owner.playSelectSound();
            }
            break;
        case 5: // 游戏菜单
            switch (keyCode) {
            case Canvas.UP:
            case Canvas.LEFT:
                selection = (selection + 3) % 4;
                owner.playSelectSound();
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                selection = (selection + 1) % 4;
                owner.playSelectSound();
                break;
            case Canvas.FIRE:
            case 1000:
                switch (selection) {
                case 0:
                    handleCommand("继续游戏");
                    break;
                case 1:
                    previousState = state;
                    state = 4;
                    gameMenu.setLines(helpText);
                    break;
                case 2:
                    handleCommand("主菜单");
                    break;
                case 3:
                    previousState = state;
                    state = 7;
                    break;
                }
            }
            break;
        case 6:
            if (keyCode == 1001) {
                // Always returns to the main menu, whichever screen opened the table.
                state = 2;
            }
            break;
        case 7: // 退出游戏确认
            switch (keyCode) {
            // Unlike the sound prompt, FIRE is ignored here; only the left soft key confirms the
            // exit.
            case 1000:
                handleCommand("退出游戏");
                break;
            case 1001:
                state = previousState;
                break;
            }
            break;
        }
    }

    /**
     * Matches `cmd` against fixed strings, and an unmatched command does nothing. Starting or
     * resuming play drops the images first, while the menu commands only change `state`; the two
     * menu commands also reset `selection` to 0.
     */
    public void handleCommand(String cmd) {
        if (cmd.equals("新游戏")) {
            clearImages();
            logoImage = null;
            owner.handleMenuCommand("新游戏");
        } else if (cmd.equals("继续游戏"))
        {
            clearImages();
            owner.handleMenuCommand("继续游戏");
        }
        else if (cmd.equals("主菜单"))
        {
            selection = 0;
            state = 2;
        }
        else if (cmd.equals("排行榜"))
        {
            state = 6;
        }
        else if (cmd.equals("游戏菜单"))
        {
            selection = 0;
            state = 5;
        }
        else if (cmd.equals("保存进度"))
        {
            owner.handleMenuCommand("保存进度");
        }
        else if (cmd.equals("载入进度"))
        {
            owner.handleMenuCommand("载入进度");
        }
        else if (cmd.equals("退出游戏"))
        {
            owner.handleMenuCommand("退出游戏");

        }
    }
    
    // 1: 左软键按钮, 2: 右软键按钮, 3: 两者
    private void drawSoftKeys(Graphics g, byte anchor) {
        // The button image holds two equal halves, drawn in the bottom-left and bottom-right
        // corners; an anchor outside 1 to 3 draws nothing.
        int w = buttonImage.getWidth() / 2;
        int h = buttonImage.getHeight();
        switch (anchor) {
        case 1:
            ImageUtils.drawClipped(g, buttonImage, 0, 320 - h,
                    0, 0, w, h);
            break;
        case 2:
            ImageUtils.drawClipped(g, buttonImage, 240 - w,
                    320 - h, w, 0, w, h);
            break;
        case 3:
            ImageUtils.drawClipped(g, buttonImage, 0, 320 - h,
                    0, 0, w, h);
            ImageUtils.drawClipped(g, buttonImage, 240 - w,
                    320 - h, w, 0, w, h);
            break;
        }
    }
}
