/*
 * Drives the level 1 puzzle screen through the Phone helpers with taps and key presses, then
 * checks the board, score, item counts and which screen is on top. Before each test, puzzle holds
 * a freshly opened level 1 screen. board() swaps in a known tile layout so that each test checks a
 * fixed match case rather than a random deal. The grid is 6x6 with a one-cell empty ring around
 * the 4x4 playing cells, so inner row r, column c sits at tiles[r+1][c+1].
 */
package com.game;

import static com.game.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.game.screen.HighScoreScreen;
import com.game.screen.MainMenuScreen;
import com.game.screen.PuzzleScreen;
import com.game.screen.ResultScreen;
import com.game.screen.ScoreResultScreen;

import engine.GameProgress;

public class PuzzleTest
{
  private Object puzzle;

  @Before
  public void openLevel1() throws Exception
  {
    this.puzzle = Phone.openLevel1();
    assertTrue(this.puzzle instanceof PuzzleScreen);
  }

  /** Lays out level 1's 4x4 inner cells: a tile type, or -1 for an empty cell. */
  private Tile[][] board(int[][] types) throws Exception
  {
    // The grid is built and installed while holding the canvas monitor, so no other code that
    // locks canvas can run between these steps.
    synchronized (canvas)
    {
      // Each Tile is given the grid and a position one cell in from the edge, so types[0][0] ends
      // up at tiles[1][1] and the outer ring stays empty.
      Tile[][] tiles = new Tile[6][6];
      for (int r = 0; r < 4; r++)
        for (int c = 0; c < 4; c++)
          if (types[r][c] >= 0)
            new Tile(types[r][c], tiles, (Image)get(this.puzzle, "tileSheet"), (Image)get(this.puzzle, "tileBarImage"), c + 1, r + 1);
      set(this.puzzle, "tiles", tiles);
      set(this.puzzle, "selectedTile", null);
      return tiles;
    }
  }

  private Tile[][] tiles() throws Exception
  {
    return (Tile[][])get(this.puzzle, "tiles");
  }

  private int tileCount() throws Exception
  {
    int n = 0;
    Tile[][] tiles = tiles();
    for (int r = 0; r < tiles.length; r++)
      for (int c = 0; c < tiles[r].length; c++)
        if (tiles[r][c] != null)
          n++;
    return n;
  }

  private int number(String field) throws Exception
  {
    return ((Number)get(this.puzzle, field)).intValue();
  }

  private static void tapTile(Tile t) throws Exception
  {
    // The tap lands 5 pixels in from the tile's top-left corner, so it falls inside that tile.
    tap(t.getX() + 5, t.getY() + 5);
  }

  @Test
  public void playingALevelRemovesAMatchingPairAndScores() throws Exception
  {
    Tile[] pair;
    synchronized (canvas)
    {
      pair = (Tile[])call(this.puzzle, "findMatchPair");
    }
    tapTile(pair[0]);
    tapTile(pair[1]);
    // Level 1 deals 16 tiles, so removing one pair leaves 14, and each pair scores 10.
    assertEquals(14, tileCount());
    assertEquals(10, number("score"));
  }

  @Test
  public void theInGameMenuContinuesTheSameGame() throws Exception
  {
    Tile[][] tiles = tiles();
    int score = number("score");
    key(LEFT_SOFT);
    assertTrue(top() instanceof MainMenuScreen);
    assertEquals(9, ((int[][])get(top(), "buttons")).length);
    key(FIRE);
    assertSame(this.puzzle, top());
    assertSame(tiles, tiles());
    assertEquals(score, number("score"));
    key(DOWN);
    assertEquals(2, number("cursorRow"));
  }

  @Test
  public void aBlockedPairDoesNotMatchAndTheSelectionMoves() throws Exception
  {
    // The two type-0 tiles at tiles[2][2] and tiles[3][3] touch only diagonally and are boxed in
    // by other tiles, so no path joins them and the second tap just moves the selection.
    Tile[][] tiles = board(new int[][] { { 1, 2, 3, 4 }, { 5, 0, 6, 7 }, { 8, 9, 0, 10 }, { 11, 1, 2, 3 } });
    tapTile(tiles[2][2]);
    tapTile(tiles[3][3]);
    assertEquals(16, tileCount());
    assertSame(tiles[3][3], get(this.puzzle, "selectedTile"));
    assertEquals(Boolean.FALSE, get(tiles[2][2], "selected"));
    assertEquals(0, number("score"));
  }

