package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that sends the reset request.
 */
final class SecondaryTask extends TimerTask
{
    private final VeloComputerMidlet midlet;

    SecondaryTask(VeloComputerMidlet midlet)
    {
        this.midlet = midlet;
    }

    public void run()
    {
        // Exceptions go to the midlet, so the Timer thread running this task keeps running.
        try
        {
            VeloComputerMidlet.resetDrivingData(midlet);
        }
        catch (Exception e)
        {
            midlet.handleException(e);
        }
    }
}
