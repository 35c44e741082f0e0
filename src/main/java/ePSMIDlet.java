/*
 * MIDlet entry point. On the first start it runs a launch-count trial check, and unless that check
 * ends the start it shows the loading canvas. quit stops that canvas, releases the game canvas and
 * tells the platform the MIDlet is destroyed.
 */
import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ePSMIDlet extends MIDlet
{
  LoadingCanvas menu;
  GameCanvas game = new GameCanvas(this);
  private static boolean isMasTrialStarted = false;

  protected void startApp() throws MIDletStateChangeException
  {
    if(! isMasTrialStarted)
    {
      // On expiry startApp returns without showing a screen. The static flag stays false, so the
      // check runs again on the next startApp.
      if(TrialOnLaunches.expirationOnLaunches(this))
      {
        return;
      }
      isMasTrialStarted = true;
      TrialOnLaunches.setIsCheckedExpiration();
    }
    startMenu();
  }

  public void quit()
  {
    try
    {
      destroyApp(true);
    }
    catch (MIDletStateChangeException e)
    {
      
    }
    notifyDestroyed();
  }

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
  {
    this.menu.stop();
    this.game.release();
    this.menu = null;
    this.game = null;
    System.gc();
  }

  protected void pauseApp() {}

  protected void startMenu() throws MIDletStateChangeException
  {
    Display.getDisplay(this).setCurrent(this.menu);
  }

  public ePSMIDlet()
  {
    this.menu = new LoadingCanvas(this);
  }
}
