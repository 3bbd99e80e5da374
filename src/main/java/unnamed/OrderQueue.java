/*
 * Drives the stand's serving cycle as a phase machine stepped by update. Phase 0 waits for a
 * queued customer while stock suffices, and phase 1 counts down serveTime calls while serving the
 * front customer. Phase 2 mixes a new batch begun by start. Phase 3, which update never leaves, is
 * entered after the queue is emptied with a complaint for each customer. Phase 4 waits for stock 1
 * to return when upgrade 1 is owned. remaining counts the servings left in the batch, and each
 * stock change goes through the shared LemonadeGame.
 */
package unnamed;

import java.util.Vector;

public final class OrderQueue
{
	public int phase;
	public Vector customers;
	private LemonadeGame state;
	/**
	 * 1 while a batch is mixing, 0 when it is ready, and 2 when start found too little stock.
	 */
	public int outcome;
	public int remaining;
	private int timer;
	private int tick;
	private int nextTimer;
	private int countdown;
	private int servedCount;

	public OrderQueue( LemonadeGame state )
	{
		this.customers = new Vector();
		this.state = state;
		this.customers.ensureCapacity( 5 );
		this.tick = 1;
		this.nextTimer = 1;
		this.phase = 0;
	}

	public int indexOf( Actor customer )
	{
		return this.customers.indexOf( customer );
	}

	public void addCustomer( Actor customer )
	{
		this.customers.addElement( customer );
	}

	public void removeCustomer( Actor customer )
	{
		this.customers.removeElement( customer );
	}

	/**
	 * Takes one batch's worth of stock 2 and stock 0 without checking the amounts, and fills
	 * remaining with a full batch.
	 */
	public void reset()
	{
		this.state.useStock( 2, this.state.supplies[2] );
		this.state.useStock( 0, this.state.supplies[0] );
		this.remaining = cupsPerPitcher( this.state.supplies[1] );
		this.outcome = 0;
	}

	public void start()
	{
		this.state.dirty = true;
		this.tick = 1;
		this.nextTimer = 1;
		// A batch needs supplies[2] of stock 2 and supplies[0] of stock 0. Stock 2 is taken now,
		// and stock 0 one unit per squeeze step in advanceSlot.
		if( ( this.state.getStock( 2 ) >= this.state.supplies[2] ) && ( this.state.getStock( 0 ) >= this.state.supplies[0] ) )
		{
			this.outcome = 1;
			this.countdown = this.state.mixTime;
			this.state.useStock( 2, this.state.supplies[2] );
			this.servedCount = 0;
			// mixTime 3, supplies[0] 2 and squeezeTime 2 give 7, the same tick count advanceSlot
			// takes: units are used at ticks 3 and 5, and the batch is ready at tick 7.
			this.nextTimer = this.state.mixTime + this.state.supplies[0] * this.state.squeezeTime;
		}
		else
		{
			this.outcome = 2;
		}
	}

	private boolean checkWaiting()
	{
		boolean ready = true;
		// Running out of stock 3, or of stock 1 without upgrade 1, empties the queue into
		// complaints and stockfail_cnt and sets phase 3. With upgrade 1, a stock 1 shortage only
		// sets phase 4 and the queue is kept.
		if( ( this.state.getStock( 3 ) < 1 ) || ( !this.state.upgradeOwned[1] && ( this.state.getStock( 1 ) < this.state.supplies[1] ) ) )
		{
			ready = false;
			this.phase = 3;
			Actor a = null;
			while( !this.customers.isEmpty() )
			{
				a = (Actor)this.customers.firstElement();
				if( a != null )
				{
					this.state.complaints[this.state.location.type]++;
					this.state.stockfail_cnt++;
					removeCustomer( a );
					a.reset();
				}
			}
		}
		else if( this.state.upgradeOwned[1] && ( this.state.getStock( 1 ) < this.state.supplies[1] ) )
		{
			this.phase = 4;
			ready = false;
		}
		return ready;
	}

	public int cupsPerPitcher( int ingredientLevel )
	{
		// Level 0 gives 10 + (100 - 100) / 10 = 10 servings; level 5 gives 15 + (100 - 75) / 5 =
		// 20.
		int base = 10 + 10 * ingredientLevel / 10;
		int total = 100;
		int divisor = 10 - ingredientLevel;
		return base + ( total - divisor * base ) / divisor;
	}

	public void advanceSlot()
	{
		this.state.dirty = true;
		// servedCount counts the units of stock 0 used in this batch. Once it reaches supplies[0],
		// the next countdown ends the batch and refills remaining.
		if( this.servedCount != this.state.supplies[0] )
		{
			this.countdown = this.state.squeezeTime;
			this.state.useStock( 0, 1 );
			this.servedCount++;
		}
		else
		{
			this.remaining = cupsPerPitcher( this.state.supplies[1] );
			this.outcome = 0;
		}
	}

	public void update()
	{
		Actor a = null;
		switch( this.phase )
		{
			case 0:
				// checkWaiting runs only when someone is queued, and it may move the phase to 3 or
				// 4 itself.
				if( !this.customers.isEmpty() && checkWaiting() )
				{
					a = (Actor)this.customers.firstElement();
					if( a != null )
					{
						a.state = 3;
						this.state.serveCustomer();
						this.phase = 1;
						this.timer = this.state.serveTime;
					}
				}
				break;
			case 1:
				// Serving lasts serveTime calls. It then uses one unit of stock 3 and the
				// per-serving amount of stock 1, and removes the front customer.
				this.timer--;
				if( this.timer == 0 )
				{
					this.state.dirty = true;
					this.state.useStock( 3, 1 );
					this.state.useStock( 1, this.state.supplies[1] );
					this.remaining--;
					a = (Actor)this.customers.firstElement();
					a.rollAction();
					removeCustomer( a );
					a.reset();
					// A closed or waiting stand keeps its phase; else, when the servings run out,
					// a new batch starts.
					if( checkWaiting() )
					{
						if( this.remaining == 0 )
						{
							this.phase = 2;
							start();
						}
						else
						{
							this.phase = 0;
						}
					}
				}
				break;
			case 2:
				this.tick++;
				if( --this.countdown == 0 )
				{
					advanceSlot();
				}
				// A finished batch goes back to phase 0. A failed start closes the stand and
				// counts a complaint for each waiting customer.
				if( this.outcome == 0 )
				{
					this.phase = 0;
				}
				if( this.outcome == 2 )
				{
					this.phase = 3;
					Actor waiting = null;
					while( !this.customers.isEmpty() )
					{
						waiting = (Actor)this.customers.firstElement();
						if( waiting != null )
						{
							this.state.complaints[this.state.location.type]++;
							this.state.stockfail_cnt++;
							removeCustomer( waiting );
							waiting.reset();
						}
					}
				}
				break;
			case 4:
				if( this.state.getStock( 1 ) >= this.state.supplies[1] )
				{
					if( this.remaining == 0 )
					{
						this.phase = 2;
						start();
					}
					else
					{
						this.phase = 0;
					}
				}
				break;
		}
	}
}
