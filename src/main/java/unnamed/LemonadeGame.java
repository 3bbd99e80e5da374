package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds one player's game state: cash, stock, pending orders, daily weather and counters. It is
 * persisted in the "LemonadeSave" record store, where record 1 holds saveSlots, 2 the balanced
 * game, 3 the business game and 4 extraFlags.
 */
public final class LemonadeGame {
     public static final int[] upgradeCost = new int[] { 14999, 39999, 24999, 24999, 44999, 99999 };
     
     /**
      * Only the first slotCounts[i] entries of useLog[i] hold stock. endDay moves each one slot
      * older per day and adds the last slot to expiredTotal.
      */
     public static final int[] slotCounts = new int[] { 5, 1, 20, 20 }; //Amount of days a given item lasts
     /**
      * packSize reads the even column and packPrice the odd one. commitOrder adds the
      * first as stock units and charges the second as cash, so two orders of item 0 at level 1 add
      * 48 units for 1440.
      */
     private final short[][] itemTable = new short[][]{ //pairs of pack size, pack price per level
         { 12, 480,    24, 720,    48, 960 },
         { 50, 100,    200, 300,    500, 500 },
         { 12, 480,    20, 700,    50, 1500 },
         { 75, 100,    225, 235,    400, 375 }
     };
     
     public int speed = 1; //default 1x speed normal    
     private long t = 0; //Current time    
     private long lastTickT = 0; //last tick time
    
     public static final byte MODE_BALANCED = 0;
     public static final byte MODE_BUSINESS = 1;    
     public byte mode;
     /**
      * saveSlots[0] becomes 1 once a balanced game is saved and saveSlots[1] once a business game
      * is; both are stored as record 1.
      */
     public byte[] saveSlots = new byte[2];
     public byte[] extraFlags = new byte[1];
     
     private short customerRate;
     private short customerCost;
     public short upkeep;
     public int customersServed = 0; //next customer id to serve
     public int customersEnqueued = 0;
     public int desiredSpawnDelay = 0;
     public int daynum;
     public Stage location;
     public int phase = 0;
     public boolean dirty = true;
     
     /*
      * Pending order counts per item and level
      */
     private int[][] ditemOrdered = new int[4][3];    

     public byte[] supplies = new byte[3];       
     public Actor[] customers = new Actor[16];
     
     public int[] milestoneFill = new int[3];
     public short[] weather = new short[3];
     public byte[] temperature = new byte[3];
     public byte milestone = 0;
     
     public int price;     
     public byte cashRise;    
     public int cash = 4000;
     public int startingCash;
     public OrderQueue queue;     
     /*
      * sales log (# consumed per day, per item)
      */
     public int[][] useLog = new int[4][20];
     public int[] lastExpired = new int[4];
     public int[] usedTotal = new int[4];
     public int[] expiredTotal = new int[4];
     public int[] boughtValue = new int[4];
     
     public int timer;
     
     /*
      * per-day stat tracking for customers.
      */
     public int pricefail_cnt;
     public int waitfail_cnt;
     public int stockfail_cnt;
     public int served_cnt;
     public int recipefail_cnt;     
     public int praise_cnt;
     public int totalSpent;
     public int price_accum;
    
     /*
      * stat tracking per location.
      */
     public int[] cupsSold = new int[5];
     public int[] complaints = new int[5];
     public int[] visitors = new int[5];
     public int[] popularity = new int[5];
     public int[] satisfaction = new int[5];

     
     public boolean[] upgradeOwned = new boolean[6];
     final static byte TIER_LOADER = 0, TIER_SUPPORTER = 1, TIER_UNRESTRICTED = 2;
     public byte tier = TIER_LOADER;
     
     /**
      * Rows are tiers, columns are items. tryAddOrder keeps stock plus pending units within the
      * current tier's entry.
      */
     public static final int[][] dstockLimit = new int[][] { 
         { 100, 100, 200, 200 },
         { 300, 300, 500, 400 },
         { 900, 900, 900, 900 }
     };
          
     /**
      * Loads record 1. On the first run this creates the store with all four records.
      */
     public LemonadeGame() {                     
         queue = new OrderQueue(this);
         saveLoad(true, 1); //initialize state
     }

    public byte squeezeTime = 25;
    public int mixTime = 25;
    public int serveTime = 50;
    private int adTimer;
     
