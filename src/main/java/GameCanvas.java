/*
 * Hosts the game: one Screen at a time gets update and paint calls, driven by a worker thread that
 * paces frames at 100 ms. Key events only set flag fields (moveX, moveY, fire, softRight,
 * key3Held, key7Held), which screens read and often zero to consume a press. The constructor loads
 * settings and the ranking, opens the resource archive, creates the splash screen and starts the
 * thread. setScreen swaps screens by disposing the old one and building the next through its
 * create method.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** 游戏核心类 负责游戏中所有UI画面的带入 **/
public class GameCanvas extends FullCanvas implements Runnable {
	ePSMIDlet midlet; // 存储游戏主类的引用指针
	Screen currentScreen = null;// 代表当前画面
	private Thread gameThread;// 游戏运行主线程
	private static final byte frameLimit = 100;// 播放帧率限制 10FPS
	private short fpsCounter;// 记录单位时间内播放到第几帧
	private long lastFpsTime = 0;// 记录上一次帧计数清零的时间

	byte moveX = 0;// 存放用在水平方向的移动上的按键
	byte moveY = 0;// 存放用在垂直方向的移动上的按键
	byte fire = 0;// 存放用在发射子弹上的按键
	byte softRight = 0;
	byte key3Held = 0;
	byte key7Held = 0;

	int loadProgress = 0;// 加载进度
	volatile boolean updating = false;// 正在更新帧数据
	volatile boolean drawing = false;// 渲染帧数据资源
	boolean started = false;

	ResourceArchive resources = null;// 游戏资源包
	NumberPainter numberPainter = null;// 分数绘制类的声明
	boolean soundEnabled = true;
	byte difficulty = 0;
	byte progress = 0;
	int idleTimer = 0;
	int score = 0;
	int spareCounter = 0;

	ConfigStore config = null;

	/**
	 * Screen codes: 0 splash, 1 menu (built by HelpScreen), 2 level, 3 ranking, 4 options, 5 quit.
	 * loadProgress is 0 while a screen builds and 100 after it; the quit case returns before that.
	 */
	public void setScreen(byte screenState) {
		this.loadProgress = 0;
		if (this.currentScreen != null) {
			// Each dispose in the screen classes here returns null, so the old screen's images are
			// dropped before the new screen fetches its own.
			this.currentScreen = this.currentScreen.dispose();
			System.gc();
		}
		switch (screenState) {
		case 0:// 闪屏
			this.currentScreen = SplashScreen.create(this);
			break;
		case 1:// 主菜单
			this.currentScreen = HelpScreen.create(this);
			break;
		case 2:// 游戏
			this.currentScreen = GameLevel.create(this);
			break;
		case 3:// 排名单
			this.currentScreen = RankScreen.create(this);
			break;
		case 4:// 设置
			this.currentScreen = OptionScreen.create(this);
			break;
		case 5:// 退出
			midlet.quit();
			return;
		}
		this.loadProgress = 100;
	}

	/**
	 * 构造函数
	 * @param midlet 游戏核心类引用
	 */
	public GameCanvas(ePSMIDlet midlet) {
		this.loadProgress = 0;
		//读取或生成configStore
		this.config = new ConfigStore();
		if (this.config.firstRun) {
			this.config.save();
		}
		this.soundEnabled = this.config.soundOn;
		this.difficulty = this.config.difficulty;
		// Any stored difficulty other than 1 becomes 2, so after startup the canvas holds only 1
		// or 2.
		if (this.difficulty != 1) {
			this.difficulty = 2;
		}
		this.progress = this.config.progress;
		this.config.closeStore();
		this.config = null;
		//读取排名信息
		GameOver go = new GameOver();
        // With a loadState of -1, this instance is saved, and then five new instances each add a
        // score of 0 and save.
        if (go.loadState == -1)
        {           
            go.save();
            go = null;
            for (int i = 0 ; i < 5 ; i++)
            {
                GameOver gameOver = new GameOver();
                gameOver.addScore(0);
                gameOver.save();
                gameOver = null;
            }           
        }
        else
        {
            go.save();
            go = null;
        }
        //启动游戏线程
		this.gameThread = new Thread(this);
		this.resources = new ResourceArchive();
		this.resources.load("/res.png");
		this.numberPainter = new NumberPainter(this);

		this.currentScreen = SplashScreen.create(this);

		this.loadProgress = 100;
		this.updating = false;
		this.drawing = false;
		this.gameThread.start();
		this.midlet = midlet;
	}

