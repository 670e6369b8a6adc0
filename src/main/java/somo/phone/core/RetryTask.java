package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that restarts the sensor of the owner's midlet.
 */
final class RetryTask extends TimerTask
{
    private final ServerState owner;

    RetryTask(ServerState owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        // Exceptions are dropped, so the Timer thread survives a failed sensor restart.
        try
        {
            VeloComputerMidlet.beginSensorUpdates(ServerState.getMidlet(owner));
        }
        catch (Exception e)
        {
        }
    }
}
