/*
 * Runs one level of a pair-matching tile puzzle. loadLevel reads the level's record from a data
 * resource and sizes a grid with an empty ring of cells around it. placeTiles fills the inside
 * with same-type pairs, and the board is shuffled until at least one pair can connect. Each
 * pointerPressed call counts down the timer, handles key and pointer input, and steps the blast
 * animation. A tap that completes a match runs canConnect with collecting set, so the path cells
 * are stored in trackedLines, tagged with direction bits, and drawn by paintLines. The grid, the
 * current selection and the static layout fields on Tile are shared by all of these methods.
 */
package com.game.screen;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.GameProgress;
import engine.GameScreen;
import engine.GraphicsHelper;
import effects.BlastEffect;
import com.game.GameCanvas;
import com.game.KeyInput;
import com.game.Tile;

/**
 * A screen with a single live instance published through the static field; layout, level data and
 * input state are all per-instance except the random source.
 */
public final class PuzzleScreen extends GameScreen {

    // 属性定义
    private GameCanvas canvas;

    /**
     * Holds rowCount+2 rows by colCount+2 columns; randomCell only picks indices 1..length-2, so
     * row 0, column 0 and the last row and column stay empty and connecting paths can run around
     * the edge of the board.
     */
    private Tile[][] tiles;
    /**
     * Each entry is {x, y, width, height}, with inclusive bounds in the hit test; index 0 is hint,
     * 1 shuffle, 2 add time and 3 auto-match, matching the itemCounts slots.
     */
    private int[][] buttonRects;
    private String[] menuLabels = {"\u041c\u0435\u043d\u044e"};
    /**
     * Same {x, y, width, height} layout as buttonRects, one rectangle per menuLabels entry.
     */
    private int[][] menuRects;

    /**
     * First tile of a pending pair, or null when nothing is waiting for a partner.
     */
    private Tile selectedTile;

    /**
     * Grid indices of the keypad cursor; key moves keep it within the inner rows 1..rowLimit-1,
     * while a tapped tile sets it directly.
     */
    private int cursorRow;
    private int cursorCol;

    /**
     * Type values for the current level; placeTiles picks only from the first tileTypeCount
     * entries.
     */
    private byte[] tileTypes;
    /**
     * Number of pairs to place, so the board starts with twice this many tiles when there is room.
     */
    private int pieceCount;
    private int tileTypeCount;

    private static Random random;

    /**
     * Entries are int[3] {row, col, direction bits} for the cells of the most recent connecting
     * path.
     */
    private Vector trackedLines = new Vector();

    private int rowCount;
    private int colCount;

    private boolean animating = false;
    private BlastEffect blastEffect;
    private int blast1X;

    private int blast1Y;
    private int blast2X;
    private int blast2Y;
    /**
     * Flat row-major copy of the grid that findMatchPair rebuilds on every call before searching
     * it.
     */
    private Tile[] tileList;

    /**
     * While true, every cell scanned by the two path checks is added to trackedLines.
     */
    private boolean collecting;
    private short score = 0;
    private int timeMax;

    private int timeLeft;

    private byte level = 1;

    private int timeBarWidth;
    private int timeBarHeight;

    /**
     * Last index of each grid dimension; the cursor wraps inside 1..limit-1 and never lands on the
     * border ring.
     */
    private int rowLimit;
    private int colLimit;

    public static PuzzleScreen instance;

    /**
     * Picks one of the four lineImages frames and cycles 0..3 while the animation runs.
     */
    private byte lineFrame;

    /**
     * One count per item button, in buttonRects order; each use takes one away.
     */
    private byte[] itemCounts = new byte[4];
    private byte timeMultiplier;

    /**
     * Mode 0 shows a sub-screen on time-out and never awards items; mode 1 replaces the screen on
     * time-out and can award items on matches.
     */
    private byte mode;

    /**
     * Counts paint calls since the last selection: values 0 to 2 draw the first hand frame and
     * larger values the second, so the initial 6 starts on the second frame.
     */
    private int handFrame;

    /**
     * HUD offsets from the background image's corners; labels and digits with a negative Y are
     * measured up from the bottom edge, the rest down from the top edge.
     */
    private short timeLabelX;
    private short timeLabelY;

    private short pointDigitsY;
    private short pointDigitsX;

    private short scoreLabelY;
    private short scoreLabelX;

    private short levelDigitsY;
    private short levelDigitsX;

    private short levelLabelY;
    private short levelLabelX;

    private short timeBarY;
    private short timeBarX;

    private short itemsOffsetX;
    private short itemsOffsetY;

    private byte itemSpacing;

    private Image backgroundImage;
    private Image selectionImage;
    private Image panelImage;
    private Image itemDigitsImage;
    private Image marksImage;
    private Image timeBarImage;
    private Image wordsImage;
    private Image levelDigitsImage;
    private Image handImage;
    private Image tileBarImage;
    private Image pointDigitsImage;
    private Image tileSheet;
    private Image stageBgImage;
    private Image[] lineImages = new Image[4];

