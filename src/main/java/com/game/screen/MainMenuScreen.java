/*
 * Drives the title and main menu. State 1 shows a splash screen with a blinking prompt until there
 * is input or a countdown runs out. It then frees the splash images and switches to state 2, a
 * vertical list of buttons navigated by touch or by the up and down keys. The constructors load
 * the images, read frame sizes from the word sprite sheets and lay out the button rectangles
 * through buildButtons, which depends on mode: mode 0 builds eight entries, while mode 1 builds
 * nine and starts directly in state 2. pointerPressed updates the state and the selection,
 * activateSelected turns the selected row into another screen or action, and paint draws whichever
 * state is current.
 */
package com.game.screen;

import com.GameMIDlet;
import com.game.GameCanvas;
import com.game.KeyInput;

import engine.DeviceInfo;
import engine.GameScreen;
import engine.GraphicsHelper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen extends GameScreen{
	/**
	 * Starts at 1, the splash, and becomes 2 once the menu is showing; only the values 1 and 2
	 * have branches in pointerPressed and paint.
	 */
	private byte state = 1;
	private Image backgroundImage,characterImage,titleWordsImage, startWordsImage,selectImage, wordsBigImage, wordsSmallImage, backImage;
	
	private GameCanvas canvas;
	/**
	 * Counts pointerPressed calls in state 1. A touch inside the canvas or any key press sets it
	 * to 71, so the countdown check passes on that same call.
	 */
	private int	idleTimer = 0;
	/**
	 * Index into buttons; key navigation wraps it around in both directions.
	 */
	private int selectedIndex;
	/**
	 * These are only defaults: the constructors replace the word sizes with values read from the
	 * sprite sheets, and initSizes resets the button sizes.
	 */
	private short 
		wordFrameWidth = 100, 
		wordFrameHeight = 25,
		smallWordWidth = 87,
		smallWordHeight = 22,
		buttonWidth = 148,
		buttonHeight = 34,
		plainButtonWidth = 123,
		plainButtonHeight = 29
		;
	private String title = "Classic Happy Lianliankan", infoText = "Версия: 1.0.1\n" +
			" \n" +
			"Перевел на русский: \nSergey\n" +
			" \n" +
			"E-mail:\nsergey@mail.example\n\n\n";
	
	
	/**
	 * One row per menu entry, holding x, y, width and height; both the hit test and paint read it.
	 */
	private int[][] buttons; 
	/**
	 * The button rectangles use the full selected-button size, so the smaller unselected graphic
	 * is centred inside each rectangle.
	 */
	private int menuX, menuY, itemHeight = this.buttonHeight, itemWidth = this.buttonWidth ;
	
	
	
	/**
	 * The prompt stays visible for 11 calls and then hidden for 6, with blinkTimer counting each
	 * phase from zero.
	 */
	private boolean blinkOn = true;
	private short blinkTimer = 0;

	
	/**
	 * 0 is the title menu and 1 the in-game menu; it selects the entry count, the start state, the
	 * text frame offset and the action table.
	 */
	private byte mode = 0;

	
	/**
	 * Builds the title menu with mode set to 0 whatever the argument is, and loads both the splash
	 * and the menu images up front.
	 */
	public MainMenuScreen(GameCanvas gcanvas, byte mode ){
		this.initSizes();
		this.canvas = gcanvas;
		this.mode = 0;
		
		this.backgroundImage = GraphicsHelper.loadImage(this.backgroundImage, "/image/beginUi01.png");
		this.characterImage = GraphicsHelper.loadImage(this.characterImage, "/image/beginUirole01.png");
		
		this.wordsBigImage = GraphicsHelper.loadImage(this.wordsBigImage, "/image/wordsBig.png");
		this.wordsSmallImage = GraphicsHelper.loadImage(this.wordsSmallImage, "/image/wordssmall.png");
		
		this.titleWordsImage = GraphicsHelper.loadImage(this.titleWordsImage, "/image/beginUiwords01.png");
		this.startWordsImage = GraphicsHelper.loadImage(this.startWordsImage, "/image/beginUiwords02.png");
		this.backImage = GraphicsHelper.loadImage(this.backImage, "/image/beginUi02.png");
		this.selectImage = GraphicsHelper.loadImage(this.selectImage, "/image/mainSelect.png");
		
		
		this.itemHeight = this.buttonHeight;
		this.itemWidth = this.buttonWidth;
		
			// Centres the button column. For example, a 240x320 canvas gives menuX = (240-148)>>1
			// = 46 and menuY = (320-38*7)>>1 = 27.
			this.menuX = (this.canvas.getWidth() - this.itemWidth)>>1;
			this.menuY = (this.canvas.getHeight() - (this.itemHeight + 4) * 7)>>1;	
		
		
		// the word sheets hold 9 frames stacked vertically
		this.wordFrameWidth = (short)this.wordsBigImage.getWidth();
		// Integer division, so a sheet whose height is not a multiple of 9 drops the remainder.
		this.wordFrameHeight = (short)(this.wordsBigImage.getHeight()/9); 
		
		this.smallWordWidth = (short)this.wordsSmallImage.getWidth();
		this.smallWordHeight = (short)(this.wordsSmallImage.getHeight()/9); 
		this.buildButtons();
	}
	/**
	 * Restores the region sizes that paint uses to cut the selection image; it must run before
	 * itemWidth and itemHeight are copied from the button size.
	 */
	private void initSizes(){
		wordFrameWidth = 100;
		wordFrameHeight = 24;
		smallWordWidth = 87;
		smallWordHeight = 21;
		buttonWidth = 148;
		buttonHeight = 34;
		plainButtonWidth = 123;
		plainButtonHeight = 29;
	}
	
	
	/**
	 * Builds the in-game menu over the caller's background. The splash images are never loaded,
	 * because buildButtons moves straight to state 2 and only state 1 paints them.
	 */
	public MainMenuScreen(GameCanvas gcanvas, byte mode,Image backScreen ){
		this.canvas = gcanvas;
		this.mode = 1;
		
		this.backImage = backScreen;
		this.selectImage = GraphicsHelper.loadImage(this.selectImage, "/image/mainSelect.png");
		
		this.wordsBigImage = GraphicsHelper.loadImage(this.wordsBigImage, "/image/wordsBig.png");
		this.wordsSmallImage = GraphicsHelper.loadImage(this.wordsSmallImage, "/image/wordssmall.png");
		
		this.initSizes();
		this.itemHeight = this.buttonHeight;
		this.itemWidth = this.buttonWidth;
		
		this.menuX = (this.canvas.getWidth() - this.itemWidth)>>1;
		System.out.println(this.itemHeight);
		// Centres eight rows, each itemHeight plus 4 px of spacing; <<3 multiplies by 8.
		this.menuY = (this.canvas.getHeight() - ((this.itemHeight + 4)<<3))>>1;
		
		this.wordFrameWidth = (short)this.wordsBigImage.getWidth();
		this.wordFrameHeight = (short)(this.wordsBigImage.getHeight()/9); 
		
		this.smallWordWidth = (short)this.wordsSmallImage.getWidth();
		this.smallWordHeight = (short)(this.wordsSmallImage.getHeight()/9); 
		
		this.buildButtons();

	}
	/**
	 * Lays out the rectangles from menuX and menuY through createRects, passing the row count, the
	 * item size and the last two arguments 0 and buttonHeight.
	 */
	private void buildButtons(){
		switch(this.mode){
		case 0:
			// Recomputes menuY for seven spaced rows, as the first constructor does.
			this.menuY = (this.canvas.getHeight() - (this.itemHeight + 4) * 7)>>1;
			this.buttons = GraphicsHelper.createRects(this.buttons, 8, this.menuX, this.menuY, this.itemWidth, this.itemHeight, 0, this.buttonHeight);
			break;
		case 1:
			// the in-game menu has an extra entry and skips the intro
			this.menuY = (this.canvas.getHeight() - ((this.itemHeight + 4)<<3))>>1;
			this.buttons = GraphicsHelper.createRects(this.buttons, 9, this.menuX, this.menuY, this.itemWidth, this.itemHeight, 0, this.buttonHeight);
			this.state = 2;
			break;
		}
		
	}
	
	
	
	
	
	
	/**
	 * Each call in state 1 advances the blink and idle counters even without a touch, so the
	 * splash timing is measured in calls; key state is polled through KeyInput here as well.
	 */
	public final void pointerPressed(int type, int x, int y){	

		switch(state){
		case 1:
				
			// A touch anywhere on the canvas ends the splash on this same call.
			if(x>0 && y>0 && x< this.canvas.getWidth() && y<this.canvas.getHeight()){
					this.idleTimer = 71;
			}
		
			if(blinkOn){
				blinkTimer++;
				if(blinkTimer>10){
					blinkOn = false;
					blinkTimer = 0;
				}
			}
			else{
				blinkTimer++;
				if(blinkTimer>5){
					blinkOn = true;
					blinkTimer = 0;
				}
			}
			
			if(KeyInput.isAnyKeyPressed()){
					this.idleTimer = 71;
			}
			// Post-increment: a value of 71 set above passes immediately, while counting from 0
			// without input it first passes on the 72nd call.
			if(this.idleTimer++ > 70){
				// Reloads the menu assets and clears the four splash images, which paint reads
				// only in state 1.
				this.backImage = GraphicsHelper.loadImage(this.backImage, "/image/beginUi02.png");
				this.selectImage = GraphicsHelper.loadImage(this.selectImage, "/image/mainSelect.png");	
				this.wordsBigImage = GraphicsHelper.loadImage(this.wordsBigImage, "/image/wordsBig.png");
				this.wordsSmallImage = GraphicsHelper.loadImage(this.wordsSmallImage, "/image/wordssmall.png");
									
				this.backgroundImage = null;
				this.characterImage = null;
				this.titleWordsImage = null;
				this.startWordsImage = null;
				this.state = 2;
			}
			break;
		case 2:
			// Every rectangle that contains the point activates its entry; the edges count as
			// inside on all four sides.
			if(x>0 && y>0){
				for(int i = 0; i < this.buttons.length; i++){
					if(x>= this.buttons[i][0] && y>= this.buttons[i][1] &&
					   x <= this.buttons[i][0]+this.buttons[i][2] && y <= this.buttons[i][1]+this.buttons[i][3]){
						this.selectedIndex = i;
						this.activateSelected();
					}
				}
			}
			
			// Both directions wrap: with 8 entries, down from 7 goes to 0 and up from 0 goes to 7.
			if(KeyInput.isDownPressed()){
				this.selectedIndex++;
				if(this.selectedIndex > this.buttons.length-1){
					this.selectedIndex =0;
				}
			}else if(KeyInput.isUpPressed()){
				this.selectedIndex--;
				if(this.selectedIndex < 0){
					this.selectedIndex = this.buttons.length-1;
				}
			}
			// Fire or the left soft key activates the highlighted row.
			if(KeyInput.isFirePressed() || KeyInput.isLeftSoftPressed()){
				this.activateSelected();
			}
			break;
		}
	}

	/**
	 * Maps selectedIndex to an action for each mode. In mode 1, index 0 returns to the game, so
	 * every shared action sits one index higher than in mode 0 (for example, help is 3 in mode 0
	 * and 4 in mode 1).
	 */
	private void activateSelected(){
		switch(this.mode){
		case 0:
			switch(this.selectedIndex){
			case 0:
				showSubScreen(new LevelMenuScreen(
						this.canvas, this.backImage, (byte)0
						));
				break;
			case 1:
				this.canvas.setScreen(new PuzzleScreen(canvas, (byte)1, (byte)1));
				break;
			case 2:
				// The title menu passes -1 as the third SettingsScreen argument, while the in-game
				// menu passes 0.
				this.showSubScreen(new SettingsScreen(this.canvas, (byte)0, (byte)-1, this.backImage));
				break;
			case 3:
				showSubScreen(
						new HelpScreen(
								canvas, 
								backImage
								)
					);	
				break;
			case 4:
				this.showSubScreen(new HighScoreScreen(this.canvas, this.backImage));
				break;
			case 5:
				openWebsite();
				break;
			case 6:
				// The credits text uses 50 and 10 here, while the in-game menu passes 50 and 30.
				this.showSubScreen(
						new CreditsScreen(
								this.canvas, 
								this.title,
								this.infoText,
								50, 
								10
								)
						);
				break;
			case 7:
				this.showSubScreen(
						new AboutScreen(
								this.canvas
								));
				break;
			}
			break;
		case 1:
			switch(this.selectedIndex){
			case 0:
				this.canvas.returnToGame();
				break;
			case 1:
				this.showSubScreen(new LevelMenuScreen(
						this.canvas, this.backImage, (byte)0
						));
				break;
			case 2:
				this.canvas.setScreen(new PuzzleScreen(canvas, (byte)1, (byte)1));
				break;
			case 3:
				this.showSubScreen(new SettingsScreen(
						this.canvas, (byte)0, (byte)0, this.backImage)
						);
				break;
			case 4:
				this.showSubScreen(new HelpScreen(canvas, backImage));
				break;
			case 5:
				this.showSubScreen(new HighScoreScreen(
						this.canvas, this.backImage)
						);
				break;
			case 6:
				openWebsite();
				break;
			case 7:
				this.showSubScreen(
						new CreditsScreen(
								this.canvas,  
								this.title, 
								this.infoText,
								50, 
								30
								)
						);
				break;
			case 8:
				this.showSubScreen(new AboutScreen(
						this.canvas)
						);
				break;
			}
			break;
			
		}
	}
	
	/**
	 * Asks the platform to open an external page and then ends the MIDlet with notifyDestroyed; an
	 * exception from any of these calls is printed and the method returns.
	 */
	private static void openWebsite(){
		try{
            GameMIDlet.instance.platformRequest("http://games.example/go/more");
            GameMIDlet.instance.notifyDestroyed();                    
            DeviceInfo.getInstance().setEnabled(false, (byte)0, (byte)-1);
            return;
        }
        catch(Exception e){
        	e.printStackTrace();
           return;
        }
	}
	
	

	/**
	 * Clears to black and then draws either the splash or the menu, depending on state.
	 */
	public final void paint(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0, GraphicsHelper.screenWidth, GraphicsHelper.screenHeight);	
		
		g.setFont(GraphicsHelper.font);

		switch(this.state){

		case 1:
			  g.drawImage(
					  this.backgroundImage, 
					  GraphicsHelper.screenWidth>>1, 
					  GraphicsHelper.screenHeight>>1, 
					  Graphics.HCENTER|Graphics.VCENTER
					  );
			  // Puts the character at the bottom-right corner of the centred background: a 240 px
			  // screen, a 200 px background and an 80 px character give x = ((240+200)>>1) - 80 =
			  // 140.
			  g.drawImage(
					  this.characterImage, 
					  ((GraphicsHelper.screenWidth + this.backgroundImage.getWidth())>>1) - this.characterImage.getWidth(), 
					  ((GraphicsHelper.screenHeight + this.backgroundImage.getHeight())>>1) - this.characterImage.getHeight(), 
					  Graphics.TOP|Graphics.LEFT
					  );
			  
			  // The title is centred horizontally, with its centre half its height plus 10 px
			  // below the top edge of the background.
			  g.drawImage(
					  this.titleWordsImage, 
					  (GraphicsHelper.screenWidth)>>1, 
					  ((GraphicsHelper.screenHeight - this.backgroundImage.getHeight())>>1) + (this.titleWordsImage.getHeight()>>1) + 10, 
					  Graphics.HCENTER|Graphics.VCENTER
					  );
			  
			  if(this.blinkOn){
				  // The prompt sits at the left edge of the background, 5 px above its bottom.
				  g.drawImage(this.startWordsImage,
						  (GraphicsHelper.screenWidth - this.backgroundImage.getWidth())>>1,
						  (((GraphicsHelper.screenHeight + this.backgroundImage.getHeight())>>1) - this.startWordsImage.getHeight())-5, 
						  Graphics.TOP|Graphics.LEFT
						  );
			  }
			break;
		case 2:

			g.drawImage(this.backImage, (GraphicsHelper.screenWidth)>>1, (GraphicsHelper.screenHeight)>>1, Graphics.HCENTER|Graphics.VCENTER);
			
			g.setColor(0x4e2b39);
			for(int i = 0; i < this.buttons.length; i++){
				// The selected row uses the buttonWidth x buttonHeight region at y 0. Every other
				// row uses the plainButtonWidth x plainButtonHeight region starting at y = buttonHeight.
				g.drawRegion(this.selectImage, 
						0,	
						(selectedIndex==i)?0:buttonHeight, 
						(selectedIndex==i)?buttonWidth:plainButtonWidth,
						(selectedIndex==i)?this.buttonHeight:plainButtonHeight,
						Sprite.TRANS_NONE, 
						this.buttons[i][0] + (this.buttons[i][2]>>1), 
						this.buttons[i][1] + (this.buttons[i][3]>>1), 
						Graphics.HCENTER|Graphics.VCENTER
						 );	
				
				
				// frame 0 of the word sheets is the in-game "continue" entry
				switch(this.mode){
				// Mode 0 skips frame 0, so row i uses frame i+1; row 2 with a 24 px frame starts
				// at y = 72 in the sheet.
				case 0:
					g.drawRegion(
							(this.selectedIndex == i) ? this.wordsBigImage:this.wordsSmallImage, 
							0, 
							(this.selectedIndex == i) ? (i+1) * this.wordFrameHeight:(i+1) * this.smallWordHeight, 
							(this.selectedIndex == i) ?this.wordFrameWidth:this.smallWordWidth, 
							(this.selectedIndex == i) ?this.wordFrameHeight:this.smallWordHeight, 
							Sprite.TRANS_NONE, 
							this.buttons[i][0] + (this.buttons[i][2]>>1), 
							this.buttons[i][1] + (this.buttons[i][3]>>1), 
							Graphics.HCENTER|Graphics.VCENTER
							);
					break;
				// Mode 1 row i uses frame i, so its nine rows cover frames 0 to 8 of each sheet.
				case 1:
					g.drawRegion(
							(this.selectedIndex == i) ? this.wordsBigImage:this.wordsSmallImage, 
							0, 
							(this.selectedIndex == i) ? (i) * this.wordFrameHeight:(i) * this.smallWordHeight, 
							(this.selectedIndex == i) ?this.wordFrameWidth:this.smallWordWidth, 
							(this.selectedIndex == i) ?this.wordFrameHeight:this.smallWordHeight, 
							Sprite.TRANS_NONE, 
							this.buttons[i][0] + (this.buttons[i][2]>>1), 
							this.buttons[i][1] + (this.buttons[i][3]>>1), 
							Graphics.HCENTER|Graphics.VCENTER
							);
					break;
				}
			}
			break;
		}
	}

	
}
