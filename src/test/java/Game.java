import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator, in-process and with no display, and
 * plays it as a player does: keys and taps in, then the game's own fields and drawn frames out.
 */
class Game {
    /**
     * These are the values GameUtil.mapKey gives the two soft keys.
     */
    static final int LEFT_SOFT = 1000;
    static final int RIGHT_SOFT = 1001;
    static GameScreen2 canvas;

    /**
     * Synchronized, and started only while canvas is null, so one MIDlet serves every test in the
     * JVM.
     */
    static synchronized GameScreen2 start() {
        if (canvas == null) {
            // The system class loader puts the game's classes in the tests' loader. Static fields
            // such as Entity.canvas and GameScreen.musicOn are then the ones the tests read and
            // write.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--device",
                "org/microemu/device/large/device.xml", "GameMIDlet"});
            waitFor("the MIDlet to start", () -> Entity.canvas != null, 30000);
            canvas = Entity.canvas;
        }
        return canvas;
    }

    /** The device's key code for a game key code: soft keys, digits, or a Canvas game action. */
    static int code(int key) {
        if (key == LEFT_SOFT) {
            return -6;
        }
        if (key == RIGHT_SOFT) {
            return -7;
        }
        if (key >= '0' && key <= '9') {
            return key;
        }
        return canvas.getKeyCode(key);
    }

    static void press(int key) {
        // Down and up follow at once, with no pause between them.
        down(key);
        up(key);
    }

    static void down(int key) {
        canvas.keyPressed(code(key));
    }

    static void up(int key) {
        canvas.keyReleased(code(key));
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message carries the screen, menu and player state to show where play stood.
                fail("timed out waiting for " + what + " (screen " + canvas.screenState + ", menu " + menu()
                    + ", player " + canvas.player.posX + "," + canvas.player.posY + " mode " + canvas.player.extra + ")");
            }
            sleep(20);
        }
    }

    /** Asserts that the condition holds all through the given time. */
    static void holds(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (!condition.getAsBoolean()) {
                fail("no longer " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        GameUtil.sleep(millis);
    }

    static Object field(Object owner, String name) {
        try {
            return declared(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field declared(Object owner, String name) {
        // Searches from the runtime class upward, so a field in a subclass hides one of the same
        // name above it.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The state of the menus that GameRenderer draws (2 main menu, 4 help, 5 in-game menu...). */
    static int menu() {
        return (Integer) field(canvas.menu, "state");
    }

    static TextOverlay messageBox() {
        return (TextOverlay) field(canvas, "messageBox");
    }

    static Display display() {
        return (Display) field(canvas, "display");
    }

    /** The sound that Settings has started and not stopped, or null. */
    static Object sound() {
        return canvas.getSoundPlayer().player;
    }

    /** One frame drawn by the game, as 240x320 RGB values. */
    static int[] frame() {
        // A mutable image the size of the screen. paint is called directly, outside the emulator's
        // own repaint.
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is dropped so pixels compare as plain 0xRRGGBB values, and the shifts in
            // bright and red need no mask for it.
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }

    static int rgb(int[] frame, int x, int y) {
        return frame[y * 240 + x];
    }

    /** Whether some pixel in the box passes the test. */
    static boolean any(int[] frame, int x0, int y0, int w, int h, IntPredicate test) {
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                if (test.test(rgb(frame, x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean bright(int rgb) {
        // All three channels must be above 128: 0xFAFAFA passes, and 0xE6C83C fails on its blue.
        return (rgb & 0xFF) > 128 && (rgb >> 8 & 0xFF) > 128 && (rgb >> 16) > 128;
    }

    static boolean red(int rgb) {
        // Red must be above 128 and green below 0x40; blue counts only when green is exactly 0x40.
        // 0xF03C3C passes and 0xF05000 fails.
        return (rgb >> 16) > 128 && (rgb & 0xFFFF) < 0x4040;
    }

    /** Back to the main menu, as the menus' own command does, with no offer or message open. */
    static void toMainMenu() {
        Engine.engine.clearOverlay();
        messageBox().clear();
        canvas.handleMenuCommand("主菜单");
        waitFor("the main menu", () -> menu() == 2 && canvas.screenState == 0, 5000);
    }

    /** A new game, as the main menu starts it, at the given stage; its mission text dismissed. */
    static void play(int stage) {
        toMainMenu();
        canvas.resetState();
        canvas.stage = stage;
        waitFor("stage " + stage, () -> canvas.screenState == 2 && messageBox().hasText(), 15000);
        press(Canvas.FIRE);
        waitFor("the mission text to close", () -> !messageBox().hasText(), 2000);
    }

    /** Stage 1 with no monsters and the player placed, then the test's own changes. */
    static void playAlone(int x, int row, Runnable setup) {
        play(1);
        edit(() -> {
            canvas.monsters.clear();
            place(x, row);
            setup.run();
        });
    }

    /** Changes the game's fields between two steps of its loop. */
    static void edit(Runnable change) {
        // With running false the loop stops stepping. The 300 ms give it time to finish the step
        // under way, so the change is not made mid-step.
        canvas.running = false;
        sleep(300);
        try {
            change.run();
        } finally {
            // Restored in finally, or a failing change would leave the shared game stopped for
            // every later test.
            canvas.running = true;
        }
    }

    /**
     * Puts the player, idle and facing right, with its feet on the top of the given row, and the
     * camera on it. Stage 1's ground at x 1008 to 1167 has nothing above it up to row 9.
     */
    static void place(int x, int row) {
        Player p = canvas.player;
        p.becomeIdle();
        p.posX = x;
        // Row 12 gives posY 194. The tests check landings against this same row * 16 + 2.
        p.posY = row * 16 + 2;
        p.state = 2;
        p.lastDirection = 2;
        canvas.mapRenderer.moveCamera(p, true);
    }

    /** A monster of the stage's kind held in place at x, standing on the given row. */
    static Monster monster(int type, int x, int row) {
        // Equal start and end x keep the monster in place.
        Monster m = new Monster(row * 16, type, x, x, 2);
        canvas.monsters.add(m);
        return m;
    }
}
