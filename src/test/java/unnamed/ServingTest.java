/*
 * Tests a lemonade stand's serving queue and how a served customer rates the recipe. Each test
 * starts from a freshly reset balanced game with one customer built from profile 0. The tests
 * either step the queue with update or call the customer directly, then check the queue phase, the
 * customer's place in the queue and the game's counters.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/** The stand's queue and the served customer's verdict on the recipe. */
public class ServingTest
{
	private LemonadeGame game;
	private Actor customer;

	/**
	 * Runs before every test, so stock, counters and the queue start empty for each one.
	 */
	@Before
	public void newCareer()
	{
		game = new LemonadeGame();
		game.resetGame( LemonadeGame.MODE_BALANCED );
		customer = new Actor( game, game.customerProfile( 0 ), new int[] { 0, 0, 48, 0 } );
	}

	@Test
	public void runningShortOfIceClosesTheStandUnlessTheIceMakerIsOwned()
	{
		game.addStock( 3, 10, 0 );
		game.addStock( 1, 1, 0 );
		game.queue.addCustomer( customer );
		game.upgradeOwned[1] = true;
		game.queue.update();
		assertEquals( 4, game.queue.phase );
		assertEquals( 0, game.queue.indexOf( customer ) );

		game.upgradeOwned[1] = false;
		// The phase is set back by hand so that the same update runs again, this time without the
		// upgrade.
		game.queue.phase = 0;
		game.queue.update();
		assertEquals( 3, game.queue.phase );
		assertEquals( -1, game.queue.indexOf( customer ) );
		assertEquals( 1, game.stockfail_cnt );
		assertEquals( 1, game.complaints[0] );
	}

	@Test
	public void servingTheLastCupClosesTheStandWithoutStartingAPitcher()
	{
		game.addStock( 0, 12, 0 );
		game.addStock( 1, 10, 0 );
		game.addStock( 2, 12, 0 );
		game.addStock( 3, 1, 0 );
		game.queue.addCustomer( customer );
		// Leaves a single cup in the current batch, so this serve uses it up.
		game.queue.remaining = 1;
		// Updates repeat while the phase is 1; stock 2 still at 12 afterwards shows that no new
		// batch drew on it.
		do
		{
			game.queue.update();
		}
		while( game.queue.phase == 1 );
		assertEquals( 3, game.queue.phase );
		assertEquals( 12, game.getStock( 2 ) );
	}

	@Test
	public void aCustomerBuysAtAHighPriceOnAHotDayWhenTheWeatherWeighsMore() throws Exception
	{
		// This customer's price weight comes to nothing at $5.00, and 40 degrees is the top of
		// the weather weight.
		customer = new Actor( game, game.customerProfile( 3 ), new int[] { 0, 0, 48, 0 } );
		game.price = 500;
		game.temperature[0] = 40;
		// tryToBuy is not public, so reflection with setAccessible calls it directly.
		Method tryToBuy = Actor.class.getDeclaredMethod( "tryToBuy" );
		tryToBuy.setAccessible( true );
		tryToBuy.invoke( customer );
		// Index 0 means the customer joined the queue.
		assertEquals( 0, game.queue.indexOf( customer ) );
	}

	@Test
	public void aWeakRecipeOnAHotDayAlwaysDisappoints()
	{
		game.temperature[0] = 40;
		game.supplies[0] = 0;
		game.supplies[1] = 0;
		game.supplies[2] = 0;
		customer.rollAction();
		assertEquals( 1, game.recipefail_cnt );
		// One roll is expected to give a mood of 48 and raise complaints[0] to 5.
		assertEquals( 16 + 32, customer.mood );
		assertEquals( 5, game.complaints[0] );
	}

	@Test
	public void aBalancedRecipeWithEnoughIceDelights()
	{
		game.temperature[0] = 20;
		game.supplies[0] = 4;
		game.supplies[1] = 0;
		game.supplies[2] = 2;
		customer.rollAction();
		assertEquals( 0, game.recipefail_cnt );
		assertEquals( 1, game.praise_cnt );
		assertEquals( 4, customer.mood );
	}
}
