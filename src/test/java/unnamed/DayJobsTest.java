/*
 * Plays the emulated game by keys to check loading saved slots, refusing and then opening a
 * selling day, the day's pause, speed and skip controls, the results and stats, bankruptcy and the
 * end of a challenge. The tests run in name order on one phone and each starts where the last one
 * stopped: job17 plays the day job16 opened, job18 reads the results job17 left, and job19 and
 * job20 start from the game menu. The private helpers wrap reflection on the game state and the
 * usual key runs for starting a game, opening a day and skipping it.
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
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 8 and 16 to 20: loading, starting and playing a day, its results and the two ends. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class DayJobsTest
{
	/**
	 * Starts the emulator once for the whole class, because each test relies on the state the one
	 * before it leaves.
	 */
	@BeforeClass
	public static void startPhone() throws Exception
	{
		start();
		waitForState( MAIN );
	}

	/**
	 * Asks getStock for one item. job17 and job19 use item 3, which a selling day draws down.
	 */
	private static int stock( int item ) throws Exception
	{
		return ( (Number)call( game, "getStock", Integer.valueOf( item ) ) ).intValue();
	}

	/**
	 * Boxes the value as an Integer, so it only suits int fields. upkeep is a short and is set
	 * directly with a Short.
	 */
	private static void setInt( String name, int value ) throws Exception
	{
		set( game, name, Integer.valueOf( value ) );
	}

	/** From the slots screen: starts a new game in the slot, answering Yes over a saved one. */
	private static void newGame( char key ) throws Exception
	{
		// On an empty slot the key goes straight to the game menu. On a used slot a delete dialog
		// opens first, and its left soft key is Yes.
		press( key );
		if( state() == DIALOG )
		{
			press( SOFT_LEFT );
		}
		waitForState( GAME_MENU );
	}

	/**
	 * Key 6 is Start. The day counts as open only once the customer screen is current and its
	 * transition has ended, so later keys and reads reach that screen.
	 */
	private static void startDay() throws Exception
	{
		press( '6' );
		waitFor( "the selling day", new Callable<Boolean>() { public Boolean call() throws Exception {
			return get( app, "current" ) == get( app, "customerScreen" ) && !( (Boolean)get( app, "transitioning" ) ).booleanValue(); } } );
	}

	/**
	 * The left soft key is Skip on the day screen. The second wait makes sure the store screen is
	 * current again, because assertShows renders whatever screen is current.
	 */
	private static void skipDay( byte end ) throws Exception
	{
		press( SOFT_LEFT );
		waitForState( end );
		waitFor( "the store screen", new Callable<Boolean>() { public Boolean call() throws Exception { return get( app, "current" ) == menu; } } );
	}

	@Test
	public void job08LoadRestoresTheGameOrItsEnd() throws Exception
	{
		// Key 3 must not leave the slots screen here, and the selection moving to 1 shows that the
		// screen still takes keys.
		press( '1', SLOTS );
		press( '3' );
		press( DOWN );
		waitForNum( menu, "selected", 1 );
		assertEquals( SLOTS, state() );

		newGame( '1' );
		setInt( "cash", 1234 );
		press( SOFT_RIGHT, MAIN );
		press( '1', SLOTS );
		// Zeroing cash before the load shows that the 1234 comes back from the save made on
		// leaving.
		setInt( "cash", 0 );
		press( '3', GAME_MENU );
		assertEquals( 1234, num( game, "cash" ) );

		// A saved phase of 2 makes loading open the bankruptcy screen, and a saved phase of 3
		// makes loading open the challenge-done screen.
		setInt( "phase", 2 );
		press( SOFT_RIGHT, MAIN );
		press( '1', SLOTS );
		press( '3', BANKRUPT );
		press( SOFT_LEFT, MAIN );

		press( '1', SLOTS );
		newGame( '2' );
		setInt( "phase", 3 );
		press( SOFT_RIGHT, MAIN );
		press( '1', SLOTS );
		press( '4', CHALLENGE_DONE );
		press( SOFT_LEFT, MAIN );
	}

	@Test
	public void job16StartRefusesWithTheFirstReasonThenOpensTheDay() throws Exception
	{
		press( '1', SLOTS );
		// A fresh game has no stock, so the supplies reason comes before any money check.
		newGame( '1' );
		press( '6', DIALOG );
		assertShows( "You don't have enough supplies to start the day." );
		press( SOFT_LEFT, GAME_MENU );

		press( '1', SUPPLIES );
		// Each pass orders one pack and moves to the next supply tab. The cash check gives the
		// total as 1160, the sum of LemonadeGameTest.stockUp's packs: 480 + 100 + 480 + 100.
		for( int item = 0; item < 4; item++ )
		{
			press( DOWN );
			press( RIGHT );
			press( UP );
			press( RIGHT );
		}
		press( SOFT_LEFT, DIALOG );
		press( SOFT_LEFT, GAME_MENU );
		assertEquals( 4000 - 1160, num( game, "cash" ) );

		set( game, "upkeep", Short.valueOf( (short)3000 ) );
		// Upkeep is the advertising cost; 3000 is more than the 2840 left.
		press( '6', DIALOG );
		assertShows( "You don't have enough money to pay for your advertisement." );
		press( SOFT_LEFT, GAME_MENU );

		set( game, "upkeep", Short.valueOf( (short)0 ) );
		// Place 1 costs 1000 a day, so with 500 in cash and no advertising only the rent is short.
		assertEquals( Boolean.TRUE, call( game, "switchLocation", Byte.valueOf( (byte)1 ) ) );
		setInt( "cash", 500 );
		press( '6', DIALOG );
		assertShows( "You don't have enough money to pay your rent." );
		press( SOFT_LEFT, GAME_MENU );

		set( game, "upkeep", Short.valueOf( (short)800 ) );
		// 800 + 1000 = 1800 is more than 1500, even though each cost alone fits, so the combined
		// message is chosen.
		setInt( "cash", 1500 );
		press( '6', DIALOG );
		assertShows( "You don't have enough money to pay for both your advertisement and your rent." );
		press( SOFT_LEFT, GAME_MENU );

		set( game, "upkeep", Short.valueOf( (short)100 ) );
		setInt( "cash", 2840 );
		setInt( "price", 20 );
		startDay();
		// Rent and advertising are both taken when the day opens: 2840 - 1000 - 100 = 1740.
		assertEquals( 2840 - 1000 - 100, num( game, "cash" ) );
		assertEquals( 0, num( game, "phase" ) );
	}

	@Test
	public void job17SellingDayPausesSellsSpeedsUpAndSkips() throws Exception
	{
		final Object day = get( app, "customerScreen" );
		assertEquals( "Skip", label( 0 ) );
		assertEquals( ">>", label( 1 ) );

		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// pauseApp is how the platform pauses a MIDlet. The day must then show PAUSED until its Ok
		// is pressed.
		access.pauseApp();
		assertTrue( ( (Boolean)get( day, "paused" ) ).booleanValue() );
		access.startApp();
		assertShows( "PAUSED", "Ok" );
		press( SOFT_LEFT );
		waitForLabel( 0, "Skip" );
		assertFalse( ( (Boolean)get( day, "paused" ) ).booleanValue() );

		final int cash = num( game, "cash" );
		final int cups = stock( 3 );
		// The flags latch across polls because each event is brief. The wait ends only when a
		// customer in state 1, a non-empty queue and a cash rise have all been seen and item 3 has
		// fallen.
		final boolean[] seen = new boolean[3];
		waitFor( "a customer who walks, queues and is served", new Callable<Boolean>() { public Boolean call() throws Exception {
			Object[] customers = (Object[])get( game, "customers" );
			for( int i = 0; i < customers.length; i++ )
			{
				seen[0] |= customers[i] != null && num( customers[i], "state" ) == 1;
			}
			seen[1] |= !( (Vector)get( get( game, "queue" ), "customers" ) ).isEmpty();
			seen[2] |= num( game, "cashRise" ) > 0;
			return seen[0] && seen[1] && seen[2] && stock( 3 ) < cups; } } );
		assertTrue( num( game, "served_cnt" ) > 0 );
		assertTrue( num( game, "cash" ) > cash );

		// The >> key sets speed 10, and a second press sets it back to 1.
		press( SOFT_RIGHT );
		waitForNum( game, "speed", 10 );
		press( SOFT_RIGHT );
		waitForNum( game, "speed", 1 );

		int dayNumber = num( game, "daynum" );
		skipDay( RESULTS );
		assertEquals( dayNumber + 1, num( game, "daynum" ) );
	}

	@Test
	public void job18ResultsTellTheDayThenTheStats() throws Exception
	{
		// Missed sales are waitfail_cnt plus pricefail_cnt.
		assertShows( "Results", "Cups Sold: " + num( game, "served_cnt" ),
				"You missed " + ( num( game, "waitfail_cnt" ) + num( game, "pricefail_cnt" ) ) + " sale(s)",
				"Satisfaction: " + call( game, "daySatisfaction" ) + "%" );
		// SoundPlayer is looked up through the MIDlet's class loader, where the emulator loads the
		// game's classes.
		Object soundPlayer = app.getClass().getClassLoader().loadClass( "unnamed.SoundPlayer" ).getField( "instance" ).get( null );
		assertEquals( num( menu, "endOfDayMusic" ), num( soundPlayer, "currentIndex" ) );
		// The lemons bought before the day are a day older, and the game was saved on the new day.
		assertEquals( 0, ( (int[][])get( game, "useLog" ) )[0][0] );
		// A new game object that loads record 2, where slot 1 is kept, shows that the save
		// happened after daynum rose.
		Object saved = game.getClass().newInstance();
		call( saved, "saveLoad", Boolean.TRUE, Integer.valueOf( 2 ) );
		assertEquals( num( game, "daynum" ), num( saved, "daynum" ) );

		press( RIGHT );
		assertShows( "Stats", "Cash : ", "Profit/Loss : " );
		press( SOFT_LEFT, GAME_MENU );
	}

	@Test
	public void job18bServedCustomersJudgeTheRecipe() throws Exception
	{
		boolean[] owned = (boolean[])get( game, "upgradeOwned" );
		owned[0] = true;
		owned[2] = true;
		call( game, "applyUpgrades" );
		set( game, "supplies", new byte[] { 0, 0, 10 } );
		call( game, "addStock", Integer.valueOf( 2 ), Integer.valueOf( 900 ), Integer.valueOf( 0 ) );
		call( game, "addStock", Integer.valueOf( 3 ), Integer.valueOf( 900 ), Integer.valueOf( 0 ) );
		setInt( "price", 0 );
		set( game, "upkeep", Short.valueOf( (short)0 ) );
		// Free cups on a hot day: every customer buys one.
		set( game, "temperature", new byte[] { 40, 40, 40 } );
		startDay();
		skipDay( RESULTS );
		assertShows( "Customers complained about your recipe." );
		assertTrue( ( (Number)call( game, "daySatisfaction" ) ).intValue() < 100 );
		press( SOFT_LEFT, GAME_MENU );
	}

	@Test
	public void job19BankruptcyEndsTheGame() throws Exception
	{
		// 1000 pays exactly the Park rent, since job18b left advertising at 0. Emptying item 3
		// stops any sale, and 99 is one below the 100 that LemonadeGameTest keeps out of
		// bankruptcy.
		setInt( "cash", 1000 );
		startDay();
		call( game, "useStock", Integer.valueOf( 3 ), Integer.valueOf( stock( 3 ) ) );
		setInt( "cash", 99 );
		skipDay( BANKRUPT );
		assertShows( "Bankruptcy", "Game over" );
		press( SOFT_LEFT, MAIN );
	}

	@Test
	public void job20ChallengeFinishesOnDayThirty() throws Exception
	{
		// A challenge at day 29 ends after one skipped day. Capital $280.00 is the 28000 a
		// challenge starts with (GameJobsTest job07).
		press( '1', SLOTS );
		newGame( '2' );
		call( game, "addStock", Integer.valueOf( 0 ), Integer.valueOf( 50 ), Integer.valueOf( 0 ) );
		call( game, "addStock", Integer.valueOf( 1 ), Integer.valueOf( 50 ), Integer.valueOf( 0 ) );
		call( game, "addStock", Integer.valueOf( 2 ), Integer.valueOf( 50 ), Integer.valueOf( 0 ) );
		call( game, "addStock", Integer.valueOf( 3 ), Integer.valueOf( 50 ), Integer.valueOf( 0 ) );
		setInt( "daynum", 29 );
		startDay();
		skipDay( CHALLENGE_DONE );
		assertShows( "Challenge finished!", "Capital : $280.00", "Profit/Loss : ", "Total : " );
		press( SOFT_LEFT, MAIN );
	}
}
