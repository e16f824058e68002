package engine;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen. GameCanvas draws the screen it was given and each sub-screen above it, and
 * feeds input to the top one only.
 */
public abstract class GameScreen
{
  /** The screen shown above this one, or null. */
  public GameScreen subScreen;

  public abstract void paint(Graphics g);

  /**
   * Called once a frame on the top screen. x and y are the tap made since the last frame, negative
   * when there was none; type is always 0. Keys come from KeyInput.
   */
  public abstract void pointerPressed(int type, int x, int y);

  /** Shows a screen above this one; GameCanvas.goBack closes it again. */
  public void showSubScreen(GameScreen screen)
  {
    // Replaces any screen already above this one, together with everything above it.
    this.subScreen = screen;
  }
}
