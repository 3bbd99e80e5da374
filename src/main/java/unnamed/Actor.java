package unnamed;

/**
 * Represents an actor (customer) in the game.
 */
public final class Actor {
  public int state = 0;
  
  private int[] path;
  private int pathIndex = 0;
  
  private int frame = 0;
  private int facing;
  
  public int x, y;
  private int targetX, targetY;
  
  private int dx, dy;
  private int speed = 2;
  
  public int mood;
  
  private int[] params;
  private LemonadeGame game;
  
  private int cooldown; // Tick cooldown for actions
  
  public int drawX;
  public int drawY;
  
  public Actor(LemonadeGame game, int[] params, int[] path) {
    this.params = params;
    this.path = path;
    this.x = path[0];
    this.y = path[1];
    
    this.targetX = path[2];
    this.targetY = path[3];
    
    this.game = game;
    // The params array is written in place, so the caller's array also sees the +10 and the clamp
    // below.
    int stageMod = (this.game.weather[this.game.milestone] > 3) ? 10 : 0;
    this.params[1] += stageMod;
    
    if (this.params[1] < 0) {
      this.params[1] = 5;
    }
    
    this.mood = 0;
  }
  
  /**
   * Gets the current sprite frame index.
   */
  public int getIndex() {
    // Frames are laid out 5 per facing and 4 facings per params[0]; e.g. params[0]=2, facing=1,
    // frame=3 gives 40+5+3=48.
    return params[0] * 5 * 4 + facing * 5 + frame;
  }
  
  /**
   * Advances to the next animation frame.
   */
  public void nextFrame() {
    frame = ++frame % 5;
  }
  
  /**
   * Points the actor towards the given coordinates.
   */
  public void faceTowards(int targetX, int targetY) {
    // Later checks win, so a vertical difference overrides a horizontal one; equal coordinates
    // keep the old facing. Facing codes equal setVelocity's direction codes.
    if (this.x > targetX) {
      this.facing = 3;
    }
    if (this.x < targetX) {
      this.facing = 2;
    }
    if (this.y > targetY) {
      this.facing = 1;
    }
    if (this.y < targetY) {
      this.facing = 0;
    }
  }
  
  /**
   * Sets velocity based on a movement direction.
   */
  public void setVelocity(int dir) {
    // An unknown direction leaves the actor standing still.
    dx = 0;
    dy = 0;
    switch (dir) {
    case 0: // Down 
      dy = speed;
      break;
    case 1: // Up
      dy = -speed;
      break;
    case 2: // Right
      dx = speed;
      break;
    case 3: // Left
      dx = -speed;
      break;
    }
  }
  
  /**
   * Lets the customer decide whether to buy.
   */
  private void tryToBuy() {
    game.visitors[game.location.type]++;
    
    // Temperature
    int heatDiff = game.currentTemperature() - params[3];
    int heatRange = 40 - params[3];
    
    // Percent of the way from params[3] to 40, clamped to ±100; e.g. temperature 30, params[3] 10 gives
    // 2000/30=66. A params[3] of 40 divides by zero.
    int heatWeight = ((heatDiff * 100) / heatRange) * 100 / 100;
    if (heatWeight > 0 && heatWeight > 100) heatWeight = 100;
    if (heatWeight < 0 && heatWeight < -100) heatWeight = -100;
    
    // Price
    int priceDiff = game.price - params[2];
    int priceTmp = power(priceDiff / 10, params[6]);
    // Only the sign of priceDiff sets the sign: negative when price exceeds params[2],
    // otherwise zero or positive.
    if (priceTmp < 0) {
      priceTmp = -priceTmp;
    }
    if (priceDiff > 0) {
      priceTmp = -priceTmp;
    }
    
    // Only params[2] is divided by 10 here; a zero base with params[6] > 0 divides by zero.
    int priceWeight = 1000 * priceTmp / power(params[5] - params[2] / 10, params[6]);
    if (priceWeight > 0 && priceWeight > 100) priceWeight = 100;
    if (priceWeight < 0 && priceWeight < -100) priceWeight = -100;
    
    int amount = params[4] + heatWeight + priceWeight;
    boolean bought = GameMidlet.randomRange(0, 100) <= amount;
    
    if (bought) {
      this.state = 2;
      this.faceTowards(game.location.queueX, game.location.queueY);
      game.queue.addCustomer(this);
      this.frame = 0;
    } 
    else if (heatWeight + priceWeight < 0 && priceWeight < 0) {
      game.complaints[game.location.type]++;
      game.pricefail_cnt++;
      this.mood++;
      this.cooldown = 15;
    }
  }
  
