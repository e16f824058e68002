package com.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One tile of the board: frame `type` of the 6x2 icon sheet drawn on its bar image, kept at
 * tiles[row][col]. Cell (row, col) has its top-left pixel at (originX + col*cellWidth,
 * originY + row*cellHeight); PuzzleScreen sets the sizes and the origin.
 */
public final class Tile
{
  /**
   * Static, so every tile shares one frame size, cell size and origin.
   */
  public static int   frameWidth;
  public static int   frameHeight;
  public static int   cellWidth;
  public static int   cellHeight;
  public static int   originX;
  public static int   originY;

  private final int   type;
  private final Image sheet;
  private final Image bar;
  private int         row;
  private int         col;
  private boolean     selected;

  public Tile(int type, Tile[][] tiles, Image sheet, Image bar, int col, int row)
  {
    this.type = type;
    this.sheet = sheet;
    this.bar = bar;
    setCell(row, col);
    // The parameters take col before row, but the tile lands at tiles[row][col].
    tiles[row][col] = this;
  }

  public int getRow()
  {
    return this.row;
  }

  public int getCol()
  {
    return this.col;
  }

  /**
   * Changes only row and col; tiles[][] is not touched.
   */
  public void setCell(int row, int col)
  {
    this.row = row;
    this.col = col;
  }

  public int getX()
  {
    return originX + this.col * cellWidth;
  }

  public int getY()
  {
    return originY + this.row * cellHeight;
  }

  public int getType()
  {
    return this.type;
  }

  public boolean isAt(int row, int col)
  {
    return this.row == row && this.col == col;
  }

  public boolean contains(int x, int y)
  {
    // Right and bottom edges are excluded, unlike GraphicsHelper.hitTest.
    return x >= getX() && y >= getY() && x < getX() + cellWidth && y < getY() + cellHeight;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  /** A selected tile's icon is lifted four pixels off its bar. */
  public void draw(Graphics g)
  {
    g.drawImage(this.bar, getX(), getY(), Graphics.TOP | Graphics.LEFT);
    // Type t is column t % 6, row t / 6 of the sheet: type 8 is column 2, row 1.
    g.drawRegion(this.sheet, this.type % 6 * frameWidth, this.type / 6 * frameHeight, frameWidth, frameHeight, Sprite.TRANS_NONE, getX(), getY() - (this.selected ? 4 : 0), Graphics.TOP | Graphics.LEFT);
  }
}
