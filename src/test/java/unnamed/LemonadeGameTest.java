/*
 * Checks LemonadeGame's rules on a game built directly, without the emulator: order limits and
 * payment, using and ageing stock, renting, equipment, the day's end, random ranges, the main
 * problem, satisfaction and cost per cup. newCareer gives each test a fresh balanced career, and
 * amounts are in cents.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, run on the game state alone. */
public class LemonadeGameTest
{
	private LemonadeGame game;

	@Before
	public void newCareer()
	{
		game = new LemonadeGame();
		game.resetGame( LemonadeGame.MODE_BALANCED );
	}

	/**
	 * Stocks a pack of each item at the prices the emulated tests pay. The third argument is what
	 * was paid.
	 */
	private void stockUp()
	{
		game.addStock( 0, 12, 480 );
		game.addStock( 1, 50, 100 );
		game.addStock( 2, 12, 480 );
		game.addStock( 3, 75, 100 );
	}

	@Test
	public void ordersStayWithinCashAndTheStandsStockLimit()
	{
		// Pack 2 of item 0 is 48, so two of them make 96.
		assertTrue( game.tryAddOrder( 0, 2 ) );
		assertTrue( game.tryAddOrder( 0, 2 ) );
		// 96 lemons on order: a pack of 12 would pass the limit of 100.
		assertFalse( game.tryAddOrder( 0, 0 ) );
		assertEquals( 2, game.orderCount( 0, 2 ) );

		game.clearOrder();
		// With 900 in cash, the 700 pack of item 2 fits, and 480 more for lemons would reach 1180.
		game.cash = 900;
		assertFalse( game.tryAddOrder( 2, 2 ) );
		assertTrue( game.tryAddOrder( 2, 1 ) );
		assertFalse( game.tryAddOrder( 0, 0 ) );
		assertEquals( 700, game.orderValue() );
		assertTrue( game.removeOrder( 2, 1 ) );
		assertFalse( game.removeOrder( 2, 1 ) );
	}

	@Test
	public void anOrderIsPaidAndStockedWholeOrNotAtAll()
	{
		assertTrue( game.tryAddOrder( 0, 0 ) );
		assertTrue( game.tryAddOrder( 3, 0 ) );
		// The two packs cost 480 + 100 = 580. One cent short stocks nothing, and an exact amount
		// leaves cash at 0.
		game.cash = 579;
		assertFalse( game.commitOrder() );
		assertEquals( 0, game.getStock( 0 ) + game.getStock( 3 ) );
		assertEquals( 580, game.pendingCost() );

		game.cash = 580;
		assertTrue( game.commitOrder() );
		assertEquals( 0, game.cash );
		assertEquals( 12, game.getStock( 0 ) );
		assertEquals( 75, game.getStock( 3 ) );
		assertEquals( 0, game.orderValue() );
	}

	@Test
	public void stockIsUsedOldestFirstAndNoMoreThanThereIs()
	{
		game.useLog[0][0] = 5;
		game.useLog[0][1] = 3;
		// Index 1 is older: using 4 takes the 3 there, then 1 of the 5. The next use of 10 finds
		// only 4.
		game.useStock( 0, 4 );
		assertEquals( 4, game.useLog[0][0] );
		assertEquals( 0, game.useLog[0][1] );
		game.useStock( 0, 10 );
		assertEquals( 0, game.getStock( 0 ) );
		assertEquals( 8, game.usedTotal[0] );
	}

	@Test
	public void stockAgesAtTheEndOfTheDayButCupsAndCooledLemonsKeep()
	{
		for( int i = 0; i < 5; i++ )
		{
			game.useLog[0][i] = i + 1;
		}
		game.useLog[1][0] = 9;
		game.useLog[2][0] = 7;
		game.useLog[3][0] = 900;
		// A zero recipe keeps the day from using items 0 to 2. Each day shifts useLog one age
		// older, and the 5 in the oldest slot expire, while all of item 1 is gone.
		game.supplies[0] = 0;
		game.supplies[1] = 0;
		game.supplies[2] = 0;
		game.beginDay();
		game.runDay();
		assertArrayEquals( new int[] { 0, 1, 2, 3, 4 }, new int[] { game.useLog[0][0], game.useLog[0][1], game.useLog[0][2], game.useLog[0][3], game.useLog[0][4] } );
		assertEquals( 5, game.expiredTotal[0] );
		assertEquals( 0, game.getStock( 1 ) );
		assertEquals( 7, game.useLog[2][1] );
		assertEquals( 900 - game.usedTotal[3], game.useLog[3][0] );
		assertEquals( 1, game.daynum );

		// With upgrade 3 owned, item 0 does not age or expire.
		game.upgradeOwned[3] = true;
		game.beginDay();
		game.runDay();
		assertEquals( 1, game.useLog[0][1] );
		assertEquals( 5, game.expiredTotal[0] );
	}

