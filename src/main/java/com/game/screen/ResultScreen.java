/*
 * Shows a stage's score over the given background and, after a touch on its single button or the
 * fire key, continues play through the shared PuzzleScreen instance. The constructor stores the
 * score, loads the badge, bar and button images, places one button rectangle near the bottom-left
 * of the background and submits the score to GameProgress. In puzzle mode 0 at stage 9 or later,
 * it also wraps a message into lines for paint. advanceStage picks the next screen from the puzzle
 * mode and this screen's own mode, which the five-argument constructor sets to 1.
 */
package com.game.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.game.GameCanvas;
import com.game.KeyInput;

import engine.GameProgress;
import engine.GameScreen;
import engine.GraphicsHelper;
import engine.TextItem;

public final class ResultScreen extends GameScreen{
    
    private short score;
    private GameCanvas gameCanvas;
    private byte stage;
    private Image winImage; 
    private Image bgImage;  
    private Image barImage;
    private Image signImage;
    /**
     * Pixel offsets from the background's top-left corner for the bar and the win badge.
     */
    private short barOffsetX = 30, barOffsetY = 80;    
    private byte badgeOffsetX = 90, badgeOffsetY = 100; 
	
	
    /**
     * Lines from wrapText, each a Vector of TextItem. It is built only in the final-stage case,
     * and paint reads it only under that same condition.
     */
    private Vector wordList;
    private String message = "游戏已通关可以尝试其他游戏模式";
    /**
     * A single rectangle of x, y, width and height for the continue button.
     */
    private int[][] buttons; 
	
	
	@Override
	public final void pointerPressed(int type, int x, int y) {
		// Only index 0 exists, and a hit there advances the same way as the fire key.
		if(x>0 && y>0){
			for(int i = 0; i < this.buttons.length; i++){
				if(x>= this.buttons[i][0] && y>= this.buttons[i][1] &&
				   x <= this.buttons[i][0]+this.buttons[i][2] && y <= this.buttons[i][1]+this.buttons[i][3]){
					switch(i){
					case 0:
						advanceStage();
						break;
					}
				}
			}
		}
                if(KeyInput.isFirePressed()){
                    advanceStage();
                }
	}
	/**
	 * Resets the shared puzzle and then branches. In puzzle mode 0 the items are reset and either
	 * the next level loads or, from stage 9 on, the main menu is set. In puzzle mode 1, this
	 * screen's mode chooses between the next level (0) and the high-score table (1).
	 */
	private void advanceStage(){
            PuzzleScreen.instance.reset();
            switch(PuzzleScreen.instance.getMode()){
                case 0:
                    PuzzleScreen.instance.resetItems();
                    // stage 9 is the last one: back to the main menu
                    if(this.stage >= 9){
                        this.gameCanvas.setScreen(new MainMenuScreen(this.gameCanvas,(byte)0));
                    }else{
                        // Reached only when stage is below 9, so the byte cast keeps the next
                        // stage number intact.
                        PuzzleScreen.instance.loadLevel((byte)(this.stage+1));
                    }
                    this.gameCanvas.returnToGame();
                    break;
                case 1:
                    switch(this.mode){
                        case 0:
                            PuzzleScreen.instance.loadLevel((byte)(this.stage+1));
                            this.gameCanvas.returnToGame();
                            break;
                        case 1:
                            this.gameCanvas.setScreen(new HighScoreScreen(gameCanvas, bgImage, (byte)1));
                            break;
                    }
                    break;
            }
            System.out.println(this.stage+1);
        }

	/**
	 * Holds 0 before any constructor body runs; the five-argument constructor sets 1 only after
	 * delegating, so the four-argument body never sees mode 1.
	 */
	private byte mode = 0;
	

