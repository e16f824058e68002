package engine;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sound, one instance (GameCanvas.SoundToggle). Sound is on until the player turns it
 * off. Track n is the resource /sound/n.mid.
 */
public final class DeviceInfo
{
  private static final DeviceInfo instance    = new DeviceInfo();
  /**
   * Static, so it holds the choice apart from the one instance.
   */
  private static boolean          soundEnabled = true;
  private Player                  player;

  public static DeviceInfo getInstance()
  {
    return instance;
  }

  public static boolean isSoundEnabled()
  {
    return soundEnabled;
  }

  /**
   * Records the choice. On, it plays the track with that loop count (-1: for ever), from its start;
   * off, it stops and closes the player.
   */
  public synchronized void setEnabled(boolean on, byte track, byte loopCount)
  {
    soundEnabled = on;
    try
    {
      // Any current track is stopped and closed first, so turning on again restarts from the start
      // with one player.
      if (this.player != null)
      {
        this.player.stop();
        this.player.close();
        this.player = null;
      }
      if (on)
      {
        this.player = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + track + ".mid"), "audio/midi");
        this.player.setLoopCount(loopCount);
        this.player.start();
      }
    }
    catch (Exception e)
    {
      // A failure in loading or playing is only printed; soundEnabled keeps the new choice even
      // then.
      e.printStackTrace();
    }
  }
}
