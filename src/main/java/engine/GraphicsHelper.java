package engine;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loading, layout and drawing helpers shared by the screens. A rect is {x, y, width, height}.
 */
public final class GraphicsHelper
{
  /** The text font and the screen size; GameCanvas sets them. */
  public static Font font;
  public static int  screenWidth;
  public static int  screenHeight;

  /**
   * Loads an image resource. The image passed in is replaced by the one loaded, and kept only when
   * loading fails.
   */
  public static Image loadImage(Image image, String path)
  {
    try
    {
      // On a missing or unreadable resource the image passed in is returned, which may be null.
      return Image.createImage(path);
    }
    catch (IOException e)
    {
      System.out.println("Cannot load " + path);
      return image;
    }
  }

  /** count rects in a row: rect i is at (x + i*dx, y + i*dy). The array passed in is replaced. */
  public static int[][] createRects(int[][] rects, int count, int x, int y, int w, int h, int dx, int dy)
  {
    return layoutButtons(rects, count, count, 0, x, y, w, h, dx, dy);
  }

  /** count rects three to a row, each row rowStep below the one before. */
  public static int[][] createGrid(int[][] rects, int count, int rowStep, int x, int y, int w, int h, int dx, int dy)
  {
    return layoutButtons(rects, count, 3, rowStep, x, y, w, h, dx, dy);
  }

  /**
   * count rects, columns to a row: within a row each is (dx, dy) from the one before, and each row
   * starts rowStep below the one before.
   */
  public static int[][] layoutButtons(int[][] rects, int count, int columns, int rowStep, int x, int y, int w, int h, int dx, int dy)
  {
    // The rects argument is only replaced, never read.
    rects = new int[count][];
    for (int i = 0; i < count; i++)
    {
      int column = i % columns;
      // Count 5, columns 3, rowStep 40, dx 50, dy 0 from (10, 20) gives (10,20), (60,20),
      // (110,20), (10,60), (60,60).
      rects[i] = new int[] { x + column * dx, y + i / columns * rowStep + column * dy, w, h };
    }
    return rects;
  }

  /** Index of the first rect holding the point, edges included, or -1. */
  public static byte hitTest(int[][] rects, int x, int y)
  {
    // Edges are inclusive: a 37-wide rect at x 100 takes x 100 through 137. The index is a byte,
    // so this is for arrays of at most 127 rects.
    for (byte i = 0; i < rects.length; i++)
      if (x >= rects[i][0] && y >= rects[i][1] && x <= rects[i][0] + rects[i][2] && y <= rects[i][1] + rects[i][3])
        return i;
    return -1;
  }

  /** Draws the string in colour over a one-pixel outline in outlineColour. */
  public static void drawText(Graphics g, String text, int colour, int outlineColour, int x, int y, int anchor)
  {
    // Outline first, four copies a pixel off each way, then the text in colour on top.
    g.setColor(outlineColour);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.setColor(colour);
    g.drawString(text, x, y, anchor);
  }

  /**
   * Breaks the text into lines no wider than width, at '\n' and at the last space that fits, or
   * between characters where a line has no space. Each line is a Vector holding one TextItem.
   */
  public static Vector wrapText(Font font, String text, int width)
  {
    Vector lines = new Vector();
    int start = 0;
    int space = -1;
    // Runs one step past the end, read as '\n', so the last line is flushed; a text ending in '\n'
    // gives a last empty line.
    for (int i = 0; i <= text.length(); i++)
    {
      char c = i < text.length() ? text.charAt(i) : '\n';
      if (c == '\n')
      {
        addLine(lines, text.substring(start, i));
        start = i + 1;
        space = -1;
      }
      else
      {
        if (c == ' ')
          space = i;
        // i > start keeps at least one character on every line, even one wider than width.
        if (i > start && font.substringWidth(text, start, i + 1 - start) > width)
        {
          // Breaks at the last space after the line start and drops that space; with none, the
          // current character starts the next line.
          int end = space > start ? space : i;
          addLine(lines, text.substring(start, end));
          start = space > start ? space + 1 : i;
          space = -1;
        }
      }
    }
    return lines;
  }

  private static void addLine(Vector lines, String text)
  {
    Vector line = new Vector();
    line.addElement(new TextItem(text));
    lines.addElement(line);
  }

  /**
   * Draws a panel from a bar image cut into 3x3 square pieces (corners, edges, middle): cols x rows
   * middle pieces inside a border edgeCols pieces wide on the left and right and edgeRows pieces
   * high at the top and bottom.
   */
  public static void drawBar(Image bar, Graphics g, byte edgeCols, byte cols, byte rows, int x, int y, byte edgeRows)
  {
    // Pieces are square, a third of the bar's width. edgeCols 1, cols 4, rows 2, edgeRows 1 draws
    // 6 by 4 pieces.
    int piece = bar.getWidth() / 3;
    for (int r = 0; r < rows + 2 * edgeRows; r++)
      for (int c = 0; c < cols + 2 * edgeCols; c++)
      {
        int sx = c < edgeCols ? 0 : c < edgeCols + cols ? 1 : 2;
        int sy = r < edgeRows ? 0 : r < edgeRows + rows ? 1 : 2;
        g.drawRegion(bar, sx * piece, sy * piece, piece, piece, Sprite.TRANS_NONE, x + c * piece, y + r * piece, Graphics.TOP | Graphics.LEFT);
      }
  }

  /**
   * Draws the decimal digits from a strip of equal frames: 0 to 9, then signFrames frames of signs
   * (itemsNum's multiplication sign is its frame 10).
   */
  public static void drawDigits(Graphics g, String digits, Image strip, int x, int y, int signFrames)
  {
    // All frames share one width: a 120-pixel strip with 2 sign frames has 10-pixel frames. Each
    // char picks frame c - '0', so digits holds only '0' to '9'.
    int w = strip.getWidth() / (10 + signFrames);
    for (int i = 0; i < digits.length(); i++)
      g.drawRegion(strip, (digits.charAt(i) - '0') * w, 0, w, strip.getHeight(), Sprite.TRANS_NONE, x + i * w, y, Graphics.TOP | Graphics.LEFT);
  }

  public static void drawImage(Graphics g, Image image, int x, int y, int anchor)
  {
    g.drawImage(image, x, y, anchor);
  }
}
