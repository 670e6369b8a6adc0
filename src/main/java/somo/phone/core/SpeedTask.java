/*
 * Timer task that sends the midlet's view command; any Exception goes to the midlet's handler, so
 * it does not escape into the timer thread.
 */
package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that sends the view command.
 */
final class SpeedTask extends TimerTask
{
    private final VeloComputerMidlet midlet;

    SpeedTask(VeloComputerMidlet midlet)
    {
        this.midlet = midlet;
    }

    public void run()
    {
        try
        {
            VeloComputerMidlet.sendViewCommand(midlet);
        }
        catch (Exception e)
        {
            midlet.handleException(e);
        }
    }
}
