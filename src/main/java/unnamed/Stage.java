/*
 * Holds the fixed layout, route and weight tables for one of five locations, chosen by the id
 * passed to the constructor. The constructor fills tile-based values for ids 0 to 4, derives the
 * queue step, then converts queue and goal positions to pixels at 24 per tile. Any other id leaves
 * every field at its default, with null specs and weights. parsePath turns one randomly chosen
 * route from a spec string into pixel coordinates. rollIndex draws a value from a table using the
 * stage's percentage weights.
 */
package unnamed;

import java.util.Vector;

/** Stage data */
public final class Stage {
  public int type;
  public int queueX;
  public int queueY;
  public int goalX;
  public int goalY;
  public int queueStepX;
  public int queueStepY;
  public int pathLength;
  public int rent;
  public int baseCustomers;
  public boolean mirrored;
  public int variant;
  public int[] weatherPenalty;
  public int[] temperaturePenalty;
  public String pathSpec;
  public String altPathSpec;
  private byte[] weights;
  public int id;
  
  public Stage(int id) {
    this.id = id;
    
    switch (id) {
    case 0:
        int[] stage0Wp = {0, 5, 10, 20, 30, 40};
        int[] stage0Thresh = {15, 10, 5, 0, 0, 5, 10};
        // The weights of each of the five stages add up to 100, matching the 0–99 roll in
        // rollIndex.
        byte[] stage0Weights = {5, 5, 25, 5, 5, 35, 10, 10, 0, 0, 0};
        
        this.type = 0;
        this.queueX = 6;
        this.queueY = 6;
        this.goalX = 6;
        this.goalY = 7;
        this.pathLength = 6;
        this.rent = 0;
        this.baseCustomers = 70;
        this.mirrored = true;
        this.variant = 0;
        this.temperaturePenalty = stage0Wp;
        this.weatherPenalty = stage0Thresh;
        // Routes are separated by '/', and each is a flat list of tile x,y pairs; stage 0's first
        // route runs from (0,7) to (11,7).
        this.pathSpec = "0,7,11,7/11,1,11,7,0,7/6,13,6,7,0,7/0,7,11,7,11,1/11,7,0,7";
        this.altPathSpec = "11,1,11,8/0,7,5,7,5,13/5,13,5,7,0,7/11,8,11,1";
        this.weights = stage0Weights;
        break;
        
       case 1: 
        int[] stage1Wp = {10, 10, 10, 20, 30, 40};
        int[] stage1Thresh = {15, 10, 5, 0, 0, 5, 10};
        byte[] stage1Weights = {5, 0, 10, 20, 10, 40, 10, 5, 0, 0, 0};
        
        this.mirrored = true;
        this.type = 1;
        this.queueX = 6;
        this.queueY = 5;
        this.goalX = 6;
        this.goalY = 6;
        this.pathLength = 10;
        this.rent = 1000;
        this.baseCustomers = 150;
        this.variant = 1;
        this.temperaturePenalty = stage1Wp;
        this.weatherPenalty = stage1Thresh;
        this.pathSpec = "1,6,12,6/10,1,10,6,1,6/4,14,4,6,12,6/12,6,4,6,4,14";
        this.altPathSpec = "12,7,0,7/1,6,4,6,4,13/8,1,8,6,8,12/4,3,4,14";
        this.weights = stage1Weights;
        break;
        
       case 2: 
        int[] stage2Wp = {10, 10, 10, 20, 30, 40};
        int[] stage2Thresh = {15, 10, 5, 0, 0, 5, 10};
        byte[] stage2Weights = {25, 15, 15, 15, 15, 5, 5, 5, 0, 0, 0};
        
        this.mirrored = false;
        this.type = 2;
        this.queueX = 6;
        this.queueY = 6;
        this.goalX = 5;
        this.goalY = 6;
        this.pathLength = 6;
        this.rent = 3000;
        this.baseCustomers = 50;
        this.variant = 2;
        this.temperaturePenalty = stage2Wp;
        this.weatherPenalty = stage2Thresh;
        this.pathSpec = "5,1,5,14/11,4,5,4,5,10,-8,10/-8,10,5,10,5,1";
        this.altPathSpec = "5,1,5,5,1,5/12,4,1,4";
        this.weights = stage2Weights;
        break;
        
       case 3: 
        int[] stage3Wp = {0, 0, 0, 30, 40, 60};
        int[] stage3Thresh = {15, 10, 5, 0, 0, 0, 0};
        byte[] stage3Weights = {0, 0, 10, 0, 0, 10, 15, 15, 10, 15, 25};
        
        this.mirrored = false;
        this.type = 3;
        this.queueX = 7;
        this.queueY = 5;
        this.goalX = 6;
        this.goalY = 5;
        this.pathLength = 12;
        this.rent = 4000;
        this.baseCustomers = 200;
        this.variant = 3;
        this.temperaturePenalty = stage3Wp;
        this.weatherPenalty = stage3Thresh;
        this.pathSpec = "1,3,6,3,6,13/6,13,6,3,1,3/1,6,6,6,6,1";
        // Coordinates may be negative; parsePath scales them like any other value, so -1 becomes
        // -24 pixels.
        this.altPathSpec = "-1,9,10,9/9,1,9,10/9,10,9,-1";
        this.weights = stage3Weights;
        break;
        
       case 4: 
        int[] stage4Wp = {40, 30, 20, 10, 0, 0};
        int[] stage4Thresh = {0, 0, 0, 0, 0, 0, 0};
        byte[] stage4Weights = {5, 5, 15, 30, 20, 15, 5, 5, 0, 0, 0};
        
        this.mirrored = true;
        this.type = 4;
        this.queueX = 5;
        this.queueY = 6;
        this.goalX = 5;
        this.goalY = 7;
        this.pathLength = 14;
        this.rent = 5000;
        this.baseCustomers = 300;
        this.variant = 4;
        this.temperaturePenalty = stage4Wp;
        this.weatherPenalty = stage4Thresh;
        this.pathSpec = "0,7,11,7/11,7,0,7/5,14,5,7,0,7/4,14,4,7,11,7";
        this.altPathSpec = "3,1,3,19/-1,8,18,8/11,8,-9,8";
        this.weights = stage4Weights;
        break;
    }
    
    // The queue step is taken in tiles before scaling: (goal - queue) * 5. For stage 0 that is (0,5), while
    // the queue becomes (144,144) and goal (144,168) pixels.
    this.queueStepX = this.goalX;
    this.queueStepY = this.goalY;
    
    // Stage 3 gives a horizontal step: goal (6,5) minus queue (7,5) is (-1,0), and times 5 that is
    // (-5,0).
    this.queueStepX -= this.queueX;
    this.queueStepY -= this.queueY;
    
    this.queueStepX *= 5;
    this.queueStepY *= 5;
    
    // Scaling by 24 must follow the queue step calculation above.
    this.queueX *= 24;
    this.queueY *= 24;
    
    this.goalX *= 24;
    this.goalY *= 24;
  }
  
