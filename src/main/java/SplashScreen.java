/*
 * Startup splash run as a five-state sequence that advances on each update and then hands over to
 * the menu (screen 1). paint draws only what the current state shows. frameCounter sends the game
 * to the menu after 100 updates, whatever the state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动SplashScreen
 */
public class SplashScreen extends Screen {
	private Image monternetImage = null;

	private Image sloganImage = null;

	private Image bboxImage = null;

	private Image sohuImage = null;

	private GameCanvas canvas = null;

	private int frameCounter = 0;

	private int idleCounter = 0;

	private int slideX = 0;

	private byte state;

	private Rect clipRect;
	
	int loopCount = 0;

	private SplashScreen(GameCanvas canvas) {
		this.canvas = canvas;
		clipRect = new Rect(0, 0, 0, 0);
		this.monternetImage = this.canvas.resources.getImage("pic/monternet.png");
		this.sloganImage = this.canvas.resources.getImage("pic/slogan.png");
		this.bboxImage = this.canvas.resources.getImage("pic/bbox.png");
		this.sohuImage = this.canvas.resources.getImage("pic/sohu.png");
		loopCount = 0;
	}
    
	static Screen create(GameCanvas canvas) {
		return new SplashScreen(canvas);
	}
   
	void update() {
		switch (state) {
		case 0:
			// State 0 reveals sloganImage by widening its clip 20 pixels per frame, from 0 to 120.
			// State 1 then shows both images whole for two frames.
			if (slideX < 120) {
				slideX += 20;
			} else {
				slideX = 0;
				state = 1;
			}
			break;
		case 1:
		    loopCount++;
		    if (loopCount >= 2) {
		        slideX = -50;
		        state = 2;
		        loopCount = 0;
		    }			
			break;
		case 2:
			// bboxImage slides in from -50 in 15-pixel steps and stops at 40, the first value of
			// 30 or more. State 3 then draws it fixed at 38 and starts the next image at x 128.
			if (slideX < 30) {
				slideX += 15;
			} else {
				slideX = 128;
				state = 3;
			}
			break;
		case 3:
			// The second image steps left from 128 to 23. State 4 then draws it fixed at 30 and
			// waits two frames before going to the menu.
			if (slideX > 30) {
				slideX -= 15;
			} else {
				slideX = 0;
				state = 4;
			}
			break;
		case 4:
		    loopCount++;
		    if (loopCount >= 2) {
		        canvas.setScreen((byte) 1);
		    }	
			break;
		}

		frameCounter += 1;
		// At the 100 ms frame pace set in GameCanvas, this limits the splash to roughly ten
		// seconds.
		if (frameCounter > 100) {
			canvas.setScreen((byte) 1);
			return;
		}
	}

	void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 176, 208);
		switch (state) {
		case 0:
			g.drawImage(monternetImage, 4, 14, 20);
			clipRect.set(0, 0, slideX, 20);
			SpriteDrawer.draw(g, sloganImage, clipRect, 4, 94);
			break;
		case 1:
			g.drawImage(monternetImage, 4, 14, 20);
			g.drawImage(sloganImage, 4, 94, 20);
			break;
		case 2:
			g.drawImage(bboxImage, slideX, 2, 20);
			break;
		case 3:
			g.drawImage(bboxImage, 38, 2, 20);
			g.drawImage(sohuImage, slideX, 58, 20);
			break;
		case 4:
			g.drawImage(bboxImage, 38, 2, 20);
			g.drawImage(sohuImage, 30, 58, 20);
			break;
		}
	}

	/**
	 * 释放
	 */
	Screen dispose() {
		monternetImage = null;
		sloganImage = null;
		bboxImage = null;
		sohuImage = null;
		clipRect = null;
		return null;
	}
}
