/*
 * Sound settings with two options, on (0) and off (1), kept in soundOption and started from
 * DeviceInfo.isSoundEnabled(). Up and Down toggle between them. Fire, the left soft key, the first
 * arrow button and a tap on an option row all pass the choice to GameCanvas.SoundToggle and then
 * go back. The right soft key and the second arrow button go back without applying anything. paint
 * marks the current option with a check image on each side of its row.
 */
package com.game.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.DeviceInfo;
import engine.GameScreen;
import engine.GraphicsHelper;
import com.game.GameCanvas;
import com.game.KeyInput;

public final class SettingsScreen extends GameScreen
{
  private GameCanvas host;
  private Image      backgroundImage;
  private Image      barImage;
  private Image      arrowImage;
  private Image      checkImage;
  /**
   * 0 means sound on and 1 means off. The same value indexes optionLabels and optionRects, so
   * those two must keep that order.
   */
  private byte       soundOption                   = 0;
  private String[]   optionLabels = { "Звук: ВКЛ", "Звук: ВЫКЛ" };
  private int        centerX;
  private int        titleY;
  private int[][]    arrowRects;
  private int[][]    optionRects;
  
  public SettingsScreen(GameCanvas canvas, byte mode, byte subMode, Image background)
  {
    this.host = canvas;
    // Preselects off when the device reports sound disabled, so the check marks start on the
    // current setting.
    if (!DeviceInfo.isSoundEnabled())
      this.soundOption = 1;

    this.backgroundImage = background;
    this.backgroundImage = GraphicsHelper.loadImage(background, "/image/beginUi02.png");
this.barImage = GraphicsHelper.loadImage(this.barImage, "/image/bar01.png");
    
    this.arrowImage = GraphicsHelper.loadImage(this.arrowImage, "/image/sign01.png");
    this.checkImage = GraphicsHelper.loadImage(this.checkImage, "/image/sign02.png");
    this.centerX = this.host.getWidth() >> 1;
    // The title sits 90 pixels above the screen centre and the option rows begin 30 below it. On a
    // 320-high canvas that puts the title at 70 and the first row at 100.
    this.titleY = (this.host.getHeight() >> 1) - 90;

      
    // Two 120-by-22 option rows whose left edge is 60 pixels left of centre, so each is centred on
    // centerX.
    this.optionRects = GraphicsHelper.createRects(this.optionRects, 2, this.centerX - 60, this.titleY + 30, 120, 22, 0, 30);
    this.arrowRects = GraphicsHelper.createRects(this.arrowRects, 2, this.host.getWidth() - this.backgroundImage.getWidth() >> 1, (this.host.getHeight() + this.backgroundImage.getHeight() >> 1) - 33, 35, 35, this.backgroundImage.getWidth() - 30, 0);
    this.optionRects = GraphicsHelper.createRects(this.optionRects, 2, this.centerX - 60, this.titleY + 30, 120, 22, 0, 30);
    this.arrowRects = GraphicsHelper.createRects(this.arrowRects, 2, this.host.getWidth() - background.getWidth() >> 1, (this.host.getHeight() + background.getHeight() >> 1) - 33, 35, 35, background.getWidth() - 30, 0);

  }

