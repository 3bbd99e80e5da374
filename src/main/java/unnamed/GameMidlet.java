/*
 * Runs the MIDlet lifecycle and one low-priority game thread. startApp starts that thread the
 * first time and resumes it later, and pauseApp stops the loop and clears queued input. The thread
 * first shows a LoadingCanvas and waits until it reports done. It then loops, handing queued input
 * to the current BaseCanvas, calling its onTick with the time since start minus paused time, and
 * repainting when clipDirty is set. Canvases are swapped only on this thread: setPending records a
 * request and switchScreen applies it after a tick. Static helpers load resources, split text,
 * pick random numbers and format hundredths.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable
{
	public String[] credits;
	public int shiftY;
	public boolean paused = false;
	public int ticks = 0;
	public BaseCanvas current;
	private int lastKey = -1;
	private BaseCanvas pending;
	private static Random random = new Random();
	private boolean firstRun = true;
	private Thread thread;
	private long startMillis;
	private long pauseMillis;
	public boolean destroyed = false;
	public boolean running = true;
	/**
	 * Holds up to six input events, each packed with its type in the high 32 bits and its
	 * selection in the low 32 bits; queueSize counts them, and changes to the array lock on the
	 * array itself.
	 */
	private long[] keyQueue = new long[6];
	private int queueSize;
	public boolean transitioning = false;
	public boolean resumed = false;
	
	public GameMidlet(String[] credits)
	{
		this.credits = credits;
	}

	/**
	 * The first call only starts the game thread; later calls do work only when resuming from
	 * pauseApp.
	 */
	public final void startApp()
	{
		if (thread == null)
		{
			startMillis = System.currentTimeMillis();
			thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		else if (paused)
		{
			if (!firstRun)
			{
				onStateChange(2);
			}
			if (pauseMillis != 0)
			{
				// Moves startMillis forward by the paused span so elapsed time skips the pause;
				// e.g. start 1000, pause at 5000, resume at 8000 gives startMillis 4000, so
				// elapsed at resume is still 4000.
				startMillis = (startMillis + (System.currentTimeMillis() - pauseMillis));
				pauseMillis = 0;
			}
			else
			{
				startMillis = System.currentTimeMillis();
			}
			if (current != null)
			{
				current.fillScreen();
			}
			paused = false;
			running = true;
			// Wakes switchScreen, which waits on this object while paused.
			synchronized (this)
			{
				notify();
			}
		}
	}
	
	public final void pauseApp()
	{
		if (paused) return;
		
		paused = true;
		running = false;
		pauseMillis = System.currentTimeMillis();
		if (!firstRun)
		{
			onStateChange(1);
			// Makes keyPressed check the first event after a resume, which may drop it.
			resumed = true;
		}
		synchronized (keyQueue)
		{
			queueSize = 0;
		}
	}
	
	public final void destroyApp(boolean unconditional)
	{
		// quit has already reported code 3 when destroyed is set, so it is not sent twice. Setting
		// it ends the game loop.
		if (!destroyed) onStateChange(3);
		destroyed = true;
	}
	
	public void quit()
	{
		destroyed = true;
		onStateChange(3);
		notifyDestroyed();
	}
	
	public final void run()
	{
		if (firstRun) // do the LoadingCanvas thing
		{
			LoadingCanvas lc = new LoadingCanvas(this);
			Display.getDisplay(this).setCurrent(lc);
			onSplashShown(lc);
			
			// LoadingCanvas.run sets done and notifies on the same object; paused is rechecked
			// each time the wait returns.
			synchronized (lc)
			{
				try
				{
					while (!lc.done && !paused)
					{
						lc.wait();
					}
				}
				catch (InterruptedException e)
				{
				}
			}
			onStateChange(0);
			// pending must already be set here (for example by a subclass in onSplashShown or
			// onStateChange(0)), because switchScreen calls it without a null check.
			switchScreen();
			transitioning = false;
			firstRun = false;
		}
		// normal game loop:
		while (!destroyed)
		{
			if (running)
			{
				if (queueSize > 0)
				{
					int selection;
					int type;
					
					synchronized (keyQueue)
					{
						// Takes the oldest event and shifts the rest down one slot under the same
						// lock that keyPressed uses to append.
						long l = keyQueue[0];
						
						selection = (int)l;
						type = (int)(l >> 32);
						if (queueSize > 1)
						{
							keyQueue[0] = keyQueue[1];
							keyQueue[1] = keyQueue[2];
							keyQueue[2] = keyQueue[3];
							keyQueue[3] = keyQueue[4];
							keyQueue[4] = keyQueue[5];
						}
						// pauseApp may have emptied the queue since the check above.
						if (queueSize > 0) queueSize--;
					}
					
					// Type 0 goes to onMenuSelect; any other type goes to onSelect.
					if (type == 0) // menu select
					{
						current.onMenuSelect(selection);
					}
					else // regular select
					{
						current.onSelect(selection);
					}
				}
				
				current.onTick( System.currentTimeMillis() - startMillis ); // update current canvas
	
				if (destroyed) return; // the tick may have quit the game
	
				if (current.clipDirty) // update wants canvas to be repainted
				{
					current.repaint(); // make sure it's requested
					// serviceRepaints blocks until the paint finishes, so the frame is drawn
					// before the next tick.
					current.serviceRepaints(); // no choice but to paint immediately
				}
				
				// if the current canvas was changed, show the pending canvas
				if (pending != current) switchScreen();
				
				Thread.yield(); // don't hog the cpu
			}
			else
			{
				try
				{
					// While paused the loop only polls every 50 ms.
					Thread.sleep(50);
				}
				catch (Exception e) {}
			}
		}
	}
	
	public void keyPressed(int selection, int type)
	{
		if (transitioning || paused) return;
		
		// Type 0 events may fill only five slots, so the sixth is kept for other types; every
		// event is dropped once all six slots are full.
		if (((type == 0) && (queueSize >= 5)) || (queueSize == 6)) return;
		
		if (resumed)
		{
			resumed = false;
			// After a resume, a type 1 event is dropped unless the last accepted event was type 0;
			// it still updates lastKey.
			if ((type == 1) && (lastKey != 0))
			{
				lastKey = type;
				return;
			}
		}
		
		synchronized (keyQueue)
		{
			// Masking keeps a negative selection from setting the type bits.
			keyQueue[queueSize++] = (((long)type << 32) | (selection & 0xFFFFFFFFL));
		}
		lastKey = type;
	}
	
	/**
	 * Receives 0 after loading, 1 on pause, 2 on resume and 3 on exit; pause and resume are
	 * reported only after loading has finished.
	 */
	public void onStateChange(int action) // hook for subclasses
	{
	}
	
	public void onSplashShown(LoadingCanvas lc) // hook for subclasses
	{
	}
	
	public abstract void paint(Graphics g);
	
	public long elapsedMillis()
	{
		return System.currentTimeMillis() - startMillis;
	}
	
	public BaseCanvas getCurrent()
	{
		return current;
	}
	
	/**
	 * Only records the request, and the loop applies it after the next tick. A request for the
	 * canvas already shown is ignored.
	 */
	public void setPending(BaseCanvas c)
	{
		if (current == c) return;
		pending = c;
	}
	
	/**
	 * Tells the old canvas it lost focus and the new one it gained focus, waits out any pause, and
	 * then shows the new canvas. Clearing the queue stops input meant for the old screen from
	 * reaching the new one.
	 */
	private void switchScreen()
	{
		transitioning = true;
		if (current != null)
		{
			current.clipDirty = false;
			current.onFocusChanged(false);
		}
		pending.onFocusChanged(true);
		try
		{
			synchronized (this)
			{
				while (paused)
				{
					wait();
				}
			}
		}
		catch (InterruptedException e)
		{
		}
		current = pending;
		current.fillScreen();
		Display.getDisplay(this).setCurrent(current);
		transitioning = false;
		queueSize = 0;
	}
	
	/**
	 * Splits at any single character found in delim. Adjacent delimiters give empty strings, and a
	 * trailing one gives nothing: "a,,b" gives "a", "", "b", "a," gives only "a", and "" gives one
	 * empty string.
	 */
	public static final Vector split(String text, String delim)
	{
		Vector toReturn = new Vector();
		int current = 0;
		int i = 0;
		int textLength = text.length();
		
		if (textLength == 0)
		{
			toReturn.addElement("");
			return toReturn;
		}
		
		while (current < textLength)
		{
			// Begin move current pointer to next occurrence of delimeter
			while (i < textLength)
			{
				if (delim.indexOf( text.charAt(i) ) < 0)
				{
					i++;
				}
				else
				{
					break;
				}
			}
			// End move
			if (i < textLength)
			{
				toReturn.addElement( text.substring(current,i) );
			}
			else
			{
				toReturn.addElement( text.substring(current) );
			}
			current = i + 1;
			i++;
		}
		return toReturn;
	}
	
	/**
	 * Reads a signed count byte and then that many UTF strings. Returns null if the resource is
	 * missing, or any entries not yet read stay null if reading fails partway.
	 */
	public static final String[] loadStrings(String fileName)
	{
		String[] out = null;
		DataInputStream dis = null;
		try
		{
			dis = new DataInputStream( new ByteArrayInputStream( readResource(fileName + ".str") ) );
			byte stringCount = dis.readByte();
			out = new String[stringCount];
			for (int i = 0; i < out.length; i++)
			{
				out[i] = dis.readUTF();
			}
			dis.close();
		}
		catch (Exception e) {}
		
		return out;
	}
	
	/**
	 * Copies the whole resource in 1 KB chunks; returns null if it is not found or reading fails.
	 */
	public static final byte[] readResource(String file)
	{
		byte[] toReturn = null;
		int len = 0;
		byte[] buffer = new byte[1024];
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		
		try
		{
			is = baos.getClass().getResourceAsStream("/" + file);
			if (is != null)
			{
				while ( (len = is.read(buffer)) != -1 )
				{
					baos.write(buffer, 0, len);
				}
				is.close();
				toReturn = baos.toByteArray();
				baos.close();
			}
		}
		catch (Exception e) {}
		
		return toReturn;
	}

	/**
	 * Returns a value from min to max inclusive. E.g. min 2, max 5 gives abs(val) % 4 + 2. With
	 * mixed signs, min -3, max 2 takes rep 0..5 and maps 3..5 to -1..-3.
	 */
	public static final int randomRange(int min, int max)
	{
		int val = random.nextInt();
		
		if (min >= 0)
		{
			return ((Math.abs(val) % ((max - min) + 1)) + min);
		}
		else
		{
			if (max >= 0)
			{
				int rep = Math.abs(val) % ((max - min) + 1);
				return rep > max ? (max - rep) : rep;
			}
			else
			{
				min = -min;
				max = -max;
				return -((Math.abs(val) % ((min - max) + 1)) + max);
			}
		}
	}

  /**
   * E.g. wrap(-3, 5) adds 5 to get 2, and 2 % 5 is 2.
   */
  public static final int wrap(int inThis, int modBase)
  {
	  while (inThis < 0)
	  {
		  inThis += modBase;
	  }
	  int rep = inThis % modBase;
	  if ((rep > -1) && (rep < modBase))
	  {
		  return rep;
	  }
	  throw new IllegalArgumentException("Assertion failed: ((rep > -1) && (rep < inModuleBase))");
  }

  /**
   * Treats inValue as hundredths. E.g. -1205 with prefix "$", separator "." and prefixFirst true
   * gives "$-12.05", with the cents zero-padded to two digits.
   */
  public static final String formatFixed(int inValue, String unitPrefix, String unitPostfix, String mantissaSeparator, boolean prefixFirst)
  {
	  boolean neg = false;
	  String toReturn;

	  if (inValue < 0)
	  {
		  neg = true;
		  inValue *= -1;
	  }
	  String cents = String.valueOf(inValue % 100);
	  if ((inValue % 100) < 10)
	  {
	  	cents = ("0" + (inValue % 100));
	  }
	  toReturn = (String.valueOf(inValue / 100) + mantissaSeparator + cents);
	  if (neg)
	  {
		  toReturn = "-" + toReturn;
	  }
	  return ((prefixFirst) ? (unitPrefix + toReturn) : (toReturn + unitPrefix));
  }
	
	/**
	 * Returns null if the image is missing or cannot be decoded.
	 */
	public static final Image loadImage(String fileName)
	{
		Image toReturn = null;
		
		try
		{
			toReturn = Image.createImage("/" + fileName);
		}
		catch (Exception e) {}
		
		return toReturn;
	}
}
