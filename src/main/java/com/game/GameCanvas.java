package com.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.DeviceInfo;
import engine.GameScreen;
import engine.GraphicsHelper;

/**
 * The game's full-screen canvas. Its loop runs one frame every frameTime milliseconds: the top
 * screen takes the frame's keys and tap, then the screen given to setScreen and each sub-screen
 * above it are drawn in turn.
 */
public class GameCanvas extends Canvas implements Runnable
{
  /** The game's sound. */
  public static final DeviceInfo SoundToggle = DeviceInfo.getInstance();

  /** Milliseconds a frame. */
  public int                     frameTime   = 80;

  private final Font             textFont    = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  private GameScreen             screen;
  private Thread                 loop;
  private int                    tapX        = -1;
  private int                    tapY        = -1;

  public GameCanvas()
  {
    setFullScreenMode(true);
    GraphicsHelper.font = this.textFont;
    GraphicsHelper.screenWidth = getWidth();
    GraphicsHelper.screenHeight = getHeight();
  }

  public Font getTextFont()
  {
    return this.textFont;
  }

  /** Shows the screen in place of the whole chain. */
  public synchronized void setScreen(GameScreen screen)
  {
    this.screen = screen;
  }

  /** Closes the top sub-screen. */
  public synchronized void goBack()
  {
    // With no sub-screen there is nothing to close; the screen given to setScreen is never closed
    // here.
    if (this.screen.subScreen == null)
      return;
    GameScreen below = this.screen;
    // Stops one short of the top, because the top's parent has to drop it.
    while (below.subScreen.subScreen != null)
      below = below.subScreen;
    below.subScreen = null;
  }

  /** Closes every sub-screen down to the screen last given to setScreen. */
  public synchronized void returnToGame()
  {
    this.screen.subScreen = null;
  }

  public void start()
  {
    this.loop = new Thread(this);
    this.loop.start();
  }

  public void stop()
  {
    // Ends the loop: run checks the field every frame, so the thread finishes after its current
    // frame, not at once.
    this.loop = null;
  }

  public void run()
  {
    while (this.loop == Thread.currentThread())
    {
      long start = System.currentTimeMillis();
      // Input and the frame's update hold the canvas lock, as setScreen, goBack, returnToGame and
      // paint do, so a screen change never lands mid-frame.
      synchronized (this)
      {
        KeyInput.nextFrame();
        GameScreen top = this.screen;
        while (top.subScreen != null)
          top = top.subScreen;
        // Called every frame, tap or not; -1, -1 means no tap since the last frame.
        top.pointerPressed(0, this.tapX, this.tapY);
        this.tapX = -1;
        this.tapY = -1;
      }
      repaint();
      serviceRepaints();
      try
      {
        // Sleeps what is left of the frame, at least 1 ms: a 30 ms frame with frameTime 80 sleeps
        // 50.
        Thread.sleep(Math.max(1, this.frameTime - (System.currentTimeMillis() - start)));
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
  }

  protected synchronized void paint(Graphics g)
  {
    for (GameScreen s = this.screen; s != null; s = s.subScreen)
      s.paint(g);
  }

  protected void keyPressed(int keyCode)
  {
    KeyInput.keyPressed(keyCode, getGameAction(keyCode));
  }

  protected synchronized void pointerPressed(int x, int y)
  {
    this.tapX = x;
    this.tapY = y;
  }
}
