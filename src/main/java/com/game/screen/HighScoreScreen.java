/*
 * Shows a panel of five rows, each pairing a fixed label with the score at the same index from
 * GameProgress.getScores(), plus a title, a bar, a portrait and one return button near the panel's
 * bottom-right corner. The constructor loads the images and lays out the button rectangle once.
 * After that, paint redraws everything from those fields and pointerPressed tests that rectangle
 * and the right soft key. Both exits go through returnAction, whose target depends on the
 * constructor used: the two-argument one goes back to the previous screen, and the three-argument
 * one opens a new MainMenuScreen.
 */
package com.game.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.GameProgress;
import engine.GameScreen;
import engine.GraphicsHelper;
import com.game.GameCanvas;
import com.game.KeyInput;

public final class HighScoreScreen extends GameScreen
{
  private GameCanvas host;
  private Image      panelImage;

  /**
   * One entry per button, read as {x, y, width, height} by pointerPressed and paint; it is created
   * with a count of 1, so index 0 is the return button.
   */
  private int[][]    buttonRects;
  private Image      portraitImage;

  private Image      barImage;
  private Image      signImage;
  private String[]   names     = { "Вася：", "Петя：", "Саша：", "Женя：", "Гриша：" };
  private String     title     = "Рекорды";

  /**
   * Read once in the constructor. paint shows at most its first five entries and leaves the score
   * column blank for rows past its length.
   */
  private int[]      scores;

  private short      barOffsetX;

  private short      barOffsetY;

  private byte      portraitOffsetX;
  private byte      unusedOffset;
  private byte      headerOffsetX;
  private byte      headerOffsetY;
  private byte      listOffsetX;
  private byte      listOffsetY;

  private int        rowSpacing;

  /**
   * At 0, its default, returnAction goes back to the previous screen. At 1, which only the
   * three-argument constructor sets, it opens the main menu instead.
   */
  private byte       returnMode;
  
  public HighScoreScreen(GameCanvas canvas, Image backgroundSource)
  {
    this.host = canvas;
    this.host.getWidth();
    this.host.getHeight();
    this.panelImage = GraphicsHelper.loadImage(backgroundSource, "/image/beginUi02.png");
    this.portraitImage = GraphicsHelper.loadImage(this.portraitImage, "/image/beginUirole02.png");
    this.barImage = GraphicsHelper.loadImage(this.barImage, "/image/bar01.png");
    this.signImage = GraphicsHelper.loadImage(this.signImage, "/image/sign01.png");

    this.barOffsetX = -20;
    this.barOffsetY = 100;

    this.portraitOffsetX = 40;
    this.unusedOffset = 0;
    this.headerOffsetX = 34;
    this.headerOffsetY = 56;
    this.listOffsetX = 100;
    this.listOffsetY = 110;
    this.rowSpacing = 25;

    // The 37-by-37 button is placed 37 pixels in from the right and bottom edges of the centred
    // panel. Because + binds tighter than >>, the sum is halved: a 240-wide canvas with a 200-wide
    // panel gives 440 >> 1 = 220, and 220 - 37 = 183.
    this.buttonRects = GraphicsHelper.createRects(this.buttonRects, 1, (this.host.getWidth() + this.panelImage.getWidth() >> 1) - 37, (this.host.getHeight() + this.panelImage.getHeight() >> 1) - 37, 37, 37, 0, 0);

    this.scores = GameProgress.getScores();
  }

  /**
   * originFlag is never read; picking this overload is what switches the return target to the main
   * menu.
   */
  public HighScoreScreen(GameCanvas canvas, Image backgroundSource, byte originFlag)
  {
    this(canvas, backgroundSource);
    this.returnMode = 1;
  }

  public final void pointerPressed(int type, int x, int y)
  {
    // Touches are tested only when both coordinates are positive. The bounds are inclusive on
    // every side, so a button at x 183 accepts x from 183 to 220.
    if ((x > 0) && (y > 0))
      for (int i = 0; i < this.buttonRects.length; i++)
        if ((x >= this.buttonRects[i][0]) && (y >= this.buttonRects[i][1]) && 
          (x <= this.buttonRects[i][0] + this.buttonRects[i][2]) && 
          (y <= this.buttonRects[i][1] + this.buttonRects[i][3]))
          switch (i)
          {
          case 0:
            returnAction();
          }

    
    // The right soft key takes the same exit as the button, whatever x and y are.
    if (KeyInput.isRightSoftKey())
      returnAction();
  }

  private void returnAction()
  {
    switch (this.returnMode)
    {
    case 0:
      this.host.goBack();
      break;
    case 1:
      this.host.setScreen(new MainMenuScreen(this.host, (byte)0));
    }
  }

  public final void paint(Graphics g)
  {
    g.setColor(0);
    g.setFont(GraphicsHelper.font);
    g.fillRect(0, 0, this.host.getWidth(), this.host.getHeight());
    g.drawImage(this.panelImage, GraphicsHelper.screenWidth >> 1, GraphicsHelper.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    // The bar is placed relative to the centred panel: a quarter of the panel's width left of
    // screen centre plus barOffsetX, and barOffsetY below the panel's top edge.
    GraphicsHelper.drawBar(this.barImage, g, (byte)1, (byte)8, (byte)3, (GraphicsHelper.screenWidth >> 1) - (this.panelImage.getWidth() >> 2) + this.barOffsetX, (GraphicsHelper.screenHeight - this.panelImage.getHeight() >> 1) + this.barOffsetY, (byte)1);
    // Anchor 0 means top-left in MIDP, so the portrait's corner sits 40 pixels right of centre and
    // half its own height below centre.
    if (this.portraitImage != null)
      g.drawImage(this.portraitImage, (GraphicsHelper.screenWidth >> 1) + this.portraitOffsetX, (GraphicsHelper.screenHeight >> 1) + (this.portraitImage.getHeight() >> 1), 0);

    g.setColor(0);
    GraphicsHelper.drawText(g, this.title, -988725, 0, (GraphicsHelper.screenWidth >> 1) - (this.panelImage.getWidth() >> 2) + this.headerOffsetX, (GraphicsHelper.screenHeight - this.panelImage.getHeight() >> 1) + this.headerOffsetY, 0);
    // The list starts at the panel's top-left corner plus the list offsets. Each row then moves
    // down by rowSpacing, so with listOffsetY 110 and spacing 25 the fifth row is 210 pixels below
    // the panel's top.
    int listX = (this.host.getWidth() - this.panelImage.getWidth() >> 1) + this.listOffsetX;
    int listY = (this.host.getHeight() - this.panelImage.getHeight() >> 1) + this.listOffsetY;
    for (int j = 0; j < 5; j++)
    {
      GraphicsHelper.drawText(g, this.names[j], 15788491, 0, listX, listY, Graphics.HCENTER | Graphics.TOP);
      // Each score is centred 60 pixels to the right of its label's centre, on the same row.
      if ((j < this.scores.length) && (String.valueOf(this.scores[j]) != null))
        GraphicsHelper.drawText(g, String.valueOf(this.scores[j]), 15788491, 0, listX + 60, listY, Graphics.HCENTER | Graphics.TOP);

      listY += this.rowSpacing;
    }
    // Draws the 25-by-30 region that starts 27 pixels into sign01.png over the return button,
    // shifted 3 pixels right.
    g.drawRegion(this.signImage, 27, 0, 25, 30, Sprite.TRANS_NONE, this.buttonRects[0][0] + 3, this.buttonRects[0][1], 0);
  }
}
