/*
 * Checks that turning sound off in the settings screen closes the player DeviceInfo holds, and
 * that turning it back on leaves a started player there.
 */
package com.game;

import static com.game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import com.game.screen.MainMenuScreen;
import com.game.screen.SettingsScreen;

import engine.DeviceInfo;

public class SoundTest
{
  @Test
  public void applyingOffThenOnInSettingsStopsThenStartsThePlayer() throws Exception
  {
    // reset() starts from a state where sound is on and the player is started.
    reset();
    Player playing = (Player)get(DeviceInfo.getInstance(), "player");
    assertEquals(Player.STARTED, playing.getState());
    key(DOWN);
    key(DOWN);
    key(FIRE);
    assertTrue(top() instanceof SettingsScreen);
    key(DOWN);
    key(FIRE);
    assertTrue(top() instanceof MainMenuScreen);
    assertFalse(DeviceInfo.isSoundEnabled());
    assertEquals(Player.CLOSED, playing.getState());

    // FIRE reopens settings, where soundOption 1 shows the off choice that was just applied.
    key(FIRE);
    assertEquals(1, ((Number)get(top(), "soundOption")).intValue());
    key(UP);
    key(FIRE);
    assertTrue(DeviceInfo.isSoundEnabled());
    // The player is read again because a Player in the CLOSED state cannot be started again.
    assertEquals(Player.STARTED, ((Player)get(DeviceInfo.getInstance(), "player")).getState());
  }
}