	/*
	 * 停止更新画面播放的游戏线程
	 */
	public synchronized void stopThread() {
		// Clearing gameThread ends run at its next loop check. A thread already inside wait first
		// sleeps out the rest of it, up to 100 ms, because nothing here calls notify.
		this.gameThread = null;
	}

	/*
	 * 启动线程
	 */
	public synchronized void startThread() {
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/*
	 * 响应按键触事件
	 */
	protected void keyPressed(int keyCode) {
		// Negative codes are device keys; positive codes are the keypad digits.
		switch (keyCode) {
		// A press sets a flag and keyReleased sets it back to 0, while screens may also zero a
		// flag to take a press only once. -7 sets softRight; -6, -5 and the 5 key all set fire.
		case -7:
			this.softRight = 1;
			break;
		case -6:
		case -5:
			this.fire = 1;
			break;
		case -4: // 6键 向右
		case Canvas.KEY_NUM6:
			this.moveX = 1;
			break;
		case -3: // 4键 向左
		case Canvas.KEY_NUM4:
			this.moveX = -1;
			break;
		case -2: // 8键 向下
		case Canvas.KEY_NUM8:
			this.moveY = 1;
			break;
		case -1: // 2键 向上
		case Canvas.KEY_NUM2:
			this.moveY = -1;
			break;
		case Canvas.KEY_NUM5: // 键5
			this.fire = 1;
			break;
		case Canvas.KEY_NUM3: // 键3
			this.key3Held = 1;
			break;
		case Canvas.KEY_NUM7: // 键7
			this.key7Held = 1;
			break;
		}
	}

	/*
	 * 响应长按键事件
	 */
	protected void keyRepeated(int keyCode) {
		// A repeat replays the press, so holding a key sets its flag again after a screen has
		// cleared it.
		if (hasRepeatEvents()) {
			keyPressed(keyCode);
		}
	}

	/*
	 * 响应按键松开事件
	 */
	protected void keyReleased(int keyCode) {
		switch (keyCode) {
		case -7:
			this.softRight = 0;
			break;
		case -6:
		case -5:
			this.fire = 0;
			break;
		case -4: // 6键 向右
		case Canvas.KEY_NUM6:
			this.moveX = 0;
			break;
		case -3: // 4键 向左
		case Canvas.KEY_NUM4:
			this.moveX = 0;
			break;
		case -2: // 8键 向下
		case Canvas.KEY_NUM8:
			this.moveY = 0;
			break;
		case -1: // 2键 向上
		case Canvas.KEY_NUM2:
			this.moveY = 0;
			break;
		case Canvas.KEY_NUM5: // 键5
			this.fire = 0;
			break;
		case Canvas.KEY_NUM3: // 键3
			this.key3Held = 0;
			break;
		case Canvas.KEY_NUM7: // 键7
			this.key7Held = 0;
			break;
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {

		if (currentScreen != null) {
			this.currentScreen = this.currentScreen.dispose();
			this.currentScreen = null;
		}
		// With gameThread null, run exits at its next loop check.
		this.gameThread = null;
		this.numberPainter = null;
		this.resources = null;
		System.gc();
	}

	/*
	 * 游戏主循环
	 */
	public void run() {
		long start;
		long elapsed;
		Thread ct = Thread.currentThread();
		try {
			while (ct == gameThread) {
				// updating and drawing form a handshake. drawing is set before repaint, so no new
				// frame starts until paint clears it; both are volatile, so this loop sees paint's
				// write from the event thread.
				if (!this.updating && !this.drawing) {
					this.updating = true;
					start = System.currentTimeMillis();
					this.fpsCounter += 1;
					this.currentScreen.update();

					this.updating = false;
					this.drawing = true;
					this.repaint();

					elapsed = System.currentTimeMillis() - start;
					if (start - lastFpsTime > 1000) {
						this.fpsCounter = 0;
						this.lastFpsTime = start;
					}
					if (elapsed < frameLimit) {// 如果这一帧播放的时间小于播放一帧游戏所允许的时间。则用least-总帧处理时间
						// Example: a frame whose update took 30 ms waits 70 ms, which keeps about
						// 10 frames a second; a frame that took 100 ms or more only yields.
						synchronized (this) {
							this.wait(frameLimit - elapsed);
						}
					} else {
						Thread.yield();
					}
				}
			}
		} catch (InterruptedException ie) {

		}
	}

	/**
	 * Render current frame of game
	 */
	public void paint(Graphics g) {		
		// A paint that arrives during an update is skipped, so a screen never draws half-updated
		// state.
		if (this.updating) {
			return;
		}
		this.drawing = true;
        if (this.currentScreen != null)
		{
			this.currentScreen.paint(g);
		}
		this.drawing = false;
	}
}
