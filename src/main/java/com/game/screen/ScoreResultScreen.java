/*
 * End-of-round screen. The constructor submits the round's score to GameProgress and, when that
 * reports a new record, wraps a record message to the canvas width. paint draws the centred result
 * image, a bar, a badge cut from winOrlose.png, the score, the wrapped message when there is one,
 * and a return icon. Tapping the single button or pressing the left soft key runs returnToMenu,
 * which resets the shared PuzzleScreen.instance before a MainMenuScreen replaces this screen.
 */
package com.game.screen;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.GameProgress;
import engine.GameScreen;
import engine.GraphicsHelper;
import engine.TextItem;
import com.game.GameCanvas;
import com.game.KeyInput;

public final class ScoreResultScreen extends GameScreen
{
  private GameCanvas host;
  private Image      resultImage;

  private int[][]    buttonRects;
  private int screenWidth;
  private int        screenHeight;
  /**
   * True only when submitScore returned true. font and messageLines are set only in that case, so
   * paint reads them only behind this flag.
   */
  private boolean    isNewRecord                        = false;
  private Vector messageLines;
  /**
   * Top margin for the message: line i is drawn at textTop + font height * (i + 1), so with a
   * 16-pixel font the first line starts at y 21.
   */
  private int                textTop                            = 5;
  private Font font;
  private short              score;
  private Image      barImage;
  private Image      badgeImage;
  private Image      signImage;
  private String     updateMessage                      = "Рекорды обновлены！";

  private short      barOffsetX                         = 30;
  private short      barOffsetY                         = 80;
  private byte      badgeOffsetX                       = 90;
  private byte      badgeOffsetY                       = 100;
  
  public ScoreResultScreen(GameCanvas canvas, Image resultSource, byte option, short score)
  {

    this.host = canvas;
    this.resultImage = resultSource;
    this.score = score;
    this.barImage = GraphicsHelper.loadImage(this.barImage, "/image/bar01.png");
    this.badgeImage = GraphicsHelper.loadImage(this.badgeImage, "/image/winOrlose.png");
    this.signImage = GraphicsHelper.loadImage(this.signImage, "/image/sign01.png");
    this.screenWidth = canvas.getWidth();
    this.screenHeight = canvas.getHeight();
    // The submission happens once per constructed screen, not on every repaint.
    if (GameProgress.submitScore(this.score))
      this.isNewRecord = true;

    if (this.isNewRecord)
    {
      this.font = canvas.getTextFont();
      // Lines are wrapped to the canvas width minus 20. Each element is itself a Vector of
      // TextItem pieces, which is how paint unpacks them.
      this.messageLines = GraphicsHelper.wrapText(this.font, this.updateMessage, canvas.getWidth() - 20);
    }
    // Returns 35 pixels above the bottom of the centred image.
    this.buttonRects = GraphicsHelper.createRects(this.buttonRects, 1, this.host.getWidth() - this.resultImage.getWidth() >> 1, (this.host.getHeight() + this.resultImage.getHeight() >> 1) - 35, 45, 20, 0, 0);
  }
  public final void pointerPressed(int type, int x, int y)
  {
    // Touches are tested only when both coordinates are positive, with inclusive bounds on the
    // 45-by-20 button.
    if ((x > 0) && (y > 0))
      for (int i = 0; i < this.buttonRects.length; i++)
        if ((x >= this.buttonRects[i][0]) && (y >= this.buttonRects[i][1]) && 
          (x <= this.buttonRects[i][0] + this.buttonRects[i][2]) && 
          (y <= this.buttonRects[i][1] + this.buttonRects[i][3]))
          switch (i)
          {
          case 0:
            returnToMenu();
          }

    
    if (KeyInput.isLeftSoftPressed())
      returnToMenu();
  }
  
  /**
   * Works on the static PuzzleScreen.instance, which must already exist here. It zeroes the score,
   * resets the puzzle and releases its images before the main menu is installed.
   */
  private void returnToMenu()
  {
    PuzzleScreen.instance.resetScore((short)0);
    PuzzleScreen.instance.reset();
    PuzzleScreen.instance.releaseImages();
    this.host.setScreen(new MainMenuScreen(this.host, (byte)0));
  }
  public final void paint(Graphics g)
  {
       
    // setColor uses only the low 24 bits, so -1 fills the whole canvas with white.
    g.setColor(-1);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    if (this.resultImage != null)
      g.drawImage(this.resultImage, this.host.getWidth() >> 1, this.host.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
    
    GraphicsHelper.drawBar(this.barImage, g, (byte)1, (byte)6, (byte)4, (this.host.getWidth() - this.resultImage.getWidth() >> 1) + this.barOffsetX, (this.host.getHeight() - this.resultImage.getHeight() >> 1) + this.barOffsetY, (byte)1);
    // Takes the 63-by-32 strip that starts 32 pixels down in winOrlose.png and places it at the
    // badge offsets from the result image's top-left corner.
    if (this.badgeImage != null)
      g.drawRegion(this.badgeImage, 0, 32, 63, 32, Sprite.TRANS_NONE, (this.host.getWidth() - this.resultImage.getWidth() >> 1) + this.badgeOffsetX, (this.host.getHeight() - this.resultImage.getHeight() >> 1) + this.badgeOffsetY, 0);

    GraphicsHelper.drawText(g, "Очки：" + this.score, 255, -1, this.host.getWidth() >> 1, this.host.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
    if (this.isNewRecord)
      for (int i = 0; i < this.messageLines.size(); i++)
      {
        Vector lineItems = (Vector)this.messageLines.elementAt(i);
        for (int j = 0; j < lineItems.size(); j++)
        {
          TextItem textItem = (TextItem)lineItems.elementAt(j);
          GraphicsHelper.drawText(g, textItem.getText(), 15788491, 0, this.host.getWidth() >> 1, this.textTop + this.font.getHeight() * (i + 1), Graphics.HCENTER | Graphics.TOP);
        }
      }

    if (this.signImage != null)
      g.drawRegion(this.signImage, 0, 0, 27, 30, Sprite.TRANS_NONE, this.buttonRects[0][0], this.buttonRects[0][1], 0);
  }
}
