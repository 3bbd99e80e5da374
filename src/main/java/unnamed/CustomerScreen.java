/*
 * Runs and draws the selling day at the stand. Each time it gains focus, it picks client, stand
 * and background art for the current location, restarts the clock and calls beginDay. onTick then
 * passes elapsed milliseconds to advanceTime, or calls runDay once Skip is chosen. At normal speed
 * it plays a sound for the first new sale, praise or complaint, and it hands control to the store
 * screen once the game's phase leaves 0. render draws the background, the customers sorted by
 * depth with the stand placed among them, mood bubbles, the rising cash image and the stock panel.
 * The paused flag, set by enterPause, freezes onTick and shows only an Ok key.
 */
package unnamed;

import com.ralraren.games.lemonade.LemonadeApp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CustomerScreen extends BaseCanvas
{
	public boolean paused;
	private LemonadeApp app;
	private LemonadeGame gameState;
	private Image locationImage;
	private Image cashImage;
	private BitmapFont font;
	private SpriteSheet clientSprite;
	private Image standImage;
	/**
	 * Holds the elapsedMillis value of the previous tick, so each tick passes only the time since
	 * the last one.
	 */
	private long lastTime;
	private int cashX = 0;
	private int cashY = 0;
	private boolean skipping;
	private int saleSound;
	private int happySound;
	private int unhappySound;
	private Image[] lemonStands;
	private Image[] woodStands;
	private Image[] standImages;
	private Image[] locationImages;

	public CustomerScreen( LemonadeApp app, LemonadeGame gameState, BitmapFont font )
	{
		super( app );
		this.app = app;
		this.gameState = gameState;
		this.font = font;
		this.cashImage = GameMidlet.loadImage( "Cash.png" );
		Image bubbles = GameMidlet.loadImage( "Bubbles.png" );
		this.bubbleFrames = new SpriteSheet2( bubbles, bubbles.getWidth() / 4, bubbles.getHeight() );
		this.lemonStands = new Image[2];
		this.woodStands = new Image[2];
		this.standImages = new Image[2];
		// Each name gets a 1 or 2 inserted before its four-character extension, so
		// "LemonStand.png" loads "LemonStand1.png" into index 0 and "LemonStand2.png" into index
		// 1.
		String base = "LemonStand.png";
		this.lemonStands[0] = GameMidlet.loadImage( base.substring( 0, base.length() - 4 ) + 1 + base.substring( base.length() - 4, base.length() ) );
		base = "WoodStand.png";
		this.woodStands[0] = GameMidlet.loadImage( base.substring( 0, base.length() - 4 ) + 1 + base.substring( base.length() - 4, base.length() ) );
		base = "Stand.png";
		this.standImages[0] = GameMidlet.loadImage( base.substring( 0, base.length() - 4 ) + 1 + base.substring( base.length() - 4, base.length() ) );
		base = "LemonStand.png";
		this.lemonStands[1] = GameMidlet.loadImage( base.substring( 0, base.length() - 4 ) + 2 + base.substring( base.length() - 4, base.length() ) );
		base = "WoodStand.png";
		this.woodStands[1] = GameMidlet.loadImage( base.substring( 0, base.length() - 4 ) + 2 + base.substring( base.length() - 4, base.length() ) );
		base = "Stand.png";
		this.standImages[1] = GameMidlet.loadImage( base.substring( 0, base.length() - 4 ) + 2 + base.substring( base.length() - 4, base.length() ) );
		// One background per location type, loaded from the file names in MenuData.imageFiles.
		this.locationImages = new Image[5];
		this.locationImages[0] = GameMidlet.loadImage( MenuData.imageFiles[0] );
		this.locationImages[1] = GameMidlet.loadImage( MenuData.imageFiles[1] );
		this.locationImages[2] = GameMidlet.loadImage( MenuData.imageFiles[2] );
		this.locationImages[3] = GameMidlet.loadImage( MenuData.imageFiles[3] );
		this.locationImages[4] = GameMidlet.loadImage( MenuData.imageFiles[4] );
		this.saleSound = SoundPlayer.instance.load( "sale.mid", 2 );
		// All three sound ids start as the sale sound; onTick loads the matching file again each
		// time it plays one.
		this.unhappySound = this.happySound = this.saleSound;
	}

	private SpriteSheet2 bubbleFrames;
	/**
	 * Stops onTick from advancing the day and shows only an Ok key; flags 0 hide the right key.
	 */
	public void enterPause()
	{
		paused = true;
		setLabel( 0, "Ok", MenuData.playRect, 5 );
		setLabel( 1, "", MenuData.optionsRect, 0 );
	}

	/**
	 * Runs on every focus gain and calls beginDay each time. The client sheet and stand art are
	 * chosen from the location, and upgrade 5 takes precedence over upgrade 4.
	 */
	public void onFocusChanged( boolean hasFocus )
	{
		if (hasFocus)
			{
			this.skipping = false;
			if (gameState.location.type != 3)
				{
				clientSprite = new SpriteSheet(GameMidlet.loadImage("client.png"), GameMidlet.readResource("Client.bmm"));
				}
			else
				{
				clientSprite = new SpriteSheet(GameMidlet.loadImage("clientBeach.png"), GameMidlet.readResource("Client.bmm"));
				}
			// Index 1 selects the "2" images, and index 0, used for mirrored locations, selects
			// the "1" images.
			int useAlt = 1;
			if (gameState.location.mirrored)
				{
				useAlt = 0;
				}
			if (gameState.upgradeOwned[5])
				{
				standImage = lemonStands[useAlt];
				}
			else if (gameState.upgradeOwned[4])
				{
				standImage = woodStands[useAlt];
				}
			else
				{
				standImage = standImages[useAlt];
				}
			// The location indexes the 5-entry locationImages array and MenuData.cashPositions, so it must be 0
			// to 4.
			this.locationImage = this.locationImages[gameState.location.type];
			this.cashX = MenuData.cashPositions[gameState.location.type][0];
			this.cashY = MenuData.cashPositions[gameState.location.type][1];
			// Restarting the clock here keeps the time spent away from this screen out of the
			// first tick's delta.
			this.lastTime = this.app.elapsedMillis();
			gameState.beginDay();
			// A pause set while the screen was away keeps the Ok key; otherwise Skip and >>
			// appear.
			if (paused)
				{
				setLabel(0, "Ok", MenuData.playRect, 5);
				setLabel(1, "", MenuData.optionsRect, 0);
				}
			else
				{
				setLabel(0, "Skip", MenuData.playRect, 5);
				setLabel(1, ">>", MenuData.optionsRect, 5);
				}
		}
	}

	// Projects a world position onto the screen's x axis.
	public static final int computeX( int pathIndex, int stageIndex )
	{
		// Both coordinates add, so x grows along either axis; position 100, 120 gives 100 + 120 -
		// 198 = 22.
		return pathIndex + stageIndex - 192 - 6;
	}

	// Projects a world position onto the screen's y axis.
	public static final int computeY( int pathIndex, int stageIndex )
	{
		// The difference of the coordinates is halved, which gives the flatter slope of an
		// isometric grid; position 100, 120 gives (20 + 168) / 2 - 11 = 83.
		return ( stageIndex - pathIndex + 168 ) / 2 - 11;
	}

	/**
	 * Called while a key is held. -9996 marks the left key and -9997 the right key with flags 7,
	 * which paint draws with swapped edges; onSelect sets them back to 5.
	 */
	public void onMenuSelect( int label )
	{
		if( this.paused )
		{
			if( label == -9996 )
			{
				setLabel( 0, "Ok", MenuData.playRect, 7 );
			}
		}
		else
		{
			if( label == -9996 )
			{
				setLabel( 0, "Skip", MenuData.playRect, 7 );
			}
			else if( label == -9997 )
			{
				setLabel( 1, ">>", MenuData.optionsRect, 7 );
			}
		}
	}

	public void onSelect( int label )
	{
		if( this.paused )
		{
			if( label == -9996 )
			{
				// Restarting lastTime keeps the paused time from reaching advanceTime as one large
				// delta, and fillScreen repaints over the PAUSED screen.
				this.paused = false;
				fillScreen();
				this.lastTime = this.app.elapsedMillis();
				setLabel( 0, "Skip", MenuData.playRect, 5 );
				setLabel( 1, ">>", MenuData.optionsRect, 5 );
			}
		}
		else
		{
			if( label == -9997 )
			{
				// Speed 10 switches back to 1, and any other speed switches to 10.
				if( this.gameState.speed == 10 )
				{
					this.gameState.speed = 1;
				}
				else
				{
					this.gameState.speed = 10;
				}
				setLabel( 1, ">>", MenuData.optionsRect, 5 );
			}
			else if( label == -9996 )
			{
				setLabel( 0, "Skip", MenuData.playRect, 5 );
				// From here on, onTick runs the rest of the day at once with runDay instead of
				// advancing by elapsed time.
				this.skipping = true;
			}
		}
	}

	public void onTick( long now )
	{
		if( !this.paused )
		{
			if( this.gameState.phase == 0 )
			{
				if( this.skipping )
				{
					this.gameState.runDay();
				}
				else
				{
					// The counters are copied before advancing, so a rise afterwards shows what
					// happened during this tick.
					int served = this.gameState.served_cnt;
					int praised = this.gameState.praise_cnt;
					int complained = this.gameState.recipefail_cnt;
					long delta = now - this.lastTime;
					this.gameState.advanceTime( delta );
					this.lastTime = now;
					// A dirty game state gets a full repaint. Otherwise only the play area below
					// the 60-pixel panel is redrawn, which also keeps render from redrawing the
					// panel.
					if (gameState.dirty)
						{
						fillScreen();
						gameState.dirty = false;
					}
					else
						{
						setClipRect(0, 61, 240, 266);
					}
					// Sounds play only at speed 1 and when extraFlags[0] is 1. A sale takes
					// priority over praise and praise over a complaint, so at most one sound
					// starts per tick.
					if (gameState.speed == 1)
						{
						if (gameState.extraFlags[0] == 1)
							{
							if( this.gameState.served_cnt > served )
								{
								// Every earlier sound is closed first, so the file is loaded again
								// before each play.
								SoundPlayer.instance.closeAll();
								this.saleSound = SoundPlayer.instance.load( "sale.mid", 2 );
								SoundPlayer.instance.play( this.saleSound, 1 );
							}
							else if (this.gameState.praise_cnt > praised)
								{
								SoundPlayer.instance.closeAll();
								this.happySound = SoundPlayer.instance.load( "happy.mid", 2 );
								SoundPlayer.instance.play( this.happySound, 1 );
							}
							else if (this.gameState.recipefail_cnt > complained)
								{
								SoundPlayer.instance.closeAll();
								this.unhappySound = SoundPlayer.instance.load( "unhappy.mid", 2 );
								SoundPlayer.instance.play( this.unhappySound, 1 );
							}
						}
					}
				}
			}
			else
			{
				// Any phase other than 0 ends the day here and queues the store screen.
				this.app.setPending( this.app.storeScreen );
			}
		}
	}

	public void render( Graphics g )
	{
		if( this.paused )
		{
			g.setColor( 39219 );
			g.fillRect( 0, 0, 240, 320 );
			this.font.drawString( g, "PAUSED", 120, 160, Graphics.HCENTER | Graphics.VCENTER );
		}
		else
		{
			g.setColor( 39219 );
			g.fillRect( 0, 0, 240, 320 );
			g.drawImage( this.locationImage, 0, 61, Graphics.TOP | Graphics.LEFT );
			g.translate( 0, 61 );
			Actor a = null;
			// The game keeps sixteen customer slots; those in state 0 or 4 are left out of drawing
			// and sorting.
			Actor[] aa = new Actor[16];
			int ai = 0;
			for( int i = 0; i < 16; i++ )
			{
				a = this.gameState.customers[i];
				if( a.state != 4 && a.state != 0 )
				{
					aa[ai++] = a;
				}
			}
			// drawX and drawY hold the draw position. A queued customer in state 2 or 3 is placed
			// at its queue slot, for example queueX 100, queueStepX 10, index 2 gives 120.
			// Vector.indexOf returns -1 for a customer not in the queue, which puts it one step
			// before the queue start.
			for( int i = 0; i < ai; i++ )
			{
				aa[i].drawX = aa[i].x;
				aa[i].drawY = aa[i].y;
				if( ( aa[i].state == 2 ) || ( aa[i].state == 3 ) )
				{
					int toCounter = this.gameState.queue.indexOf( aa[i] );
					aa[i].drawX = this.gameState.location.queueX + toCounter * this.gameState.location.queueStepX;
					aa[i].drawY = this.gameState.location.queueY + toCounter * this.gameState.location.queueStepY;
				}
			}
			// Until more than one customer has been served, actors keep their slot order instead
			// of being depth-sorted.
			if (gameState.customersServed > 1)
				sortActors(aa, ai);
			// The stand position depends on the location variant and tier, and is moved up 61
			// pixels to match the translated origin.
			int ix = MenuData.standX[gameState.location.variant][gameState.tier];
			int iy = MenuData.standY[gameState.location.variant][gameState.tier] - 61;
			boolean finished = false;
			for( int i = 0; i < ai; i++ )
			{
				a = aa[i];
				int x = computeX( a.drawX, a.drawY );
				int y = computeY( a.drawX, a.drawY );
				// The stand is drawn once, before the first actor standing in front of it
				if (!finished && iy < y)
					{
					g.drawImage(standImage, ix, iy, Graphics.TOP | Graphics.LEFT);
					finished = true;
				}
				if ((a.state != 0) && (a.state != 4))
					{
					this.clientSprite.draw(g, x, y, a.getIndex());
					if( a.mood != 0 )
						{
						// The bubble is placed 22 units along x and 15 back along y from the
						// customer's position, then projected the same way as the customer.
						x = computeX( a.x + 11 * 2, a.y - 15 );
						y = computeY( a.x + 11 * 2, a.y - 15 );
						int emotion = 0;
						// The first matching bit wins; a mood with none of these bits set shows
						// frame 0.
						if( ( 1 & a.mood ) != 0 )
							{
							emotion = 0;
						}
						else if( ( 2 & a.mood ) != 0 )
							{
							emotion = 1;
						}
						else if( ( 4 & a.mood ) != 0 )
							{
							emotion = 2;
						}
						else if( ( ( 0x20 & a.mood ) | ( 0x80 & a.mood ) | ( 0x40 & a.mood ) | ( 0x10 & a.mood ) ) != 0 )
							{
							emotion = 3;
						}
						this.bubbleFrames.drawFrame( g, x, y, emotion );
					}
				}
			}
			if (!finished)
				{
				g.drawImage(standImage, ix, iy, Graphics.TOP | Graphics.LEFT);
				finished = true;
			}
			g.translate( 0, -61 );
			// While cashRise is nonzero, the cash image is drawn at the location's cash position,
			// moved vertically by cashRise.
			if (gameState.cashRise != 0)
				{
				g.drawImage(cashImage, cashX, cashY + gameState.cashRise, Graphics.TOP | Graphics.LEFT);
			}
			// The stock panel lies above y 60, so it is redrawn only when the clip reaches it,
			// which happens on full repaints.
			if (g.getClipY() < 60)
				app.drawStockPanel(g);
		}
	}

	// Sorts actors by screen y so that nearer ones are drawn last.
	private void sortActors(Actor[] actors, int count)
	{
		// The array must hold at least one actor, because actors[0] is read first. The smallest
		// screen y is found and moved to index 0 by shifting the entries before it right by one.
		int minIndex = 0;
		Actor min = actors[minIndex];
		for( int j = 1; j < count; j++ )
		{
			if( computeY( actors[j].drawX, actors[j].drawY ) < computeY( min.drawX, min.drawY ) )
			{
				min = actors[j];
				minIndex = j;
			}
		}
		for( int j = minIndex; j > 0; j-- )
		{
			actors[j] =  actors[j - 1];
		}
		actors[0] = min;
		// With the minimum at index 0 acting as a sentinel, the insertion loop stops at k = 1 at
		// the latest and needs no bounds check. It starts at 2 because index 1 can't sort above
		// index 0. The strict comparison keeps actors with equal y in their current order.
		for( int j = 2; j < count; j++ )
		{
			int k = j;
			Actor item = actors[k];
			while( computeY( actors[k - 1].drawX, actors[k - 1].drawY ) > computeY( item.drawX, item.drawY ) )
			{
				actors[k] = actors[k - 1];
				k--;
			}
			actors[k] = item;
		}
	}
}
