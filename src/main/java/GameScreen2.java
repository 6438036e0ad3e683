/*
 * Runs the game as a state machine on the shared static screenState: runLoop advances the current
 * state and sleeps a frame time, paint draws that state, and key and pointer events pass through
 * handleKey. State 0 is the menu, 1 a one-second loading pause that rebuilds the level, 2 live
 * play, 3 and 4 the stage-won and life-lost pauses, 5 and 6 the end banners, and 7 the kill
 * animation. The constructor creates the map, player and object lists, which the loop updates and
 * paint draws. It also points Entity.canvas and ObjectList.screen back at this screen. Menu
 * choices return through onCommand and handleMenuCommand, which mostly just set screenState for
 * the loop to act on.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 extends GameScreen implements GameLayer {
   /**
    * While this overlay has text, handleKey sends every key to it instead of to the game, and
    * paint draws it on top of every state.
    */
   private TextOverlay messageBox;
   /**
    * Created lazily by getSoundPlayer; stays null until the first sound call.
    */
   private Settings soundPlayer;
   private RankingScreen ranking;
   private Display display;
   private Image killImage;
   /**
    * Frame index 0 to 6 of the kill animation in state 7; startKillAnimation sets it to -1 so the
    * first loop step raises it to 0 before the first repaint.
    */
   private byte killFrame;
   /**
    * Geometry of the two soft-key tap areas in the bottom corners of the 240x320 screen, used only
    * by pointerReleased.
    */
   private int buttonWidth;
   private int buttonHeight;
   private int leftButtonX;
   private int rightButtonX;
   private int buttonY;

   public GameScreen2(Display display) {
      // The area is the label width plus 8 pixels of padding. For a 24-pixel label it is 32 wide,
      // so rightButtonX is 240 - 32 = 208, and buttonY puts both areas flush with the bottom edge.
      this.buttonWidth = GameScreen.smallFont.stringWidth("确定") + 8;
      this.buttonHeight = GameScreen.smallFont.getHeight();
      this.leftButtonX = 0;
      this.rightButtonX = 240 - this.buttonWidth;
      this.buttonY = 320 - this.buttonHeight;
      this.display = display;
      this.menu = new GameRenderer(this);
      this.messageBox = new TextOverlay();
      // Static back-references through which entities and object lists reach this screen;
      // ItemLayer reads screen.stage, screen.mapRenderer and screen.explosions through
      // ObjectList.screen.
      Entity.canvas = this;
      ObjectList.screen = this;
      this.mapRenderer = new MapRenderer(this);
      this.player = new Player();
      this.bullets = new MonsterList();
      this.monsters = new ItemLayer();
      this.bonusMonsters = new ItemLayer();
      this.explosions = new SpriteList();
      Engine.engine.setListener(this);
      Engine.engine.setSize(240, 320);
      // On touch devices keys 1, 3, 5, 7 and 9 are registered with TouchUtil; paint draws them in
      // state 2, and pointerReleased maps taps back to key codes through TouchUtil.keyAt.
      TouchUtil.pointerEvents = this.hasPointerEvents();
      if (TouchUtil.pointerEvents) {
         TouchUtil.registerKey(KEY_NUM1);
         TouchUtil.registerKey(KEY_NUM3);
         TouchUtil.registerKey(KEY_NUM5);
         TouchUtil.registerKey(KEY_NUM7);
         TouchUtil.registerKey(KEY_NUM9);
      }
   }

   /**
    * Created on first use; later calls return the same instance.
    */
   public RankingScreen getRanking() {
      if (this.ranking == null) {
         this.ranking = new RankingScreen(this);
      }

      return this.ranking;
   }

   public Settings getSoundPlayer() {
      if (this.soundPlayer == null) {
         this.soundPlayer = new Settings();
      }

      return this.soundPlayer;
   }

   /**
    * Like the other sound helpers below, this does nothing while musicOn is false.
    */
   private void playBgm() {
      if (musicOn) {
         this.getSoundPlayer().play("bg", -1);
      }
   }

   public void playSpecialSound() {
      if (musicOn) {
         this.getSoundPlayer().play("sp", -1);
      }
   }

   public void playSelectSound() {
      if (musicOn) {
         this.getSoundPlayer().play("select", 1);
      }
   }

   public void stopSound() {
      if (musicOn) {
         this.getSoundPlayer().stop();
      }
   }

   /**
    * Rebuilds the current stage. inPipe is cleared first so play starts in the main area, then the
    * map, player and lists are reset, and both monster lists load their tables for screen.stage.
    * It ends in state 2.
    */
   private void resetGame() {
      this.player.inPipe = false;
      this.mapRenderer.loadLevel();
      this.player.reset();
      this.bullets.clearAll();
      this.monsters.loadLevelItems();
      this.explosions.resetAll();
      this.bonusMonsters.loadBonusItems();
      screenState = 2;
   }

   /**
    * While the engine is paused, its overlay replaces all drawing. Otherwise the current state is
    * drawn, and the message box is drawn over it.
    */
   public void paint(Graphics var1) {
      var1.setFont(smallFont);
      Image var2;
      int var3;
      int var4;
      if (Engine.engine.isPaused()) {
         Engine.engine.paintOverlay(var1);
      } else {
         switch (screenState) {
            case 0:
               this.menu.paint(var1);
               break;
            case 1:
               var1.setColor(0);
               var1.fillRect(0, 0, 240, 320);
               break;
            case 2:
               this.paintGame(var1);
               // The touch keys are drawn only during live play, in the mode chosen by the map
               // renderer.
               TouchUtil.setMode(this.mapRenderer.touchMode);
               TouchUtil.paintKeys(var1, 240, 295);
               break;
            default:
               break;
            case 3:
            case 4:
            case 5:
            case 6:
               this.paintGame(var1);
               break;
            case 7:
               var1.setColor(0);
               var1.fillRect(0, 0, 240, 320);
               if (this.killImage == null) {
                  this.killImage = ImageUtils.loadImage("/images/kill.png");
               }

               // Centers one frame of the sheet. A frame is a quarter of the sheet height, so a
               // 120x200 sheet gives frames 50 high drawn at x = 60 and y = (320 - 50) / 2 = 135.
               var3 = (240 - this.killImage.getWidth()) / 2;
               var4 = this.killImage.getHeight() / 4;
               int var5 = (320 - var4) / 2;
               // the sheet holds four stacked frames, played forward and back
               switch (this.killFrame) {
                  case 0:
                  case 6:
                     ImageUtils.drawClipped(var1, this.killImage, var3, var5, 0, var4 * 0, this.killImage.getWidth(), var4);
                     break;
                  case 1:
                  case 5:
                     ImageUtils.drawClipped(var1, this.killImage, var3, var5, 0, var4 * 1, this.killImage.getWidth(), var4);
                     break;
                  case 2:
                  case 4:
                     ImageUtils.drawClipped(var1, this.killImage, var3, var5, 0, var4 * 2, this.killImage.getWidth(), var4);
                     break;
                  case 3:
                     ImageUtils.drawClipped(var1, this.killImage, var3, var5, 0, var4 * 3, this.killImage.getWidth(), var4);
               }

               // Frames 2 to 5 add a second sprite with random horizontal jitter. Frames 2 and 4
               // put it 15 plus between 10 and 40 pixels right of the frame's left edge, centred
               // on its top. Frames 3 and 5 put it 50 plus between 10 and 20 pixels in, lower
               // down.
               if (this.killFrame == 2 || this.killFrame == 4) {
                  var2 = ImageUtils.loadImage("/images/kill1.png");
                  var1.drawImage(var2, var3 + 15 + GameUtil.randomBetween(10, 40), var5 - var2.getHeight() / 2, 0);
               } else if (this.killFrame == 3 || this.killFrame == 5) {
                  var2 = ImageUtils.loadImage("/images/kill1.png");
                  var1.drawImage(var2, var3 + 50 + GameUtil.randomBetween(10, 20), var5 + var2.getHeight() / 4, 0);
               }
         }

         this.messageBox.paint(var1);
      }
   }

   /**
    * Draws back to front: world, then the active monster list (the bonus list while inPipe),
    * bullets, player, explosions, HUD and the result banner.
    */
   private void paintGame(Graphics g) {
      this.mapRenderer.paintWorld(g);
      if (this.player.inPipe) {
         this.bonusMonsters.renderItems(g);
      } else {
         this.monsters.renderItems(g);
      }

      this.bullets.paintAll(g);
      // The player is hidden during the stage-won pause.
      if (screenState != 3) {
         this.player.render(g);
      }

      this.explosions.drawSprites(g);
      this.mapRenderer.paintHud(g);
      this.paintMessages(g);
   }

   /**
    * Draws the result banner for states 3 to 6 and then the player's victory or defeat figure;
    * other states draw nothing here.
    */
   private void paintMessages(Graphics var1) {
      String[] var2 = null;
      switch (screenState) {
         case 3:
            var2 = new String[]{"恭喜过关！"};
            break;
         case 4:
            var2 = new String[]{"此次挑战失败！"};
            break;
         case 5:
            var2 = new String[]{"游戏通关！"};
            break;
         case 6:
            var2 = new String[]{"游戏失败！"};
      }

      int var3 = 140;
      int var4;
      int var5;
      if (var2 != null && var2.length > 0) {
         var4 = var1.getFont().getHeight();
         // Centers the text block vertically. With one line of a 16-pixel font, the text starts at
         // y = (320 - 16) / 2 = 152, and the black band runs from y 150 and is 16 + 4 = 20 high.
         var3 = (320 - var4 * var2.length) / 2;
         var5 = var3 - 2;
         int var6 = var4 + 2 + 2;
         var1.setColor(0);
         var1.fillRect(0, var5, 240, var6);
         var1.setColor(16777215);
         // The outline width of 239 and height var6 - 1 keep the white border inside the filled
         // band and on screen.
         var1.drawRect(0, var5, 239, var6 - 1);
         GameUtil.drawLines(var1, var2, var3);
      }

      switch (screenState) {
         case 3:
         case 5:
            // The figure is centred horizontally at x 120, just above the banner text.
            this.player.drawVictory(var1, 120, var3 - 3);
            break;
         case 4:
         case 6:
            this.player.drawDefeat(var1, 120, var3 - 3);
      }

   }

   /**
    * Play stops advancing while state 7 runs; when the animation ends, runLoop kills the visible
    * enemies and returns to state 2.
    */
   public void startKillAnimation() {
      this.killFrame = -1;
      screenState = 7;
   }

   /**
    * A null array is ignored, so the current text stays.
    */
   public void showMessages(String[] var1) {
      if (var1 != null) {
         this.messageBox.setLines(var1);
      }

   }

   /**
    * Runs until quitting is set. While running is false it spins without sleeping. Each state step
    * sleeps for its own frame time.
    */
   public boolean runLoop() {
      while(!quitting) {
         if (running) {
            byte var1;
            // While paused, the loop only repaints at about ten frames a second.
            if (Engine.engine.isPaused()) {
               this.repaint();
               GameUtil.sleep(100L);
            } else {
               switch (screenState) {
                  case 0:
                     this.menu.update();
                     break;
                  case 1:
                     // The loading state shows the overlay's state 1 for one second, then builds
                     // the level and queues the stage story text. handleKey ignores keys in state
                     // 1, so input during the wait has no effect.
                     this.messageBox.setState((byte)1);
                     this.repaint();
                     GameUtil.sleep(1000L);
                     this.resetGame();
                     this.messageBox.clear();
                     this.messageBox.setStoryText(stage);
                     break;
                  case 2:
                     // musicChanged is raised by menu returns and onCommand, so background music
                     // restarts on the first play frame after any menu.
                     if (Settings.musicChanged) {
                        this.playBgm();
                        Settings.musicChanged = false;
                     }

                     // Per-frame update order is camera, active monster list, bullets, explosions
                     // and player, followed by the warp check. After that comes a repaint and an
                     // 80 ms sleep.
                     this.mapRenderer.followPlayer();
                     if (this.player.inPipe) {
                        this.bonusMonsters.updateItems();
                     } else {
                        this.monsters.updateItems();
                     }

                     this.bullets.updateAll();
                     this.explosions.cullInactive();
                     this.player.update();
                     // Warps between the main area and the bonus room are checked only on stages 1
                     // and 2.
                     if (stage <= 2) {
                        this.checkWarp();
                     }

                     this.repaint();
                     GameUtil.sleep(80L);
                     break;
                  case 3:
                     // Thirty steps of 100 ms, about three seconds, in which bullets and
                     // explosions keep moving while the player and monsters stay frozen.
                     for(var1 = 0; var1 < 30; ++var1) {
                        this.repaint();
                        this.bullets.updateAll();
                        this.explosions.cullInactive();
                        GameUtil.sleep(100L);
                     }

                     // Winning stage 5 or later leads to the game-complete banner; otherwise the
                     // stage number rises and state 1 loads the next one.
                     if (stage >= 5) {
                        screenState = 5;
                     } else {
                        ++stage;
                        screenState = 1;
                        this.messageBox.clear();
                     }
                     break;
                  case 4:
                     for(var1 = 0; var1 < 30; ++var1) {
                        this.repaint();
                        this.bullets.updateAll();
                        this.explosions.cullInactive();
                        GameUtil.sleep(100L);
                     }

                     // onLifeLost has already taken this life from lives, so
                     // below 1 means no lives remain.
                     if (lives < 1) {
                        Engine.engine.clearOverlay();
                        this.showEndMenu();
                     } else {
                        // With lives left, play resumes from the player's checkpoint.
                        this.player.restoreCheckpoint();
                        screenState = 2;
                     }
                     break;
                  case 5:
                  case 6:
                     // The end banner is held for three seconds before the ranking check.
                     this.repaint();
                     GameUtil.sleep(3000L);
                     // The score entry dialog only opens when the score makes the ranking; the main
                     // menu is requested afterwards either way.
                     if (this.getRanking().qualifiesFor(score)) {
                        this.getRanking().showNameInput(this.display, this, score);
                     }

                     this.handleMenuCommand("主菜单");
                     break;
                  case 7:
                     // Frames run 0 to 6, then play resumes and every visible enemy in
                     // the active list is killed at once.
                     if (this.killFrame >= 6) {
                        screenState = 2;
                        if (this.player.inPipe) {
                           this.bonusMonsters.killVisibleEnemies();
                        } else {
                           this.monsters.killVisibleEnemies();
                        }

                        this.explosions.spawnType5(0, 0);
                     } else {
                        ++this.killFrame;
                     }

                     this.repaint();
                     // Frame 3 is held for 240 ms, twice as long as every other frame.
                     if (this.killFrame == 3) {
                        GameUtil.sleep(240L);
                     } else {
                        GameUtil.sleep(120L);
                     }
               }
            }
         }
      }

      return quitting;
   }

   /**
    * After a successful warp, inPipe tells which way the player went: true switches the map into
    * the bonus room, false switches it back.
    */
   private void checkWarp() {
      if (this.player.tryWarp()) {
         if (this.player.inPipe) {
            this.mapRenderer.enterBonusRoom();
         } else {
            this.mapRenderer.leaveBonusRoom();
         }

      }
   }

   /**
    * Shows the game-over banner; runLoop's state 6 step then offers ranking entry and returns to
    * the main menu.
    */
   public void showEndMenu() {
      screenState = 6;
   }

   /**
    * Uses strict comparisons, so border pixels miss. For left 0 and width 32, x = 0 and x = 32
    * miss while 1 to 31 hit.
    */
   private boolean inRect(int x, int y, int left, int top, int width, int height) {
      return x > left && x < left + width && y > top && y < top + height;
   }

   public void pointerReleased(int x, int y) {
      // taps on the soft-key areas act as the left (1000) and right (1001) soft keys
      if (this.inRect(x, y, this.leftButtonX, this.buttonY, this.buttonWidth, this.buttonHeight)) {
         this.handleKey(1000);
      } else if (this.inRect(x, y, this.rightButtonX, this.buttonY, this.buttonWidth, this.buttonHeight)) {
         this.handleKey(1001);
      } else if (TouchUtil.pointerEvents) {
         int key = TouchUtil.keyAt(x, y);
         // A keyAt result of 10000000 is ignored; any other result is sent through keyPressed and
         // so through GameUtil.mapKey.
         if (key != 10000000) {
            this.keyPressed(key);
         }
      }

   }

   /**
    * var1 selects the overlay and var2 the chosen entry. In overlay 1: 2 opens the main menu, 0
    * resumes from the checkpoint with three lives, 7 adds ten bombs, 3 sets power level 3, and 6
    * does nothing; every entry then raises musicChanged. In overlays 2 and 3: 2 quits, 0 opens the
    * main menu, and any other entry only raises musicChanged.
    */
   public void onCommand(int var1, byte var2) {
      if (var1 == 1) {
         if (var2 == 2) {
            this.handleMenuCommand("主菜单");
         } else if (var2 == 0) {
            lives = 3;
            this.player.restoreCheckpoint();
            screenState = 2;
            this.messageBox.clear();
         } else if (var2 == 7) {
            this.player.bombs += 10;
         } else if (var2 == 6) {
            ;
         } else if (var2 == 3) {
            this.player.powerLevel = 3;
         }

         Settings.musicChanged = true;
      } else if (var1 == 2 || var1 == 3) {
         if (var2 == 2) {
            this.handleMenuCommand("退出游戏");
         } else if (var2 == 0) {
            this.handleMenuCommand("主菜单");
         } else {
            Settings.musicChanged = true;
         }
      }

   }

   /**
    * Drawing hook: the logo in the menu state, and in any other state the game frame without touch
    * keys or the message box.
    */
   public void render(Graphics g) {
      if (screenState == 0) {
         this.menu.drawLogo(g);
      } else {
         this.paintGame(g);
      }

   }

   /**
    * Raw key codes go through GameUtil.mapKey, so handleKey only sees mapped values such as 1000
    * and 1001 for the soft keys.
    */
   public void keyPressed(int keyCode) {
      this.handleKey(GameUtil.mapKey(keyCode, this));
   }

   private void handleKey(int key) {
      // The checks are in priority order: the pause overlay takes keys first, then an open message
      // box, and only then the current state.
      if (Engine.engine.isPaused()) {
         // FIRE works like the left soft key here and stops the sound before the overlay closes.
         if (key == 1000 || key == FIRE) {
            this.stopSound();
            Engine.engine.onKey(1000);
         } else if (key == 1001) {
            Engine.engine.onKey(1001);
         } else {
            Engine.engine.onKey(key);
         }

      } else if (this.messageBox.hasText()) {
         this.messageBox.onEvent(key);
      } else {
         switch (screenState) {
            case 0:
               this.menu.handleKey(key);
               break;
            case 1:
            default:
               break;
            case 2:
               switch (key) {
                  case KEY_NUM9:
                     // Key 9 starts the kill animation only if the engine can afford 6 and
                     // powerLevel is above 0. For example, power level 2 drops to 1 and state 7
                     // begins; otherwise one of the two messages is shown.
                     if (!Engine.engine.canAfford(6)) {
                        Engine.engine.showMessage(Messages.skillMessages, 6);
                     } else if (this.player.powerLevel <= 0) {
                        Engine.engine.showMessage(Messages.bigThrowMessages, 3);
                     } else {
                        if (this.player.powerLevel >= 0) {
                           --this.player.powerLevel;
                           this.startKillAnimation();
                        }
                     }
                     break;
                  // The left soft key opens the game menu, and the right one shows the stage story
                  // text again.
                  case 1000:
                     this.handleMenuCommand("游戏菜单");
                     break;
                  case 1001:
                     this.messageBox.setStoryText(stage);
                     break;
                  default:
                     this.player.onKeyPressed(key);
               }
         }

      }
   }

   /**
    * Releases are passed on only during live play, so a key released in another state never
    * reaches the player.
    */
   public void keyReleased(int keyCode) {
      int key = GameUtil.mapKey(keyCode, this);
      if (screenState == 2) {
         this.player.onKeyReleased(key);
      }

   }

   /**
    * Commands are matched exactly against the menu label strings, and unknown strings are ignored.
    * "继续游戏" returns to play and raises musicChanged so the music restarts.
    */
   public void handleMenuCommand(String command) {
      if (command.equals("主菜单")) {
         screenState = 0;
         this.stopSound();
         this.menu.handleCommand("主菜单");
      } else if (command.equals("游戏菜单")) {
         this.stopSound();
         screenState = 0;
         this.menu.handleCommand("游戏菜单");
      } else if (command.equals("新游戏")) {
         this.resetState();
      } else if (command.equals("继续游戏")) {
         screenState = 2;
         Settings.musicChanged = true;
      } else if (command.equals("退出游戏")) {
         this.stopSound();
         this.quitGame();
      } else if (command.equals("排行榜")) {
         screenState = 0;
         this.menu.handleCommand("排行榜");
      }

   }

   /**
    * lives is decremented here, before runLoop's state 4 step reads it to choose between game over
    * and restart.
    */
   public void onLifeLost() {
      screenState = 4;
      --lives;
      this.player.markDead();
   }

   public void onStageWon() {
      screenState = 3;
   }

   /**
    * When the canvas is hidden during play, the player stops and the game menu opens. running
    * becomes false, so runLoop spins until showNotify sets it back. The game stays in the menu
    * until a choice resumes play.
    */
   public void hideNotify() {
      this.pauseGame();
   }

   public void showNotify() {
      this.resumeGame();
   }

   private void pauseGame() {
      if (screenState == 2) {
         this.player.stopMoving();
         this.handleMenuCommand("游戏菜单");
      }

      running = false;
   }

   private void resumeGame() {
      running = true;
   }
}