  /**
   * Picks a random path from the spec; each path is a list of tile
   * coordinates starting at [startX, startY] and continuing by [endX, endY].
   * 
   * @return Integer array of temperaturePenalty
   */
  public int[] parsePath(boolean primary) {
    String pathStr = null;
    
    if (primary) {
      pathStr = pathSpec;
    } else {
      pathStr = altPathSpec;
    }
    
    Vector paths = GameMidlet.split(pathStr, "/");
    // Choose a random path
    int index = GameMidlet.randomRange(0, paths.size() - 1);
    pathStr = (String) paths.elementAt(index);
    
    Vector wp = GameMidlet.split(pathStr, ",");
    
    // Parse as integer
    int[] parsedWp = new int[wp.size()];
    for (int i = 0; i < wp.size(); i++) {
      // Each tile value is scaled by 24, so "0,7,11,7" becomes {0,168,264,168}. Actor takes the
      // first pair as its start and the second as its first target. A value that is not an integer
      // throws NumberFormatException.
      parsedWp[i] = Integer.parseInt((String) wp.elementAt(i)) * 24;
    }
    return parsedWp;
  }
  
  /** Rolls for a random index */
  public int rollIndex() {
    int r = GameMidlet.randomRange(0, 99);
    int counter = 0;
    int outIndex = 0;
    
    // Adds weights until the running total exceeds r, leaving outIndex one past the chosen bucket.
    // With stage 0 and r = 30, the totals are 5, 10 and 35, stopping at outIndex 3.
    do {
      counter += weights[outIndex++];
    } while (counter <= r);
    
    // The third bucket does not map straight to values[2]; instead it takes an entry chosen by
    // randomRange(0, 2) from the front of the table. Any other bucket k returns values[k-1], so
    // stage 0 with r = 3 returns 3.
    if (outIndex == 3) {
      int[] values = {3, 4, 0, 5, 6, 9, 1, 2, 7, 9, 10};
      return values[GameMidlet.randomRange(0, 2)];
    }
    
    int[] values = {3, 4, 0, 5, 6, 9, 1, 2, 7, 9, 10};
    return values[outIndex - 1];
  }
}