    /**
     * The first batch of offsets is assigned again after the resources load, and the later values
     * are the ones paint and the rectangle layout use; the rectangles must wait for loadImages
     * because they read backgroundImage's size.
     */
    public PuzzleScreen(GameCanvas gameCanvas, byte mode, byte level) {
        this.handFrame = 6;
        this.levelLabelX = 150;
        this.levelLabelY = 10;
        this.levelDigitsX = 200;
        this.levelDigitsY = 13;
        this.scoreLabelX = 160;
        this.scoreLabelY = -50;
        this.pointDigitsX = 170;
        this.pointDigitsY = -25;
        this.timeLabelX = 10;
        this.timeLabelY = 10;
        this.timeBarX = 65;
        this.timeBarY = 17;
        this.itemsOffsetX = 25;
        this.itemsOffsetY = -40;
        this.itemSpacing = 75;

        canvas = gameCanvas;
        this.mode = mode;
        this.level = level;
        gameCanvas.getWidth();
        gameCanvas.getHeight();
        // random is static, so each new screen replaces the source that every instance shares.
        random = new Random();
        instance = this;
        loadImages();
        loadLevel(level);
        resetItems();
        this.levelLabelX = 150;
        this.levelLabelY = 10;
        this.levelDigitsX = 200;
        this.levelDigitsY = 13;
        this.scoreLabelX = 174;
        this.scoreLabelY = -50;
        this.pointDigitsX = 184;
        this.pointDigitsY = -25;
        this.timeLabelX = 10;
        this.timeLabelY = 10;
        this.timeBarX = 65;
        this.timeBarY = 17;
        this.itemsOffsetX = 40;
        this.itemsOffsetY = -50;
        // The buttons start at the background's left edge plus itemsOffsetX and its bottom edge
        // plus itemsOffsetY; on a 240x320 canvas with a 240x320 background that is x 40, y 270.
        this.buttonRects = GraphicsHelper.layoutButtons(this.buttonRects, 4, 2, 20, ((this.canvas.getWidth() - this.backgroundImage.getWidth()) >> 1) + this.itemsOffsetX, ((this.canvas.getHeight() + this.backgroundImage.getHeight()) >> 1) + this.itemsOffsetY, 20, 20, this.itemSpacing, 0);
        // The menu rectangle starts 4 pixels in from the background's left edge and 36 pixels up
        // from its bottom edge.
        this.menuRects = GraphicsHelper.createRects(this.menuRects, 1, ((this.canvas.getWidth() - this.backgroundImage.getWidth()) >> 1) + 4, ((this.canvas.getHeight() + this.backgroundImage.getHeight()) >> 1) - 36, 35, 35, 0, 0);
    }

    private void loadImages() {
        this.backgroundImage = GraphicsHelper.loadImage(this.backgroundImage, "/image/beginUi02.png");
        this.stageBgImage = GraphicsHelper.loadImage(this.stageBgImage, "/image/stageBg01.png");
        this.tileSheet = GraphicsHelper.loadImage(this.tileSheet, "/image/icon.png");
        this.handImage = GraphicsHelper.loadImage(this.handImage, "/image/hand01.png");
        this.marksImage = GraphicsHelper.loadImage(this.marksImage, "/image/stageMarks02.png");
        this.pointDigitsImage = GraphicsHelper.loadImage(this.pointDigitsImage, "/image/pointNum.png");
        this.itemDigitsImage = GraphicsHelper.loadImage(this.itemDigitsImage, "/image/itemsNum.png");
        this.timeBarImage = GraphicsHelper.loadImage(this.timeBarImage, "/image/stageTime.png");
        this.levelDigitsImage = GraphicsHelper.loadImage(this.levelDigitsImage, "/image/levelNum.png");
        this.tileBarImage = GraphicsHelper.loadImage(this.tileBarImage, "/image/bar02.png");
        this.panelImage = GraphicsHelper.loadImage(this.panelImage, "/image/gameBar01.png");
        this.selectionImage = GraphicsHelper.loadImage(this.selectionImage, "/image/gameBar02.png");
        this.wordsImage = GraphicsHelper.loadImage(this.wordsImage, "/image/stageWords01.png");
        int i;
        // Loads line0.png to line3.png, one image for each lineFrame value.
        for (i = 0; i < this.lineImages.length; ++i) {
            this.lineImages[i] = GraphicsHelper.loadImage(this.lineImages[i], "/image/line" + i + ".png");
        }
        this.blastEffect = BlastEffect.load("blast_1");
    }

