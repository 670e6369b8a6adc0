package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import somo.phone.core.VeloComputerMidlet;

/** 
 * Manages all the sounds of the application
 */
public final class SoundManager  {
    // sound states
    private static final int STATE_SLEEP = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_SPRINTING = 2;
    private static final int STATE_DESCENDING = 3;
    private static final int STATE_COASTING = 4;
    // state of the first coasting sound
    private static final int COASTING_BASE = 10;

	private int state; 					 // the desired state
	/**
	 * While coasting this holds COASTING_BASE plus the coasting index, not STATE_COASTING, so each
	 * coasting sound counts as its own state.
	 */
	private int currentState;			 // the current state
	private Player player;				 // the current player
	private SoundPlayer players[];		 // the available sound players
	private VeloComputerMidlet midlet;	 // used for exception handling
    private Timer timer;                 // idle timer
    private TimerTask timerTask;         // idle task
    private volatile String separator;
    
    private final SoundBank provider;
    
    /// states whose sound players are preloaded
    private static final int coastingProfiles[][] = new int[][]{
        { 3, 2 },
        { 3, 2, 1 },
        { 3, 2, 1 },
        { 3, 2, 1 },
        { 3, 2, 1 },
        { 3, 2, 1 },
    };
    
    /**
     * Starts asleep. update() ignores stopped speeds until movement first moves the state out of
     * STATE_SLEEP.
     */
    public SoundManager(VeloComputerMidlet m, final SoundBank provider) {
    	this.provider = provider;
    	state = currentState = STATE_SLEEP;
    	timer = null;
        midlet = m;
        players = null;
        player = null;
        separator = "/";
    }
    
    /**
     * Initializes all the sound players 
     */
    public  synchronized final void loadPlayers() throws PlayerException {
    	try {
    		// Only the first profile is preloaded: the descending and sprinting players. A player
    		// that fails to build leaves a null slot rather than failing the load.
    		players = createPlayers(coastingProfiles[0]);
    	} catch(Exception e) {
    		// Releases whatever was created and cancels the idle timer before reporting the
    		// failure.
    		release();
    		throw new PlayerException();
    	}
    }
    
    /**
     * Checks whether the idle sound can be loaded
     */
    public final boolean probe() {
    	boolean ok = true;
        // Keeps the current separator so the finally block can restore it after the trial load
        // with "/".
        String oldSeparator = new String(separator);
    	try {
            separator = "/";
            SoundPlayer p = new SoundPlayer(this, STATE_IDLE, provider);
            p.release();
    	} catch(final Throwable _t) {
    		// Throwable is caught so that errors, not only exceptions, make the probe return
    		// false.
    		ok = false;
    	} finally {
	    	separator = oldSeparator;
    	}
        
    	return ok;
    }
    
    /**
     * Generate a status report
     */
    public final String report(String separator) {
    	// The given separator stays in effect after the report returns.
    	this.separator = separator;
    	final StringBuffer buffer = new StringBuffer();
    	try {
	    	// Covers sleep, idle, sprinting and descending. Coasting sounds are checked by index
	    	// in the next loop.
	    	for(int i = 0; i < 4; i++) {
                try {
    		    	final Player loaded = new SoundPlayer(this, i, provider).getPlayer();
    		    	if(loaded == null) {
    		    		buffer.append(nameFor(i) + " missing\n");
    		    	} else {
    		    		loaded.close();
    		    		buffer.append(nameFor(i) + " loaded\n");
    		    	}
                } catch(Throwable t) {
                    buffer.append(nameFor(i) + " missing\n");
                }
	    	}
	    	// Coasting sounds use ids COASTING_BASE + i and are reported as coasting1 to
	    	// coastingN.
	    	for(int i = 0; i < Settings.getProfile().getZoneCount(); i++) {
	    		try {
                    final Player loaded = new SoundPlayer(this, COASTING_BASE + i, provider).getPlayer();
	    			if(loaded == null) {
	    				buffer.append("coasting" + (i + 1) + " missing\n");
	    			} else {
                        loaded.close();
	    				buffer.append("coasting" + (i + 1) + " loaded\n");
	    			}
	    		} catch(Throwable t) {
	    			buffer.append("coasting" + (i + 1) + " missing\n");
	    		}
	    	}
	    	// Input mode 2 is what the cadence settings form stores when the accelerometer is
	    	// switched on.
	    	if(somo.phone.accelerometer.AccelerometerSettings.getInputMode() == 2) {
		    	for(int i = 0; i < Settings.getCadenceZones().getZoneCount(); i++) {
		    		try {
                        // Cadence sounds are fetched from the provider by name, one per zone,
                        // numbered from 1.
                        final Player loaded = provider.getSound("cadence" + (i + 1));
		    			if(loaded == null) {
		    				buffer.append("cadence" + (i + 1) + " missing\n");
		    			} else {
		    				loaded.close();
		    				buffer.append("cadence" + (i + 1) + " loaded\n");
		    			}
		    		} catch(Throwable t) {
		    			buffer.append("cadence" + (i + 1) + " missing\n");
		    		}
		    	}
            }
    	} catch(Exception e) {
    		// On any failure outside the per-sound catches, all players are released and the
    		// partial report is still returned.
    		release();
    	}
    	return buffer.toString();
    }
    
