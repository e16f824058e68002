/*
 * Level-select menu with ten buttons from GraphicsHelper.createGrid and two arrow buttons. Indices
 * 0 to 8 start levels 1 to 9, index 9 opens HelpScreen, arrow 0 confirms and arrow 1 goes back.
 * The state byte chooses the input and paint branch: the constructor picks STATE_LEVELS unless
 * isEndlessUnlocked reports true, which selects the endless panel. unlockedLevels, read from
 * GameProgress, decides both which levels can start and which get a lock icon. focusIndex is the
 * shared cursor: touches and keys write it, paint places the finger from it, and advanceLevel acts
 * on it.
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

public final class LevelMenuScreen extends GameScreen
{
  private static final byte   STATE_LEVELS                     = 1;
  private static final byte   STATE_ENDLESS                    = 3;
  private static final byte   STATE_EMPTY                      = 2;
  private GameCanvas          host;
  private Image               backgroundImage;
  private Image               arrowImage;
  private Image               roleImage;
  private Image               barImage;
  private Image               lockImage;
  private Image               fingerImage;
  private Image               barLightImage;
  private Image               barDarkImage;
  private byte                state                            = STATE_LEVELS;
  private int[][]             levelRects;
  private int[][]             arrowRects;
  /**
   * Index into levelRects of the highlighted button, starting at 0. Key navigation keeps it within
   * 0 to 9, and paint indexes levelRects with it directly.
   */
  private byte                focusIndex;
  /**
   * Level handed to PuzzleScreen in endless mode; nothing in this class changes it from 1.
   */
  private byte                level                            = 1;
  /**
   * Index i counts as unlocked only when i < unlockedLevels. On the endless path the constructor
   * never reads it, so it stays 0 there.
   */
  private int                 unlockedLevels;
  private static final int[]  scoreTemplates                   = { 5000, 3000, 1500, 1000, 500 };
  private short               columnSpacing;
  private int                 buttonWidth;
  private int                 buttonHeight;
  private byte                offsetX;
  private byte                rectY;
  private byte                rowSpacing;
  private int                 titleOffsetY                     = 26;
  private static final String TITLE_LEVELS                     = "\u0423\u0440\u043e\u0432\u043d\u0438";
  private static final String TITLE_ENDLESS                    = "\u65e0\u5c3d\u6a21\u5f0f";

  public LevelMenuScreen(GameCanvas canvas, Image backgroundSource, byte option)
  {
    this.host = canvas;
    this.backgroundImage = backgroundSource;
    if (isEndlessUnlocked())
      this.state = STATE_ENDLESS;
    else
    {
      this.unlockedLevels = GameProgress.getUnlockedLevels();
      if (this.unlockedLevels == 0)
      {
        // first run: show the help screen and unlock the first level
        showSubScreen(new HelpScreen(this.host, this.backgroundImage));
        GameProgress.setUnlockedLevels(1);
        this.unlockedLevels = 1;
        this.state = STATE_LEVELS;
      }
      System.out.println("\u7b2c\u4e00\u6b21\u8fdb\u5165\uff1a  " + this.unlockedLevels);
    }

    this.arrowImage = GraphicsHelper.loadImage(this.arrowImage, "/image/sign01.png");
    this.roleImage = GraphicsHelper.loadImage(this.roleImage, "/image/beginUirole02.png");
    this.barImage = GraphicsHelper.loadImage(this.barImage, "/image/bar01.png");
    this.lockImage = GraphicsHelper.loadImage(this.lockImage, "/image/lock.png");
    this.fingerImage = GraphicsHelper.loadImage(this.fingerImage, "/image/finger.png");
    this.barLightImage = GraphicsHelper.loadImage(this.barLightImage, "/image/bar011.png");
    this.barDarkImage = GraphicsHelper.loadImage(this.barDarkImage, "/image/bar012.png");

    
      this.columnSpacing = 70;
      this.buttonWidth = 54;
      this.buttonHeight = 20;
      this.offsetX = 21;
      this.rectY = 80;
      this.rowSpacing = 50;
      this.titleOffsetY = 26;

    // The level buttons are 54 by 20. Their x origin is the left edge of the centred background
    // plus offsetX, so a 240-wide canvas with a 200-wide background gives (40 >> 1) + 21 = 41.
    this.levelRects = GraphicsHelper.createGrid(this.levelRects, 10, this.rowSpacing, (this.host.getWidth() - this.backgroundImage.getWidth() >> 1) + this.offsetX, this.rectY, this.buttonWidth, this.buttonHeight, this.columnSpacing, 0);
    // Two 37-pixel buttons whose top is the background's bottom edge minus the arrow image's
    // height. With a 320-high canvas, a 300-high background and a 30-high image, that is (620 >>
    // 1) - 30 = 280.
    this.arrowRects = GraphicsHelper.createRects(this.arrowRects, 2, (GraphicsHelper.screenWidth - this.backgroundImage.getWidth() >> 1), (GraphicsHelper.screenHeight + this.backgroundImage.getHeight() >> 1) - this.arrowImage.getHeight(), 37, 37, this.backgroundImage.getWidth() - 37, 0);
  }

  public final void pointerPressed(int type, int x, int y)
  {
    switch (this.state)
    {
    case STATE_LEVELS:
      // Arrow 0 confirms the focused button through startOrAdvance, and arrow 1 leaves the menu.
      byte arrowIndex = GraphicsHelper.hitTest(this.arrowRects, x, y);
      if (arrowIndex != -1)
        switch (arrowIndex)
        {
        case 0:
          startOrAdvance();
          break;
        case 1:
          this.host.goBack();
        }

      // A tap on a level button moves the focus and tries to start it in one step. advanceLevel
      // ignores level indices at or above unlockedLevels, so tapping a locked level only moves the
      // finger.
      byte levelIndex = GraphicsHelper.hitTest(this.levelRects, x, y);
      if (levelIndex != -1)
      {
        this.focusIndex = levelIndex;
        advanceLevel();
      }
      // Keys are read after the touch tests in the same call, with a fixed priority: confirm (left
      // soft or fire), then back, then a single direction.
      if ((KeyInput.isLeftSoftPressed()) || (KeyInput.isFirePressed()))
        startOrAdvance();
      else if (KeyInput.isRightSoftKey())
        this.host.goBack();
      else if (KeyInput.isUpPressed())
      {
        // Up follows a fixed table rather than a stride: 0 wraps to 8, 1 and 2 go to 9, 3 to 7
        // move back 3, and 8 and 9 move back 2. Every result stays within 0 to 9.
        switch (this.focusIndex)
        {
        case 0:
          this.focusIndex = 8;
          break;
        case 1:
        case 2:
          this.focusIndex = 9;
          break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          this.focusIndex -= 3;
          break;
        case 8:
        case 9:
          this.focusIndex -= 2;
        }

      }
      else if (KeyInput.isDownPressed())
      {
        // Down is the matching table: 0 to 4 move forward 3, 5 to 7 move forward 2, 8 wraps to 0
        // and 9 wraps to 1.
        switch (this.focusIndex)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
          this.focusIndex += 3;
          break;
        case 5:
        case 6:
        case 7:
          this.focusIndex += 2;
          break;
        case 8:
          this.focusIndex = 0;
          break;
        case 9:
          this.focusIndex = 1;
        }

      }
      else if (KeyInput.isLeftPressed())
      {
        // Left and Right step one index at a time and stop at 0 and at the last button instead of
        // wrapping, unlike Up and Down.
        if (this.focusIndex > 0)
          this.focusIndex -= 1;

        System.out.println("选择：" + this.focusIndex + "");
      }
      else if (KeyInput.isRightPressed())
      {
        if (this.focusIndex < this.levelRects.length - 1)
          this.focusIndex += 1;

        System.out.println("选择：" + this.focusIndex + "");
      }
      break;
    // Endless mode always opens PuzzleScreen in mode 1 at this level; the background is
    // released first.
    case STATE_ENDLESS:
      byte actionIndex = GraphicsHelper.hitTest(this.arrowRects, x, y);
      if (actionIndex != -1)
        switch (actionIndex)
        {
        case 0:
          this.backgroundImage = null;
          this.host.setScreen(new PuzzleScreen(this.host, (byte)1, this.level));
          break;
        case 1:
          this.host.goBack();
        }

      // In this state only the left soft key starts play; fire is not read here.
      if (KeyInput.isLeftSoftPressed())
      {
        this.backgroundImage = null;
        this.host.setScreen(new PuzzleScreen(this.host, (byte)1, this.level));
      }
      else if (KeyInput.isRightSoftKey())
        this.host.goBack();
    }
  }

  /**
   * Turns focusIndex into an action. Indices 0 to 8 start PuzzleScreen in mode 0 at level
   * focusIndex + 1, but only when unlocked: with unlockedLevels 3, indices 0 to 2 start levels 1
   * to 3 and index 3 does nothing. Index 9 opens HelpScreen as a sub-screen whatever the unlock
   * count.
   */
  private void advanceLevel()
  {
    if (this.focusIndex < 9)
    {
      if (this.focusIndex < this.unlockedLevels)
      {
        if (this.focusIndex + 1 == 3)
        {
          this.host.setScreen(new PuzzleScreen(this.host, (byte)0, (byte)(this.focusIndex + 1)));
        }
        else
        {
          this.host.setScreen(new PuzzleScreen(this.host, (byte)0, (byte)(this.focusIndex + 1)));
        }
      }

      
    }
    else if (this.focusIndex == 9)
      showSubScreen(new HelpScreen(this.host, this.backgroundImage));
  }

  // the endless mode entry is never taken
  private boolean isEndlessUnlocked()
  {
    return false;
  }
  
  public final void paint(Graphics g)
  {
    g.setFont(GraphicsHelper.font);
    switch (this.state)
    {
    case STATE_LEVELS:
      g.setFont(GraphicsHelper.font);
      g.drawImage(this.backgroundImage, GraphicsHelper.screenWidth >> 1, GraphicsHelper.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      // The title is centred by halving the gap between the screen width and the string's pixel
      // width, then placed titleOffsetY below the background's top edge.
      GraphicsHelper.drawText(g, "Уровни", -988725, 0, GraphicsHelper.screenWidth - GraphicsHelper.font.stringWidth("Уровни") >> 1, (GraphicsHelper.screenHeight - this.backgroundImage.getHeight() >> 1) + this.titleOffsetY, 0);
      // levelNumber advances only for the level buttons, so they are labelled 01 to 09 and index 9
      // gets the help label instead.
      int levelNumber = 1;
      for (int i = 0; i < this.levelRects.length; i++)
        if (i != 9)
          GraphicsHelper.drawText(g,  "0" + levelNumber++, 255, -1, this.levelRects[i][0] + (this.levelRects[i][2] >> 1) - 4, this.levelRects[i][1] + 1, 0);
        else
          GraphicsHelper.drawText(g, "Помощь", 255, -1, this.levelRects[i][0] + (this.levelRects[i][2] >> 2), this.levelRects[i][1] + 1, 0);

      g.drawImage(this.roleImage, (GraphicsHelper.screenWidth >> 1) + 40, (GraphicsHelper.screenHeight >> 1) + (this.roleImage.getHeight() >> 1) - 30, 0);
      g.drawRegion(this.arrowImage, 0, 0, 27, 30, Sprite.TRANS_NONE, this.arrowRects[0][0], this.arrowRects[0][1], 0);
      g.drawRegion(this.arrowImage, 27, 0, 25, 30, Sprite.TRANS_NONE, this.arrowRects[1][0] + 7, this.arrowRects[1][1], 0);
      // Lock icons go on level buttons from index unlockedLevels up to 8. The loop stops one short
      // of the end, so the help button never gets a lock.
      for (int i = 0; i < this.levelRects.length - 1; i++)
        if (i >= this.unlockedLevels)
          g.drawImage(this.lockImage, this.levelRects[i][0] + (this.levelRects[i][2] >> 1) + 4, this.levelRects[i][1] + (this.levelRects[i][3] >> 1), Graphics.HCENTER | Graphics.VCENTER);

      // The finger sits 10 pixels right of the focused button's centre and 4 pixels below its
      // bottom edge.
      g.drawImage(this.fingerImage, this.levelRects[this.focusIndex][0] + (this.levelRects[this.focusIndex][2] >> 1) + 10, this.levelRects[this.focusIndex][1] + this.levelRects[this.focusIndex][3] + 4, Graphics.HCENTER | Graphics.VCENTER);
      g.setColor(0);
      break;
    case STATE_ENDLESS:
      g.drawImage(this.backgroundImage, this.host.getWidth() >> 1, this.host.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
      GraphicsHelper.drawBar(this.barImage, g, (byte)1, (byte)0, (byte)0, (this.host.getWidth() - this.backgroundImage.getWidth() >> 1) + 90, (this.host.getHeight() - this.backgroundImage.getHeight() >> 1) + 40, (byte)1);
      GraphicsHelper.drawBar(this.barImage, g, (byte)1, (byte)8, (byte)3, (this.host.getWidth() - this.backgroundImage.getWidth() >> 1) + 45, (this.host.getHeight() - this.backgroundImage.getHeight() >> 1) + 100, (byte)1);
      GraphicsHelper.drawText(g, TITLE_LEVELS, -988725, 0, (GraphicsHelper.screenWidth >> 1) - (this.backgroundImage.getWidth() >> 2) + 36, (GraphicsHelper.screenHeight - this.backgroundImage.getHeight() >> 1) + 46, 0);
      GraphicsHelper.drawText(g, TITLE_ENDLESS, -988725, 0, (GraphicsHelper.screenWidth >> 1) - (this.backgroundImage.getWidth() >> 2) + 32, (GraphicsHelper.screenHeight - this.backgroundImage.getHeight() >> 1) + 110, 0);
      g.drawRegion(this.arrowImage, 0, 0, 27, 30, Sprite.TRANS_NONE, this.arrowRects[0][0], this.arrowRects[0][1], 0);
      g.drawRegion(this.arrowImage, 27, 0, 25, 30, Sprite.TRANS_NONE, this.arrowRects[1][0] + 7, this.arrowRects[1][1], 0);
    }
  }

  /**
   * Shared by arrow 0, the left soft key and fire. With unlockedLevels at 0 it only switches
   * state. On the levels path the constructor never leaves unlockedLevels at 0, so there it always
   * reaches advanceLevel.
   */
  private void startOrAdvance()
  {
    if (this.unlockedLevels == 0)
      this.state = STATE_EMPTY;
    else
      advanceLevel();
  }

}
