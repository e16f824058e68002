package com.game.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.GameScreen;
import engine.GraphicsHelper;
import engine.TextItem;
import com.game.GameCanvas;
import com.game.KeyInput;

/**
 * A title and a wrapped text over the menu background, with one back button; the right soft key or
 * the button goes back. HelpScreen and AboutScreen show their texts through it.
 */
public class CreditsScreen extends GameScreen
{
  private GameCanvas host;
  private Image      backgroundImage;
  private Image      signImage;
  private String     title;
  private Vector     lines;
  private int        titleY;
  private int        textY;
  private int[][]    buttonRects;

  /**
   * The title stands titleOffsetY below the top of the background and the text starts textGap
   * below the title.
   */
  public CreditsScreen(GameCanvas canvas, String title, String text, int titleOffsetY, int textGap)
  {
    this.host = canvas;
    this.title = title;
    this.backgroundImage = GraphicsHelper.loadImage(this.backgroundImage, "/image/beginUi02.png");
    this.signImage = GraphicsHelper.loadImage(this.signImage, "/image/sign01.png");
    // Lines are wrapped 20 pixels narrower than the background, 10 each side once centred.
    this.lines = GraphicsHelper.wrapText(canvas.getTextFont(), text, this.backgroundImage.getWidth() - 20);
    // The top of the centred background plus titleOffsetY; >> binds after -, so the difference is
    // halved: a 320 screen and a 280 background give 20 + titleOffsetY.
    this.titleY = (canvas.getHeight() - this.backgroundImage.getHeight() >> 1) + titleOffsetY;
    this.textY = this.titleY + canvas.getTextFont().getHeight() + textGap;
    // The back button is a 37x37 box at the bottom-right corner of the centered background.
    this.buttonRects = GraphicsHelper.createRects(this.buttonRects, 1, (canvas.getWidth() + this.backgroundImage.getWidth() >> 1) - 37, (canvas.getHeight() + this.backgroundImage.getHeight() >> 1) - 37, 37, 37, 0, 0);
  }

  public final void pointerPressed(int type, int x, int y)
  {
    // Input reaches only the top screen, so goBack closes this one; if it is the screen given to
    // setScreen, goBack does nothing.
    if (GraphicsHelper.hitTest(this.buttonRects, x, y) != -1 || KeyInput.isRightSoftKey())
      this.host.goBack();
  }

  public final void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, this.host.getWidth(), this.host.getHeight());
    g.setFont(GraphicsHelper.font);
    g.drawImage(this.backgroundImage, this.host.getWidth() >> 1, this.host.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
    GraphicsHelper.drawText(g, this.title, -988725, 0, this.host.getWidth() >> 1, this.titleY, Graphics.HCENTER | Graphics.TOP);
    for (int i = 0; i < this.lines.size(); i++)
    {
      // Each wrapped line is a Vector whose only element is its TextItem.
      TextItem line = (TextItem)((Vector)this.lines.elementAt(i)).elementAt(0);
      GraphicsHelper.drawText(g, line.getText(), 15788491, 0, this.host.getWidth() >> 1, this.textY + i * GraphicsHelper.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
    }
    // A 25x30 piece of the sign image, 3 pixels in from the button's left edge.
    g.drawRegion(this.signImage, 27, 0, 25, 30, Sprite.TRANS_NONE, this.buttonRects[0][0] + 3, this.buttonRects[0][1], 0);
  }
}