    /**
     * Assigns the players field as well as returning it. Slots whose player failed stay null, and
     * later loops skip them.
     */
    private SoundPlayer[] createPlayers(final int pids[]) {
        players = new SoundPlayer[pids.length];
        for(int i = 0; i < players.length; i++) {
            try {
                // STATE_COASTING is mapped to the first coasting sound id.
                players[i] = new SoundPlayer(this, pids[i] == STATE_COASTING ? COASTING_BASE : pids[i], provider);
            } catch(Exception e1) {
            } 
        }
        return players;
    }

    /**
     * Update state according to the current speed and acceleration.
     */
    public synchronized final void update(float speed, float acc) {
        // the bike is idle
        if(speed <= Settings.getMinDelta()) {
            if(state != STATE_SLEEP) {
                if(state != STATE_IDLE) {
                    // The first stopped update switches to idle.
                    state = STATE_IDLE;  // Idle
                    applyState();
                } else {
                    // On later stopped updates a single PlaybackTask is scheduled after
                    // getSleepTime() ms. The null check keeps each update from rescheduling it.
                    if(timer == null) {
                        timerTask = new PlaybackTask(this);
                        timer = new Timer();
                        timer.schedule(timerTask, Settings.getSleepTime());
                    }
                }
            }   
        } 
        // the bike is moving
        else {
            // Any movement cancels a pending idle task.
            cancelTimers();
            // State 1
            if(speed > Settings.getMinDelta() && speed <= Settings.getIdleSpeed()) {
                // Hysteresis: coasting drops to idle only once speed is at least max delta below
                // the idle speed. With V0 10 and delta 2, it stays coasting until speed reaches
                // 8.
                if(state != STATE_COASTING || Settings.getMaxDelta() <= Settings.getIdleSpeed() - speed) {
                    state = STATE_IDLE; // Idle
                    applyState();
                }
            } 
            else {
                if(acc >= Settings.getSprintRatio()) {
                    state = STATE_SPRINTING; // Sprinting
                } else if(acc < Settings.getDescentLimit()) {
                    state = STATE_DESCENDING; // Descending
                } else {
                    // Hysteresis the other way: from idle, coasting starts only at V0 plus delta
                    // or above, for example 12. Otherwise the state is left alone.
                    if(state != STATE_IDLE || Settings.getMaxDelta() <= speed - Settings.getIdleSpeed()) {
                        // state 4: Coasting
                        if(state == STATE_COASTING) {
                            // When updateZone returns false the zone is unchanged, so applyState
                            // is skipped.
                            if(!Settings.getProfile().updateZone(speed, Settings.getMaxDelta())) return;
                        } else {
                            state = STATE_COASTING;
                            // Must run before applyState, which reads the coasting index set here.
                            Settings.getProfile().setSpeed(speed);
                        }
                    } else return;
                }
                applyState();
            }
        }
    }
    
    /**
     * Both fields are cleared so update() can schedule a new idle task. With nothing scheduled
     * this does nothing.
     */
    private void cancelTimers() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
    
    /**
     * The idle timer ran out: the sounds go to the sleep state.
     */
    static void sleep(SoundManager manager) {
        synchronized (manager) {
            manager.state = STATE_SLEEP;
            manager.applyState();
        }
    }

    /**
     * Release all resources
     */
    public final void release() {
        if(player != null) {
            player.close();
        }
        cancelTimers();
        if(players != null) {
            for(int i = 0; i < players.length; i++) {
                if(players[i] != null) {
                    players[i].release();
                    // Nulled slots are skipped by openPlayer and applyState.
                    players[i] = null;
                }
            }
        }
    }
    
