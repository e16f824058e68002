package com.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.app.Headless;

import com.GameMIDlet;
import com.game.screen.MainMenuScreen;

import engine.GameScreen;

/**
 * The game started once in MicroEmulator's headless mode, played through its canvas as the phone
 * does: a key or a tap, then the frame that takes it, then a paint.
 */
final class Phone
{
  /**
   * Key codes as the emulated device sends them; the canvas maps them to game actions.
   */
  static final int   FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2;
  static GameCanvas  canvas;
  /** The screen shown at the start, and its state then. */
  static GameScreen  firstScreen;
  static int         firstState;

  static synchronized void start() throws Exception
  {
    // The emulator and the MIDlet start once per JVM; later calls reuse the canvas.
    if (canvas != null)
      return;
    Headless.main(new String[] { "--usesystemclassloader", "--device", "org/microemu/device/large/device.xml",
        "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "com.GameMIDlet" });
    // Polls until startApp has made the canvas current.
    while (Display.getDisplay(GameMIDlet.instance).getCurrent() == null)
      Thread.sleep(5);
    canvas = (GameCanvas)Display.getDisplay(GameMIDlet.instance).getCurrent();
    // The lock keeps the loop from changing the screen while it and its state are read.
    synchronized (canvas)
    {
      firstScreen = top();
      firstState = ((Number)get(firstScreen, "state")).intValue();
    }
  }

  /** A new game on an empty record store, at the main menu's list. */
  static void reset() throws Exception
  {
    start();
    try
    {
      // A missing store throws RecordStoreNotFoundException, which already means it is empty.
      RecordStore.deleteRecordStore("progress");
    }
    catch (RecordStoreNotFoundException e)
    {
    }
    synchronized (canvas)
    {
      canvas.setScreen(new MainMenuScreen(canvas, (byte)0));
    }
    // The tap takes the new menu from its first state to its list.
    tap(100, 100);
  }

  /** From a reset: the first "Уровни" (help, then the level menu) and level 1. */
  static Object openLevel1() throws Exception
  {
    reset();
    key(FIRE);
    key(RIGHT_SOFT);
    key(FIRE);
    return top();
  }

  static GameScreen top() throws Exception
  {
    GameScreen s = (GameScreen)get(canvas, "screen");
    while (s.subScreen != null)
      s = s.subScreen;
    return s;
  }

  static void key(int keyCode) throws Exception
  {
    canvas.keyPressed(keyCode);
    settle();
  }

  /** Waits for the frame that takes the keys pressed so far. */
  static void settle() throws Exception
  {
    // Every press sets at least ANY, so pending stays nonzero until a frame takes it.
    while (((Number)get(KeyInput.class, "pending")).intValue() != 0)
      Thread.sleep(5);
    paint();
  }

  static void tap(int x, int y) throws Exception
  {
    canvas.pointerPressed(x, y);
    // The loop sets tapX back to -1 once the top screen has had the tap.
    while (((Number)get(canvas, "tapX")).intValue() != -1)
      Thread.sleep(5);
    paint();
  }

  /** Waits for the frame that took the input to end, then draws the whole chain. */
  static void paint()
  {
    synchronized (canvas)
    {
      // Taking the canvas lock waits out the frame's update; the draw goes to an off-screen
      // 240x320 image.
      canvas.paint(Image.createImage(240, 320).getGraphics());
    }
  }

  static void waitForTop(Class screen) throws Exception
  {
    // Gives up after about 5 s, 500 times 10 ms, without failing; the caller's asserts decide.
    for (int i = 0; i < 500 && !screen.isInstance(top()); i++)
      Thread.sleep(10);
    paint();
  }

  static Object get(Object target, String name) throws Exception
  {
    Field f = field(target, name);
    // A Class target reads a static field.
    return f.get(target instanceof Class ? null : target);
  }

  static void set(Object target, String name, Object value) throws Exception
  {
    field(target, name).set(target, value);
  }

  static Object call(Object target, String name) throws Exception
  {
    Method m = target.getClass().getDeclaredMethod(name);
    m.setAccessible(true);
    return m.invoke(target);
  }

  private static Field field(Object target, String name) throws Exception
  {
    // Only fields declared on that exact class, not inherited ones.
    Field f = (target instanceof Class ? (Class)target : target.getClass()).getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }
}
