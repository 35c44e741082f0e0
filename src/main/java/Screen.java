/*
 * Abstract base for game screens such as GameLevel, declaring update, paint and a dispose that
 * returns a Screen.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen 
{
  abstract void update();
  
  abstract void paint(Graphics g);
  
  abstract Screen dispose();
}