  /**
   * Each failed check adds its own bit (16, 32, 64, 128) to mood and lowers chance; price plus
   * acceptance leaves chance at -10, so the roll always refuses.
   */
  public void rollAction() {
    int mood = 0;
    int chance = 100;
    
    int heatThreshold = 20 + game.supplies[1] * 5;
    if (game.currentTemperature() - heatThreshold > 5) {
      mood += 32;
      chance -= 50;
    }
    
    // A supplies[1] of 10 divides by zero. E.g. supplies[1]=5 gives 10000/50=200 and acceptance
    // 80+80=160.
    int heatMelThreshold = (10000 / (100 - game.supplies[1] * 100 / 10));
    int acceptance = 4 * heatMelThreshold / 10 + 2 * heatMelThreshold / 10 * 2;
    int fixed = game.supplies[0] * 10 + game.supplies[2] * 20;
    
    if (acceptance - fixed > 20) {
      mood += 16;
      chance -= 60;
    } else if (game.supplies[2] * 2 - game.supplies[0] > 1) {
      mood += 64;
      chance -= 40;
    } else if (game.supplies[2] * 2 - game.supplies[0] < -1) {
      mood += 128;
      chance -= 50;
    }
    
    int r = GameMidlet.randomRange(0, 100);
    if (r > chance) {
      this.mood += mood;
      this.cooldown = 15;
      game.complaints[game.location.type] += 5;
      game.recipefail_cnt++;
    } else if (chance > 80 && acceptance - fixed <= 20) {
      this.mood += 4;
      this.cooldown = 15;
      game.praise_cnt++;
    }
  }
  
  public void reset() {
    frame = 0;
    faceTowards(targetX, targetY);
    setVelocity(facing);
    state = 1;
    x += dx;
    y += dy;
  }
  
  public void update() {
    switch (state) {
    case 1: // Walking along the path
      x += dx;
      y += dy;
      
      // Exact equality needs axis-aligned segments whose lengths are multiples of speed; path
      // values are multiples of 24, which speed 2 divides.
      if (x == targetX && y == targetY) {
        pathIndex += 2;
        
        // The path is flat x,y pairs; reaching the last pair ends walking in state 4. Otherwise
        // the next two pairs become the segment.
        if (pathIndex == path.length - 2) {
          state = 4;
        } else {
          x = path[pathIndex];
          y = path[pathIndex + 1];
          
          targetX = path[pathIndex + 2];
          targetY = path[pathIndex + 3];
          
          faceTowards(targetX, targetY);
          setVelocity(facing);
        }
      }
      
      if (x == game.location.goalX && y == game.location.goalY) {
        if (game.queue.phase == 3) {
          game.visitors[game.location.type]++;
          game.complaints[game.location.type]++;
          game.stockfail_cnt++;
        } else {
          tryToBuy();
        }
      }
      break;
    case 2: // Serving
        // params[1] counts down serving ticks; below zero the actor starts walking again from
        // where it stands.
        params[1]--;
        
        if (params[1] < 0) {
          game.complaints[game.location.type]++;
          game.waitfail_cnt++;
          
          this.mood += 2;
          this.cooldown = 15;
          
          game.queue.removeCustomer(this);
          
          reset();
        }
        break;
    }
    
    // A nonzero mood stays shown until cooldown drops below zero.
    if (mood != 0) {
      if (--cooldown < 0) {
        this.mood = 0;
      }
    }
  }
  
  /**
   * x <= 0 returns 1; products are not checked for overflow.
   */
  private static int power(int n, int x) {
    int v = 1;
    while (x-- > 0) {
      v *= n;
    }
    return v;
  }
}
