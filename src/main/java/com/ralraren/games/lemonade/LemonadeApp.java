/*
 * Sets up the lemonade game at startup and draws the interface pieces its screens share.
 * onSplashShown builds one LemonadeGame, the icon frames and the font, then gives that same game
 * object to the store and customer screens before calling saveLoad, reporting loading progress as
 * 50 and then 100. onStateChange switches screens or pauses them. paint draws the two soft-key
 * bars over whatever screen is current. The stock panel, header and toggle helpers are called by
 * the screens to draw cash, stock counts and check boxes.
 */
package com.ralraren.games.lemonade;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BaseCanvas;
import unnamed.BitmapFont;
import unnamed.CustomerScreen;
import unnamed.SpriteSheet2;
import unnamed.GameMenuScreen;
import unnamed.GameMidlet;
import unnamed.LemonadeGame;
import unnamed.LoadingCanvas;
import unnamed.MenuData;
import unnamed.Rect;
import unnamed.SoundPlayer;
import unnamed.SpriteSheet;

public final class LemonadeApp extends GameMidlet
{
	private LemonadeGame state;
	public SpriteSheet2 iconFrames;
	private BitmapFont font;
	private int barLightColor = BaseCanvas.rgb( 50, 150, 50 );
	private int barFillColor = BaseCanvas.rgb (37, 226, 28 );
	private int barDarkColor = BaseCanvas.rgb( 0, 51, 0 );
  	private int barHighlightColor = BaseCanvas.rgb( 185, 255, 200 );
	public GameMenuScreen storeScreen;
	public CustomerScreen customerScreen;

	public LemonadeApp()
	{
		super( MenuData.credits );
		super.shiftY = -20;
	}

	public void onSplashShown( LoadingCanvas canvas )
	{
		this.state = new LemonadeGame();
		Image iconSheet = loadImage( "SIcone.png" );
		canvas.progress = 50;
		// The icon sheet is one row of ten equal-width frames, and drawStockPanel draws frames 0
		// to 5 from it.
		this.iconFrames = new SpriteSheet2( iconSheet, iconSheet.getWidth() / 10, iconSheet.getHeight() );
		this.font = new BitmapFont( new SpriteSheet( loadImage( "SmallWhite.png" ), readResource( "Small.bmm" ) ), readResource( "Small.fnt" ) );
		// The game must exist before this point because both screens keep a reference to it and
		// read it while drawing.
		this.storeScreen = new GameMenuScreen( this, this.state, true, this.font, this.iconFrames );
		this.customerScreen = new CustomerScreen( this, this.state, this.font );
		this.state.saveLoad( true, 4 );
		canvas.progress = 100;
	}

	public void onStateChange( int newState )
	{
		// Case 1 pauses a running customer screen before stopping sound. Case 3 has no break, so
		// it stops sound and then also does the full menu redraw of case 2.
		switch ( newState )
		{
			case 0:
				setPending( this.storeScreen );
				break;
			case 1:
				BaseCanvas current = getCurrent();
				if( current != null && current instanceof CustomerScreen )
					((CustomerScreen)current).enterPause();
				SoundPlayer.instance.stop();
				break;
			case 3:
				SoundPlayer.instance.stop();
			case 2:
				BaseCanvas currentScreen = getCurrent();
				if( currentScreen instanceof GameMenuScreen )
					((GameMenuScreen)currentScreen).fillScreen();
				break;
		}
	}

	public void paint( Graphics g )
	{
		BaseCanvas screen = getCurrent();
		for( int i = 0; i < 2; i++ )
		{
			// Slot 0 is the left key drawn in playRect, and slot 1 is the right key drawn in
			// optionsRect.
			Rect bounds = (i == 0) ? MenuData.playRect : MenuData.optionsRect;
			// Bit 1 makes a bar visible. With bit 4 clear it gets the light bevel. Bit 4 with bit
			// 2 (value 7, set by CustomerScreen.onMenuSelect) uses the fill colour with dark and
			// highlight edges swapped. Bit 4 alone (value 5) uses the normal fill. A label of " "
			// skips the bevel, but its text is still drawn.
			if( ( screen.labelFlags[i] & 1 ) != 0 )
			{
				if( ( screen.labelFlags[i] & 4 ) == 0 )
				{
					if( screen.labels[i] != " " )
					{
						BaseCanvas.drawBevel( g, barLightColor, barHighlightColor, barDarkColor, bounds );
					}
				}
				else if( ( screen.labelFlags[i] & 2 ) != 0 )
				{
					if( screen.labels[i] != " " )
					{
						BaseCanvas.drawBevel( g, barFillColor, barDarkColor, barHighlightColor, bounds );
					}
				}
				else if( screen.labels[i] != " " )
				{
					BaseCanvas.drawBevel( g, barFillColor, barHighlightColor, barDarkColor, bounds );
				}
				// Centres the text on the bar horizontally, and vertically by starting half a line
				// height above the centre, one pixel higher.
				this.font.drawString( g, screen.labels[i], bounds.left + bounds.width / 2, bounds.top + bounds.height / 2 - this.font.getLineHeight() / 2 - 1, Graphics.TOP | Graphics.HCENTER );
			}
		}
	}

