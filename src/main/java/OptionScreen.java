/*
 * Settings screen for difficulty. The constructor loads the stored settings into the canvas. Up
 * and down move a cursor between the difficulty row (2) and the confirm button (3), and left or
 * right toggles the difficulty. Fire writes the settings back and returns to the menu.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 游戏设定界面 **/
public class OptionScreen extends Screen {

	GameCanvas canvas = null;
	private Image mapImage = null;
	byte cursor = 0; // cursor position
	byte extraChoice = 0;
	byte difficultyChoice = 0;
	private Image optionImage = null;

	OptionScreen(GameCanvas canvas) {
		this.canvas = canvas;
		this.canvas.loadProgress = 10;
		// 从配置文件中读取配置信息
		this.canvas.config = new ConfigStore();
		this.canvas.soundEnabled = this.canvas.config.soundOn;
		this.canvas.difficulty = this.canvas.config.difficulty;
		this.canvas.progress = this.canvas.config.progress;

		this.canvas.loadProgress = 50;
		// A difficultyChoice of 1 marks the left box and saves difficulty 1; any other value marks
		// the right box and saves 2. A stored 2 gives 0 here, and one toggle turns it into 1.
		difficultyChoice = this.canvas.difficulty == 1 ? (byte) 1 : (byte) 0;

		this.canvas.config.closeStore();
		this.canvas.config = null;
		cursor = 2;
		mapImage = this.canvas.resources.getImage("pic/ditu.png");
		optionImage = this.canvas.resources.getImage("pic/option.png");
		this.canvas.loadProgress = 99;
	}

	static Screen create(GameCanvas canvas) {
		return new OptionScreen(canvas);
	}

	void update() {
		// 确认后保存设置 返回标题画面
		if (canvas.fire != 0) {
			// A fresh ConfigStore reads the current record first, so the stored progress is
			// written back unchanged along with the new sound and difficulty values.
			canvas.config = new ConfigStore();
			canvas.difficulty = difficultyChoice == 1 ? (byte) 1 : (byte) 2; // 定义游戏难度
			canvas.config.soundOn = canvas.soundEnabled;
			canvas.config.difficulty = canvas.difficulty;
			canvas.config.save();
			canvas.config.closeStore();
			canvas.config = null;
			canvas.setScreen((byte) 1);
			// Cleared after the switch so the menu doesn't act on this same press.
			canvas.fire = 0;
		}

		if (canvas.moveY != 0) {
			cursor += canvas.moveY;
			canvas.moveY = 0;
			// The cursor wraps within 2..3: up from 2 goes to 3, and down from 3 goes to 2.
			if (cursor < 2)
				cursor = 3;
			if (cursor > 3)
				cursor = 2;
		}

		// 左右键 切换当前选项的取值
		if (canvas.moveX != 0) {
			canvas.moveX = 0;
			if (cursor == 1) {
				if (extraChoice == 1) {
					extraChoice = 2;
				} else {
					extraChoice = 1;
				}
			}
			if (cursor == 2) { // 难度设定
				if (difficultyChoice == 1) {
					difficultyChoice = 2;
				} else {
					difficultyChoice = 1;
				}
			}
		}
	}

	void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, 208);
		g.drawImage(mapImage, 0, 0, 20);
		g.drawImage(optionImage, 0, 8, 20);

		// Cursor 2 highlights the difficulty row and 3 the confirm button, each as a red box
		// inside a one-pixel white frame.
		switch (cursor) {
		case 2:
			g.setColor(255, 255, 255);
			g.fillRect(17, 58, 30, 18);

			g.setColor(255, 0, 0);
			g.fillRect(18, 59, 28, 16);
			break;
		case 3:
			g.setColor(255, 255, 255);
			g.fillRect(49, 88, 30, 18);

			g.setColor(255, 0, 0);
			g.fillRect(50, 89, 28, 16);
			break;
		}
		g.setColor(255, 0, 0);
		if (difficultyChoice == 1) {
			g.drawRect(65, 58, 16, 16);
		} else {
			g.drawRect(92, 58, 16, 16);
		}

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		for (int i = 0; i < 1; i++) {
			int pos = 0;
			if (i == 0) {
				g.setColor(0, 255, 0);
				pos = 1;
			} else {
				g.setColor(255, 255, 0);
				pos = 0;
			}
			g.drawString("难度        高     低", 20 + pos, 60 + pos, 20);
			g.drawString("确定", 52 + pos, 90 + pos, 20);
		}
	}

	Screen dispose() {
		mapImage = null;
		optionImage = null;
		return null;
	}
}