	@Test
	public void rentingNeedsAnotherPlaceAndTheCashForADay()
	{
		// Place 0 is the current one, and place 3's rent is more than 3999. A successful move
		// takes no cash.
		assertFalse( game.switchLocation( (byte)0 ) );
		game.cash = 3999;
		assertFalse( game.switchLocation( (byte)3 ) );
		assertEquals( 0, game.location.type );
		assertTrue( game.switchLocation( (byte)2 ) );
		assertEquals( 2, game.location.type );
		assertEquals( 3999, game.cash );
	}

	@Test
	public void equipmentIsBoughtOnceWhenAffordableAndNoWoodAfterTheBestStand()
	{
		assertFalse( game.buyUpgrade( 0 ) );
		game.cash = 1000000;
		game.useLog[1][0] = 50;
		// Upgrade 1 costs 39999 and raises item 1 from 50 to 100. Upgrade 5 costs 99999 and sets
		// tier 2.
		assertTrue( game.buyUpgrade( 1 ) );
		assertEquals( 100, game.getStock( 1 ) );
		assertFalse( game.buyUpgrade( 1 ) );
		assertEquals( 1000000 - 39999, game.cash );
		assertTrue( game.buyUpgrade( 5 ) );
		assertEquals( 2, game.tier );
		assertFalse( game.canBuy( 4 ) );
		assertEquals( 39999 + 99999, game.totalSpent );
	}

	@Test
	public void aDayEndsTheGameWhenBankruptOrOnDayThirtyOfAChallenge()
	{
		// A day that ends at 100 keeps phase 0, and one that ends at 99 gives phase 2.
		game.cash = 100;
		game.advanceDay();
		assertEquals( 0, game.phase );
		game.cash = 99;
		game.advanceDay();
		assertEquals( 2, game.phase );

		game.resetGame( LemonadeGame.MODE_BALANCED );
		stockUp();
		game.daynum = 29;
		game.advanceDay();
		assertEquals( 0, game.phase );

		game.resetGame( LemonadeGame.MODE_BUSINESS );
		stockUp();
		game.daynum = 29;
		game.advanceDay();
		// Only the business mode ends, with phase 3, after day 29.
		assertEquals( 3, game.phase );
	}

	@Test
	public void aRandomRangeAcrossZeroGivesBothBounds()
	{
		boolean low = false, high = false;
		for( int i = 0; i < 500; i++ )
		{
			// In 500 draws both -2 and 2 must appear, so both bounds are included.
			int r = GameMidlet.randomRange( -2, 2 );
			assertTrue( r >= -2 && r <= 2 );
			low |= r == -2;
			high |= r == 2;
		}
		assertTrue( low && high );
	}

	@Test
	public void theMainProblemIsTheLargestCounterAboveFive()
	{
		// 5 means nothing stands out, and 4 comes from served_cnt alone. A failure above five
		// outranks served_cnt, and at a tie of 6 price (1) beats wait (0).
		assertEquals( 5, game.mainProblem() );
		game.served_cnt = 15;
		assertEquals( 4, game.mainProblem() );
		game.pricefail_cnt = 6;
		game.waitfail_cnt = 6;
		assertEquals( 1, game.mainProblem() );
		game.waitfail_cnt = 7;
		assertEquals( 0, game.mainProblem() );
		game.stockfail_cnt = 8;
		assertEquals( 3, game.mainProblem() );
		game.recipefail_cnt = 9;
		assertEquals( 2, game.mainProblem() );
	}

	@Test
	public void satisfactionIsTheShareOfCustomersWhoLikedTheirCup()
	{
		// No customers gives 0. 10 served with 2 complaints gives 8 of 10, which is 80.
		assertEquals( 0, game.daySatisfaction() );
		game.served_cnt = 10;
		game.recipefail_cnt = 2;
		assertEquals( 80, game.daySatisfaction() );
	}

	@Test
	public void costPerCupSharesThePitcherOverItsCupsAndAddsCupAndIce()
	{
		stockUp();
		// (4 lemons 160 + 2 sugar 80) / 12 cups a pitcher, + a cup 1 + 2 ice 4.
		assertEquals( 25, game.computeProfit() );
	}
}