	/**
	 * Draws the 60-pixel stock panel of six icons. Slots 0 to 3 show stock counts, slot 5 shows
	 * queue.remaining and slot 4 shows only its icon.
	 */
	public final void drawStockPanel( Graphics g )
	{
		g.setColor( BaseCanvas.rgb( 20, 188, 52 ) );
		g.fillRect( 0, 0, 240, 60 );
		g.setColor( 0 );
		g.drawLine( 0, 60, 240, 60 );
		// Counts are right-aligned at the icon's right edge plus the width of "888", so numbers up
		// to three digits line up in a column.
		for( int i = 0; i < 6; i++ )
		{
			this.iconFrames.drawFrame( g, MenuData.iconX[i], MenuData.iconY[i], i );
			if( i < 4 )
			{
				this.font.drawString( g, String.valueOf( this.state.getStock( i ) ), MenuData.iconX[i] + this.iconFrames.getFrameWidth() + this.font.getStringWidth( "888" ), MenuData.iconY[i], Graphics.TOP | Graphics.RIGHT );
			}
			else if( i == 5 )
			{
				this.font.drawString( g, String.valueOf( this.state.queue.remaining ), MenuData.iconX[i] + this.iconFrames.getFrameWidth() + this.font.getStringWidth( "888" ), MenuData.iconY[i], Graphics.TOP | Graphics.RIGHT );
			}
		}
		int tl = BaseCanvas.rgb( 0, 110, 36 );
		int body = BaseCanvas.rgb( 0, 51, 0 );
		int br = BaseCanvas.rgb( 185, 255, 200 );
		// The inset box spans x 30 to 170, and the cash text is right-aligned at 164, six pixels
		// inside its right edge.
		BaseCanvas.drawInsetBevel( g, tl, body, br, new Rect( 30, 32, 140, 25 ) );
		String sc = LemonadeApp.formatFixed(this.state.cash, "$", ",", ".", true);
		this.font.drawString( g, sc, 164, 32, Graphics.TOP | Graphics.RIGHT );
	}

	/**
	 * Draws a 30-pixel version of the panel with only icon frame 4 and a wider cash box from x 30
	 * to 235, its text right-aligned at 229.
	 */
	public void drawHeader( Graphics g )
	{
		g.setColor( BaseCanvas.rgb( 20, 188, 52 ) );
		g.fillRect( 0, 0, 240, 30 );
		g.setColor( 0 );
		g.drawLine( 0, 30, 240, 30 );
		this.iconFrames.drawFrame( g, 0, 2, 4 );
		int tl = BaseCanvas.rgb( 0, 110, 36 );
		int body = BaseCanvas.rgb( 0, 51, 0 );
		int br = BaseCanvas.rgb( 185, 255, 200 );
		BaseCanvas.drawInsetBevel( g, tl, body, br, new Rect( 30, 2, 205, 25 ) );
		String sc = LemonadeApp.formatFixed(this.state.cash, "$", ",", ".", true);
		this.font.drawString( g, sc, 229, 2, Graphics.TOP | Graphics.RIGHT );
	}

	/**
	 * Fills the left percent of the bar in white and outlines the full width in black; width 80 at
	 * percent 25 fills 20 pixels.
	 */
	public static final void drawProgressBar( Graphics g, int left, int top, int width, int height, int percent )
	{
		g.setColor( 0xFFFFFF );
		g.fillRect( left, top, width * percent / 100, height );
		g.setColor( 0 );
		g.drawRect( left, top, width, height );
	}

	/**
	 * Draws a bevelled box and, when cross is set, a white X made of two-pixel-thick diagonals
	 * inset four pixels from the corners. The translate is undone at the end, leaving the caller's
	 * origin as it was.
	 */
	public static final void drawToggle( Graphics g, int tl, int body, int br, Rect rect, boolean cross )
	{
		BaseCanvas.drawBevel( g, tl, body, br, rect );
		g.translate( rect.left, rect.top );
		if( cross )
		{
			g.setColor( 0xFFFFFF );
			g.drawLine( 4, 4, rect.width - 5, rect.height - 5 );
			g.drawLine( 4, 5, rect.width - 5, rect.height - 4 );
			g.drawLine( rect.width - 5, 4, 4, rect.height - 5 );
			g.drawLine( rect.width - 5, 5, 4, rect.height - 4 );
		}
		g.translate( -rect.left, -rect.top );
	}
}
