/*
 * Keeps a five-entry high-score table, draws it, and takes a player name for a new score. The
 * table is stored as record 1 of the record store "${game.name}" as five name and score pairs. The
 * constructor creates the store with the default table when needed before loading, so later loads
 * and saves find record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class RankingScreen implements CommandListener {
	private Display display;
	private Displayable returnScreen;
	private TextBox nameInput;
	private String[] names;
	private int[] scores;
    private int newScore;
    private GameScreen2 owner;
    
	public RankingScreen(GameScreen2 owner) {
        this.owner = owner;
		names = new String[5];
		scores = new int[5];
		for (int i = 0; i < names.length; i++) {
			names[i] = "空";
			scores[i] = 0;
		}
		initStore();
		loadScores();
	}

	public void paint(Graphics g) {
		int startY = 80;
		// `gap = (320 - 160) / 5 = 32`, so rows sit at y 80, 112, 144, 176 and 208, with names at
		// x 25 and scores right-aligned to x 215.
		int gap = (320 - 2 * startY) / 5;
		Font f = g.getFont();
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);
		for (int i = 0; i < scores.length; i++) {
			g.drawString(names[i], 25, startY + gap * i, 0);
			g.drawString(Integer.toString(scores[i]), 215
					- f.stringWidth(Integer.toString(scores[i])), startY + gap
					* i, 0);
		}
	}

	public void showNameInput(Display display, Displayable returnScreen,
			int score) {
		this.display = display;
		this.returnScreen = returnScreen;
		this.newScore = score;
		// Input is limited to 8 characters; its OK and cancel commands arrive in `commandAction`.
		nameInput = new TextBox("新的高分产生，请输入您的大名。", "", 8, TextField.ANY);
		Command okButton = new Command("保存", Command.OK, 1);
		Command cancelButton = new Command("放弃", Command.CANCEL, 0);
		nameInput.addCommand(okButton);
		nameInput.addCommand(cancelButton);
		nameInput.setCommandListener(this);
		display.setCurrent(nameInput);
	}

	public void commandAction(Command cmd, Displayable s) {
		// 点击确定时
		if (cmd.getCommandType() == Command.OK) {
			String name = nameInput.getString().trim();
			// 如果输入文字为空，提示重新输入
			if (nameInput.size() < 1 || name == null || name.length() == 0) {
				// Reached for empty or all-blank input. The alert stays until dismissed and then
				// returns to the same text box.
				Alert a = new Alert("输入出错！", "输入名字不能为空，请重新输入。", null,
						AlertType.ERROR);
				a.setTimeout(Alert.FOREVER);
				display.setCurrent(a,nameInput);
			} else {
				if (name.length() > 8) {
					Alert a = new Alert("系统提示！", "输入名字太长，系统将自动截去超长部分。", null,
							AlertType.INFO);
					a.setTimeout(Alert.FOREVER);
					display.setCurrent(a);
					name = name.substring(0, 8);
				}
				// 保存高分
				insertScore(name, newScore);
				// 返回继续显示排行榜
				display.setCurrent(returnScreen);
				owner.handleMenuCommand("排行榜");
				
			}
		}
		// 点击取消时
		else if (cmd.getCommandType() == Command.CANCEL) {
			owner.handleMenuCommand("主菜单");
			display.setCurrent(returnScreen);
		}
	}

	private void saveScores() {
		try {
			// Opened without create, so this relies on `initStore` having made the store; record 1
			// is overwritten in place.
			RecordStore r = RecordStore.openRecordStore("${game.name}", false);
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				for (int i = 0; i < 5; i++) {
					dos.writeUTF(names[i]);
					dos.writeInt(scores[i]);
				}
				byte[] b = bos.toByteArray();
				if (b != null) {
					r.setRecord(1, b, 0, b.length);
				}
				dos.close();
				bos.close();
			} finally {
				// The store is closed on failure too. Any failure here is swallowed, so a lost save
				// only shows up as the old table on the next load.
				if (r != null)
					r.closeRecordStore();
			}
		} catch (Exception ex1) {
		}
	}

	private void initStore() {
		byte[] b = null;
		try {
			try {
				RecordStore r = RecordStore
						.openRecordStore("${game.name}", false);
				// An existing store is left untouched, which keeps the saved scores.
				if (r != null) {
					r.closeRecordStore();
					return;
				}
			} catch (Exception ex1) {
			}
			RecordStore r = RecordStore.openRecordStore("${game.name}", true);
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				for (int i = 0; i < 5; i++) {
					dos.writeUTF(names[i]);
					dos.writeInt(scores[i]);
				}
				b = bos.toByteArray();
				// The first record added to a new store gets id 1, which `loadScores` and
				// `saveScores` use.
				r.addRecord(b, 0, b.length);
				dos.close();
				bos.close();
			} finally {
				r.closeRecordStore();
			}
		} catch (Exception ex1) {
		}
	}

	private void loadScores() {
		byte[] b = null;
		ByteArrayInputStream bis;
		DataInputStream dis;
		try {
			RecordStore r = RecordStore.openRecordStore("${game.name}", false);
			// If reading fails part way, the entries read so far are replaced and the rest keep
			// their earlier values.
			b = r.getRecord(1);
			bis = new ByteArrayInputStream(b);
			dis = new DataInputStream(bis);
			for (int i = 0; i < 5; i++) {
				names[i] = dis.readUTF();
				scores[i] = dis.readInt();
			}
			if (r != null)
				r.closeRecordStore();
			dis.close();
			bis.close();
		} catch (Exception ex1) {
		}
	}

	public boolean qualifiesFor(int score) {
		loadScores();
		// Compares against the last, lowest score; only a strictly greater score qualifies, so
		// against the default table 1 qualifies and 0 does not.
		if (scores[scores.length - 1] < score)
			return true;
		else
			return false;
	}

	private void insertScore(String name, int score) {
        // The new entry replaces the last row, then one backward pass bubbles it up while it beats
        // the row above. For example, inserting 35 into [50, 40, 30, 20, 10] gives [50, 40, 35,
        // 30, 20]. A tie stays below the older entry.
        names[scores.length - 1] = name;
        scores[scores.length - 1] = score;
		for (int i = scores.length - 2; i >= 0; i--) {
			if (scores[i + 1] > scores[i]) {
				int temp = scores[i + 1];
				scores[i + 1] = scores[i];
				scores[i] = temp;
				String temp2 = names[i + 1];
				names[i + 1] = names[i];
				names[i] = temp2;
			}
		}

		saveScores();
	}
}
