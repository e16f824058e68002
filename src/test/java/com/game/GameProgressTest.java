/*
 * Checks GameProgress against the emulator's record store, which Phone.reset empties before each
 * test.
 */
package com.game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import engine.GameProgress;

public class GameProgressTest
{
  @Before
  public void emptyStore() throws Exception
  {
    Phone.reset();
  }

  @Test
  public void theTableKeepsTheFiveBestScoresHighestFirst() throws Exception
  {
    // Five scores fill the table; 60 then enters at the top, the table stays six ints long and 10
    // drops off the end.
    short[] scores = { 30, 10, 50, 20, 40, 60 };
    for (int i = 0; i < scores.length; i++)
      assertTrue(GameProgress.submitScore(scores[i]));
    assertArrayEquals(new int[] { 60, 50, 40, 30, 20 }, GameProgress.getScores());
  }

  @Test
  public void aScoreNotAboveTheLowestLeavesAFullTableAsItWas() throws Exception
  {
    for (short s = 10; s <= 50; s += 10)
      GameProgress.submitScore(s);
    // submitScore walks past every entry of at least 10, so pos reaches 6, beyond five, and the
    // store is not written.
    assertFalse(GameProgress.submitScore((short)10));
    assertArrayEquals(new int[] { 50, 40, 30, 20, 10 }, GameProgress.getScores());
  }

  @Test
  public void progressIsReadFromAndWrittenToTheRecordStore() throws Exception
  {
    RecordStore store = RecordStore.openRecordStore("progress", true);
    // Eight bytes make one record of two big-endian ints, as load reads it: the level count, then
    // one score.
    store.addRecord(new byte[] { 0, 0, 0, 3, 0, 0, 2, (byte)188 }, 0, 8);
    store.closeRecordStore();
    assertEquals(3, GameProgress.getUnlockedLevels());
    assertArrayEquals(new int[] { 700 }, GameProgress.getScores());

    GameProgress.setUnlockedLevels(4);
    store = RecordStore.openRecordStore("progress", false);
    assertEquals(4, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
    store.closeRecordStore();
  }
}