  public final void pointerPressed(int type, int x, int y)
  {                   
    // With only the values 0 and 1, both the Up and the Down branch turn 0 into 1 and 1 into 0.
    if (KeyInput.isUpPressed())
    {
      if (this.soundOption > 0)
      {
        this.soundOption = (byte)(this.soundOption - 1);
      }
      else
      {
         this.soundOption = 1;
      }
    
    }
    else if (KeyInput.isDownPressed())
    {
      if (this.soundOption <= 0)
         this.soundOption = (byte)(this.soundOption + 1);
        else {
       this.soundOption = 0;
      }
       
    }
    else if (KeyInput.isFirePressed())
    {
      applySoundOption();
      this.host.goBack();
    }
    else if (KeyInput.isLeftSoftPressed())
    {
      applySoundOption();
      this.host.goBack();
    }
    else if (KeyInput.isRightSoftKey())
    {
      this.host.goBack();
    }
    // Touch tests here use strict comparisons, so a tap exactly on an edge misses, unlike the
    // inclusive tests on the other screens.
    if ((x > 0) && (y > 0))
    {
      for (int i = 0; i < this.arrowRects.length; i++)
        if ((x > this.arrowRects[i][0]) && (y > this.arrowRects[i][1]) && 
          (x < this.arrowRects[i][0] + this.arrowRects[i][2]) && 
          (y < this.arrowRects[i][1] + this.arrowRects[i][3]))
        {
          // Only the first arrow button applies the option, but every arrow hit goes back. The
          // return keeps the option rows from also being tested.
          switch (i)
          {
          case 0:
            applySoundOption();
          }
          this.host.goBack();
              return;
      }
      for (int i = 0; i < this.optionRects.length; i++){
        if ((x > this.optionRects[i][0]) && (y > this.optionRects[i][1]) && 
          (x < this.optionRects[i][0] + this.optionRects[i][2]) && 
          (y < this.optionRects[i][1] + this.optionRects[i][3]))
        {
          // The tapped row's index becomes the option, so row 0 turns sound on and row 1 turns it
          // off.
          this.soundOption = (byte)i;
          applySoundOption();
          this.host.goBack();
        }
      }
    }
  

}
  
  /**
   * Maps soundOption to SoundToggle.setEnabled, passing the same two byte arguments for both
   * options. Any value other than 0 or 1 changes nothing.
   */
  private void applySoundOption()
  {
    if (this.soundOption == 0)
    {
      GameCanvas.SoundToggle.setEnabled(true, (byte)0, (byte)-1);
    }
    else if (this.soundOption == 1)
   {
      GameCanvas.SoundToggle.setEnabled(false, (byte)0, (byte)-1);
   }
  }
  
  public final void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, this.host.getWidth(), this.host.getHeight());
    g.setFont(GraphicsHelper.font);
    if (this.backgroundImage != null)
      g.drawImage(this.backgroundImage, this.host.getWidth() >> 1, this.host.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
    GraphicsHelper.drawText(g, "Настройки", 15788491, 0, this.centerX, this.titleY, Graphics.HCENTER | Graphics.TOP);
   
 
  for (int i = 0; i < this.optionLabels.length; i++)
    {
      g.setColor(-1);
      // Centres the label vertically in its row by halving the row height minus the font height,
      // then lifts it 2 pixels. A 22-high row with a 14-high font starts the text 4 - 2 = 2 pixels
      // below the row top.
      GraphicsHelper.drawText(g, this.optionLabels[i], 15788491, 0, this.optionRects[i][0] + (this.optionRects[i][2] >> 1), this.optionRects[i][1] + (this.optionRects[i][3] - g.getFont().getHeight() >> 1) - 2, Graphics.HCENTER | Graphics.TOP);
    }
    if (this.arrowImage != null)
    {
      g.drawRegion(this.arrowImage, 0, 0, 27, 30, Sprite.TRANS_NONE, this.arrowRects[0][0], this.arrowRects[0][1], 0);
      g.drawRegion(this.arrowImage, 27, 0, 25, 30, Sprite.TRANS_NONE, this.arrowRects[1][0], this.arrowRects[1][1], 0);
    }
    // The check marks line up with the option rows: row y = titleY + 30*(index+1), with 4 added
    // as an offset.
    g.drawImage(this.checkImage,  this.centerX -46, this.titleY + 30 * (this.soundOption + 1)+ 4 , Graphics.HCENTER | Graphics.TOP);
    // The second check is the image's 13-by-15 top-left region drawn mirrored, 44 pixels right of
    // centre, pairing with the first one at centerX - 46.
    g.drawRegion(this.checkImage, 0, 0, 13, 15, Sprite.TRANS_MIRROR, this.centerX + 44, this.titleY + 30 * (this.soundOption + 1)+ 4, Graphics.HCENTER | Graphics.TOP);
    g.setColor(0, 255, 0);
    }
}
