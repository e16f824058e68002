package effects;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.GraphicsHelper;

/**
 * A short animation from a strip of square frames, /image/NAME.png, played once per reset.
 */
public final class BlastEffect
{
  private final Image strip;
  private final int   size;
  private int         frame;

  private BlastEffect(Image strip)
  {
    this.strip = strip;
    // Frames are square, as wide as the strip is high: a 160x32 strip holds 5 frames.
    this.size = strip.getHeight();
  }

  public static BlastEffect load(String name)
  {
    return new BlastEffect(GraphicsHelper.loadImage(null, "/image/" + name + ".png"));
  }

  public void update()
  {
    this.frame++;
  }

  public boolean isFinished()
  {
    // True once update has run past the last frame: 5 frames finish at frame 5; draw reads its
    // frame at frame * size.
    return this.frame >= this.strip.getWidth() / this.size;
  }

  public void reset()
  {
    this.frame = 0;
  }

  /** Draws the current frame centred on (x, y). */
  public void draw(int x, int y, Graphics g)
  {
    g.drawRegion(this.strip, this.frame * this.size, 0, this.size, this.size, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
  }
}