	public ResultScreen(GameCanvas gcanvas, Image backScreen ,short scoreGained, byte stage){
		this.gameCanvas = gcanvas;
		this.score = scoreGained;
		this.stage = stage;
		this.bgImage = backScreen;
		this.winImage = GraphicsHelper.loadImage(winImage, "/image/winOrlose.png");
                 
                this.barImage = GraphicsHelper.loadImage(barImage, "/image/bar01.png");
		this.signImage = GraphicsHelper.loadImage(this.signImage, "/image/sign01.png");

		 // One 20x20 rectangle at the background's left edge, 37 px above its bottom. A 240x320
		 // canvas with a 200x260 background gives x = 20 and y = 290 - 37 = 253.
		 this.buttons = GraphicsHelper.createRects(
				this.buttons, 
				1, 
				(this.gameCanvas.getWidth()-this.bgImage.getWidth())>>1, 
				((this.gameCanvas.getHeight()+this.bgImage.getHeight())>>1)-37, 
				20, 
				20, 
				0, 
				0
				);

		System.out.println("Очки：  "+stage);
		
		// The same condition paint checks before reading wordList; outside it, wordList stays
		// null.
		if(PuzzleScreen.instance.getMode() == 0 && stage >= 9){
			wordList = GraphicsHelper.wrapText(gcanvas.getTextFont(), message, this.bgImage.getWidth()-20);
		 
                	GameProgress.submitScore(scoreGained);
		}
		GameProgress.submitScore(this.score);


	}
	
	
	/**
	 * Builds everything as the four-argument form does, then marks the screen as mode 1 for
	 * advanceStage and paint.
	 */
	public ResultScreen(GameCanvas gcanvas, Image backScreen, short scoreGained, byte stage, byte mode){
		this(gcanvas,backScreen, scoreGained, stage);
		this.mode = 1;
		
	}

	
	/**
	 * Fills with white, draws the background centred, then the bar, badge, score and button, and
	 * finally the wrapped message at the last stage of puzzle mode 0.
	 */
	public final void paint(Graphics g){
		
		g.setColor(0xffffff);
		g.fillRect(0, 0, gameCanvas.getWidth(), gameCanvas.getHeight());
                
		if(this.bgImage != null){
			g.drawImage(
					this.bgImage, 
					this.gameCanvas.getWidth()>>1, 
					this.gameCanvas.getHeight()>>1, 
					Graphics.HCENTER|Graphics.VCENTER
					);
			
		}
                
		// The bar is placed at the background's top-left plus barOffsetX and barOffsetY.
		GraphicsHelper.drawBar(
				this.barImage, 
				g, 
				(byte)1, 
				(byte)6, 
				(byte)4, 
				((this.gameCanvas.getWidth()-this.bgImage.getWidth())>>1) + barOffsetX,
		        ((this.gameCanvas.getHeight()-this.bgImage.getHeight())>>1) + barOffsetY,
				(byte)1
				);
		
		// The badge is the top-left 63x32 region of winImage, drawn unless the puzzle mode is
		// non-zero and this screen is also in mode 1.
		if(this.winImage != null && (PuzzleScreen.instance.getMode() == 0 || this.mode == 0)){
			g.drawRegion(this.winImage,
						0,	 
						0,
						63, 
						32,
						Sprite.TRANS_NONE, 
						((this.gameCanvas.getWidth()-this.bgImage.getWidth())>>1)+badgeOffsetX,
						((this.gameCanvas.getHeight()-this.bgImage.getHeight())>>1)+badgeOffsetY, 
						Graphics.LEFT|Graphics.TOP
						 );
		}
		
		 // The score text starts at the vertical centre and is centred horizontally.
		 GraphicsHelper.drawText(
		                g, 
		                "Очки："+this.score, 
		                0xff, 
		                -1, 
		                this.gameCanvas.getWidth()>>1, 
		                this.gameCanvas.getHeight()>>1, 
		                Graphics.HCENTER|Graphics.TOP
		        );
		 
		 for(int i = 0; i < this.buttons.length; i++){
			// The button icon is the 27x30 region at the sheet's origin, drawn at the rectangle's
			// top-left corner.
			g.drawRegion(signImage,
					0,	
					0,
					27, 
					30,
					Sprite.TRANS_NONE, 
					this.buttons[i][0], 
					this.buttons[i][1], 
					Graphics.LEFT|Graphics.TOP
					 );
			
		}
		 
		 // Mirrors the constructor's condition, so wordList is iterated only when it was built.
		 if(PuzzleScreen.instance.getMode() != 0 || this.stage < 9) return;
		 for(int i = 0; i < this.wordList.size(); i++){
			 Vector v = (Vector)this.wordList.elementAt(i);
			 for(int j = 0; j < v.size(); j++){
				 TextItem t = (TextItem)v.elementAt(j);
                             // Line i is drawn i+1 font heights below the screen centre.
                             GraphicsHelper.drawText(
                                       g, 
                                       t.getText(), 
                                       0xF0E9CB, 
                                       0, 
                                       this.gameCanvas.getWidth()>>1, 
                                       (this.gameCanvas.getHeight()>>1)+this.gameCanvas.getTextFont().getHeight()*(i+1), 
                                       Graphics.HCENTER|Graphics.TOP
				 			  );
			}
		 }
	}

	
}
