package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that sends the view command.
 */
final class AutoSaveTask extends TimerTask
{
    private final VeloComputerMidlet midlet;

    AutoSaveTask(VeloComputerMidlet midlet)
    {
        this.midlet = midlet;
    }

    public void run()
    {
        // Exceptions go to the midlet, so the Timer thread running this task is not ended by them.
        try
        {
            VeloComputerMidlet.pollSensor(midlet);
        }
        catch (Exception e)
        {
            midlet.handleException(e);
        }
    }
}
