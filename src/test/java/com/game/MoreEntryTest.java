package com.game;

import static com.game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.GameMIDlet;

import engine.DeviceInfo;

/** Ends the MIDlet, so it runs in a JVM of its own (surefire's reuseForks is false). */
public class MoreEntryTest
{
  @Test
  public void moreStopsTheSoundAndEndsTheGame() throws Exception
  {
    reset();
    // Read before the menu entry, because turning sound off clears the field.
    Player playing = (Player)get(DeviceInfo.getInstance(), "player");
    // Index 5 of the main menu ends the game.
    for (int i = 0; i < 5; i++)
      key(DOWN);
    key(FIRE);
    assertFalse(DeviceInfo.isSoundEnabled());
    assertEquals(Player.CLOSED, playing.getState());
    assertNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
  }
}
