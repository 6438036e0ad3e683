/*
 * Drives the game through JUnit tests that share the one MIDlet that Game.start launches. Each
 * test presses keys or taps through Game's helpers, then checks the game's fields, its record
 * store or pixels of drawn frames. The job numbers in the method names fix the order under
 * NAME_ASCENDING, and later tests rely on state that earlier ones leave: job01 answers the sound
 * question that sets GameScreen.musicOn, and the exit test's zz prefix sorts it after every job
 * name. Most tests begin with toMainMenu, play or playAlone so that they start from a known
 * screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of the game, each played through the running MIDlet, then the rules that the
 * jobs rest on. They share one MIDlet and run in name order: the start first, the exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMIDletTest extends Game {
    // the placeholder images' colours
    static final int MAIN_ITEMS = 0xE6C83C;
    /**
     * selected expects BOARD at y 105 above a lowered item, and job01 expects SPLASH at the
     * splash's centre once it has faded in.
     */
    static final int BOARD = 0x966E3C;
    static final int SPLASH = 0x28A0C8;

    /**
     * start launches MicroEmulator only while no canvas is held, so this is the one launch for all
     * the tests.
     */
    @BeforeClass
    public static void startMidlet() {
        start();
    }

    @Test
    public void job01StartAsksForSoundThenFadesInTheSplashThenOpensTheMenu() {
        // Menu state 3 is the sound question shown at launch, which is why this test's name sorts
        // first.
        waitFor("the sound question", () -> menu() == 3, 10000);
        int[] question = frame();
        // The question is drawn on black, with some red in the band from y 150 to 179.
        assertEquals(0, rgb(question, 5, 5));
        assertTrue(any(question, 0, 150, 240, 30, Game::red));

        // The left soft key answers yes: music goes on and the splash, state 1, starts. Its centre
        // must not yet have the splash colour, so the test sees a fade and not a finished image.
        press(LEFT_SOFT);
        assertTrue(GameScreen.musicOn);
        assertEquals(1, menu());
        assertNotEquals(SPLASH, rgb(frame(), 127, 160));
        waitFor("the splash to fade in", () -> rgb(frame(), 127, 160) == SPLASH, 5000);
        assertNotNull("the splash tune", sound());
        // The splash tune must be stopped by the time the main menu, state 2, opens.
        waitFor("the main menu", () -> menu() == 2, 15000);
        assertNull("no sound on the menu", sound());
    }

    /** Item i of the main menu is drawn 13 pixels lower while it is selected. */
    private static boolean selected(int[] frame, int item) {
        // Both pixels sit in column x = 44 + 50 * item, so item 3 is checked at x 194: a selected
        // item shows its colour at y 140 and the board at y 105.
        return rgb(frame, 44 + 50 * item, 140) == MAIN_ITEMS && rgb(frame, 44 + 50 * item, 105) == BOARD;
    }

    @Test
    public void job02MainMenuMovesTheSelectionAndOpensItems() {
        toMainMenu();
        assertTrue(selected(frame(), 0));
        // RIGHT moves to item 1 and plays the select sound; LEFT goes back to item 0, and UP from
        // item 0 reaches item 3.
        press(Canvas.RIGHT);
        assertTrue(selected(frame(), 1));
        assertFalse(selected(frame(), 0));
        assertNotNull("the select sound", sound());
        press(Canvas.LEFT);
        press(Canvas.UP);
        assertTrue(selected(frame(), 3));

        // Item 3 opens the exit question, menu 7. The right soft key declines it, LEFT then moves
        // to item 2, and the left soft key opens that item as FIRE would, giving the high-score
        // table, menu 6.
        press(Canvas.FIRE);
        assertEquals(7, menu());
        press(RIGHT_SOFT);
        press(Canvas.LEFT);
        press(LEFT_SOFT);
        assertEquals(6, menu());
        press(RIGHT_SOFT);
        assertEquals(2, menu());
    }

    @Test
    public void job03HelpTurnsPagesAndGoesBackToTheMenuItCameFrom() {
        toMainMenu();
        // DOWN then FIRE opens help, menu 4, whose paging is read from the Pager in the menu's
        // gameMenu field.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(4, menu());
        Pager pages = (Pager) field(canvas.menu, "gameMenu");
        int last = (Integer) field(pages, "pageCount") - 1;
        assertTrue(last >= 1);
        int[] page = frame();
        assertTrue("help text", any(page, 0, 20, 240, 40, Game::bright));
        // Help text must show near the top, and a page number in the box from x 100 to 139 and y
        // 290 to 319.
        assertTrue("page number", any(page, 100, 290, 40, 30, Game::bright));
        // UP on the first page stays on page 0, and last + 1 DOWN presses end on the last page, so
        // paging stops at both ends.
        press(Canvas.UP);
        assertEquals(0, field(pages, "pageIndex"));
        for (int i = 0; i <= last; i++) {
            press(Canvas.DOWN);
        }
        assertEquals(last, field(pages, "pageIndex"));
        press(Canvas.UP);
        assertEquals(last - 1, field(pages, "pageIndex"));
        press(RIGHT_SOFT);
        assertEquals(2, menu());

        // Opened from the in-game menu, help goes back to menu 5 and not to the main menu.
        play(1);
        press(LEFT_SOFT);
        assertEquals(5, menu());
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(4, menu());
        press(RIGHT_SOFT);
        assertEquals(5, menu());
    }

    static final String[] NAMES = {"AAA", "BBB", "CCC", "DDD", "EEE"};

    /** Writes the high-score table's record, as a game that saved these scores left it. */
    private static void storeTable(int[] scores) throws Exception {
        // Each of the five entries is a UTF name followed by an int score, the layout that job15
        // reads back after a save.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 5; i++) {
            out.writeUTF(NAMES[i]);
            out.writeInt(scores[i]);
        }
        // The store is created if it is absent; the table is added as the first record when the
        // store is empty and overwritten at record ID 1 otherwise.
        RecordStore store = RecordStore.openRecordStore("${game.name}", true);
        if (store.getNumRecords() == 0) {
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        } else {
            store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        }
        store.closeRecordStore();
        canvas.getRanking().qualifiesFor(0);
    }

    @Test
    public void job04HighScoreTableShowsTheRecordStore() throws Exception {
        // Scores of five, four, three, two and one digits check the right alignment at each width.
        int[] scores = {90000, 7000, 600, 50, 4};
        storeTable(scores);

        toMainMenu();
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        assertEquals(6, menu());
        int[] table = frame();
        int height = GameScreen.smallFont.getHeight();
        for (int i = 0; i < 5; i++) {
            // Row i is expected at y = 80 + 32 * i with its score ending at x 215. If 90000 were
            // 30 pixels wide, left would be 185: the strip from 185 to 187 must hold a bright
            // pixel, and x 120 to 182 none.
            int y = 80 + 32 * i;
            int left = 215 - GameScreen.smallFont.stringWidth(Integer.toString(scores[i]));
            assertTrue("score " + i, any(table, left, y, 3, height, Game::bright));
            assertFalse("score " + i + " is right-aligned", any(table, 120, y, left - 122, height, Game::bright));
            // Names start at the left, within x 25 to 44.
            assertTrue("name " + i, any(table, 25, y, 20, height, Game::bright));
        }
        press(RIGHT_SOFT);
        assertEquals(2, menu());
    }

    @Test
    public void job06NewGameBuildsTheStageAndShowsItsMission() {
        toMainMenu();
        // FIRE on the first item starts a new game: state 1 builds stage 1 with score 0 while a
        // bright waiting text is drawn on black between y 140 and 179.
        press(Canvas.FIRE);
        assertEquals(1, canvas.screenState);
        assertEquals(1, canvas.stage);
        assertEquals(0, canvas.score);
        waitFor("请稍候... on black", () -> {
            int[] waiting = frame();
            return rgb(waiting, 5, 5) == 0 && any(waiting, 0, 140, 240, 40, Game::bright);
        }, 2000);

        // Once built, play runs in state 2 with the mission text open; stage 1 has 15 map rows and
        // 28 monsters, and the player starts at x 32.
        waitFor("play", () -> canvas.screenState == 2 && messageBox().hasText(), 10000);
        assertEquals(15, canvas.mapRenderer.tileMap.length);
        assertEquals(28, canvas.monsters.size());
        assertEquals(32, canvas.player.posX);
        int[] mission = frame();
        // While the text is open, the bottom row is white at the left edge and black at the
        // centre; once FIRE closes it, that centre pixel is no longer black.
        assertEquals(0xFFFFFF, rgb(mission, 0, 318));
        assertEquals(0, rgb(mission, 120, 318));
        press(Canvas.FIRE);
        assertFalse(messageBox().hasText());
        assertNotEquals(0, rgb(frame(), 120, 318));
        // The right soft key opens the text again, and the left soft key closes it without leaving
        // play.
        press(RIGHT_SOFT);
        assertTrue(messageBox().hasText());
        press(LEFT_SOFT);
        assertFalse(messageBox().hasText());
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void job07RunJumpWallsAndCamera() {
        // From x 1500 on row 12, a run right stops at a wall at x 1600 and must stay there for
        // half a second while RIGHT is held. The camera moves the same 100 pixels, within 2.
        playAlone(1500, 12, () -> { });
        int camera = canvas.mapRenderer.cameraX;
        down(Canvas.RIGHT);
        waitFor("a run to the wall", () -> canvas.player.posX == 1600, 3000);
        holds("stopped at the wall", () -> canvas.player.posX == 1600, 500);
        up(Canvas.RIGHT);
        // After release the player is in mode 4, the mode the later waits also treat as standing
        // after a landing.
        assertEquals(4, canvas.player.extra);
        assertEquals("the camera follows", camera + 100, canvas.mapRenderer.cameraX, 2);

        // UP starts a jump, mode 2: the feet start at 12 * 16 + 2 = 194, must rise above 164, and
        // land back at 194.
        press(Canvas.UP);
        assertEquals(2, canvas.player.extra);
        waitFor("the jump to rise", () -> canvas.player.posY < 12 * 16 + 2 - 30, 1000);
        // Stage 1 is short enough that the camera stays at y -80.
        assertEquals("a short map stays below the HUD", -80, canvas.mapRenderer.cameraY);
        waitFor("the landing", () -> canvas.player.extra == 4, 2000);
        assertEquals(12 * 16 + 2, canvas.player.posY);

        // Stage 5 is taller: with the camera reset to 0 and the player on row 27, the camera must
        // scroll below 140. The frame must then show the player's colour in the 20 by 30 box above
        // its feet, a monster to its left and the door 36 pixels to its right.
        play(5);
        edit(() -> {
            place(660, 27);
            canvas.mapRenderer.cameraY = 0;
        });
        waitFor("the camera to follow down", () -> canvas.mapRenderer.cameraY > 140, 2000);
        int x = canvas.mapRenderer.toViewX(660);
        int y = canvas.mapRenderer.toViewY(27 * 16);
        int[] bottom = frame();
        assertTrue("the player", any(bottom, x, y - 30, 20, 30, c -> c == 0x006400));
        assertTrue("a monster", any(bottom, 0, y - 60, x, 60, c -> c == 0x782828));
        assertEquals("the door", 0x785028, rgb(bottom, x + 36, y - 24));
    }


    @Test
    public void job07bDiagonalJumpsFallsAndMovingPlatforms() {
        playAlone(1040, 12, () -> { });
        // The 3 key jumps up and right, mode 6, and lands on the same ground at least 40 pixels
        // further right; the 1 key does the same to the left.
        press('3');
        assertEquals(6, canvas.player.extra);
        waitFor("the landing", () -> canvas.player.extra == 4, 2000);
        assertEquals(12 * 16 + 2, canvas.player.posY);
        assertTrue(canvas.player.posX >= 1040 + 40);
        int x = canvas.player.posX;
        press('1');
        waitFor("the landing", () -> canvas.player.extra == 4 && canvas.player.posX <= x - 40, 2000);

        // Placed at x 20 on row 11, the player walks off the ledge: mode 3 is the fall, which ends
        // on row 12's ground.
        edit(() -> place(20, 11));
        down(Canvas.RIGHT);
        waitFor("a fall off the ledge", () -> canvas.player.extra == 3, 1000);
        waitFor("the ground below", () -> canvas.player.extra == 4 && canvas.player.posY == 12 * 16 + 2, 2000);
        up(Canvas.RIGHT);

        Monster[] platform = new Monster[1];
        edit(() -> {
            // A type 5 monster that ranges from x 1040 to 1100 on row 10 serves as a moving
            // platform, and the player is put 2 pixels below its posY.
            platform[0] = new Monster(10 * 16, 5, 1040, 1100, 2);
            canvas.monsters.add(platform[0]);
            place(platform[0].posX, 10);
            canvas.player.posY = platform[0].posY + 2;
        });
        // Once riding, the player's x must change by the platform's own movement, within 2 pixels,
        // over half a second, and its y must stay 2 below the platform's.
        waitFor("a ride", () -> platform[0].riding && Player.onPlatform, 1000);
        int start = canvas.player.posX;
        int from = platform[0].posX;
        sleep(500);
        assertNotEquals(start, canvas.player.posX);
        assertEquals("carried along", platform[0].posX - from, canvas.player.posX - start, 2);
        assertEquals(platform[0].posY + 2, canvas.player.posY);
    }

    @Test
    public void job08LaddersAndPipesLeadToTheBonusRoomAndBack() {
        play(1);
        edit(() -> {
            // Both monster lists are emptied, so nothing in the stage or in the bonus room hurts
            // the player on the trip.
            canvas.monsters.clear();
            canvas.bonusMonsters.clear();
            place(831, 12);
        });
        // Holding DOWN at x 831 on row 12 enters the pipe: the map changes to the bonus room's 21
        // rows, and the player ends on its floor at 19 * 16 + 2 = 306.
        down(Canvas.DOWN);
        waitFor("the pipe", () -> canvas.player.inPipe, 3000);
        assertEquals(21, canvas.mapRenderer.tileMap.length);
        waitFor("the floor at the foot of the bonus room's ladder",
            () -> canvas.player.extra == 4 && canvas.player.posY == 19 * 16 + 2, 6000);
        up(Canvas.DOWN);

        // Holding UP climbs back out: the stage's 15-row map returns, and the player stands on the
        // pipe at y 194 and x 830.
        down(Canvas.UP);
        waitFor("the exit back into the stage", () -> !canvas.player.inPipe, 8000);
        assertEquals(15, canvas.mapRenderer.tileMap.length);
        waitFor("the top of the pipe", () -> canvas.player.extra == 4 && canvas.player.posY == 12 * 16 + 2, 3000);
        up(Canvas.UP);
        assertEquals(830, canvas.player.posX);

        // a two-cell ladder on open ground: the climb ends standing on its top, and so does the
        // next one, after walking off
        edit(() -> {
            canvas.mapRenderer.itemMap[10][66] = 117;
            canvas.mapRenderer.itemMap[11][66] = 117;
        });
        // Each of the two rounds starts at x 1050 on row 12, climbs to y 162, then walks right
        // down to y 194, so the second climb shows the ladder still works.
        for (int climb = 0; climb < 2; climb++) {
            edit(() -> place(1050, 12));
            down(Canvas.UP);
            waitFor("the top of the ladder", () -> canvas.player.extra == 4 && canvas.player.posY == 10 * 16 + 2, 2000);
            up(Canvas.UP);
            down(Canvas.RIGHT);
            waitFor("the ground beside it", () -> canvas.player.extra == 4 && canvas.player.posY == 12 * 16 + 2, 2000);
            up(Canvas.RIGHT);
        }
    }

    /**
     * Counts the explosions whose extra equals type; the tests look for 1 and 4 after a bomb, 3
     * after a bullet hit and 5 for the screen flash.
     */
    private static int effects(int type) {
        int n = 0;
        for (Object e : canvas.explosions.getItems().toArray()) {
            if (((Explosion) e).extra == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void job09ShotsFlyHitAndKill() {
        // A one-slot array lets the lambda passed to playAlone hand back the monster it creates.
        Monster[] dog = new Monster[1];
        playAlone(1020, 12, () -> {
            dog[0] = monster(1, 1060, 12);
        });
        // One FIRE from x 1020 makes one bullet, which must pass x 1023 or be gone. It then hits
        // the dog at 1060, leaving the dog alive with 1 hit point and a hit effect.
        press(Canvas.FIRE);
        waitFor("a bullet", () -> canvas.bullets.size() == 1, 1000);
        PlayerBullet bullet = (PlayerBullet) canvas.bullets.get(0);
        waitFor("the bullet to fly", () -> bullet.posX > 1023 || !bullet.alive, 1000);
        waitFor("a hit with its effect", () -> dog[0].hitPoints == 1 && effects(3) > 0, 1000);
        assertTrue(dog[0].alive);
        // FIRE is pressed again at every 20 ms poll until the dog dies, and the dead dog must then
        // leave the monster list.
        waitFor("the kill", () -> {
            press(Canvas.FIRE);
            return !dog[0].alive;
        }, 3000);
        waitFor("the dead dog to leave the stage", () -> canvas.monsters.size() == 0, 1000);
    }


    @Test
    public void job09bBulletsStopAtWallsAndFireWaitsForItsCooldown() {
        Monster[] dog = new Monster[1];
        playAlone(1592, 12, () -> {
            dog[0] = monster(1, 1630, 12);
        });
        // The wall at x 1600 stands between the player at 1592 and the dog at 1630, so firing
        // every 50 ms for 1.5 seconds must leave the dog with 2 hit points.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            press(Canvas.FIRE);
            sleep(50);
        }
        assertEquals("shots stop at the wall", 2, dog[0].hitPoints);

        // fireCooldown is read by reflection. Once it is 0, a shot gives mode 8; a shot right
        // after the return to mode 4 is refused, and one 600 ms later is taken.
        waitFor("the gun to cool down", () -> canvas.player.extra == 4 && (Integer) field(canvas.player, "fireCooldown") == 0, 1000);
        press(Canvas.FIRE);
        assertEquals(8, canvas.player.extra);
        waitFor("idle after the shot", () -> canvas.player.extra == 4, 1000);
        press(Canvas.FIRE);
        assertEquals("still cooling down", 4, canvas.player.extra);
        sleep(600);
        press(Canvas.FIRE);
        assertEquals(8, canvas.player.extra);
    }

    /** Asserts that the offer for the paid item is open, then cancels it. */
    private static void cancelOffer(int item) {
        // Engine.engine's item field names the item on offer; the right soft key declines it and
        // ends the pause.
        assertTrue(Engine.engine.isPaused());
        assertEquals(item, field(Engine.engine, "item"));
        press(RIGHT_SOFT);
        assertFalse(Engine.engine.isPaused());
    }

    @Test
    public void job10BombsBurstAroundThemOrOpenTheBombOffer() {
        Monster[] dog = new Monster[1];
        playAlone(1020, 12, () -> {
            canvas.player.bombs = 1;
            dog[0] = monster(1, 1060, 12);
        });
        // The 7 key spends the one bomb. Its burst makes one type 1 and one type 4 explosion and
        // kills the dog while the dog's hit points stay 2, so a burst kills outright.
        press('7');
        assertEquals(0, canvas.player.bombs);
        waitFor("the burst", () -> effects(1) == 1 && effects(4) == 1, 2000);
        waitFor("the burst to kill", () -> !dog[0].alive, 2000);
        assertEquals(2, dog[0].hitPoints);

        // With no bombs left, the 7 key opens the offer for item 7 instead.
        press('7');
        cancelOffer(7);
    }

    @Test
    public void job11SpecialAttackIsPaidForAndSpendsPower() {
        Monster[] dogs = new Monster[2];
        playAlone(1020, 12, () -> {
            canvas.player.powerLevel = 1;
            dogs[0] = monster(1, 1080, 12);
            dogs[1] = monster(2, 1150, 9);
        });
        // Power level 1 is not enough on its own: the 9 key opens the offer for item 6, and power
        // and play stay as they were until payForTest(6).
        press('9');
        cancelOffer(6);
        assertEquals(2, canvas.screenState);
        assertEquals(1, canvas.player.powerLevel);

        Engine.engine.payForTest(6);
        // Once item 6 is paid, the 9 key spends the power level and shows the kill animation as
        // state 7. It kills both dogs, including the one on row 9, and adds one screen flash.
        press('9');
        assertEquals(0, canvas.player.powerLevel);
        assertEquals(7, canvas.screenState);
        waitFor("the kill animation to end", () -> canvas.screenState == 2, 3000);
        assertFalse(dogs[0].alive);
        assertFalse(dogs[1].alive);
        waitFor("the screen flash", () -> effects(5) == 1, 1000);

        // With no power left, the 9 key offers item 3.
        press('9');
        cancelOffer(3);
    }


    @Test
    public void job11bBurstsAndTheKillAnimationReachOnlyTheirArea() {
        Monster[] dogs = new Monster[3];
        playAlone(1020, 12, () -> {
            canvas.player.bombs = 1;
            canvas.player.powerLevel = 1;
            dogs[0] = monster(1, 1060, 12);
            dogs[1] = monster(1, 1160, 12);
            dogs[2] = monster(1, 1600, 12);
        });
        // The burst from x 1020 kills the dog at 1060 but must spare the one at 1160 for half a
        // second. The kill animation then takes 1160, which is on screen, and spares 1600, which
        // is not.
        press('7');
        waitFor("the burst to kill", () -> !dogs[0].alive, 2000);
        holds("the far dog alive", () -> dogs[1].alive, 500);

        Engine.engine.payForTest(6);
        press('9');
        waitFor("the kill animation to end", () -> canvas.screenState == 2, 3000);
        assertFalse("on screen", dogs[1].alive);
        assertTrue("off screen", dogs[2].alive);
    }

    @Test
    public void job12PickupsAndTheHud() {
        // Stage 1's ground between x 60 and 240 holds pickups: the run must raise health to 2,
        // bombs to 1 and power to 2, make the player invincible, add 100 to the score and clear
        // the item cell at row 11, column 5.
        playAlone(60, 12, () -> {
            canvas.player.health = 1;
            canvas.player.bombs = 0;
            canvas.player.powerLevel = 0;
        });
        down(Canvas.RIGHT);
        waitFor("a run over the pickups", () -> canvas.player.posX > 240, 3000);
        up(Canvas.RIGHT);
        assertEquals(2, canvas.player.health);
        assertEquals(1, canvas.player.bombs);
        assertEquals(2, canvas.player.powerLevel);
        assertEquals(true, field(canvas.player, "invincible"));
        assertEquals(100, canvas.score);
        assertEquals(0, canvas.mapRenderer.itemMap[11][5]);

        // The HUD is checked at fixed points: the life and bomb icons with their counts, a red
        // health bar and a blue power bar at x 50, and the score near the middle.
        int[] hud = frame();
        assertEquals("life icon", 0xF03C3C, rgb(hud, 5, 5));
        assertEquals("lives", 0xFAFAFA, rgb(hud, 17, 17));
        assertEquals("bomb icon", 0x323232, rgb(hud, 125, 5));
        assertEquals("bombs", 0xFAFAFA, rgb(hud, 137, 12));
        assertEquals("health bar", 0xDC1E1E, rgb(hud, 50, 4));
        assertEquals("power bar", 0x1E1EDC, rgb(hud, 50, 20));
        assertEquals("score", 0xFAFAFA, rgb(hud, 127, 24));
    }

    /** Drops the player into stage 1's pit, whose floor is the kill tile. */
    private static void intoThePit() {
        edit(() -> place(484, 12));
    }

    @Test
    public void job13DamageDeathAndLives() {
        // A dog standing on the player's spot hits at once and lowers health to 2; the monsters
        // are then cleared so that only the pit matters.
        playAlone(1020, 12, () -> {
            monster(1, 1020, 12);
        });
        waitFor("a hit", () -> canvas.player.health == 2, 1000);
        edit(() -> canvas.monsters.clear());

        // lives is set outside edit, and the loop gets 300 ms before the player is moved.
        canvas.lives = 2;
        sleep(300);
        intoThePit();
        // The pit with 2 lives leaves 1 and shows the failure banner as state 4. Play then
        // restarts in state 2 with health 3 at the checkpoint x 1020, where playAlone put the
        // player.
        waitFor("此次挑战失败！", () -> canvas.screenState == 4, 3000);
        assertEquals(1, canvas.lives);
        assertFalse(canvas.player.alive);
        assertTrue("the banner", any(frame(), 0, 140, 240, 40, Game::bright));
        waitFor("play again", () -> canvas.screenState == 2, 6000);
        assertTrue(canvas.player.alive);
        assertEquals(3, canvas.player.health);
        assertEquals("back at the checkpoint", 1020, canvas.player.posX);

        // With the last life lost, the game-over screen, state 6, ends in the main menu.
        intoThePit();
        waitFor("游戏失败！", () -> canvas.screenState == 6, 8000);
        waitFor("the main menu", () -> canvas.screenState == 0 && menu() == 2, 6000);
    }


    @Test
    public void job13bAHitLeavesAGracePeriod() {
        // After the first hit, the player must go unhurt for 2 seconds while still on the dog,
        // then be hit again within 3 more.
        playAlone(1020, 12, () -> {
            monster(1, 1020, 12);
        });
        waitFor("a hit", () -> canvas.player.health == 2, 1000);
        holds("unhurt while the grace lasts", () -> canvas.player.health == 2, 2000);
        waitFor("the next hit", () -> canvas.player.health == 1, 3000);
    }

    @Test
    public void job14StageExitNeedsEveryEnemyGone() {
        play(1);
        // From x 2030, walking right reaches the exit while stage 1's monsters remain, so a
        // message opens and play stays in state 2; FIRE closes it.
        edit(() -> place(2030, 12));
        down(Canvas.RIGHT);
        waitFor("不能过关", () -> messageBox().hasText(), 2000);
        up(Canvas.RIGHT);
        assertEquals(2, canvas.screenState);
        press(Canvas.FIRE);

        Monster[] dog = new Monster[1];
        edit(() -> {
            canvas.monsters.clear();
            place(1900, 12);
            dog[0] = monster(1, 1940, 12);
        });
        // Once the only enemy is shot, walking right from x 1900 finishes the stage, state 3, and
        // stage 2 starts.
        waitFor("the last enemy shot", () -> {
            press(Canvas.FIRE);
            return !dog[0].alive;
        }, 3000);
        down(Canvas.RIGHT);
        waitFor("恭喜过关！", () -> canvas.screenState == 3, 3000);
        up(Canvas.RIGHT);
        waitFor("stage 2", () -> canvas.stage == 2 && canvas.screenState == 2, 8000);

        // Reaching stage 5's exit finishes the whole game, state 5, which then returns to the main
        // menu.
        play(5);
        edit(() -> {
            canvas.monsters.clear();
            place(650, 27);
        });
        down(Canvas.RIGHT);
        waitFor("恭喜过关！", () -> canvas.screenState == 3, 3000);
        up(Canvas.RIGHT);
        waitFor("游戏通关！", () -> canvas.screenState == 5, 6000);
        waitFor("the main menu", () -> canvas.screenState == 0 && menu() == 2, 6000);
    }

    /** Ends the game: no lives left, the player falls into stage 1's kill pit, with that score. */
    private static TextBox gameOverWithNameBox(int score) {
        play(1);
        edit(() -> {
            canvas.monsters.clear();
            canvas.score = score;
            canvas.lives = 1;
            place(484, 12);
        });
        // The name box replaces the canvas as the display's current screen once the death plays
        // out.
        waitFor("the name box", () -> display().getCurrent() instanceof TextBox, 12000);
        return (TextBox) display().getCurrent();
    }


    @Test
    public void job14bTheDoorMessageIsNotRepeatedWhileThePlayerStaysThere() {
        // Placed at x 2060, the player gets the door message without moving; once FIRE closes it,
        // it must stay closed for a second while the player stands there.
        play(1);
        edit(() -> place(2060, 12));
        waitFor("不能过关", () -> messageBox().hasText(), 2000);
        press(Canvas.FIRE);
        holds("no repeat at the door", () -> !messageBox().hasText() && canvas.player.posX == 2060, 1000);
    }

    @Test
    public void job15HighScoreEntrySavesTheTableOrGivesUp() throws Exception {
        // 5000 ranks between 7000 and 600, so the saved table puts Tester third and drops the 4.
        storeTable(new int[] {90000, 7000, 600, 50, 4});
        TextBox box = gameOverWithNameBox(5000);
        RankingScreen table = canvas.getRanking();
        Command save = new Command("保存", Command.OK, 1);
        // Saving with an empty name shows an Alert; the name box is shown again before the second
        // try.
        table.commandAction(save, box);
        assertTrue("the empty-name alert", display().getCurrent() instanceof Alert);
        display().setCurrent(box);
        box.setString("Tester");
        table.commandAction(save, box);
        // The save returns to the canvas on the high-score table, menu 6, and record 1 then holds
        // the five entries in rank order.
        waitFor("the table", () -> display().getCurrent() == canvas && canvas.screenState == 0 && menu() == 6, 3000);
        RecordStore store = RecordStore.openRecordStore("${game.name}", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        String[] names = {"AAA", "BBB", "Tester", "CCC", "DDD"};
        int[] scores = {90000, 7000, 5000, 600, 50};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], saved.readUTF());
            assertEquals(scores[i], saved.readInt());
        }

        box = gameOverWithNameBox(6000);
        // The CANCEL command goes to the main menu instead of the table.
        canvas.getRanking().commandAction(new Command("放弃", Command.CANCEL, 0), box);
        waitFor("the main menu", () -> display().getCurrent() == canvas && canvas.screenState == 0 && menu() == 2, 3000);
    }


    @Test
    public void job15bOnlyAScoreAboveTheLowestQualifies() throws Exception {
        // The lowest stored score is 100: an equal score does not qualify, and 101 does.
        storeTable(new int[] {500, 400, 300, 200, 100});
        assertFalse(canvas.getRanking().qualifiesFor(100));
        assertTrue(canvas.getRanking().qualifiesFor(101));
    }

    @Test
    public void job16InGameMenuContinuesOrLeaves() {
        play(1);
        // The left soft key in play opens the in-game menu, menu 5 with screen state 0, whose
        // items have their own colour; FIRE on the first item resumes play.
        press(LEFT_SOFT);
        assertEquals(0, canvas.screenState);
        assertEquals(5, menu());
        assertEquals("the in-game menu's items", 0xC8E63C, rgb(frame(), 44, 140));
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);

        // LEFT then FIRE opens the exit question, menu 7, whose right soft key goes back to menu
        // 5; UP then FIRE leaves for the main menu.
        press(LEFT_SOFT);
        press(Canvas.LEFT);
        press(Canvas.FIRE);
        assertEquals(7, menu());
        press(RIGHT_SOFT);
        assertEquals(5, menu());
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertEquals(2, menu());
    }

    @Test
    public void job17HiddenPlayWaitsInTheMenuAndGoesOnWhenShown() {
        play(1);
        // Showing another Displayable hides the canvas: the loop must stop with the in-game menu
        // open. Once the canvas is shown again, the loop runs, FIRE resumes play and a held RIGHT
        // moves the player.
        display().setCurrent(new Form("call"));
        waitFor("the in-game menu, with the loop waiting",
            () -> !canvas.running && canvas.screenState == 0 && menu() == 5, 3000);
        display().setCurrent(canvas);
        waitFor("the loop to go on", () -> canvas.running, 3000);
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);
        int x = canvas.player.posX;
        down(Canvas.RIGHT);
        waitFor("play to go on", () -> canvas.player.posX > x, 2000);
        up(Canvas.RIGHT);
    }

    @Test
    public void job18TouchSoftKeysAndOnScreenKeys() {
        toMainMenu();
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(4, menu());
        // A release at the bottom right corner acts as the right soft key and leaves help.
        canvas.pointerReleased(236, 318);
        assertEquals(2, menu());

        playAlone(1020, 12, () -> { });
        // Five on-screen keys share the 240-pixel width at 48 pixels each, and each shows white at
        // x 48i + 10, y 295.
        int[] keys = frame();
        for (int i = 0; i < 5; i++) {
            assertEquals("key " + i, 0xFFFFFF, rgb(keys, 48 * i + 10, 295));
        }
        // A tap in the middle of the play area does nothing. One at x 120, y 300 lands in key 2,
        // since 120 / 48 = 2, and fires as the 5 key; the bottom left corner acts as the left soft
        // key.
        canvas.pointerReleased(120, 150);
        assertEquals(0, canvas.bullets.size());
        canvas.pointerReleased(120, 300);
        waitFor("the 5 key's shot", () -> canvas.bullets.size() == 1, 1000);
        canvas.pointerReleased(3, 318);
        assertEquals(0, canvas.screenState);
        assertEquals(5, menu());
    }

    @Test
    public void job19SoundFollowsTheSettingAndTheScreen() {
        // This relies on job01 having switched music on.
        assertTrue(GameScreen.musicOn);
        toMainMenu();
        assertNull(sound());
        press(Canvas.RIGHT);
        assertNotNull("the select sound", sound());
        // Play starts the background music and clears Settings.musicChanged; the in-game menu
        // stops the music, and resuming starts it again.
        play(1);
        waitFor("background music", () -> sound() != null && !Settings.musicChanged, 2000);
        press(LEFT_SOFT);
        assertNull(sound());
        press(Canvas.FIRE);
        waitFor("background music after the resume", () -> sound() != null, 2000);
        toMainMenu();
        assertNull(sound());

        // With music off, neither the select sound nor play's music starts; the finally restores
        // the setting for the tests that follow.
        GameScreen.musicOn = false;
        try {
            press(Canvas.RIGHT);
            assertNull(sound());
            play(1);
            holds("silent", () -> sound() == null, 1000);
        } finally {
            GameScreen.musicOn = true;
        }
    }

    @Test
    public void job20OffersAreDrawnOverTheGameAndAnsweredUnpaid() {
        playAlone(1020, 12, () -> {
            canvas.player.bombs = 0;
        });
        // With no bombs, the 7 key pauses for the offer, drawn over the game: a black box with a
        // white border, the game's own pixel still showing at (5, 100), and soft-key labels at the
        // bottom left.
        press('7');
        assertTrue(Engine.engine.isPaused());
        int[] offer = frame();
        assertEquals("the offer's box", 0, rgb(offer, 120, 160));
        assertEquals("its border", 0xFFFFFF, rgb(offer, 10, 160));
        assertEquals("the game behind", 0x64AAE6, rgb(offer, 5, 100));
        assertTrue("the soft-key labels", any(offer, 0, 300, 40, 20, Game::bright));

        // Accepting leaves item 7 unpaid in the emulator: play resumes with no bombs, and its
        // music starts again.
        press(LEFT_SOFT);
        assertFalse(Engine.engine.isPaused());
        assertFalse(Engine.engine.canAfford(7));
        assertEquals(0, canvas.player.bombs);
        waitFor("the game to go on with its music", () -> sound() != null && !Settings.musicChanged, 2000);

        // Declining with the right soft key also resumes play.
        press('7');
        press(RIGHT_SOFT);
        assertFalse(Engine.engine.isPaused());
        int x = canvas.player.posX;
        down(Canvas.RIGHT);
        waitFor("play to go on", () -> canvas.player.posX > x, 2000);
        up(Canvas.RIGHT);
    }


    @Test
    public void job20bPaidItemsArriveThroughOnCommand() {
        playAlone(1020, 12, () -> {
            canvas.player.bombs = 0;
            canvas.player.powerLevel = 0;
        });
        // onCommand with 1 delivers the item the byte names: item 7 takes bombs from 0 to 10, item
        // 3 sets power level 3, and item 0 is a continue.
        canvas.onCommand(1, (byte) 7);
        assertEquals(10, canvas.player.bombs);
        canvas.onCommand(1, (byte) 3);
        assertEquals(3, canvas.player.powerLevel);

        // The continue turns 0 lives into 3 and puts play back in state 2 with the player alive.
        canvas.lives = 0;
        canvas.onCommand(1, (byte) 0);
        assertEquals("a continue gives three lives", 3, canvas.lives);
        assertEquals(2, canvas.screenState);
        assertTrue(canvas.player.alive);

        // onCommand with 3 returns to the main menu.
        canvas.onCommand(3, (byte) 0);
        assertEquals(0, canvas.screenState);
        assertEquals(2, menu());
    }

    /** Runs last: it ends the MIDlet. */
    @Test
    public void zzJob05ExitAsksThenEndsTheMidlet() {
        toMainMenu();
        // UP then FIRE opens the exit question; declining returns to the main menu, FIRE asks
        // again, and the left soft key confirms.
        press(Canvas.UP);
        press(Canvas.FIRE);
        assertEquals(7, menu());
        press(RIGHT_SOFT);
        assertEquals(2, menu());
        press(Canvas.FIRE);
        assertEquals(7, menu());
        press(LEFT_SOFT);
        assertTrue(canvas.quitting);
        // Quitting is shown by no live thread's stack holding a method named runLoop.
        waitFor("the game loop to end", () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getMethodName().equals("runLoop")) {
                        return false;
                    }
                }
            }
            return true;
        }, 3000);
    }
}
