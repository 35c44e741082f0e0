/*
 * Draws an integer right-aligned using 9x9 digit cells cut from a vertical digit image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NumberPainter {
	private Image numberImage = null;
	private Rect clipRect = null;

	public NumberPainter(GameCanvas canvas) {
		this.numberImage = canvas.resources.getImage("pic/num.png");
		this.clipRect = new Rect(0, 0, 0, 0);
	}

	public void drawNumber(Graphics g, int x, int y, int value, int rightTrim) {
		int digit = 0;
		int digits = 0;
		do {
			// Digits are taken least significant first, each drawn 9 pixels further left. For
			// value 407 with x 100 and rightTrim 0, the digits land at x 91, 82 and 73. The
			// do-while draws a single 0 when the value is 0.
			digit = value % 10;
			value /= 10;
			digits++;
			clipRect.set(0, digit * 9, 9, 9);
			SpriteDrawer.draw(g, numberImage, clipRect, x - digits * 9 - rightTrim, y);
		} while (value > 0);
	}

	public void release() {
		this.numberImage = null;
		this.clipRect = null;
	}
}
