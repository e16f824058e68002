package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.game.GameCanvas;
import com.game.screen.MainMenuScreen;

import engine.DeviceInfo;

/**
 * The start: shows the main menu on the game canvas, starts the frame loop and, when sound is on,
 * the music (track 0, for ever).
 */
public final class GameMIDlet extends MIDlet
{
  public static GameMIDlet instance;
  private GameCanvas       canvas;

  public GameMIDlet()
  {
    instance = this;
  }

  protected void startApp()
  {
    // startApp runs again after every pause, so the canvas, its first screen and the music are
    // made only on the first call; resuming keeps the game where it was.
    if (this.canvas == null)
    {
      this.canvas = new GameCanvas();
      this.canvas.setScreen(new MainMenuScreen(this.canvas, (byte)0));
      if (DeviceInfo.isSoundEnabled())
        GameCanvas.SoundToggle.setEnabled(true, (byte)0, (byte)-1);
    }
    Display.getDisplay(this).setCurrent(this.canvas);
    // A new loop thread each time; the old one has already ended or ends at its next check.
    this.canvas.start();
  }

  protected void pauseApp()
  {
    this.canvas.stop();
  }

  protected void destroyApp(boolean unconditional)
  {
    this.canvas.stop();
  }
}