    /**
     * Stop the idle timer and the current player
     */
    public final void reset() {
        cancelTimers();
        releasePlayer();
    }
    
    /**
     * Deallocate the current player and rewind it
     */
    private void releasePlayer() {
        if(player != null && player.getState() != Player.CLOSED) {
            // Deallocating instead of closing lets a preloaded player be started again.
            player.deallocate();
            try {
                // MMAPI treats a negative media time as zero, so this rewinds to the start. A
                // failed rewind is ignored.
                player.setMediaTime(-1);
            } catch(MediaException me) {
            }
        }
    }
    
    /**
     * Get the sound name for the given state
     */
    public static String nameFor(int state) {
        if(state >= COASTING_BASE) {
            // Coasting ids give 1-based names: COASTING_BASE gives coasting1, COASTING_BASE + 2
            // gives coasting3.
            return "coasting" + (state - (COASTING_BASE - 1));
        }
        
        switch(state) {
            case STATE_SLEEP:
                return "sleep";
            case STATE_IDLE:
                return "idle";
            case STATE_SPRINTING:
                return "accelerate";
            case STATE_DESCENDING:
                return "decelerate";
            case STATE_COASTING: {
                String filename = "coasting";
                // STATE_COASTING is resolved through the profile's current coasting index.
                filename += (Settings.getProfile().getZone() + 1);
                return filename + "";
            }
        }
        // Unknown states have no name.
        return null;
    }
    
    /**
     * Get a player for the given state
     */
    private Player openPlayer(int nState) {
        try {
            // Only reached with plain STATE_COASTING. applyState passes the resolved coasting id,
            // which goes through the preload lookup instead.
            if(nState == STATE_COASTING) {
               return new SoundPlayer(this, COASTING_BASE + Settings.getProfile().getZone(), provider).getPlayer();
            } else {
                for(int i = 0; i < players.length; i++) {
                    if(players[i] != null && players[i].getIndex() == nState) {
                        // Closed preloaded players are passed over and a new player is built
                        // below.
                        if(players[i].getPlayer() != null && players[i].getPlayer().getState() != Player.CLOSED) return players[i].getPlayer();
                    }
                }
                // A player built here is not kept in the players array.
                return new SoundPlayer(this, nState, provider).getPlayer();
            }
        } catch(Exception e) {
            // Any failure yields null, and applyState then skips start().
            return null;
        }
    }

    /**
     * Apply the desired state.
     */
    private void applyState() {
        int nState = state;
        int cProfile = Settings.getProfile().getZone();
        
        // Close the current player
        if((nState == STATE_COASTING && (currentState >= COASTING_BASE && currentState != (COASTING_BASE + cProfile) || currentState < COASTING_BASE) || nState != STATE_COASTING && currentState != nState) && player != null && player.getState() != Player.CLOSED) {
            boolean bLoadedPlayer = false;
            // Preloaded players are only deallocated and rewound for reuse. Any other player is
            // closed and dropped.
            for(int i = 0; i < players.length; i++) {
                if(players[i] != null && currentState == players[i].getIndex()) {
                    releasePlayer();
                    bLoadedPlayer = true;
                    break;
                }
            }
            if(!bLoadedPlayer) {
                player.close();
                player = null;
            }
        }
        // open the new player
        if(nState != STATE_SLEEP && (nState == STATE_COASTING && (currentState >= COASTING_BASE && (currentState != (COASTING_BASE + cProfile) || player == null) || currentState < COASTING_BASE) || nState != STATE_COASTING && (currentState != nState || player == null))) {
            try {
                player = openPlayer(nState == STATE_COASTING? COASTING_BASE + cProfile : nState);
                if(player != null && player.getState() != Player.CLOSED) {
                    player.start();
                }
                // If start() throws, currentState stays unchanged, so the next applyState tries
                // again.
                currentState = nState == STATE_COASTING? COASTING_BASE + cProfile : nState;
            } catch(Exception e) {
                midlet.handleException(e);
            } 
            return;
        }
        // No player to open, but the resolved state is still recorded, for example when going to
        // sleep.
        currentState = nState == STATE_COASTING? COASTING_BASE + cProfile : nState;
    }
    
    public final void handleError(final Exception e) {
        midlet.handleException(e);
    }
}
