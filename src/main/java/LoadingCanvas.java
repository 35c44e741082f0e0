/*
 * Shows a full-screen loading bar while the game loads, driven by a background thread that polls
 * the game's load progress about ten times a second. When progress reaches 100, the thread makes
 * the game the current screen. Otherwise it keeps this canvas current and repaints it. The loop
 * runs only while the running thread is still the one stored in loaderThread, so clearing or
 * replacing that reference stops or restarts polling.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class LoadingCanvas extends FullCanvas implements Runnable
{

    /**
     * Owning MIDlet; its game field supplies the load progress and is the screen shown once
     * loading finishes.
     */
    ePSMIDlet midlet = null;
    int status = 0;
    /**
     * The run loop compares itself against this on every pass, so setting it to null or to a new
     * thread ends the current loop.
     */
    private Thread loaderThread;
    /**
     * True while a pass updates progress and the display; paint draws nothing during that window.
     */
    boolean busy = false;
    /**
     * Last progress read from the game; it doubles as the filled bar width in pixels.
     */
    int progress = 0;
    boolean visible = false;
    /**
     * Set when loading completes, so the next paint draws the bar from zero again.
     */
    boolean resetProgress = true;


    private long lastFpsTime = 0L;
    private static final byte progressMax = 100;
    /**
     * Number of passes counted over the last window longer than one second.
     */
    private short fps;
    private short frameCount;


    LoadingCanvas(ePSMIDlet midlet)
    {
        status = 0;
        this.midlet = midlet;
        visible = false;
        busy = false;
        // Polling starts at construction, and the first pass reads midlet.game, so the game object
        // must exist by then.
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    public void run()
    {
        Thread thread = Thread.currentThread();
        try
        {
            // Shows this canvas until the game reports full progress, then switches to the game
            while(thread == loaderThread && !busy)
            {
                busy = true;
                long start = System.currentTimeMillis();
                progress = midlet.game.loadProgress;
                // At exactly 100 the game screen replaces this one; any other value keeps the
                // loading screen up.
                if(progress == progressMax)
                {
                    resetProgress = true;
                    if(midlet.game != null)
                        Display.getDisplay(midlet).setCurrent(midlet.game);
                } else
                {
                    Display.getDisplay(midlet).setCurrent(this);
                }
                frameCount++;
                busy = false;
                repaint();
                long elapsed = System.currentTimeMillis() - start;
                // For example, if start is 1200 ms after lastFpsTime, the passes counted since
                // then become fps and counting restarts.
                if(start - lastFpsTime > 1000L)
                {
                    fps = frameCount;
                    frameCount = 0;
                    lastFpsTime = start;
                }
                // A pass that took 30 ms waits 70 ms, keeping about ten passes a second; slower
                // passes only yield.
                if(elapsed < 100L)
                {
                    synchronized(this)
                    {
                        // wait needs this object's monitor, hence the synchronized block; halt and
                        // resume hold the same lock.
                        wait(100L - elapsed);
                    }
                } else
                {
                    Thread.yield();
                }
            }

        }
        catch(InterruptedException e) { }
    }

    public void setVisible(boolean flag)
    {
        visible = flag;
    }

    public void paint(Graphics graphics)
    {
        if(busy)
            return;
        if(resetProgress)
        {
            progress = 0;
            resetProgress = false;
        }
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(0, 0, 0);
        // Clears a fixed 176 by 208 area before drawing.
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(188,188,188);
        // A progress of 50 fills 50 pixels inside the 100-pixel-wide outline drawn next.
        graphics.fillRect(3,80,progress,2);
        graphics.setColor(78,78,78);
        graphics.drawRect(4,79,100, 3);
        graphics.setColor(0xff,0x9c,0);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the text's top-left corner sits at (0,
        // 60).
        graphics.drawString("\u6e38\u620f\u8bfb\u53d6\u4e2d,\u8bf7\u7a0d\u5019", 0, 60, 20);
        
    }

    public void stop()
    {
        // The loop test fails on the next pass and the thread exits; System.gc only requests a
        // collection.
        loaderThread = null;
        System.gc();
    }

    public synchronized void halt()
    {
        loaderThread = null;
    }

    public synchronized void resume()
    {
        // Any older thread still running exits on its next check, because it no longer matches
        // loaderThread.
        loaderThread = new Thread(this);
        loaderThread.start();
    }
}
