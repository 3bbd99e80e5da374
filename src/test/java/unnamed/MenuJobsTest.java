/*
 * Checks from a fresh start the loading and splash screens, the main menu's keys, the sound switch
 * and its saved flag, paging through help and about, and the exit dialog. The tests run in name
 * order on one phone. job1 must come first to see loading, and job6 destroys the MIDlet, so it
 * must come last.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1 to 6: the start, the main menu, options, help, about and exit. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MenuJobsTest
{
	@BeforeClass
	public static void startPhone() throws Exception
	{
		// Does not wait for MAIN, so job1 can still see the loading screen.
		start();
	}

	@Test
	public void job1StartShowsLoadingThenSplashThenMenu() throws Exception
	{
		final Object loading = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		assertEquals( "LoadingCanvas", loading.getClass().getSimpleName() );
		waitFor( "the assets", new Callable<Boolean>() { public Boolean call() throws Exception { return num( loading, "progress" ) == 100; } } );
		// The store screen is already current at this state, and at least 2000 ms must pass before
		// MAIN.
		waitForState( (byte)18 );
		long shown = System.currentTimeMillis();
		assertSame( menu, get( app, "current" ) );
		// Sound is on at the first start, so the intro tune was loaded and played.
		assertTrue( num( menu, "introMusic" ) >= 0 );
		waitForState( MAIN );
		assertTrue( System.currentTimeMillis() - shown >= 2000 );
		assertShows( "Select an option", "1 Play!", "2 Options", "3 Help", "4 About", "5 Exit", "Select" );
	}

	@Test
	public void job2MainMenuMovesAndChooses() throws Exception
	{
		waitForState( MAIN );
		// DOWN, DOWN, UP leaves item 1, Options, which opens SOUND.
		press( DOWN );
		press( DOWN );
		press( UP );
		waitForNum( menu, "selected", 1 );
		press( SOFT_LEFT, SOUND );
		press( SOFT_LEFT, MAIN );
		press( '1', SLOTS );
		press( SOFT_RIGHT, MAIN );
		press( '3', HELP );
		press( SOFT_RIGHT, MAIN );
	}

	@Test
	public void job3SoundIsSwitchedSavedAndLoadedAgain() throws Exception
	{
		waitForState( MAIN );
		press( '2', SOUND );
		assertShows( "SOUND", "OFF", "ON", "Ok" );
		// extraFlags[0] is the sound flag. Turning it on plays the end-of-day tune.
		final byte[] flags = (byte[])get( game, "extraFlags" );
		press( LEFT );
		waitFor( "sound off", new Callable<Boolean>() { public Boolean call() { return flags[0] == 0; } } );
		press( RIGHT );
		waitFor( "sound on", new Callable<Boolean>() { public Boolean call() { return flags[0] == 1; } } );
		waitForNum( soundPlayer(), "currentIndex", num( menu, "endOfDayMusic" ) );
		press( LEFT );
		press( SOFT_LEFT, MAIN );
		assertEquals( 0, flags[0] );

		// A restart builds a new game state and loads record 4.
		Object restarted = game.getClass().newInstance();
		call( restarted, "saveLoad", Boolean.TRUE, Integer.valueOf( 4 ) );
		assertEquals( 0, ( (byte[])get( restarted, "extraFlags" ) )[0] );
	}

	@Test
	public void job4HelpPagesAcrossAndDown() throws Exception
	{
		waitForState( MAIN );
		press( '3', HELP );
		String[] titles = (String[])get( menu, "titleString" );
		assertEquals( 10, titles.length );
		assertEquals( titles[0], get( menu, "titleText" ) );
		assertShows( "Your goal", "Run the best lemonade stand you can.", "Back" );
		assertTrue( ( (Vector)get( menu, "textPages" ) ).size() > 1 );
		// LEFT on page 0 does not wrap, and ten RIGHTs stop at page 9. Changing the page resets
		// textOffset.
		press( LEFT );
		pageDownAndUp();
		assertEquals( 0, num( menu, "helpPage" ) );
		for( int i = 0; i < 10; i++ )
		{
			press( RIGHT );
		}
		waitForNum( menu, "helpPage", 9 );
		press( LEFT );
		assertShows( titles[8] );
		assertEquals( 8, num( menu, "helpPage" ) );
		assertEquals( 0, num( menu, "textOffset" ) );
		press( SOFT_RIGHT, MAIN );
	}

	@Test
	public void job5AboutPagesDownAndUp() throws Exception
	{
		waitForState( MAIN );
		press( '4', ABOUT );
		assertShows( "About", "brought to you by anon" );
		assertTrue( ( (Vector)get( menu, "textPages" ) ).size() > 1 );
		pageDownAndUp();
		press( SOFT_RIGHT, MAIN );
	}

	@Test
	public void job6ExitAsksThenEnds() throws Exception
	{
		waitForState( MAIN );
		press( '5', EXIT );
		assertEquals( "Are you sure you want to Exit?", get( menu, "dialogMessage" ) );
		// The right soft key is No and the left soft key is Yes, which ends the MIDlet.
		press( SOFT_RIGHT, MAIN );
		press( '5', EXIT );
		press( SOFT_LEFT );
		waitFor( "the end", new Callable<Boolean>() { public Boolean call() throws Exception { return ( (Boolean)get( app, "destroyed" ) ).booleanValue(); } } );
	}

	private static Object soundPlayer() throws Exception
	{
		return app.getClass().getClassLoader().loadClass( "unnamed.SoundPlayer" ).getField( "instance" ).get( null );
	}

	/**
	 * Presses DOWN once more than needed to show that textOffset stops at the last page.
	 */
	private static void pageDownAndUp() throws Exception
	{
		int last = ( (Vector)get( menu, "textPages" ) ).size() - 1;
		for( int i = 0; i <= last + 1; i++ )
		{
			press( DOWN );
		}
		waitForNum( menu, "textOffset", last );
		press( UP );
		waitForNum( menu, "textOffset", last - 1 );
	}
}
