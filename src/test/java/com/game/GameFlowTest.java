/*
 * Drives the running game through Phone, one key or tap per frame, and checks which screen ends on
 * top of the chain. Each test after the first starts from reset: an empty record store and a new
 * main menu.
 */
package com.game;

import static com.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.game.screen.HelpScreen;
import com.game.screen.HighScoreScreen;
import com.game.screen.LevelMenuScreen;
import com.game.screen.MainMenuScreen;

import engine.GameProgress;

public class GameFlowTest
{
  @Test
  public void startShowsTheSplashThenTheMenuWhoseKeysWrap() throws Exception
  {
    start();
    assertTrue(firstScreen instanceof MainMenuScreen);
    assertEquals(1, firstState);
    reset();
    // The tap made by reset is expected to move the new menu from its first state to 2.
    assertEquals(2, ((Number)get(top(), "state")).intValue());
    key(UP);
    // UP from entry 0 wraps to the last of eight entries, and DOWN wraps back to 0.
    assertEquals(7, get(top(), "selectedIndex"));
    key(DOWN);
    assertEquals(0, get(top(), "selectedIndex"));
  }

  @Test
  public void aMenuEntryOpensItsScreenAndBackReturns() throws Exception
  {
    reset();
    for (int i = 0; i < 4; i++)
      key(DOWN);
    key(FIRE);
    assertTrue(top() instanceof HighScoreScreen);
    key(RIGHT_SOFT);
    assertTrue(top() instanceof MainMenuScreen);
  }

  @Test
  public void theFirstRunShowsHelpAboveTheLevelMenu() throws Exception
  {
    reset();
    key(FIRE);
    assertTrue(top() instanceof HelpScreen);
    assertEquals(1, GameProgress.getUnlockedLevels());
    key(RIGHT_SOFT);
    assertTrue(top() instanceof LevelMenuScreen);
    key(RIGHT_SOFT);
    assertTrue(top() instanceof MainMenuScreen);
  }
}
