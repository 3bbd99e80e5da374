/*
 * Shows an animated splash with a progress bar while the game starts, and tells the GameMidlet
 * when the animation ends. Its own thread advances frame every 50 ms while the canvas is shown and
 * requests a repaint at each step. When frame reaches target it sets done and notifies on this
 * object, which releases GameMidlet.run. paint fades in a background shape and then three layers
 * at staggered frames, drawn from rectangle tables read at construction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadingCanvas extends Canvas implements Runnable
{
	public boolean done = false;
	public int progress = 0; // out of 100
	
	private int mode;
	private int frame;
	/**
	 * Each row holds left, top, width and height, relative to an origin of 62, 160 plus shiftY;
	 * the tables are read from the resource in declaration order.
	 */
	private byte[][] bgRects = new byte[71][4];
	private byte[][] layer1Rects = new byte[7][4];
	private byte[][] layer2Rects = new byte[10][4];
	private byte[][] layer3Rects = new byte[15][4];
	/**
	 * Progress bar x offset, y offset, width and height, measured from the same origin as the
	 * tables.
	 */
	private byte[] offsets = new byte[] { 10, 25, 100, 10 };
	public int target = 100;
	
	private GameMidlet midlet;
	
	public LoadingCanvas(GameMidlet g)
	{
		midlet = g;
		setFullScreenMode(true);
		mode = 1;
		frame = 0;
		DataInputStream dis = new DataInputStream( getClass().getResourceAsStream("/jd.blob") );
		loadTable(bgRects, dis);
		loadTable(layer1Rects, dis);
		loadTable(layer2Rects, dis);
		loadTable(layer3Rects, dis);
		try
		{
			dis.close();
		}
		catch (IOException ioe) {}
		
		new Thread(this).start();
	}
	
	/**
	 * Pauses the game only during loading, before any game canvas has become current.
	 */
	public final void hideNotify()
	{
		if (midlet.current == null)
		{
			midlet.pauseApp();
		}
	}
	
	public final void showNotify()
	{
		midlet.startApp();
	}
	
	/**
	 * If the stream ends early, the remaining entries stay zero.
	 */
	private void loadTable(byte[][] tab, DataInputStream dis)
	{
		try
		{
			for (int row = 0; row < tab.length; row++)
			{
				for (int col = 0; col < tab[row].length; col++)
				{
					tab[row][col] = dis.readByte();
				}
			}
		}
		catch (IOException ioe) {}
	}

	public void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
		
		int[] l = new int[4];
		
		// Each level rises 0..10 over ten frames, starting at target minus 85, 55, 40 and 25; with
		// target 100, the background starts at frame 15 and is full from frame 25.
		if (frame < (target - 85))
		{
			l[0] = 0;
		}
		else
		{
			if (frame <= (target - 75))
			{
				l[0] = (frame - (target - 85));
			}
			else
			{
				l[0] = 10;
			}
		}
		
		if (frame < (target - 55))
		{
			l[1] = 0;
		}
		else
		{
			if (frame <= (target - 45))
			{
				l[1] = frame - (target - 55);
			}
			else
			{
				l[1] = 10;
			}
		}
		
		if (frame < (target - 40))
		{
			l[2] = 0;
		}
		else
		{
			if (frame <= (target - 30))
			{
				l[2] = frame - (target - 40);
			}
			else
			{
				l[2] = 10;
			}
		}
		
		if (frame < (target - 25))
		{
			l[3] = 0;
		}
		else
		{
			if (frame <= (target - 15))
			{
				l[3] = frame - (target - 25);
			}
			else
			{
				l[3] = 10;
			}
		}
		
		drawLayer(g, bgRects, 128, 128, 128, l[0], 0);
		
		int n = blend(128, l[0]);
		g.setColor(n, n, n);
		g.drawRect((62 + offsets[0]), (160 + midlet.shiftY + offsets[1]), (offsets[2] - 1), (offsets[3] - 1));
		g.setColor(blend(46, l[0]), blend(2, l[0]), blend(118, l[0]));
		g.fillRect((62 + offsets[0] + 2), (160 + midlet.shiftY + offsets[1] + 2), (((offsets[2] - 4) * progress) / 100), (offsets[3] - 4));
		
		// The nesting draws each layer only once every earlier layer has started to appear.
		if (l[1] > 0)
		{
			drawLayer(g, layer1Rects, 46, 2, 118, l[1], 1);
			if (l[2] > 0)
			{
				drawLayer(g, layer2Rects, 117, 88, 165, l[2], 1);
				if (l[3] > 0) drawLayer(g, layer3Rects, 192, 176, 224, l[3], 1);
			}
		}
		
		g.setColor(0);
		g.setFont( Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL) );
	}
	
	/**
	 * Level 0 gives white and 10 gives sc; e.g. sc 128, level 5 gives 127*5/10 + 128 = 191.
	 */
	private int blend(int sc, int delta)
	{
		return (((255 - sc) * (10 - delta)) / 10) + sc;
	}
	
	/**
	 * yOffset 1 moves each rectangle 40 px right and 35 px up.
	 */
	private void drawLayer(Graphics g, byte[][] rects, int r, int _g, int b, int level, int yOffset)
	{
		g.setColor( blend(r, level), blend(_g, level), blend(b, level) );
		for (int i = 0; i < rects.length; i++)
		{
			g.fillRect((62 + rects[i][0] + (40 * yOffset)),
					   (160 + midlet.shiftY + rects[i][1] - (35 * yOffset)),
					   rects[i][2], rects[i][3]);
		}
	}

	public void run()
	{
		while (true)
		{
			if (isShown())
			{
				if (frame < target)
				{
					repaint(0, 0, 240, 320);
				}
				else
				{
					frame = target - 55;
					done = true;
					// Wakes GameMidlet.run, which is waiting on this canvas.
					synchronized (this)
					{
						notify();
					}
					break;
				}
				frame++;
				
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
				}
			}
			else // if we aren't visible, no need to update or repaint not shown Canvas
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e) {}
			}
		}
	}
}