     /**
      * Rebuilds timings and tier from upgradeOwned alone, so it must run after every change to
      * that array. Item 5 takes precedence over item 4.
      */
     public void applyUpgrades() {        
         
         squeezeTime = 25;
         mixTime = 25;
         serveTime = 50;
         
         if(upgradeOwned[0]) {
             squeezeTime = 5;
         }
         
         if(upgradeOwned[2]) {
             serveTime=10;
         }
         
         if(upgradeOwned[5]) {
             tier = TIER_UNRESTRICTED;
         } else if(upgradeOwned[4]) {
             tier = TIER_SUPPORTER;
         } else {
             tier = TIER_LOADER;
         }
         
    }
     
     /**
      * itemId 1 and 4 move the small flag records; any other id moves the full game state. Returns
      * false on any exception, so a failed open, read or write shows only in the result.
      */
     public boolean saveLoad(boolean load, int itemId) {     
         RecordStore rs = null;
         boolean doinit = false;
         String key = "LemonadeSave";
         
         try {
             // Opening without create first separates a missing store from other failures; only a
             // missing store is initialized.
             rs = RecordStore.openRecordStore(key, false);
         } catch (RecordStoreNotFoundException e) {
             doinit = true;
         } catch (Exception e) {
             return false;
         }

         try { 
             if(doinit) {
                 // Record ids follow the order of the adds, so these four must stay in this order
                 // to become records 1 to 4.
                 rs = RecordStore.openRecordStore(key, true);  
                 
                 saveSlots[0] = 0;
                 saveSlots[1] = 0;
                 rs.addRecord(saveSlots, 0, saveSlots.length); 
                 
                 // 517 bytes is exactly the full state written below: 27 bytes of scalars, 3
                 // supplies, 4 tip, 320 useLog, 48 for the three totals, 6 weather, 3 temperature, 6
                 // flags and 100 location stats. A blank record therefore reads back as all zeros.
                 byte[] blank = new byte[517];
                 rs.addRecord(blank, 0, blank.length);           
                 
                 rs.addRecord(blank, 0, blank.length);  
                 
                 extraFlags[0] = 0x1;
                 rs.addRecord(extraFlags, 0, extraFlags.length);
                 
                 // The slot record just written already holds zeros, so reading it back is
                 // skipped.
                 if(load && itemId == 1) {
                     rs.closeRecordStore();
                     return true;
                 }
             }                      
        
             if(load)
             {   
                 // Fields are read in exactly the order the save branch writes them. A field added
                 // to one branch must go into the other at the same position, and the blank size
                 // must grow with it.
                 ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(itemId));
                 
                 DataInputStream is = new DataInputStream(bais);
                 
                 if(itemId == 1) {
                     for(int i = 0; i < saveSlots.length; i++) {
                         saveSlots[i] =  is.readByte();
                     }
                 } else if (itemId == 4) {
                     extraFlags[0] = is.readByte();
                 } else {                 
                     
                     totalSpent = is.readInt();
                     
                     //init game here.
                     mode = is.readByte();
                         
                     cash = is.readInt();
                     startingCash = is.readInt();
                     upkeep = is.readShort();
                     
                     daynum = is.readInt();
                     int locationType = is.readInt();
                     
                     phase = is.readInt();

                     for(int i = 0; i < supplies.length; i++) {
                         this.supplies[i] = is.readByte();
                     }
                     price = is.readInt();

                     for(int i = 0; i < useLog.length; i++) {
                         for(int j = 0; j < 20; j++) {
                             useLog[i][j] = is.readInt();
                         }                    
                     }
                     for(int i = 0; i < usedTotal.length; i++) {
                         usedTotal[i] = is.readInt();
                     }
                     for(int i = 0; i < expiredTotal.length; i++) {
                         expiredTotal[i] = is.readInt();
                     }
                     for(int i = 0; i < boughtValue.length; i++) {                     
                         boughtValue[i] = is.readInt();
                     }
                     
                     for(int i = 0; i < weather.length; i++) {
                         weather[i] = is.readShort();
                     }
                     for(int i = 0; i < temperature.length; i++) {
                         temperature[i] = is.readByte();
                     }

                     for(int i = 0; i < upgradeOwned.length; i++) {
                         upgradeOwned[i] = is.readBoolean();
                     }
                     
                     // The five location-stat arrays are stored interleaved by location index, not
                     // one array after another.
                     final int LOCATION_STAT_FIELDS = 5; //entries in each location stat array
                     for(int i = 0; i < LOCATION_STAT_FIELDS; i++) {
                         cupsSold[i] = is.readInt();
                         complaints[i] = is.readInt();
                         visitors[i] = is.readInt();
                         popularity[i] = is.readInt();
                         satisfaction[i] = is.readInt();                        
                     }
                     
                     applyUpgrades();
                                                       
                     // timer is not stored; it is derived from mode again on every load.
                     timer = mode == MODE_BALANCED ? 30 : 15; //set max timer
                     location = new Stage(locationType);
                 }
                 bais.close();
                 is.close();
             }
             else
             { 
                 if(itemId == 1) {
                     rs.setRecord(1, saveSlots, 0, saveSlots.length);
                 } else if(itemId == 4) {
                     rs.setRecord(4, extraFlags, 0, extraFlags.length);
                 } else {                 
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     DataOutputStream os = new DataOutputStream(baos);            
                     
                     os.writeInt(totalSpent);
                     
                     os.writeByte(mode);
                     
                     os.writeInt(cash);
                     os.writeInt(startingCash);
                     os.writeShort(upkeep);
                     
                     os.writeInt(daynum);
                     // location must be set before a full save. A game that was never reset or
                     // loaded has none, and the save then returns false.
                     os.writeInt(location.type);
                     
                     os.writeInt(phase);

                     for(int i = 0; i < supplies.length; i++) {
                         os.writeByte(this.supplies[i]);
                     }
                     os.writeInt(price);

                     for(int i = 0; i < useLog.length; i++) {
                         for(int j = 0; j < 20; j++) {
                             os.writeInt(useLog[i][j]);
                         }                    
                     }
                     for(int i = 0; i < usedTotal.length; i++) {
                         os.writeInt(usedTotal[i]);
                     }
                     for(int i = 0; i < expiredTotal.length; i++) {
                         os.writeInt(expiredTotal[i]);
                     }
                     for(int i = 0; i < boughtValue.length; i++) {                     
                         os.writeInt(boughtValue[i]);
                     }
                     
                     for(int i = 0; i < weather.length; i++) {
                         os.writeShort(weather[i]);
                     }
                     for(int i = 0; i < temperature.length; i++) {
                         os.writeByte(temperature[i]);
                     }
                     
                     for(int i = 0; i < upgradeOwned.length; i++) {
                         os.writeBoolean(upgradeOwned[i]);
                     }
                     
                     final int LOCATION_STAT_FIELDS = 5; //entries in each location stat array
                     for(int i = 0; i < LOCATION_STAT_FIELDS; i++) {
                         os.writeInt(cupsSold[i]);
                         os.writeInt(complaints[i]);
                         os.writeInt(visitors[i]);
                         os.writeInt(popularity[i]);
                         os.writeInt(satisfaction[i]);
                     }
                     
                     byte[] gamedata = baos.toByteArray();
                     
                     // Balanced games always go to record 2 and business games to record 3,
                     // whatever itemId was passed.
                     if(mode == MODE_BALANCED) {
                         saveSlots[0] = 1;
                         rs.setRecord(2, gamedata, 0, gamedata.length);
                         
                     } else {
                         saveSlots[1] = 1;
                         rs.setRecord(3, gamedata, 0, gamedata.length);
                         
                     }  
                     // Record 1 is only rewritten after the game record write has succeeded.
                     rs.setRecord(1, saveSlots, 0, saveSlots.length);
                     baos.close();
                     os.close();
                 }              
             }
             
             rs.closeRecordStore();
             return true;
         } catch (Exception e) {
             try {
                 rs.closeRecordStore();
             } catch (Exception e2) {}
             return false;
         }
     }

     /**
      * daynum starts at -1 so the closing advanceDay brings it to day 0 and rolls the first temperatures
      * and weather.
      */
     public void resetGame(byte mode) {    
         this.mode = mode;
         this.queue = new OrderQueue(this);
         
         for(int i = 0; i < 4; i++) {
             for(int j = 0; j < 20; j++) {
                 useLog[i][j] = 0;
             }
             lastExpired[i] = 0;
             usedTotal[i] = 0;
             expiredTotal[i] = 0;
             boughtValue[i] = 0;
         }
         
         totalSpent = 0;
         supplies[0] = 4;
         supplies[2] = 2;
         supplies[1] = 2;
         location = new Stage(0);

         price = 100;
         
         // advanceDay derives the next first temperature from temperature[2], so all three start at
         // 20 to centre the first roll.
         temperature[0] = 20;
         temperature[1] = 20;
         temperature[2] = 20;
         
         cash = (mode == MODE_BALANCED ? 4000 : 28000 );
         startingCash = cash;

         timer = mode == MODE_BALANCED ? 30 : 15;
     
         for(int i = 0; i < 6; i++) {
             upgradeOwned[i] = false;
         }
         applyUpgrades();
         
         for(int i = 0; i < 5; i++) {
             cupsSold[i] = 0;
             complaints[i] = 0;
             visitors[i] = 0;
             popularity[i] = 0;
             satisfaction[i] = 100;
         }
         
         // These feed the first day's customerRate: 250 + 100 * 100 / 100 = 350.
         visitors[0] = 300;
         popularity[0] = 100;
         
         daynum = -1;        
         customerRate = 0;
         upkeep = 0;
         phase = 0;
         advanceDay();
     }    
     
     /**
      * A business game ends when the day number reaches 30 (phase 3). Phase 2 is set when item 3
      * has no stock and cash is below 100.
      */
     public void advanceDay() {    
         daynum++;    
         milestone = 0; 
         speed = 1;
                                        
         if(daynum == 30 && mode == MODE_BUSINESS) {
             phase = 3;
         }
         
         if(getStock(3) < 1 && cash < 100) {
             phase = 2;            
         }
         
         // Temperatures random-walk from the previous day's last one. Above 40 they drop to 40 unless
         // the 1-to-10 roll is 10, and values over 49 are redrawn from 41 to 49; below 10 they are
         // raised to 10.
         temperature[0] = (byte)(temperature[2] + GameMidlet.randomRange(-10, 10));
         if(temperature[0] > 40) {
             temperature[0] = (byte)((GameMidlet.randomRange(1, 10) == 10) ? ((temperature[0] > 49) ? GameMidlet.randomRange(41, 49) : temperature[0]) : 40);
         } else if(temperature[0] < 10) {
             temperature[0] = 10;
         }
         // The second temperature steps above the first, and the third steps back below the second.
         temperature[1] = (byte)(temperature[0] + GameMidlet.randomRange(2, 7));
         if(temperature[1] > 40) {
             temperature[1] = (byte)((GameMidlet.randomRange(1, 10) == 10) ? ((temperature[1] > 49) ? GameMidlet.randomRange(41, 49) : temperature[1]) : 40);
         }
         if(temperature[1] < 10) {
             temperature[1] = 10;
         }
         temperature[2] = (byte)(temperature[1] + GameMidlet.randomRange(-7, -2));
         if(temperature[2] > 40) {
             temperature[2] = (byte)((GameMidlet.randomRange(1, 10) == 10) ? ((temperature[2] > 49) ? GameMidlet.randomRange(41, 49) : temperature[2]) : 40);
         }
         if(temperature[2] < 10) {
             temperature[2] = 10;
         }
         
         // Weights for weather 0 to 5. They sum to 100, so any key from 0 to 99 stops inside the
         // table. Example: key 35 passes sums 10 and 30, stops at 50 with value 3, and gives weather
         // 2.
         final int[] table = new int[] { 10, 20, 20, 20, 20, 10 };
         final int key = GameMidlet.randomRange(0, 99);
         int value = 0;
         int sum = 0;
         while(sum <= key) {
             sum += table[value++];
         }
         
         weather[0] = (short) (value - 1);
             
         // Each later weather steps down on a roll of 1 and up on a 5, otherwise it repeats the
         // previous one.
         switch(GameMidlet.randomRange(1, 5)) {
             case 1:
                 weather[1] = (short) (weather[0] > 0 ? (weather[0] - 1) : 0);
                 break;
             case 5:
                 weather[1] = (short) (weather[0] < 5 ? (weather[0] + 1) : 5);
                 break;
             default:
                 weather[1] = weather[0];
                 break;
         }
         
         switch(GameMidlet.randomRange(1, 5)) {
             case 1:
                 weather[2] = (short) (weather[1] > 0 ? (weather[1] - 1) : 0);
                 break;
             case 5:
                 weather[2] = (short) (weather[1] < 5 ? (weather[1] + 1) : 5);
                 break;
             default:
                 weather[2] = weather[1];
                 break;
         }
         
         // Weather values index location.weatherPenalty in beginDay, so they are kept within 0 to 5.
         for(int i = 0; i < 3; i++) {
             if(weather[i] > 5) {
                 weather[i] = 5;
             }
             if(weather[i] < 0) {
                 weather[i] = 0;
             }
         }        
     }    
     
     /**
      * Clears the day counters, nudges temperatures and weather, and charges location.rent and upkeep.
      * It then derives the milestone sizes and customerRate and fills every customer slot.
      */
     public void beginDay() {
         t = 0;
         lastTickT = 0;
                  
         speed = 1; //1x speed normal        
         milestone = 0;
         cashRise = 0;         
         desiredSpawnDelay = 0;
         speed = 1;         
         queue.phase = 0;
         
         stockfail_cnt = 0;
         waitfail_cnt = 0;
         recipefail_cnt = 0;
         praise_cnt = 0;
         pricefail_cnt = 0;         
         served_cnt = 0;
         price_accum = 0;
                  
         for(short i = 0; i < 3; i++) {
             switch((short)GameMidlet.randomRange(1, 7)) {
             case 1:
                 weather[i] = (short) (weather[i] > 0 ? (weather[i] - 1) : 0);
                 break;
             case 7:
                 weather[i] = (short) (weather[i] < 5 ? (weather[i] + 1) : 5);
                 break;
             }
         }
         for(short i = 0; i < 3; i++) {
             temperature[i] += GameMidlet.randomRange(-3, 3);
             if(temperature[i] > 40) {
                 temperature[i] = 40;
             }
             if(temperature[i] < 10) {
                 temperature[i] = 10;
             }
         }         
         
         // Both charges are taken without checking cash, so cash can fall below zero here.
         cash -= location.rent;
         dirty = true;
         cash -= upkeep;                
         
         // Example: baseCustomers 300 and a weather penalty of 20 give stageLimit 240. Temperature 20 gives ix 3,
         // and a temperature penalty of 50 there leaves 120, so the milestone fill is 40.
         for(short i = 0; i < 3; i++) {
             int fill = location.baseCustomers;
             int stageLimit = fill - (fill * location.weatherPenalty[weather[i]] / 100);
                         
             // ix is clamped into temperaturePenalty, so any temperature from the walk maps to a valid entry.
             int ix = (temperature[i] - 5) / 5;
             if(ix >= location.temperaturePenalty.length) {
                 ix = location.temperaturePenalty.length - 1;
             }
             if(ix<0) {
                 ix = 0;
             }

             int pricelimit = stageLimit - (stageLimit * location.temperaturePenalty[ix] / 100 );              
                 
             milestoneFill[i] = pricelimit / 3;
             
             if(milestoneFill[i] < 0) milestoneFill[i] = 0;
         }     
         
         customerCost = 250;
         customerCost += popularity[location.type] * satisfaction[location.type] / 100;
         // Integer steps in this order: upkeep 1000 gives 1000000 / 2000 = 500, then 1500, 150,
         // 4500 and finally 45. Reordering the steps changes the truncation.
         int upkeepBonus = upkeep * upkeep / 2000 * 3 / 10 * 30 / 100;
         customerRate = (short)(customerCost + upkeepBonus);
         
         // A rate above 900 is replaced by 880 plus a roll from 0 to 40, out of the 1000 used in
         // spawnCustomer.
         if(customerRate > 900) {
             customerRate = (short)(880 + GameMidlet.randomRange(0, 40));
         }
         
         // Every slot gets an actor, so tick can update the first location.pathLength slots without
         // null checks. pathLength must not exceed customers.length.
         for (int i = 0; i < customers.length; i++) {            
             int product = location.rollIndex();
                 
             int[] path = location.parsePath(true);
             customers[i] = new Actor(this, customerProfile(product), path);
         }
         customersServed = 0;
         customersEnqueued = 0;
         queue.reset();
         phase = 0;
     }    
     
     /**
      * Ages stock, updates the location's satisfaction and popularity, advances the day and saves
      * the mode's game record.
      */
     private void endDay() {
         
         for(int i = 0; i < 3; i++) {
             // Item 3 is never aged, and item 0 stops aging once upgrade 3 is owned.
             if(!upgradeOwned[3] || i != 0) {
                 int  j = slotCounts[i];
                 // Example with 5 slots: [a,b,c,d,e] becomes [0,a,b,c,d], and e is added to
                 // expiredTotal.
                 lastExpired[i] = useLog[i][j-1];
                 expiredTotal[i] += lastExpired[i];
                 for(int k = 0; k < slotCounts[i]-1; k++) {
                     useLog[i][slotCounts[i] - 1 - k] = useLog[i][slotCounts[i] - 1 - k - 1];
                 }
                 useLog[i][0] = 0;
             }
         }         
                                                     
         final int type = location.type;              
         if(visitors[type] != 0) {
             // Satisfaction is the percentage of visitors not offset by complaints. It is floored
             // at 1, which also covers a visitors of 0.
             satisfaction[type] = (visitors[type]-complaints[type])*100/visitors[type];
         } else {
             satisfaction[type] = 0;
         }
         
         if(satisfaction[type] < 1) {
             satisfaction[type] = 1;
         }
         
         if(location.baseCustomers*timer != 0) {
             // Example: visitors 300 with baseCustomers 10 and timer 30 gives 300 * 750 / 300 = 750,
             // the cap.
             popularity[type] = (visitors[type]*75*10/(location.baseCustomers*timer));
         } else {
             popularity[type] = 0;
         }
         
         if(popularity[type] > 750) {
             popularity[type] = 750;
         }
         
         // advanceDay runs before the save, so the stored game resumes on the next day.
         advanceDay();
         // Item 1 has a single slot, so while upgrade 1 is owned its stock is reset to 100 each
         // day.
         if(upgradeOwned[1]) {
             useLog[1][0] = 100;
         }
         
         saveLoad(false, mode == MODE_BALANCED ? 2 : 3);
     }
     
     public boolean canBuy(int item) {
         
         // Upgrade 4 cannot be bought once upgrade 5 is owned. An owned upgrade is never sold
         // twice.
         if(item == 4 && upgradeOwned[5]) {
             return false;
         }
         return upgradeCost[item] <= cash && !upgradeOwned[item];
     }
     
     public boolean buyUpgrade(int item) {
         if(!canBuy(item)) {
             return false;    
         }
         
         upgradeOwned[item] = true;
         totalSpent += upgradeCost[item];
         dirty = true;
         cash -= upgradeCost[item];          
                            
         if(item == 1) {
             int j = useLog[1][0];
             // Adds 100 units of item 1, capped at the current tier's limit.
             useLog[1][0] = Math.min(j+100, dstockLimit[tier][1]);
         }    
         applyUpgrades();
         return true;
     }
          
     public int computeProfit() {        
         final int value0 = shareOf(0, supplies[0]);
         final int value1 = shareOf(2, supplies[2]);
         final int value2 = shareOf(3, 1);
         final int value3 = shareOf(1, supplies[1]);            
         
         int j = (value0 + value1);
         // Relies on queue.cupsPerPitcher returning nonzero.
         j /= queue.cupsPerPitcher(supplies[1]);
         j += value2 + value3;
         return j;
     }    
     
     /**
      * Uses stock from the oldest slot first. Example: slots [5, 3] with 4 to use become [4, 0].
      * Any amount beyond the stock is dropped.
      */
     private void drainStock(int itemId, int useAmount) {
         
         for(int i = slotCounts[itemId]-1; i >= 0; i--) {
             if(useLog[itemId][i] > useAmount) {
                 useLog[itemId][i] -= useAmount;
                 useAmount = 0;
             } else if(useLog[itemId][i] > 0) {
                 useAmount -= useLog[itemId][i];
                 useLog[itemId][i] = 0;
             }    
             if(useAmount < 1) {
                 return;
             }
         }
         
     }
     
     public void useStock(int type, int useAmount) {        
         dirty = true;
         // Clamped to the available stock, so usedTotal counts only what was removed.
         if(useAmount > getStock(type)) {
             useAmount = getStock(type);
         }
         drainStock(type, useAmount);
         
         usedTotal[type] += useAmount;
     }

    /**
     * Values slice units at the average remaining value per unit, and 0 when out of stock.
     * Example: 50 units worth 1000 give 80 for a slice of 4.
     */
    public int shareOf(int type, int slice) {
         final int j = getStock(type);
         
         int value = (j != 0 ? ( slice ) * remainingValue(type) / j : 0);            
         return value;
     }
    
     public int getStock(int type) {        
         int sum = 0;
         
         for(int i = 0; i< slotCounts[type]; i++) {
             sum += useLog[type][i];
         }
         
         return sum;
     }

     public int totalWorth() {
         
         int sum = 0;
         for(int i = 0; i< 4; i++) {
             sum += remainingValue(i);
         }
         return sum;
     }
     
     /**
      * boughtValue is the value of all stock ever added. Used and expired shares are taken over
      * stock + expired + used units. Example: 1000 with 50 stocked, 20 expired and 30 used leaves
      * 1000 - 300 - 200 = 500.
      */
     public int remainingValue(int type) {
         return boughtValue[type] - spentValue(type) - lostValue(type);
     }
     
     public int spentValue(int type) {
         final int denom = (getStock(type) + expiredTotal[type] + usedTotal[type]);
         if(denom != 0) {
             return usedTotal[type]*boughtValue[type] / (denom);
         }
         return 0;
     }
     public int lostValue(int type) {
         final int denom = (getStock(type) + expiredTotal[type] + usedTotal[type]);
         if(denom != 0) {
             return expiredTotal[type]*boughtValue[type]/ (denom);
         }
         return 0;
     }
     
     /**
      * Returns the code of the largest failure counter above 5 (1 price, 0 wait, 3 stock, 2
      * recipe); ties keep the earlier check. Otherwise it returns 5 when fewer than 15 customers
      * were counted, else 4.
      */
     public int mainProblem() {
         int worst = 5;
         int advice = 4;
         
         
         if(served_cnt + pricefail_cnt + waitfail_cnt + stockfail_cnt < 15) {
             advice = 5; //fewer than 15 customers counted
         }
         
         if(pricefail_cnt > worst) {
             worst = pricefail_cnt;
             advice = 1;
         }
         if(waitfail_cnt > worst) {
             worst = waitfail_cnt;
             advice = 0;
         }
         if(stockfail_cnt > worst) {
             worst = stockfail_cnt;
             advice = 3;
         }
         if(recipefail_cnt > worst) {
             worst = recipefail_cnt;
             advice = 2;
         }
         return advice;
     }
     public int daySatisfaction() {
         final int value = pricefail_cnt+waitfail_cnt+stockfail_cnt+served_cnt;
         // The divisor includes served_cnt, so it is nonzero whenever the guard passes.
         return served_cnt !=0 ? ((served_cnt-recipefail_cnt)*100)/value : 0;
     }
     
     /**
      * Deducts nothing; beginDay charges the current location's rent each day. A location of the
      * current type is always refused.
      */
     public boolean canAffordLocation(Stage purchase) {
         final boolean hasCash = cash >= purchase.rent;
         final boolean differentType = location.type != purchase.type;
         return hasCash && differentType;
     }

     public boolean switchLocation(byte type) {
         Stage candidate = new Stage(type);
         if(canAffordLocation(candidate)) {
             location = candidate;
             return true;
         }
         candidate = null;
         return false;
     }

     public int currentTemperature() {
         if(location.type == 4) return 20;
         return temperature[milestone];
     }    
     
     /**
      * A roll out of 1000 against customerRate chooses the parsePath argument, so a rate of 350
      * passes true about 35% of the time. Both counters count spawns: customersServed gives tick
      * the next slot, and customersEnqueued is cleared per milestone.
      */
     private void spawnCustomer(int j) {
        
         if(GameMidlet.randomRange(0, 999) < customerRate) { 
             final int product = location.rollIndex();
                 
             final int[] path = location.parsePath(true);
             customers[j] = new Actor(this, customerProfile(product), path);
             
         } else {
             final int product = location.rollIndex();
                 
             final int[] path = location.parsePath(false);
             customers[j] = new Actor(this, customerProfile(product), path);

         }
         customersServed++;
         customersEnqueued++;
         customers[j].reset();
     }
     
     /**
      * Returns the customer profile parameters for a product.
      * @param product the product index
      */
     public int[] customerProfile(int product) {        
         // Returns a new array on each call. rollIndex must yield 0 to 10; anything else throws.
         switch(product) {
             case 0: return new int[] { 2, 60, 100, 15, 30, 210, 1 };
             case 1: return new int[] { 2, 70, 120, 20, 30, 250, 1 };
             case 2: return new int[] { 2, 70, 100, 25, 30, 250, 2 };
             case 3: return new int[] { 0, 35, 200, 20, 20, 400, 3 };
             
             case 4: return new int[] { 0, 50, 150, 15, 30, 300, 3 };
             case 5: return new int[] { 3, 70, 150, 20, 30, 300, 2 };
             case 6: return new int[] { 3, 50, 150, 20, 30, 350, 3 };
             case 7: return new int[] { 2, 70, 120, 15, 30, 250, 3 };
             
             case 8: return new int[] { 1, 100, 75, 10, 50, 150, 1 };
             case 9: return new int[] { 1, 100, 100, 15, 50, 150, 1 };
             
             case 10: return new int[] { 3, 70, 120, 15, 30, 250, 2 };
             default: throw new RuntimeException("invalid configuration: " + product);
         }                 
     }

     public void serveCustomer() {
         cash += price;
         dirty = true;
         // tick removes 2 per tick, so the cash rises for 25 ticks.
         cashRise = 50;
         cupsSold[location.type]++;
         served_cnt++;
         price_accum += price;         
         
     }

     private static final int REAL_DELTA = 70;
     
     public void advanceTime(long units) {
         // Ticks of REAL_DELTA run until lastTickT reaches t, so the game may run up to one tick
         // ahead. Example: speed 2 and 70 units give 140 and run 2 ticks. Ticking stops once phase
         // leaves 0.
         final long delta = units * speed;
         
         t += delta;
         
         while(lastTickT < t && phase == 0) {
             tick();
         }
    }
     
     public void runDay() { //runs an entire day instantaneously
         // Ends only when a tick changes phase, which tick does once no actor is active.
         while(phase == 0) {
             tick();
         }
     }     
     
     public void tick() {

         int activeActors = 0;
         
         if(customersEnqueued > milestoneFill[milestone]) {                        
             milestone++;
             customersEnqueued = 0;
         }

         lastTickT += REAL_DELTA;
         
         // Customers spawn every 15 ticks, starting on the first tick, until the first pathLength
         // slots have each been used.
         if (customersServed < location.pathLength) {
             if(desiredSpawnDelay == 0) {
                 spawnCustomer(customersServed);
                 desiredSpawnDelay = 15;
             } 
             desiredSpawnDelay--;
         }        

         for (int i = 0; i < location.pathLength; i++) {
             customers[i].update();
             if(customers[i].state == 1) {
                 customers[i].nextFrame();
             }
             if (customers[i].state == 4) {
                 // A finished actor is replaced in place until spawns reach the total of the three
                 // milestone fills.
                 if(customersServed <= 
                         milestoneFill[0] + milestoneFill[1] + milestoneFill[2] - 1) {
                     spawnCustomer(i);
                 } else {
                     customers[i].state = 0; //deactivate
                 }
             }
             activeActors += customers[i].state != 0 ? 1 : 0;
         }       
         
         queue.update(); //update queue
                          
         if(cashRise > 0) {
             cashRise -= 2;
         }
        
         // every 20 ticks, add one unit of stock to item 1 while below 100
         if(upgradeOwned[1]) {
             adTimer++;
             if(adTimer == 20) {
                 adTimer = 0;
                 if(getStock(1) <= 99) {
                     addStock(1, 1, 0);
                     dirty = true;
                 }
             }
         }    

         if(activeActors == 0) {
             phase = 1;
             endDay();
         }
     }

     /**
      * Spending exactly the cash held is allowed and leaves 0.
      */
     public boolean spend(int amount) {    
         if(amount > cash) { //prevent accidental overwithdraw
             return false;
         }
         cash -= amount;
         dirty = true;
         return true;
     }

     public void addStock(int item, int amount, int value) {
         // New stock always enters the newest slot.
         useLog[item][0] += amount;
         boughtValue[item] += value;
     }

     public int pendingCost() {
         int sum = 0;
         for(int i = 0; i < 4; i++) {
             for(int j = 0; j < 3; j++) {
                 sum += packPrice(i, j) * orderCount(i, j);
             }
         }
         return sum;
     }
     
     public void clearOrder() {
         for(int i = 0; i < 4; i++) {
             for(int j = 0; j < 3; j++) {
                 ditemOrdered[i][j] = 0;
             }
         }
     }
     
     /**
      * Commits an order
      */
     public boolean commitOrder() {    
         // All or nothing: if cash is short, no stock is added and the order stays pending.
         if(this.spend(pendingCost())) {
             for(int i = 0; i < 4; i++) {
                 for(int j = 0; j < 3; j++) {
                         addStock(i, 
                                 packSize(i, j) * orderCount(i, j), 
                                 packPrice(i, j) * orderCount(i, j));
                 }
             }
             clearOrder();
             return true;
         }
         return false;
     }

     public short packSize(int item, int level) {
         return itemTable[item][level*2];
     }
     
     public short packPrice(int item, int level) {
         return itemTable[item][(level*2)+1];
     }
     
     public int orderCount(int item, int itemLevel) {
         return ditemOrdered[item][itemLevel];
     }
     
     public int orderValue() {
         int i = 0;
         for(int j = 0; j < 4; j++) {
             for(int k = 0; k < 3; k++) {
                 i += itemTable[j][(k*2)+1] * ditemOrdered[j][k];
             }
         }         
         return i;
     }

     private int orderCostFor(int type) {
         int i = 0;
         for(int j = 0; j < 3; j++) {
             i += itemTable[type][j*2] * ditemOrdered[type][j];
         }         
         return i;
     }
     
     public boolean tryAddOrder(int item, int level) {        
         // The local shadows the field, hence this.cash. Example: tier 0, item 0, with 40 stocked
         // and 48 pending allows a level-0 unit of 12, reaching exactly 100.
         final boolean cash = orderValue() + packPrice(item, level) <= this.cash;
         final boolean stock = getStock(item) + orderCostFor(item) + packSize(item, level) <= dstockLimit[tier][item];         
     
         if(cash && stock) {
             ditemOrdered[item][level]++;
             return true;
         } else {
             return false;
         }
     }
     
     public boolean removeOrder(int item, int level) {
         // Counts never go below 0.
         if(orderCount(item, level) <= 0) {
             return false;
         }
         ditemOrdered[item][level]--;
         return true;
     }
     
}//end LemonadeGame
