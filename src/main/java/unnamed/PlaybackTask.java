package unnamed;

import java.util.TimerTask;

/**
 * Idle timer task of the sound manager: once it runs, the sounds go to the sleep state.
 */
final class PlaybackTask extends TimerTask {
    private final SoundManager owner;

    PlaybackTask(final SoundManager owner) {
        this.owner = owner;
    }

    public final void run() {
        SoundManager.sleep(this.owner);
    }
}
