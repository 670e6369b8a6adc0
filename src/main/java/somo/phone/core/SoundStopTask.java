/*
 * Timer task that hides the dashboard overlay, closes and clears the alarm player if one is set,
 * and, when built with soundsOn true, turns sound back on and lets the midlet handle sounds. An
 * Exception at any step skips the rest without a report.
 */
package somo.phone.core;

import java.util.TimerTask;

import unnamed.DashboardScreen;
import unnamed.Settings;

/**
 * Task ending the low-battery alarm and switching the sounds back on.
 */
final class SoundStopTask extends TimerTask
{
    private final VeloComputerMidlet midlet;
    private final boolean soundsOn;

    SoundStopTask(VeloComputerMidlet midlet, boolean soundsOn)
    {
        this.midlet = midlet;
        this.soundsOn = soundsOn;
    }

    public void run()
    {
        try
        {
            DashboardScreen.setOverlayEnabled(false);

            if (VeloComputerMidlet.getAlarmPlayer(midlet) != null)
            {
                VeloComputerMidlet.getAlarmPlayer(midlet).close();
                VeloComputerMidlet.setAlarmPlayer(midlet, null);
            }
            if (this.soundsOn)
            {
                Settings.setSoundOn(true);
                midlet.manageSounds(VeloComputerMidlet.SOUNDACTION_HANDLE);
            }
        }
        catch (Exception e)
        {
        }
    }
}
