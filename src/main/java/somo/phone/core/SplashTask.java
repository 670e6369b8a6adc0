package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that reports the splash screen to the midlet.
 */
final class SplashTask extends TimerTask
{
    private final VeloComputerMidlet midlet;
    private final boolean shown;

    SplashTask(VeloComputerMidlet midlet, boolean shown)
    {
        this.midlet = midlet;
        this.shown = shown;
    }

    public void run()
    {
        // Exceptions are dropped, so a failure does not end the Timer thread that runs this task.
        try
        {
            midlet.splashShown(shown);
        }
        catch (Exception e)
        {
        }
    }
}
