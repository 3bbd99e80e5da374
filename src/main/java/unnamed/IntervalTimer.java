package unnamed;

/**
 * Adds up time across checkElapsed calls while running. start clears the total; stop only pauses.
 */
public class IntervalTimer {

    /**
     * Whether the timer is on, or not.
     */
    public boolean running;    

    public int interval;
    public int elapsed;
    private long startTime;
    
    /**
     * Creates a stopped timer with the given interval.
     */
    public IntervalTimer(int interval) {
        super();        
        running = false;
        this.interval = interval;
        elapsed=0; 
        startTime = -1;
    }
    
    /**
     * Begins counting
     */
    public void start(long t) {
        startTime = t;
        elapsed=0; 
        running = true; 
    }

    /**
     * Stops counting.
     */
    public void stop() {
        running = false;
    }

    /**
     * If the interval is exceeded, returns true.
     */
    public boolean checkElapsed(long t) {

        if(running) {
            if(startTime >= 0) {
                elapsed = (int)(elapsed + (t - startTime));
            }
            // Moving the base to t makes each span count once. While startTime is -1 the call only
            // records t.
            startTime = t;
            if(elapsed >= interval) {
                return true;
            }
        }
        return false;
    }
    
} //end IntervalTimer
