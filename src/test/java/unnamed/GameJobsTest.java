/*
 * Plays one emulated game by keys to check new careers and challenges, the game menu's readout and
 * its save on leaving, and the supplies, recipe, price and advertising, rent, equipment and stats
 * screens. The tests run in name order and each one continues the game the last one left, so cash
 * and stock carry forward: job10 starts from job09's 3999, and job15's totals add up everything
 * bought before it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7 and 9 to 15: new games, the game menu and the screens it opens. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameJobsTest
{
	@BeforeClass
	public static void startPhone() throws Exception
	{
		start();
		waitForState( MAIN );
	}

	@Test
	public void job07NewCareerAndChallengeAskBeforeDeleting() throws Exception
	{
		// An empty slot goes straight to a new career, mode 0 with 4000 cents. Leaving saves it
		// and marks saveSlots[0] as used.
		press( '1', SLOTS );
		press( '1', GAME_MENU );
		assertEquals( 0, num( game, "mode" ) );
		assertEquals( 4000, num( game, "cash" ) );
		press( SOFT_RIGHT, MAIN );
		assertEquals( 1, ( (byte[])get( game, "saveSlots" ) )[0] );

		press( '1', SLOTS );
		// Now that the slot is used, key 1 asks first. The right soft key backs out, and key 2
		// starts a challenge, mode 1 with 28000.
		press( '1', DIALOG );
		assertShows( "Are you sure you want to delete this saved game ?" );
		press( SOFT_RIGHT, SLOTS );
		press( '2', GAME_MENU );
		assertEquals( 1, num( game, "mode" ) );
		assertEquals( 28000, num( game, "cash" ) );
		press( SOFT_RIGHT, MAIN );

		press( '1', SLOTS );
		press( '1', DIALOG );
		// The left soft key is Yes, which replaces the saved challenge with a new career.
		press( SOFT_LEFT, GAME_MENU );
		assertEquals( 0, num( game, "mode" ) );
		assertEquals( 4000, num( game, "cash" ) );
	}

	@Test
	public void job09GameMenuShowsTheDayAndSavesOnBack() throws Exception
	{
		// The Fahrenheit text uses integer division: 23C gives 207 / 5 = 41, plus 32 = 73F.
		int temperature = ( (Number)call( game, "currentTemperature" ) ).intValue();
		assertShows( "$40.00", "Y1", "M1", "D1", temperature + "C", ( 9 * temperature / 5 + 32 ) + "F", "Suburbs", "Satisfaction", "Popularity", "6 Start!" );
		press( DOWN );
		waitForNum( menu, "selected", 1 );
		set( game, "cash", Integer.valueOf( 3999 ) );
		// Leaving the game menu saves, so a new game object that loads record 2 reads the 3999.
		press( SOFT_RIGHT, MAIN );
		Object saved = game.getClass().newInstance();
		call( saved, "saveLoad", Boolean.TRUE, Integer.valueOf( 2 ) );
		assertEquals( 3999, num( saved, "cash" ) );
		// Reloads slot 1 so the next tests play the same game.
		press( '1', SLOTS );
		press( '3', GAME_MENU );
	}

	@Test
	public void job10SuppliesAreOrderedAndBought() throws Exception
	{
		press( '1', SUPPLIES );
		// An order worth nothing opens no confirmation.
		press( SOFT_LEFT );
		// RIGHT on the top row opens tab 1, the ice tab.
		press( RIGHT );
		waitForNum( menu, "tab", 1 );
		assertEquals( SUPPLIES, state() );
		assertShows( "Ice" );
		press( LEFT );
		press( DOWN );
		press( RIGHT );
		press( RIGHT );
		press( LEFT );
		waitFor( "one pack", new Callable<Boolean>() { public Boolean call() throws Exception { return Phone.call( game, "orderCount", Integer.valueOf( 0 ), Integer.valueOf( 0 ) ).equals( Integer.valueOf( 1 ) ); } } );
		// Leaving with the right soft key drops the order, so the one pack counted just before it
		// is gone.
		press( SOFT_RIGHT, GAME_MENU );
		assertEquals( 0, ( (Number)call( game, "orderValue" ) ).intValue() );

		press( '1', SUPPLIES );
		press( DOWN );
		press( RIGHT );
		press( SOFT_LEFT, DIALOG );
		assertShows( "Are you sure you want to spend $4.80 on supplies?" );
		// No in the dialog also clears the order. The second order is confirmed and pays 480 for
		// 12 of item 0.
		press( SOFT_RIGHT, SUPPLIES );
		assertEquals( 0, ( (Number)call( game, "orderValue" ) ).intValue() );
		press( DOWN );
		press( RIGHT );
		press( SOFT_LEFT, DIALOG );
		press( SOFT_LEFT, GAME_MENU );
		assertEquals( 3999 - 480, num( game, "cash" ) );
		assertEquals( 12, ( (Number)call( game, "getStock", Integer.valueOf( 0 ) ) ).intValue() );
	}

	@Test
	public void job11RecipeShowsCostPerCupAndKeepsOnlyOk() throws Exception
	{
		press( '2', RECIPE );
		press( RIGHT );
		press( DOWN );
		press( DOWN );
		press( LEFT );
		// These keys turn the recipe from 4, 2, 2 into 5, 1, 2. The right soft key discards the
		// change, and the left soft key keeps it.
		assertShows( "Cups per pitcher: 11", "Cost per cup: $0.18" );
		press( SOFT_RIGHT, GAME_MENU );
		assertArrayEquals( new byte[] { 4, 2, 2 }, (byte[])get( game, "supplies" ) );

		press( '2', RECIPE );
		press( RIGHT );
		press( DOWN );
		press( DOWN );
		press( LEFT );
		press( SOFT_LEFT, GAME_MENU );
		assertArrayEquals( new byte[] { 5, 1, 2 }, (byte[])get( game, "supplies" ) );
		assertEquals( 18, ( (Number)call( game, "computeProfit" ) ).intValue() );
	}

	@Test
	public void job12PriceAndAdvertisingShowProfitAndKeepOnlyOk() throws Exception
	{
		press( '3', PRICE );
		press( RIGHT );
		// After RIGHT the price is 110, less the 18 cents a cup from job11: 92.
		assertShows( "Profits: $0.92" );
		press( DOWN );
		press( RIGHT );
		// The right soft key discards, leaving the price at 100 and advertising at 0.
		press( SOFT_RIGHT, GAME_MENU );
		assertEquals( 100, num( game, "price" ) );
		assertEquals( 0, num( game, "upkeep" ) );

		press( '3', PRICE );
		press( RIGHT );
		press( DOWN );
		press( RIGHT );
		press( SOFT_LEFT, GAME_MENU );
		assertEquals( 110, num( game, "price" ) );
		assertEquals( 100, num( game, "upkeep" ) );
	}

	@Test
	public void job13RentMovesButNotToTheSamePlaceNorUnpaid() throws Exception
	{
		press( '4', UPGRADES );
		press( DOWN );
		press( RIGHT );
		waitForLabel( 0, "Rent" );
		// The next place is Park, type 1, at 1000 a day.
		press( SOFT_LEFT, DIALOG );
		assertShows( "Are you sure you want to move to the Park for $10.00 per day?" );
		press( SOFT_LEFT, GAME_MENU );
		assertEquals( 1, num( get( game, "location" ), "type" ) );

		press( '4', UPGRADES );
		press( DOWN );
		// The left soft key on the place already rented changes nothing, and at index 4 the label
		// is blank and the key does nothing.
		press( SOFT_LEFT );
		press( RIGHT );
		press( RIGHT );
		press( RIGHT );
		waitForNum( menu, "locationIndex", 4 );
		waitForLabel( 0, " " );
		press( SOFT_LEFT );
		press( SOFT_RIGHT, GAME_MENU );
		assertEquals( 1, num( get( game, "location" ), "type" ) );
	}

	@Test
	public void job14EquipmentIsBoughtOnceAndNoWoodAfterTheBestStand() throws Exception
	{
		press( '1', SUPPLIES );
		// This key run makes cash 4000000, which the wait confirms, so every upgrade below is
		// affordable.
		press( '7' );
		press( '5' );
		press( '8' );
		press( '9' );
		waitForNum( game, "cash", 4000000 );
		press( SOFT_RIGHT, GAME_MENU );

		press( '4', UPGRADES );
		press( RIGHT );
		press( DOWN );
		assertShows( "Lemon Squeezer", "$149.99" );
		press( SOFT_LEFT, DIALOG );
		assertShows( "Are you sure you want to buy the Lemon Squeezer for $149.99?" );
		press( SOFT_LEFT, GAME_MENU );
		assertEquals( 4000000 - 14999, num( game, "cash" ) );

		press( '4', UPGRADES );
		press( RIGHT );
		press( DOWN );
		// Upgrade 0 is owned now, so its label is blank. Five RIGHTs reach upgrade 5.
		waitForLabel( 0, " " );
		for( int i = 0; i < 5; i++ )
		{
			press( RIGHT );
		}
		press( SOFT_LEFT, DIALOG );
		press( SOFT_LEFT, GAME_MENU );
		boolean[] owned = (boolean[])get( game, "upgradeOwned" );
		assertTrue( owned[0] && owned[5] );

		press( '4', UPGRADES );
		press( RIGHT );
		press( DOWN );
		for( int i = 0; i < 4; i++ )
		{
			press( RIGHT );
		}
		// After upgrade 5, index 4 shows no buy label, which matches canBuy(4) being false in
		// LemonadeGameTest.
		waitForNum( menu, "upgradeIndex", 4 );
		waitForLabel( 0, " " );
		press( SOFT_LEFT );
		press( SOFT_RIGHT, GAME_MENU );
		assertFalse( owned[4] );
	}

	@Test
	public void job15StatsAddUpTheBusiness() throws Exception
	{
		press( '5', STATS );
		// Cash 4000000 - 14999 - 99999 = 3885002. Stock is job10's 480, and equipment is 14999 +
		// 99999 = 114998. The total is 4000480, and take away the 4000 capital to get 3996480.
		assertShows( "Cash : $38850.02", "Stock : $4.80", "Equipment : $1149.98", "Total : $40004.80", "Capital : $40.00", "Profit/Loss : $39964.80" );
		press( SOFT_LEFT, GAME_MENU );
	}
}
