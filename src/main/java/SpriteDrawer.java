import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteDrawer {
	private static final Random random = new Random();

	/**
	 * Draws the area part of image with its top-left corner at x, y by clipping, so an area that
	 * reaches past the image draws only what lies inside. The clip is put back afterwards.
	 */
	static void draw(Graphics g, Image image, Rect area, int x, int y) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, area.width, area.height);
		g.drawImage(image, x - area.x, y - area.y, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/** A random int from min to max, both included. */
	static int randomRange(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
