/*
 * Main menu and help page. The menu shows one of six items at a time on a strip that slides in,
 * slides out to the right when a direction or fire is pressed, and slides back in showing the next
 * item. Fire runs the item once the strip has left the screen. Item 4 switches to a scrolling help
 * text, which a horizontal key, fire or the right soft key leaves. Input comes from the GameCanvas
 * flags, which this screen zeroes once it has acted on them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends Screen {
	private Image titleImage = null;
	private Image spareImage = null;
	private Image backgroundImage = null;
	private Image menuBackImage = null;
	private Image menuImage = null;
	GameCanvas canvas = null;
	// Variable used for drawing menu item
	private Rect clipRect = null;
	private byte menuIndex = 0;
	// For animation usage
	private short slideX = 0;
	private short slideSpeed = 0;
	/**
	 * 0 slides the strip in from the left, and 1 slides it out to the right.
	 */
	private short slideState = 0;
	/**
	 * Direction (-1 or 1) added to menuIndex once the strip has left the screen.
	 */
	private byte pendingKey = 0;
	int scrollY = 0;
	/**
	 * 0 is browsing, 1 means fire was pressed and the strip is leaving, and 2 means the strip is
	 * gone and the chosen item runs.
	 */
	private byte phase = 0;
	private boolean showingHelp = false;

	private HelpScreen(GameCanvas canvas) {
		this.canvas = canvas;
		clipRect = new Rect(0, 0, 0, 0);
		slideState = 0;
		slideSpeed = 8;
		phase = 0;
		showingHelp = false;
		this.canvas.loadProgress = 20;
		this.canvas.loadProgress = 60; // Load menu
		backgroundImage = this.canvas.resources.getImage("pic/jiemian01.png");
		menuBackImage = this.canvas.resources.getImage("pic/menuback.png");
		menuImage = this.canvas.resources.getImage("pic/menu.png");
		this.canvas.loadProgress = 90; // Load done
	}

	static Screen create(GameCanvas canvas) {
		return new HelpScreen(canvas);
	}

	void update() {
		// Show game help
		if (showingHelp) {
			// Any horizontal key, fire or the right soft key leaves the help page. All flags are
			// cleared so the menu doesn't act on the same press next frame.
			if (canvas.moveX != 0 || canvas.fire != 0 || canvas.softRight != 0) {
				canvas.moveX = 0;
				canvas.moveY = 0;
				canvas.fire = 0;
				canvas.softRight = 0;
				showingHelp = false;
				phase = 0;
			}
			if (canvas.moveY != 0) {
				// Each vertical press scrolls 16 pixels (moveY 1 gives -16) and is then cleared. The
				// clamp to -350..0 brings the last line (y 450) up to y 100 on the 128-pixel screen.
				scrollY -= canvas.moveY << 4;
				canvas.moveY = 0;
				if (scrollY < -350)
					scrollY = -350;
				if (scrollY > 0)
					scrollY = 0;
			}
			return;
		}
		// Manage Menu Item Slide Animation
		if (slideState == 0) {
			// The slide-in slows as it goes. From slideX 0 and speed 8 it steps to 8, 15, 21, 26
			// and stops once past 25, with speed never below 5.
			if (slideX <= 25) {
				slideX += slideSpeed;
				if (slideSpeed > 5)
					slideSpeed--;
			}
		}
		if (slideState == 1) {
			// The slide-out speeds up by 1 per frame to at most 12. Once past x 128, the pending
			// move is applied and the strip restarts at -30 with speed 10.
			if (slideX < 128) {
				slideX += slideSpeed;
				if (slideSpeed < 12)
					slideSpeed++;
			} else {
				menuIndex += pendingKey;
				pendingKey = 0;
				slideSpeed = 10;
				slideX = -30;
				// After a fire press the strip stays out, and phase 2 runs the item further down
				// in this same update; otherwise the strip slides back in.
				if (phase == 1)
					phase = 2;
				else
					slideState = 0;
			}
		}
		// Check whether user trigger the menu item
		if (canvas.fire != 0) {
			// Zeroing every flag keeps the press from acting twice; the item runs only when the
			// slide-out ends.
			canvas.moveX = 0;
			canvas.moveY = 0;
			canvas.fire = 0;
			canvas.softRight = 0;
			phase = 1;
			slideState = 1;
		}
		// Action on User Selected Menu Item
		if (phase == 2) {
			switch (menuIndex) {
			case 0: // New Game
				canvas.progress = 0;
				canvas.setScreen((byte) 2);
				return;
			case 1: { // Continue
				// Continue reloads the stored progress instead of using the value the canvas
				// holds.
				ConfigStore config = new ConfigStore();
				canvas.progress = config.progress;
				config.closeStore();
				config = null;
				canvas.setScreen((byte) 2);
				return;
			}
			case 2: // Ranking
				canvas.setScreen((byte) 3);
				return;
			case 3: // Setting
				canvas.setScreen((byte) 4);
				return;
			case 4: // Help
				// Help stays on this screen, so it breaks instead of returning; from the next
				// update the showingHelp branch takes over.
				showingHelp = true;
				break;
			case 5: // Exit
				canvas.setScreen((byte) 5);
				return;
			}
		}
		// Save the key pressed
		if (canvas.moveX != 0) {
			// A direction only starts the slide-out, and the index changes later. A vertical key
			// pressed in the same frame overrides a horizontal one.
			pendingKey = canvas.moveX;
			canvas.moveX = 0;
			slideState = 1;
		}
		if (canvas.moveY != 0) {
			pendingKey = canvas.moveY;
			canvas.moveY = 0;
			slideState = 1;
		}
		// keep menuIndex in valid range
		if (menuIndex < 0)
			menuIndex = 5;
		if (menuIndex > 5)
			menuIndex = 0;
	}

	void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		if (!showingHelp) {
			g.drawImage(backgroundImage, 0, 0, 20);
			g.drawImage(menuBackImage, slideX, 87, 20);
			// The menu image stacks the six labels in 15-pixel rows, 61 pixels wide. Item 3, for
			// example, is cut from y 45 and drawn 4 pixels right of the strip's edge.
			clipRect.set(0, 15 * menuIndex, 61, 15);
			SpriteDrawer.draw(g, menuImage, clipRect, slideX + 4, 90);
		} else {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			// Only the i == 0 pass runs, so the text is green and shifted by one pixel. Anchor 17
			// is TOP|HCENTER, which centres the title on x 64; anchor 20 is TOP|LEFT.
			for (int i = 0; i < 1; i++) {
				int pos = 0;
				if (i == 0) {
					g.setColor(0, 255, 0);
					pos = 1;
				} else {
					g.setColor(255, 255, 255);
					pos = 0;
				}
				g.drawString("空中战神", 64 + pos, 0 + scrollY + pos, 17);
				g.drawString("[游戏描述]", 0 + pos, 15 + scrollY + pos, 20);
				g.drawString("特种兵哈雷曾屡建战", 0 + pos, 30 + scrollY + pos, 20);
				g.drawString("功，成为军中的灵魂", 0 + pos, 45 + scrollY + pos, 20);
				g.drawString("人物，这次他带领的", 0 + pos, 60 + scrollY + pos, 20);
				g.drawString("飞行小队将在太空执", 0 + pos, 75 + scrollY + pos, 20);
				g.drawString("行一项特殊的任务，", 0 + pos, 90 + scrollY + pos, 20);
				g.drawString("有消息称叛军研制的", 0 + pos, 105 + scrollY + pos, 20);
				g.drawString("秘密武器即将出炉，", 0 + pos, 120 + scrollY + pos, 20);
				g.drawString("必须在叛军将武器大", 0 + pos, 135 + scrollY + pos, 20);
				g.drawString("规模投放之前彻底摧", 0 + pos, 150 + scrollY + pos, 20);
				g.drawString("毁这种武器装置。哈", 0 + pos, 165 + scrollY + pos, 20);
				g.drawString("雷又将重回太空与敌", 0 + pos, 180 + scrollY + pos, 20);
				g.drawString("人展开殊死搏斗…", 0 + pos, 195 + scrollY + pos, 20);
				g.drawString("[游戏规则]", 0 + pos, 225 + scrollY + pos, 20);
				g.drawString("躲避敌机，击中敌方", 0 + pos, 240 + scrollY + pos, 20);
				g.drawString("飞机，坚持到最后.", 0 + pos, 255 + scrollY + pos, 20);
				g.drawString("[操作方法]", 0 + pos, 285 + scrollY + pos, 20);
				g.drawString("手机键：2上8下4左6右", 0 + pos, 300 + scrollY + pos, 20);
				g.drawString("5确认", 0 + pos, 315 + scrollY + pos, 20);
				g.drawString("左软键：确认/继续", 0 + pos, 330 + scrollY + pos, 20);
				g.drawString("右软键：退出/取消", 0 + pos, 345 + scrollY + pos, 20);
				g.drawString("示例游戏工作室", 0 + pos, 375 + scrollY + pos, 20);
				g.drawString("客服电话：", 0 + pos, 390 + scrollY + pos, 20);
				g.drawString("          000-00000000", 0 + pos, 405 + scrollY + pos, 20);
				g.drawString("客服邮箱：", 0 + pos, 420 + scrollY + pos, 20);
				g.drawString("        service@studio.example", 0 + pos,
						435 + scrollY + pos, 20);
				g.drawString("网址：www.studio.example", 0 + pos, 450 + scrollY
						+ pos, 20);
			}
		}
	}

	Screen dispose() {
		// Returning null lets setScreen clear its reference to this screen along with the images.
		titleImage = null;
		spareImage = null;
		backgroundImage = null;
		menuBackImage = null;
		menuImage = null;
		clipRect = null;
		return null;
	}
}
