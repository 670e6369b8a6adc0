/*
 * On each timer run, stores the milliseconds since the calibration form's start time in the form,
 * then has the form refresh its time display.
 */
package unnamed;

import java.util.Date;
import java.util.TimerTask;

final class ElapsedTask extends TimerTask {
    private final CalibrationForm owner;
    
    ElapsedTask(final CalibrationForm owner) {
        this.owner = owner;
    }
    
    public final void run() {
        CalibrationForm.setElapsedTime(owner, new Date().getTime() - CalibrationForm.getStartTime(owner).getTime());
        owner.updateTimeDisplay();
    }
}