  @Test
  public void aPathRoundTheOutsideOfTheBoardMatches() throws Exception
  {
    // The type-0 tiles at tiles[1][1] and tiles[1][4] have other tiles between them, so the only
    // path leaves the board through the empty border row 0.
    Tile[][] tiles = board(new int[][] { { 0, 1, 2, 0 }, { 3, 1, 2, 3 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } });
    tapTile(tiles[1][1]);
    tapTile(tiles[1][4]);
    assertNull(tiles()[1][1]);
    assertNull(tiles()[1][4]);
    // the drawn path runs along the border row above the board
    Vector path = (Vector)get(this.puzzle, "trackedLines");
    // Counts the trackedLines entries whose first value is 0, which is the border row.
    int onBorder = 0;
    for (int i = 0; i < path.size(); i++)
      if (((int[])path.elementAt(i))[0] == 0)
        onBorder++;
    assertEquals(4, onBorder);
  }

  @Test
  public void eachItemWorksFromItsKeyAndItsButton() throws Exception
  {
    // The array reference is kept, so later reads see the counts as the screen changes them. After
    // one use of each of the four items, every count is 0.
    byte[] items = (byte[])get(this.puzzle, "itemCounts");
    // Key codes 49, 51, 55 and 57 are the characters '1', '3', '7' and '9'. A hint marks exactly
    // two tiles as selected.
    key(49); // 1: hint
    int selected = 0;
    for (int r = 0; r < 6; r++)
      for (int c = 0; c < 6; c++)
        if (tiles()[r][c] != null && ((Boolean)get(tiles()[r][c], "selected")).booleanValue())
          selected++;
    assertEquals(2, selected);
    key(51); // 3: shuffle
    assertEquals(16, tileCount());
    synchronized (canvas)
    {
      set(this.puzzle, "timeLeft", new Integer(1000));
      canvas.keyPressed(55); // 7: add time
    }
    settle();
    // One frame passes while the timer runs, and then 100 is added. With a frameTime of 50, for
    // example, the result is 1050.
    assertEquals(1000 - canvas.frameTime + 100, number("timeLeft"));
    key(57); // 9: auto match
    assertEquals(14, tileCount());
    assertEquals(10, number("score"));
    assertArrayEquals(new byte[4], items);

    // Each count is refilled to 1 before its button is tapped. Only auto match removes tiles,
    // taking the count from 14 to 12.
    int[][] buttons = (int[][])get(this.puzzle, "buttonRects");
    for (int i = 0; i < 4; i++)
    {
      items[i] = 1;
      tap(buttons[i][0] + 5, buttons[i][1] + 5);
      assertEquals(0, items[i]);
    }
    assertEquals(12, tileCount());
  }

  @Test
  public void aHintAfterTheSelectedTileWasAutoMatchedShowsTheNextPair() throws Exception
  {
    // tiles[1][1] and tiles[1][2] are type 0, while tiles[1][3] and tiles[2][1] are type 1. Once
    // the selected type-0 pair is gone, the hint must point to the type-1 pair.
    Tile[][] tiles = board(new int[][] { { 0, 0, 1, -1 }, { 1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } });
    tapTile(tiles[1][1]);
    key(57); // 9: auto match takes the selected tile and its pair
    assertNull(tiles()[1][1]);
    key(49); // 1: hint
    assertEquals(Boolean.TRUE, get(tiles[1][3], "selected"));
    assertEquals(Boolean.TRUE, get(tiles[2][1], "selected"));
  }

  @Test
  public void aClearedBoardOpensTheNextLevel() throws Exception
  {
    // One adjacent pair is the whole board, so matching it clears the level.
    Tile[][] tiles = board(new int[][] { { 0, 0, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 } });
    tapTile(tiles[1][1]);
    tapTile(tiles[1][2]);
    assertTrue(top() instanceof ResultScreen);
    key(FIRE);
    assertSame(this.puzzle, top());
    assertEquals(2, number("level"));
    assertEquals(5, number("colCount"));
    assertEquals(2, GameProgress.getUnlockedLevels());
  }

  @Test
  public void theTimeRunningOutEndsALevelAndAnEndlessGame() throws Exception
  {
    set(this.puzzle, "timeLeft", new Integer(0));
    // Running out of time in this mode ends on a ScoreResultScreen, whereas the mode 1 game below
    // ends on a ResultScreen and then a HighScoreScreen.
    waitForTop(ScoreResultScreen.class);
    assertTrue(top() instanceof ScoreResultScreen);
    key(LEFT_SOFT);
    assertTrue(top() instanceof MainMenuScreen);

    tap(100, 100);
    key(DOWN);
    key(FIRE);
    this.puzzle = top();
    assertEquals(1, number("mode"));
    set(this.puzzle, "timeLeft", new Integer(0));
    waitForTop(ResultScreen.class);
    assertTrue(top() instanceof ResultScreen);
    key(FIRE);
    assertTrue(top() instanceof HighScoreScreen);
  }
}
