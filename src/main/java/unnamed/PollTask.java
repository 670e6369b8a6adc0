/*
 * Timer task that, on each run, asks the trial timer to notify its listener.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Timer task that advances the trial timer.
 */
final class PollTask extends TimerTask {
    private final TrialTimer task;
    
    PollTask(final TrialTimer task) {
        this.task = task;
    }
    
    public final void run() {
        // An exception escaping run() would end the java.util.Timer thread, so it is swallowed to
        // keep later runs scheduled.
        try {
            task.notifyListener();
        } catch(final Exception e1) {
        }
    }
}
