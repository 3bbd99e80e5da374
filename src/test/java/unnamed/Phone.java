package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs LemonadeApp in headless MicroEmulator inside the test JVM and plays it with keys. The MIDlet
 * lives in the emulator's class loader, so it is read by reflection.
 */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static final byte MAIN = 0, HELP = 1, SOUND = 2, SLOTS = 4, GAME_MENU = 6, SUPPLIES = 7, RECIPE = 8,
			PRICE = 9, UPGRADES = 10, STATS = 11, RESULTS = 13, ABOUT = 16, DIALOG = 17,
			CHALLENGE_DONE = 19, BANKRUPT = 20, EXIT = 22;

	static MIDlet app;
	static Object menu;
	static Object game;

	/** Starts the game and waits for the main menu. */
	static void start() throws Exception
	{
		Headless.main( new String[] { "--rms", "memory", "--appclasspath", "target/classes", "--resizableDevice", "240", "320",
				"com.ralraren.games.lemonade.LemonadeApp" } );
		waitFor( "the MIDlet", new Callable<Boolean>() { public Boolean call() { return MIDletBridge.getCurrentMIDlet() != null; } } );
		app = MIDletBridge.getCurrentMIDlet();
		waitFor( "the store screen", new Callable<Boolean>() { public Boolean call() throws Exception { return get( app, "storeScreen" ) != null; } } );
		menu = get( app, "storeScreen" );
		game = get( app, "state" );
	}

	static Object get( Object o, String name ) throws Exception
	{
		return field( o.getClass(), name ).get( o );
	}

	static int num( Object o, String name ) throws Exception
	{
		return ( (Number)get( o, name ) ).intValue();
	}

	static void set( Object o, String name, Object value ) throws Exception
	{
		field( o.getClass(), name ).set( o, value );
	}

	static Object call( Object o, String name, Object... args ) throws Exception
	{
		for( Class c = o.getClass(); c != null; c = c.getSuperclass() )
		{
			for( Method m : c.getDeclaredMethods() )
			{
				if( m.getName().equals( name ) && m.getParameterTypes().length == args.length )
				{
					m.setAccessible( true );
					return m.invoke( o, args );
				}
			}
		}
		throw new NoSuchMethodException( name );
	}

	private static Field field( Class c, String name ) throws Exception
	{
		for( ; c != null; c = c.getSuperclass() )
		{
			try
			{
				Field f = c.getDeclaredField( name );
				f.setAccessible( true );
				return f;
			}
			catch( NoSuchFieldException e )
			{
			}
		}
		throw new NoSuchFieldException( name );
	}

	static byte state() throws Exception
	{
		return ( (Byte)get( menu, "state" ) ).byteValue();
	}

	static String label( int slot ) throws Exception
	{
		return ( (String[])get( app.getClass().getField( "current" ).get( app ), "labels" ) )[slot];
	}

	/**
	 * Waits until the current screen writes each part; a key's handling may still be running when
	 * the key has left the queue.
	 */
	static void assertShows( final String... parts ) throws Exception
	{
		final String[] shown = new String[1];
		waitFor( "the screen to show the parts", new Callable<Boolean>() { public Boolean call() throws Exception {
			// Wrapped lines are joined again with the space they were split at.
			shown[0] = ScreenText.of( app ).replace( '\n', ' ' );
			for( String part : parts )
			{
				if( !shown[0].contains( part ) )
				{
					return Boolean.FALSE;
				}
			}
			return Boolean.TRUE; } }, shown );
	}

	static void waitForNum( final Object o, final String name, final int value ) throws Exception
	{
		waitFor( name + " " + value, new Callable<Boolean>() { public Boolean call() throws Exception { return num( o, name ) == value; } } );
	}

	static void waitForLabel( final int slot, final String text ) throws Exception
	{
		waitFor( "label " + text, new Callable<Boolean>() { public Boolean call() throws Exception { return text.equals( label( slot ) ); } } );
	}

	/**
	 * Presses and releases a key on the current screen, then waits until the game has taken both
	 * from its key queue. The display delivers events in order, so a call queued behind them marks
	 * their delivery.
	 */
	static void press( int key ) throws Exception
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed( key );
		display.keyReleased( key );
		final boolean[] delivered = new boolean[1];
		display.getDisplay().callSerially( new Runnable() { public void run() { delivered[0] = true; } } );
		waitFor( "key " + key, new Callable<Boolean>() { public Boolean call() throws Exception { return delivered[0] && num( app, "queueSize" ) == 0; } } );
	}

	static void press( int key, final byte state ) throws Exception
	{
		press( key );
		waitForState( state );
	}

	static void waitForState( final byte state ) throws Exception
	{
		waitFor( "state " + state, new Callable<Boolean>() { public Boolean call() throws Exception { return state() == state && !( (Boolean)get( app, "transitioning" ) ).booleanValue(); } } );
	}

	static void waitFor( String what, Callable<Boolean> condition ) throws Exception
	{
		waitFor( what, condition, new String[] { "" } );
	}

	private static void waitFor( String what, Callable<Boolean> condition, String[] seen ) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while( !condition.call().booleanValue() )
		{
			if( System.currentTimeMillis() > end )
			{
				throw new AssertionError( "timed out waiting for " + what + " " + seen[0] );
			}
			Thread.sleep( 5 );
		}
	}
}
