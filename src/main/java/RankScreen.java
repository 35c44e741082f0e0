/*
 * Ranking screen. On creation it adds the last game's score, if there is one, to the ranking,
 * saves the ranking and keeps the values to draw. Fire or the right soft key returns to the menu.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Display ranking
 */
public class RankScreen extends Screen {
	GameCanvas canvas = null;
	GameOver scores = null;
	int[] scoreValues;
	private Image mapImage = null;
	private Image rankImage = null;

	RankScreen(GameCanvas canvas) {
		this.canvas = canvas;
		this.canvas.loadProgress = 10;

		scores = new GameOver();
		if (this.canvas.score != 0)
			scores.addScore(this.canvas.score);
		// Zeroed so a later visit doesn't add the same score again.
		this.canvas.score = 0;
		scoreValues = scores.getScores();
		scores.save();

		this.canvas.loadProgress = 50;
		mapImage = this.canvas.resources.getImage("pic/ditu.png");
		rankImage = this.canvas.resources.getImage("pic/paihang.png");
		this.canvas.loadProgress = 99;
	}

	static Screen create(GameCanvas canvas) {
		return new RankScreen(canvas);
	}

	void update() {
		if (canvas.fire != 0 || canvas.softRight != 0) {
			canvas.setScreen((byte) 1);
			canvas.fire = 0;
			canvas.softRight = 0;
		}
	}

	void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 176, 208);
		g.drawImage(mapImage, 0, 0, 20);

		// Centred on a 128-pixel width: a 100-pixel-wide image is drawn at x 14.
		g.drawImage(rankImage, (128-rankImage.getWidth())>>1, 0, 20);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		for (int i = 0; i < scoreValues.length; i++) {
			g.setColor(0, 255, 0);
			// Rows are 14 pixels apart. Anchor 24 (TOP|RIGHT) right-aligns each score at x 100,
			// and the rank label sits left-aligned at x 10, one pixel lower.
			g.drawString("" + scoreValues[i], 100, 50 + i * 14, 24);
			g.drawString("第" + (i + 1) + "名", 10, 50 + i * 14 + 1, 20);
			
		}
	}

	Screen dispose() {
		mapImage = null;
		return null;
	}
}
