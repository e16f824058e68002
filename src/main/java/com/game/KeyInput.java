package com.game;

import javax.microedition.lcdui.Canvas;

/**
 * The keys pressed since the last frame. GameCanvas records each press and starts a new frame; the
 * screens read the frame's keys. Arrows and fire are the device's game actions; the items are its
 * game keys A to D (1, 3, 7, 9): hint, shuffle, add time, auto match; the menu key is the left soft
 * key.
 */
public final class KeyInput
{
  /**
   * Key codes of the soft keys, matched before any game action.
   */
  private static final int LEFT_SOFT_KEY  = -6;
  private static final int RIGHT_SOFT_KEY = -7;

  /**
   * One bit a key, so a frame can hold any mix of keys.
   */
  private static final int UP             = 1;
  private static final int DOWN           = 2;
  private static final int LEFT           = 4;
  private static final int RIGHT          = 8;
  private static final int FIRE           = 16;
  private static final int LEFT_SOFT      = 32;
  private static final int RIGHT_SOFT     = 64;
  private static final int HINT           = 128;
  private static final int SHUFFLE        = 256;
  private static final int ADD_TIME       = 512;
  private static final int AUTO_MATCH     = 1024;
  private static final int ANY            = 2048;

  private static int       pending;
  private static int       pressed;

  static synchronized void keyPressed(int keyCode, int gameAction)
  {
    // ANY is set for every press, so isAnyKeyPressed is true even for a key with no action of its
    // own.
    int key = ANY;
    // Soft keys go by key code; every other key goes by its game action, and one with none sets
    // only ANY.
    if (keyCode == LEFT_SOFT_KEY)
      key |= LEFT_SOFT;
    else if (keyCode == RIGHT_SOFT_KEY)
      key |= RIGHT_SOFT;
    else
      switch (gameAction)
      {
      case Canvas.UP:
        key |= UP;
        break;
      case Canvas.DOWN:
        key |= DOWN;
        break;
      case Canvas.LEFT:
        key |= LEFT;
        break;
      case Canvas.RIGHT:
        key |= RIGHT;
        break;
      case Canvas.FIRE:
        key |= FIRE;
        break;
      case Canvas.GAME_A:
        key |= HINT;
        break;
      case Canvas.GAME_B:
        key |= SHUFFLE;
        break;
      case Canvas.GAME_C:
        key |= ADD_TIME;
        break;
      case Canvas.GAME_D:
        key |= AUTO_MATCH;
      }
    // Presses are ORed until the next frame: several keys in one frame all count, and a key
    // pressed twice counts once.
    pending |= key;
  }

  /** The keys pressed since the last call become this frame's keys. */
  static synchronized void nextFrame()
  {
    // Each frame sees only the presses made since the frame before; a key not read in its frame is
    // lost.
    pressed = pending;
    pending = 0;
  }

  private static synchronized boolean isPressed(int key)
  {
    return (pressed & key) != 0;
  }

  public static boolean isUpPressed()
  {
    return isPressed(UP);
  }

  public static boolean isDownPressed()
  {
    return isPressed(DOWN);
  }

  public static boolean isLeftPressed()
  {
    return isPressed(LEFT);
  }

  public static boolean isRightPressed()
  {
    return isPressed(RIGHT);
  }

  public static boolean isFirePressed()
  {
    return isPressed(FIRE);
  }

  public static boolean isLeftSoftPressed()
  {
    return isPressed(LEFT_SOFT);
  }

  public static boolean isRightSoftKey()
  {
    return isPressed(RIGHT_SOFT);
  }

  public static boolean isAnyKeyPressed()
  {
    return isPressed(ANY);
  }

  public static boolean isHintPressed()
  {
    return isPressed(HINT);
  }

  public static boolean isShufflePressed()
  {
    return isPressed(SHUFFLE);
  }

  public static boolean isAddTimePressed()
  {
    return isPressed(ADD_TIME);
  }

  public static boolean isAutoMatchPressed()
  {
    return isPressed(AUTO_MATCH);
  }

  /**
   * The menu key and isLeftSoftPressed read the same bit.
   */
  public static boolean isMenuPressed()
  {
    return isPressed(LEFT_SOFT);
  }
}