    /**
     * Record layout: one byte with the level count, then for each level the pair count, rows,
     * columns, time multiplier and type count, followed by that many type bytes. Records are read
     * in order up to the target, and only the last one is kept; for example, level 3 reads records
     * 1, 2 and 3 and keeps the third.
     */
    public final void loadLevel(byte selectedLevel) {
        int pieces = 0;
        int i = 0;
        this.level = selectedLevel;
        byte targetLevel = selectedLevel;
        InputStream is = this.getClass().getResourceAsStream("/data/data.dat");
        DataInputStream dis = new DataInputStream(is);
        try {
            int totalLevels = dis.readByte();
            // Clamps the requested level to the count in the file, so asking for 50 when the file
            // holds 30 loads level 30.
            targetLevel = (byte) (targetLevel > totalLevels ? totalLevels : targetLevel);
            i = 0;

            // i becomes 1-based inside the loop, so i == targetLevel marks the wanted record; a
            // target of zero or less reads no record and leaves the previous level's fields in
            // place.
            while (i++ < targetLevel) {
                System.out.println();
                pieces = dis.readByte() & 0xFF;

                int rows = dis.readByte() & 0xFF;
                int cols = dis.readByte() & 0xFF;
                int mult = dis.readByte() & 0xFF;
                int typeCount = dis.readByte() & 0xFF;
                byte[] typeData = new byte[typeCount];

                for (int k = 0; k < typeCount; ++k) {
                    typeData[k] = dis.readByte();
                }

                if (i == targetLevel) {
                    this.pieceCount = pieces;
                    this.tileTypeCount = typeCount;
                    this.tileTypes = typeData;
                    this.rowCount = rows;
                    this.colCount = cols;
                    this.timeMultiplier = (byte) mult;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {}

        }

        // Saved progress is raised to the requested level, not the clamped one, and is never
        // lowered.
        int unlocked = GameProgress.getUnlockedLevels();
        if (unlocked < selectedLevel) {
            GameProgress.setUnlockedLevels(selectedLevel);
        }

        System.out.println("rNum   : " + this.rowCount + "  cNum  :  " + this.colCount);
        // The +2 adds the empty border ring; a 6x8 level gives an 8x10 array and an 80-slot
        // tileList.
        this.tiles = new Tile[this.rowCount + 2][this.colCount + 2];
        this.tileList = new Tile[(this.rowCount + 2) * (this.colCount + 2)];
        this.placeTiles();
        this.cursorRow = 1;
        this.cursorCol = 1;
        // The limits are computed from the new array, so placeTiles must run after the allocation
        // and before the cursor bounds are used.
        this.rowLimit = this.tiles.length - 1;
        this.colLimit = this.tiles[0].length - 1;
        // Runs after placement so the player never starts on a board with no connectable pair.
        this.ensureMatchable();
        // Total time is the level's multiplier times 1000, in the same units as canvas.frameTime
        // that pointerPressed subtracts each call; a multiplier of 30 gives 30000.
        this.timeMax = this.timeMultiplier * 1000;
        this.timeLeft = this.timeMax;
        // The full bar size is cached so paint can scale the drawn width by timeLeft/timeMax.
        this.timeBarWidth = this.timeBarImage.getWidth();
        this.timeBarHeight = this.timeBarImage.getHeight();
    }

    /**
     * Shows the result screen when the grid holds no tiles; otherwise it reshuffles until
     * findMatchPair finds a pair, and this runs after every removal.
     */
    private void ensureMatchable() {
        int empty = 1;

        outer:
        for (int i = 0; i < this.tiles.length; ++i) {
            for (int j = 0; j < this.tiles[i].length; ++j) {
                if (this.tiles[i][j] != null) {
                    empty = 0;
                    break outer;
                }
            }
        }

        if (empty != 0) {
            this.animating = false;
            this.showSubScreen(new ResultScreen(this.canvas, this.backgroundImage, this.score, this.level));
        } else {
            while (this.findMatchPair() == null) {
                this.shuffleTiles();
            }
        }
    }

    /**
     * Called once per step with pointer coordinates, where a negative x or y means no pointer
     * event. Each call first spends time, then acts on at most one key (the branches form one
     * else-if chain), then tests the pointer against the buttons, the menu and the tiles, and
     * finally steps the blast animation.
     */
    public final void pointerPressed(int type, int x, int y) {
        // Time drops by the canvas frame time until it goes below zero; from then on every call
        // triggers the mode's time-out screen.
        if (this.timeLeft >= 0) {
            this.timeLeft = this.timeLeft - this.canvas.frameTime;
        } else {
            switch (this.mode) {
                case 0:
                    this.showSubScreen(new ScoreResultScreen(this.canvas, this.backgroundImage, this.level, this.score));
                    break;
                case 1:
                    this.canvas.setScreen(new ResultScreen(this.canvas, this.backgroundImage, this.score, this.level, (byte) 1));
                    // Mode 1 hands the canvas to a new screen, so this screen's images are
                    // released at the same time.
                    this.releaseImages();
                    break;
                default:
            }
        }

        int i;
        int j;
        Tile[] match;
        if (KeyInput.isUpPressed()) {
            // Moves wrap within the inner rows: with 6 rows the array has 8, rowLimit is 7, and
            // moving up from row 1 lands on row 6.
            if (this.cursorRow > 1) {
                --this.cursorRow;
            } else {
                this.cursorRow = this.rowLimit - 1;
            }
        } else if (KeyInput.isDownPressed()) {
            if (this.cursorRow < this.rowLimit - 1) {
                ++this.cursorRow;
            } else {
                this.cursorRow = 1;
            }
        } else if (KeyInput.isLeftPressed()) {
            if (this.cursorCol > 1) {
                --this.cursorCol;
            } else {
                this.cursorCol = this.colLimit - 1;
            }
        } else if (KeyInput.isRightPressed()) {
            if (this.cursorCol < this.colLimit - 1) {
                ++this.cursorCol;
            } else {
                this.cursorCol = 1;
            }
        } else if (KeyInput.isFirePressed()) {
            // Finds the tile whose cell is under the cursor and handles it like a tap; when the
            // cursor is on an empty cell, nothing happens.
            findTile:
            for (i = 0; i < this.tiles.length; ++i) {
                for (j = 0; j < this.tiles[i].length; ++j) {
                    if (this.tiles[i][j] != null && this.tiles[i][j].isAt(this.cursorRow, this.cursorCol)) {
                        this.handFrame = 0;
                        this.trySelect(i, j);
                        break findTile;
                    }
                }
            }
        } else if (KeyInput.isHintPressed()) {
            // Each item acts only when its count is positive and uses up one per press.
            if (this.itemCounts[0] > 0) {
                this.showHint();
                --this.itemCounts[0];
            }
        } else if (KeyInput.isShufflePressed()) {
            if (this.itemCounts[1] > 0) {
                this.shuffleTiles();
                --this.itemCounts[1];
            }
        } else if (KeyInput.isAddTimePressed()) {
            if (this.itemCounts[2] > 0) {
                --this.itemCounts[2];
                // Adds 100 time units, which addTime clamps at timeMax.
                this.addTime((short) 100);
            }
        } else if (KeyInput.isAutoMatchPressed()) {
            if (this.itemCounts[3] > 0) {
                // The item is used up before the search, so it is spent even when no pair exists.
                --this.itemCounts[3];
                match = this.findMatchPair();
                // Clearing the path list means only the two blasts are drawn for an auto-match,
                // with no connecting line.
                this.trackedLines.removeAllElements();
                if (match != null) {
                    this.blast1X = match[0].getX() + 6;
                    this.blast1Y = match[0].getY() + 24;
                    this.blast2X = match[1].getX() + 6;
                    this.blast2Y = match[1].getY() + 24;
                    this.animating = true;
                    // Removing the pair from the grid is what takes it off the board; its Tile
                    // objects stay in tileList only until the next findMatchPair rebuild.
                    this.tiles[match[0].getRow()][match[0].getCol()] = null;
                    this.tiles[match[1].getRow()][match[1].getCol()] = null;
                    // Drops a pending selection that pointed at a removed tile, so trySelect never
                    // pairs with a tile that is gone.
                    if (this.selectedTile == match[0] || this.selectedTile == match[1]) {
                        this.selectedTile = null;
                    }
                    this.addScore((byte) 10);
                    this.ensureMatchable();
                }
            }
        } else if (KeyInput.isMenuPressed()) {
            this.openNextScreen();
        }

        // The pointer part runs in the same call as any key handling, so a single call can act on
        // both.
        if (x >= 0 && y >= 0) {
            for (i = 0; i < this.buttonRects.length; ++i) {
                if (x >= this.buttonRects[i][0] && y >= this.buttonRects[i][1] && x <= this.buttonRects[i][0] + this.buttonRects[i][2] && y <= this.buttonRects[i][1] + this.buttonRects[i][3]) {
                    switch (i) {
                        case 0:
                            if (this.itemCounts[0] > 0) {
                                this.showHint();
                                --this.itemCounts[0];
                            }
                            break;
                        case 1:
                            if (this.itemCounts[1] > 0) {
                                this.shuffleTiles();
                                --this.itemCounts[1];
                            }
                            break;
                        case 2:
                            if (this.itemCounts[2] > 0) {
                                this.addTime((short) 100);
                                --this.itemCounts[2];
                            }
                            break;
                        case 3:
                            if (this.itemCounts[3] > 0) {
                                match = this.findMatchPair();
                                this.trackedLines.removeAllElements();
                                if (match != null) {
                                    this.blast1X = match[0].getX() + 15;
                                    this.blast1Y = match[0].getY() + 24;
                                    this.blast2X = match[1].getX() + 15;
                                    this.blast2Y = match[1].getY() + 24;
                                    this.animating = true;
                                    this.tiles[match[0].getRow()][match[0].getCol()] = null;
                                    this.tiles[match[1].getRow()][match[1].getCol()] = null;
                                    if (this.selectedTile == match[0] || this.selectedTile == match[1]) {
                                        this.selectedTile = null;
                                    }
                                    this.addScore((byte) 10);
                                    this.ensureMatchable();
                                }

                                // This path uses up the item after the search, again whether or
                                // not a pair was found.
                                --this.itemCounts[3];
                            }
                    }
                }
            }

            for (i = 0; i < this.menuRects.length; ++i) {
                if (x >= this.menuRects[i][0] && y >= this.menuRects[i][1] && x <= this.menuRects[i][0] + this.menuRects[i][2] && y <= this.menuRects[i][1] + this.menuRects[i][3]) {
                    this.openNextScreen();
                    break;
                }
            }

            // Only the first tile containing the point is handled; the cursor jumps to its cell
            // and the hand animation restarts.
            tileScan:
            for (i = 0; i < this.tiles.length; ++i) {
                for (j = 0; j < this.tiles[i].length; ++j) {
                    if (this.tiles[i][j] != null && this.tiles[i][j].contains(x, y)) {
                        this.cursorRow = i;
                        this.cursorCol = j;
                        this.handFrame = 0;
                        if (this.trySelect(i, j)) {
                            // On a completed match in mode 1, the method returns early and skips
                            // the animation step for this call.
                            if (this.mode == 1) {
                                // Math.abs of a remainder gives chance 0..99 and itemIndex 0..3.
                                // The drop rate falls with level: 12% for levels 1-5, 8% for 6-10,
                                // 6% for 11-15, 4% for 16-20 and 2% otherwise. For example, level
                                // 7 with chance 5 adds one to a random item.
                                int chance = Math.abs(random.nextInt() % 100);
                                int itemIndex = Math.abs(random.nextInt() % 4);
                                if (this.level > 0 && this.level <= 5) {
                                    if (chance < 12) {
                                        ++this.itemCounts[itemIndex];
                                    }
                                } else if (this.level >= 6 && this.level <= 10) {
                                    if (chance < 8) {
                                        ++this.itemCounts[itemIndex];
                                    }
                                } else if (this.level >= 11 && this.level <= 15) {
                                    if (chance < 6) {
                                        ++this.itemCounts[itemIndex];
                                    }
                                } else if (this.level >= 16 && this.level <= 20) {
                                    if (chance < 4) {
                                        ++this.itemCounts[itemIndex];
                                    }
                                } else if (chance < 2) {
                                    ++this.itemCounts[itemIndex];
                                }
                            }
                            return;
                        }
                        break tileScan;
                    }
                }
            }
        }

        // lineFrame cycles 0,1,2,3,0 each step; when the effect reports that it is finished, the
        // animation stops and everything is rewound for the next match.
        if (this.animating && this.blastEffect != null) {
            if (this.lineFrame < 3) {
                ++this.lineFrame;
            } else {
                this.lineFrame = 0;
            }

            this.blastEffect.update();
            if (this.blastEffect.isFinished()) {
                this.animating = false;
                this.blastEffect.reset();
                this.lineFrame = 0;
            }
        }
    }

    private void openNextScreen() {
        this.showSubScreen(new MainMenuScreen(this.canvas, (byte) 1, this.backgroundImage));
    }

    /**
     * Clears the pending selection and then highlights the first connectable pair found, without
     * making either tile the selected one; trySelect clears these highlights on the next tap when
     * nothing is selected.
     */
    private void showHint() {

        Tile[] match;
        if (this.selectedTile != null) {
            this.tiles[this.selectedTile.getRow()][this.selectedTile.getCol()].setSelected(false);
            this.selectedTile = null;
        }

        if ((match = this.findMatchPair()) != null) {
            match[0].setSelected(true);
            match[1].setSelected(true);

        }
    }

    /**
     * Returns true only when this tap completed and removed a match. A tap on the pending tile
     * keeps it selected; a tap on a different tile that cannot connect moves the selection to the
     * new tile.
     */
    private boolean trySelect(int selectedRow, int selectedCol) {
        if (this.selectedTile == null) {
            // With no pending selection, every highlight is cleared first, which removes the pair
            // that showHint marked.
            for (int i = 0; i < this.tiles.length; ++i) {
                for (int j = 0; j < this.tiles[i].length; ++j) {
                    if (this.tiles[i][j] != null) {
                        this.tiles[i][j].setSelected(false);
                    }
                }
            }
        }

        if (this.selectedTile != null && this.selectedTile != this.tiles[selectedRow][selectedCol]) {
            // collecting is set only around this canConnect call, so only a player's match records
            // its path for drawing.
            this.collecting = true;
            if (this.canConnect(this.selectedTile, this.tiles[selectedRow][selectedCol])) {
                int i;
                for (i = 0; i < this.trackedLines.size(); ++i) {
                    this.trackedLines.elementAt(i);
                }

                // 记录路径格子与相邻格子的连接方向：1上 2下 4左 8右
                for (i = 0; i < this.trackedLines.size(); ++i) {
                    // Path cells are unique, so each neighbour adds its bit once: for a straight
                    // path (2,3),(2,4),(2,5) the middle cell gets 4+8=12 and the ends get 8 and 4.
                    int[] current = (int[]) this.trackedLines.elementAt(i);

                    for (int j = 0; j < this.trackedLines.size(); ++j) {
                        int[] next = (int[]) this.trackedLines.elementAt(j);
                        if (next[0] == current[0] - 1 && next[1] == current[1]) {
                            ++current[2];
                        }

                        if (next[0] == current[0] + 1 && next[1] == current[1]) {
                            current[2] += 2;
                        }

                        if (next[0] == current[0] && next[1] == current[1] - 1) {
                            current[2] += 4;
                        }

                        if (next[0] == current[0] && next[1] == current[1] + 1) {
                            current[2] += 8;
                        }
                    }
                }

                this.collecting = false;
                this.blast1X = this.selectedTile.getX() + 15;
                this.blast1Y = this.selectedTile.getY() + 24;
                this.blast2X = this.tiles[selectedRow][selectedCol].getX() + 15;
                this.blast2Y = this.tiles[selectedRow][selectedCol].getY() + 24;
                this.animating = true;
                // The tapped cell is cleared before the selected tile's coordinates are read and
                // before selectedTile is nulled; reversing the last two steps would index the grid
                // through null.
                this.tiles[selectedRow][selectedCol] = null;
                this.tiles[this.selectedTile.getRow()][this.selectedTile.getCol()] = null;
                this.selectedTile = null;
                this.addScore((byte) 10);
                this.ensureMatchable();
                return true;
            }

            this.collecting = false;
            // When the pair cannot connect, the old tile loses its highlight and the tapped tile
            // becomes the new selection below.
            this.selectedTile.setSelected(false);
        }

        this.tiles[selectedRow][selectedCol].setSelected(true);
        this.selectedTile = this.tiles[selectedRow][selectedCol];
        return false;
    }

    /**
     * Draw order sets the layering: backgrounds, item icons and counts, then tiles, then path
     * lines and blasts over the tiles, then the panel and HUD on top.
     */
    public final void paint(Graphics g) {
        // The -1 colour has all low 24 bits set, so the screen is cleared to white.
        g.setColor(-1);
        g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        if (this.backgroundImage != null) {
            g.drawImage(this.backgroundImage, this.canvas.getWidth() >> 1, this.canvas.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (this.stageBgImage != null) {
            g.drawImage(this.stageBgImage, this.canvas.getWidth() >> 1, (this.canvas.getHeight() >> 1) - 5, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (this.marksImage != null) {
            // Each item icon is a fixed region of the marks sheet, drawn at the top-left of its
            // button.
            g.drawRegion(this.marksImage, 0, 0, 18, 20, Sprite.TRANS_NONE, this.buttonRects[0][0], this.buttonRects[0][1], 0);
            g.drawRegion(this.marksImage, 0, 22, 18, 18, Sprite.TRANS_NONE, this.buttonRects[1][0], this.buttonRects[1][1], 0);
            g.drawRegion(this.marksImage, 18, 0, 17, 23, Sprite.TRANS_NONE, this.buttonRects[2][0], this.buttonRects[2][1], 0);
            g.drawRegion(this.marksImage, 18, 23, 17, 17, Sprite.TRANS_NONE, this.buttonRects[3][0], this.buttonRects[3][1], 0);
        }

        int i;
        for (i = 0; i < this.buttonRects.length; ++i) {
            g.drawRegion(this.itemDigitsImage, 100, 0, 10, 13, Sprite.TRANS_NONE, this.buttonRects[i][0] + this.buttonRects[i][2], this.buttonRects[i][1] + (this.buttonRects[i][3] >> 2), 0);
        }

        int j;
        if (this.itemDigitsImage != null) {
            for (j = 0; j < this.buttonRects.length; ++j) {
                // Each count is drawn at the button's x plus twice its width, a quarter of its
                // height down.
                GraphicsHelper.drawDigits(g, "" + this.itemCounts[j], this.itemDigitsImage, this.buttonRects[j][0] + (this.buttonRects[j][2] << 1), this.buttonRects[j][1] + (this.buttonRects[j][3] >> 2), 2);
            }
        }

        for (j = 0; j < this.tiles.length; ++j) {
            for (i = 0; i < this.tiles[j].length; ++i) {
                if (this.tiles[j][i] != null) {
                    this.tiles[j][i].draw(g);
                }
            }
        }

        g.setColor(-1);
        // Shift binds looser than subtraction, so this is (canvasWidth - backgroundWidth) / 2, the
        // background's left edge.
        int startX = this.canvas.getWidth() - this.backgroundImage.getWidth() >> 1;
        int startY = this.canvas.getHeight() - this.backgroundImage.getHeight() >> 1;
        this.paintLines(g);
        GraphicsHelper.drawImage(g, this.panelImage, startX, startY, 0);
        // This image is drawn at a fixed spot next to grid cell (1,1); it does not follow the
        // cursor.
        GraphicsHelper.drawImage(g, this.selectionImage, Tile.originX + 1 * Tile.cellWidth - 4, Tile.originY + 1 * Tile.cellHeight - 4, Graphics.HCENTER);
        g.drawRegion(this.wordsImage, 0, 0, 46, 23, Sprite.TRANS_NONE, (this.canvas.getWidth() - this.backgroundImage.getWidth() >> 1) + this.timeLabelX, (this.canvas.getHeight() - this.backgroundImage.getHeight() >> 1) + this.timeLabelY, 0);
        g.drawRegion(this.wordsImage, 0, 23, 46, 23, Sprite.TRANS_NONE, (this.canvas.getWidth() - this.backgroundImage.getWidth() >> 1) + this.levelLabelX, (this.canvas.getHeight() - this.backgroundImage.getHeight() >> 1) + this.levelLabelY, 0);
        g.drawRegion(this.wordsImage, 0, 46, 46, 23, Sprite.TRANS_NONE, (this.canvas.getWidth() - this.backgroundImage.getWidth() >> 1) + this.scoreLabelX, (this.canvas.getHeight() + this.backgroundImage.getHeight() >> 1) + this.scoreLabelY, 0);
        if (this.timeLeft > 0) {
            // The bar is cut to the remaining share of its width: a 120-pixel bar with 15000 of
            // 30000 units left draws 60 pixels.
            g.drawRegion(this.timeBarImage, 0, 0, this.timeBarWidth * this.timeLeft / this.timeMax, this.timeBarHeight, Sprite.TRANS_NONE, (this.canvas.getWidth() - this.backgroundImage.getWidth() >> 1) + this.timeBarX, (this.canvas.getHeight() - this.backgroundImage.getHeight() >> 1) + this.timeBarY, 0);
        }

        GraphicsHelper.drawDigits(g, "" + this.level, this.levelDigitsImage, (this.canvas.getWidth() - this.backgroundImage.getWidth() >> 1) + this.levelDigitsX, (this.canvas.getHeight() - this.backgroundImage.getHeight() >> 1) + this.levelDigitsY, 1);
        GraphicsHelper.drawDigits(g, "" + this.score, this.pointDigitsImage, (this.canvas.getWidth() - this.backgroundImage.getWidth() >> 1) + this.pointDigitsX, (this.canvas.getHeight() + this.backgroundImage.getHeight() >> 1) + this.pointDigitsY, 0);

        if (this.handImage != null) {
            if (this.handFrame++ < 3) {
                // The hand sits a quarter frame right of and half a frame below the cursor cell's
                // top-left corner.
                g.drawRegion(this.handImage, 0, 0, 15, 16, Sprite.TRANS_NONE, Tile.originX + this.cursorCol * Tile.cellWidth + (Tile.frameWidth >> 2), Tile.originY + this.cursorRow * Tile.cellHeight + (Tile.frameHeight >> 1), 0);
            } else {
                g.drawRegion(this.handImage, 15, 0, 15, 16, Sprite.TRANS_NONE, Tile.originX + this.cursorCol * Tile.cellWidth + (Tile.frameWidth >> 2), Tile.originY + this.cursorRow * Tile.cellHeight + (Tile.frameHeight >> 1), 0);
            }
        }

        for (i = 0; i < this.menuLabels.length; ++i) {
            // The label is centred horizontally in the menu rectangle and vertically by
            // subtracting the font height from the rectangle height before halving.
            GraphicsHelper.drawText(g, this.menuLabels[i], 15788491, 0, this.menuRects[i][0] + (this.menuRects[i][2] >> 1), this.menuRects[i][1] + (this.menuRects[i][3] - g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws only while animating; each recorded cell gets a 27x27 piece of the current line frame,
     * chosen by which pair of direction bits it has.
     */
    private void paintLines(Graphics g) {
        int[] entry;
        if (this.animating) {
            if (this.trackedLines.size() > 0) {
                for (int i = 0; i < this.trackedLines.size(); ++i) {
                    entry = (int[]) this.trackedLines.elementAt(i);
                    int row = entry[0];
                    int col = entry[1];
                    int lineType = entry[2];
                    Image lineImg = this.lineImages[this.lineFrame];
                    // placeTiles makes cellWidth equal to frameWidth, so the last term is zero and
                    // x is the cell's horizontal centre.
                    int x = col * Tile.cellWidth + Tile.originX + (Tile.cellWidth >> 1) - (Tile.cellWidth - Tile.frameWidth >> 1);
                    int y = row * Tile.cellHeight + Tile.originY + (Tile.cellHeight >> 1) - (Tile.cellHeight - Tile.frameHeight >> 1);
                    System.out.println("row :" + row + "  col :" + col + "  line :" + lineType);
                    g.setColor(-1);
                    // Bits 1 and 2 give a vertical piece, 4 and 8 a horizontal one, and the other
                    // four pairs give corners; a cell with a single bit, such as a path end,
                    // matches no pair and draws nothing.
                    if ((lineType & 1) > 0 && (lineType & 2) > 0) {
                        g.drawRegion(lineImg, 0, 27, 27, 27, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    if ((lineType & 4) > 0 && (lineType & 8) > 0) {
                        g.drawRegion(lineImg, 27, 0, 27, 27, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    if ((lineType & 1) > 0 && (lineType & 4) > 0) {
                        g.drawRegion(lineImg, 54, 54, 27, 27, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    if ((lineType & 1) > 0 && (lineType & 8) > 0) {
                        g.drawRegion(lineImg, 0, 54, 27, 27, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    if ((lineType & 2) > 0 && (lineType & 8) > 0) {
                        g.drawRegion(lineImg, 0, 0, 27, 27, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    if ((lineType & 4) > 0 && (lineType & 2) > 0) {
                        g.drawRegion(lineImg, 54, 0, 27, 27, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }

            // Both blasts use the same effect object, so they show the same frame at their two
            // positions.
            this.blastEffect.draw(this.blast1X, this.blast1Y, g);
            this.blastEffect.draw(this.blast2X, this.blast2Y, g);
        }
    }

    /**
     * Swaps each inner cell with a random inner cell, empties included, so the empty spaces move
     * too. Each moved tile gets its new cell and loses its highlight, keeping each tile's stored
     * row and column equal to its place in the grid.
     */
    private void shuffleTiles() {
        for (int i = 1; i < this.tiles.length - 1; ++i) {
            for (int j = 1; j < this.tiles[i].length - 1; ++j) {
                byte[] rc = this.randomCell();
                byte r = rc[0];
                byte c = rc[1];
                Tile temp = this.tiles[i][j];
                this.tiles[i][j] = this.tiles[r][c];
                this.tiles[r][c] = temp;
                if (this.tiles[i][j] != null) {
                    this.tiles[i][j].setCell(i, j);
                    this.tiles[i][j].setSelected(false);
                }

                if (this.tiles[r][c] != null) {
                    this.tiles[r][c].setCell(r, c);
                    this.tiles[r][c].setSelected(false);
                }
            }
        }

    }

    /**
     * Rebuilds tileList in row-major order and tries each unordered pair i<j, returning the first
     * pair that connects or null; empty slots fail inside canConnect. For an 80-cell grid that is
     * up to 3160 canConnect calls.
     */
    private Tile[] findMatchPair() {
        int k = 0;

        int i;
        int j;
        for (i = 0; i < this.tiles.length; ++i) {
            for (j = 0; j < this.tiles[i].length; ++j) {
                this.tileList[k++] = this.tiles[i][j];
            }
        }

        for (i = 0; i < this.tileList.length - 1; ++i) {
            for (j = i + 1; j < this.tileList.length; ++j) {
                if (this.canConnect(this.tileList[i], this.tileList[j])) {
                    return new Tile[]{this.tileList[i], this.tileList[j]};
                }
            }
        }

        return null;
    }

    /**
     * Tiles must share a type. The method then looks for a path with at most two turns by trying
     * crossing lines: rows from row1 up to 0, rows from row1-1 down to the bottom, columns from
     * col1-1 left to 0, and columns from col1 right to the edge. A line works when the stretch
     * between the tiles along it is clear and both tiles can reach it in a straight line through
     * empty cells.
     */
    private boolean canConnect(Tile tile1, Tile tile2) {
        if (tile1 != null && tile2 != null && tile1.getType() == tile2.getType()) {
            int row1 = tile1.getRow();
            int col1 = tile1.getCol();
            int row2 = tile2.getRow();
            int col2 = tile2.getCol();

            int i;
            Tile t2;
            Tile t1;
            for (i = row1; i >= 0; --i) {
                // While collecting, each candidate line starts from an empty list, so after a
                // success trackedLines holds only the cells of the path that worked.
                if (this.collecting) {
                    this.trackedLines.removeAllElements();
                }

                if (this.isHorizontalPathClear(tile1, tile2, i, col1, col2)) {
                    // Tiles in the same row connect directly once the stretch of that row between
                    // them is clear.
                    if (i == row1 && row1 == row2) {
                        return true;
                    }

                    t1 = this.tiles[i][col1];
                    // The turn cell on tile1's column must be empty or one of the pair. The
                    // vertical check then allows that cell and tile1's own cell, so the stretch
                    // from tile1 to the crossing row may contain only those.
                    if ((t1 == null || t1 == tile1 || t1 == tile2) && this.isVerticalPathClear(t1, this.tiles[row1][col1], col1, row1, i)) {
                        t2 = this.tiles[i][col2];
                        if ((t2 == null || t2 == tile1 || t2 == tile2) && this.isVerticalPathClear(t2, this.tiles[row2][col2], col2, row2, i)) {
                            return true;
                        }
                    }
                }
            }

            // Tiles at (2,1) and (2,4) with (2,2) filled still connect through row 1 when (1,1) to
            // (1,4) are empty: each tile steps up one row and the path runs along row 1.
            for (i = row1 - 1; i < this.tiles.length; ++i) {
                if (this.collecting) {
                    this.trackedLines.removeAllElements();
                }

                if (this.isHorizontalPathClear(tile1, tile2, i, col1, col2)) {
                    if (i == row1 && row1 == row2) {
                        return true;
                    }

                    t1 = this.tiles[i][col1];
                    if ((t1 == null || t1 == tile1 || t1 == tile2) && this.isVerticalPathClear(t1, this.tiles[row1][col1], col1, row1, i)) {
                        t2 = this.tiles[i][col2];
                        if ((t2 == null || t2 == tile1 || t2 == tile2) && this.isVerticalPathClear(t2, this.tiles[row2][col2], col2, row2, i)) {
                            return true;
                        }
                    }
                }
            }

            for (i = col1 - 1; i >= 0; --i) {
                if (this.collecting) {
                    this.trackedLines.removeAllElements();
                }

                if (this.isVerticalPathClear(tile1, tile2, i, row1, row2)) {
                    if (i == col1 && col1 == col2) {
                        return true;
                    }

                    t1 = this.tiles[row1][i];
                    if ((t1 == null || t1 == tile1 || t1 == tile2) && this.isHorizontalPathClear(t1, this.tiles[row1][col1], row1, i, col1)) {
                        t2 = this.tiles[row2][i];
                        if ((t2 == null || t2 == tile1 || t2 == tile2) && this.isHorizontalPathClear(t2, this.tiles[row2][col2], row2, i, col2)) {
                            return true;
                        }
                    }
                }
            }

            for (i = col1; i < this.tiles[0].length; ++i) {
                if (this.collecting) {
                    this.trackedLines.removeAllElements();
                }

                if (this.isVerticalPathClear(tile1, tile2, i, row1, row2)) {
                    if (i == col1 && col1 == col2) {
                        return true;
                    }

                    t1 = this.tiles[row1][i];
                    if ((t1 == null || t1 == tile1 || t1 == tile2) && this.isHorizontalPathClear(t1, this.tiles[row1][col1], row1, i, col1)) {
                        t2 = this.tiles[row2][i];
                        if ((t2 == null || t2 == tile1 || t2 == tile2) && this.isHorizontalPathClear(t2, this.tiles[row2][col2], row2, i, col2)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Checks the columns between fromCol and toCol inclusive, in either order; any tile other than
     * the two allowed blocks the path, and a null argument just allows fewer cells.
     */
    private boolean isHorizontalPathClear(Tile tile1, Tile tile2, int row, int fromCol, int toCol) {
        if (toCol < fromCol) {
            int tmp = toCol;
            toCol = fromCol;
            fromCol = tmp;
        }

        int j;
        for (int i = fromCol; i <= toCol; ++i) {
            Tile here = this.tiles[row][i];
            if (here != null && here != tile1 && here != tile2) {
                return false;
            }

            // Cells are added as they are scanned, so a check that fails partway leaves some cells
            // behind; canConnect clears them before the next candidate line. Each row and column
            // is stored once, which keeps the direction bits from counting a neighbour twice.
            if (this.collecting) {
                boolean recorded = false;

                for (j = 0; j < this.trackedLines.size(); ++j) {
                    int[] cell = (int[]) this.trackedLines.elementAt(j);
                    if (cell[0] == row && cell[1] == i) {
                        recorded = true;
                    }
                }

                if (!recorded) {
                    this.trackedLines.addElement(new int[]{row, i, 0});
                }
            }
        }

        return true;
    }

    /**
     * The column version of the horizontal check, with the same inclusive range, the same rule for
     * allowed tiles and the same recording while collecting.
     */
    private boolean isVerticalPathClear(Tile tile1, Tile tile2, int col, int fromRow, int toRow) {
        if (toRow < fromRow) {
            int tmp = toRow;
            toRow = fromRow;
            fromRow = tmp;
        }

        int j;
        for (int i = fromRow; i <= toRow; ++i) {
            Tile here = this.tiles[i][col];
            if (here != null && here != tile1 && here != tile2) {
                return false;
            }

            if (this.collecting) {
                boolean recorded = false;

                for (j = 0; j < this.trackedLines.size(); ++j) {
                    int[] cell = (int[]) this.trackedLines.elementAt(j);
                    if (cell[0] == i && cell[1] == col) {
                        recorded = true;
                    }
                }

                if (!recorded) {
                    this.trackedLines.addElement(new int[]{i, col, 0});
                }
            }
        }

        return true;
    }

    private void placeTiles() {
        // The tile sheet is read as 6 frames across and 2 down, and each grid cell is exactly one
        // frame.
        Tile.frameWidth = this.tileSheet.getWidth() / 6;
        Tile.frameHeight = this.tileSheet.getHeight() / 2;
        Tile.cellWidth = Tile.frameWidth;
        Tile.cellHeight = Tile.frameHeight;
        Tile.originY = (this.canvas.getHeight() - this.backgroundImage.getHeight() >> 1) + 20;
        if (this.stageBgImage != null) {
            // Shift binds looser than subtraction, so this is (((canvasWidth + bgWidth) / 2) -
            // stageWidth) / 2, then one frame is taken off. With widths 240, 240 and 200 and
            // 30-pixel frames, that gives 20 - 30 = -10: border column 0 starts just off-screen
            // and column 1 starts at x 20.
            Tile.originX = (this.canvas.getWidth() + this.backgroundImage.getWidth() >> 1) - this.stageBgImage.getWidth() >> 1;
            Tile.originX -= Tile.frameWidth;
        } else {
            Tile.originX = Tile.frameWidth;
        }

        for (int i = 0; i < this.pieceCount; ++i) {
            // Requires tileTypeCount above zero, since the remainder would otherwise divide by
            // zero; a type is picked once and both tiles of the pair use it.
            int idx = Math.abs(random.nextInt() % this.tileTypeCount);
            boolean emptyFound = false;
            outer:
            for (int r = 1; r < this.tiles.length - 1; ++r) {
                // Checks for at least one empty inner cell before placing the pair; once the
                // inside is full, the remaining pairs are skipped.
                for (int col = 1; col < this.tiles[r].length - 1; ++col) {
                    if (this.tiles[r][col] == null) {
                        emptyFound = true;
                        break outer;
                    }
                }
            }

            if (emptyFound) {
                for (int k = 0; k < 2; ++k) {
                    this.placeTile(this.tileTypes[idx]);
                }
            }
        }

    }

    /**
     * Draws random inner cells until it finds an empty one. The new Tile is not assigned here: it
     * is given the grid, both images and its position, with the column passed before the row.
     */
    private void placeTile(int typeIndex) {
        byte[] coords;

        byte r;
        byte c;
        do {
            coords = this.randomCell();
            r = coords[0];
            c = coords[1];
        } while (this.tiles[r][c] != null);

        new Tile(typeIndex, this.tiles, this.tileSheet, this.tileBarImage, c, r);
    }

    private byte[] randomCell() {
        // The absolute value of a remainder gives 0..n-1, so the +1 keeps picks inside the border
        // ring; an 8-row array gives %6 and rows 1..6. The byte result needs both array dimensions
        // below 128.
        int row = Math.abs(random.nextInt() % (this.tiles.length - 2)) + 1;
        int col = Math.abs(random.nextInt() % (this.tiles[1].length - 2)) + 1;
        return new byte[]{(byte) row, (byte) col};
    }

    private void addTime(short amount) {
        // Clamps at timeMax: with 30000 max and 29950 left, adding 100 gives 30000.
        if (this.timeLeft + amount >= this.timeMax) {
            this.timeLeft = this.timeMax;
        } else {
            this.timeLeft = this.timeLeft + amount;
        }

    }

    /**
     * Each match adds 10 to the score and 20 time units, through the same clamp as the items.
     */
    private void addScore(byte points) {
        this.score += 10;
        this.addTime((short) 20);
    }

    /**
     * Clears the level data, including tiles, so loadLevel has to run again before paint or input,
     * because both read the grid.
     */
    public final void reset() {
        this.timeMax = 0;
        this.selectedTile = null;
        this.rowCount = 0;
        this.colCount = 0;
        this.tileTypes = null;
        this.tiles = null;
        this.tileList = null;
        this.tileTypeCount = 0;
        this.pieceCount = 0;
    }

    public final void resetScore(short score) {
        this.score = 0;
    }

    public final byte getMode() {
        return this.mode;
    }

    /**
     * Both known modes start with one of each item; any other mode leaves the counts as they are.
     */
    public final void resetItems() {
        int i;
        switch (this.mode) {
            case 0:
                for (i = 0; i < this.itemCounts.length; ++i) {
                    this.itemCounts[i] = 1;
                }
                break;
            case 1:
                this.itemCounts[0] = 1;
                this.itemCounts[1] = 1;
                this.itemCounts[2] = 1;
                this.itemCounts[3] = 1;
        }

    }

    /**
     * Drops all image references and the blast effect. paint reads several of these, such as
     * backgroundImage, without a null check, so this belongs after the screen has been replaced,
     * as pointerPressed does in mode 1.
     */
    public final void releaseImages() {
        this.backgroundImage = null;
        this.stageBgImage = null;
        this.tileBarImage = null;
        this.handImage = null;
        this.panelImage = null;
        this.selectionImage = null;
        this.itemDigitsImage = null;
        this.levelDigitsImage = null;
        this.lineImages = null;
        this.tileSheet = null;
        this.wordsImage = null;
        this.timeBarImage = null;
        this.marksImage = null;
        this.pointDigitsImage = null;
        this.blastEffect = null;
    }

}
