/*
 * Timer task that sends the midlet's reset request; any Exception goes to the midlet's handler, so
 * it does not escape into the timer thread.
 */
package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that sends the reset request.
 */
final class ResetTask extends TimerTask
{
    private final VeloComputerMidlet midlet;

    ResetTask(VeloComputerMidlet midlet)
    {
        this.midlet = midlet;
    }

    public void run()
    {
        try
        {
            VeloComputerMidlet.sendResetRequest(midlet);
        }
        catch (Exception e)
        {
            midlet.handleException(e);
        }
    }
}
