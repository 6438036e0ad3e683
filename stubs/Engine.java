import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the SMS billing engine that sells paid items in an overlay; it is not a rebuild.
 * It draws the offer over the game and always answers unpaid: no start, setting or key pays an
 * item, only a test's own call to payForTest.
 */
public class Engine {
    public static Engine engine = new Engine();

    private GameLayer listener;
    private int width = 240;
    private int height = 320;
    private String[] lines;
    private int item;
    private Vector paidItems = new Vector();
    private boolean soundReady;

    public void setListener(GameLayer listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Opens the offer for the paid item; until it closes, the game is paused behind it. */
    public void showMessage(String[] lines, int item) {
        this.lines = lines;
        this.item = item;
    }

    public boolean isPaused() {
        return lines != null;
    }

    public void clearOverlay() {
        lines = null;
    }

    public boolean canAfford(int item) {
        return paidItems.contains(new Integer(item));
    }

    /** For tests only: marks the item paid, as a payment that went through would. */
    public void payForTest(int item) {
        paidItems.addElement(new Integer(item));
    }

    /** 1000 confirms (the payment is answered unpaid), 1001 cancels; other keys do nothing. */
    public void onKey(int key) {
        if (key == 1000) {
            lines = null;
            listener.onCommand(2, (byte) item);
        } else if (key == 1001) {
            lines = null;
            listener.onCommand(3, (byte) item);
        }
    }

    public void paintOverlay(Graphics g) {
        listener.render(g);
        String[] shown = lines;
        if (shown == null) {
            return;
        }
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        int boxHeight = lineHeight * shown.length + 8;
        int top = (height - boxHeight) / 2;
        g.setColor(0x000000);
        g.fillRect(10, top, width - 20, boxHeight);
        g.setColor(0xFFFFFF);
        g.drawRect(10, top, width - 21, boxHeight - 1);
        for (int i = 0; i < shown.length; i++) {
            String text = shown[i];
            int x = 16;
            if (text.startsWith("T")) {
                text = text.substring(1);
                x = (width - font.stringWidth(text)) / 2;
            }
            g.drawString(text, x, top + 4 + i * lineHeight, 0);
        }
        g.drawString("确定", 2, height - lineHeight, 0);
        g.drawString("返回", width - font.stringWidth("返回") - 2, height - lineHeight, 0);
    }

    public boolean isSoundOn() {
        return soundReady;
    }

    public void prepareSound() {
        soundReady = true;
    }
}
