/*
 * Timer task that closes the application through its midlet each time it runs.
 */
package somo.phone.core;

import java.util.TimerTask;

/**
 * Timer task that stops the application.
 */
final class RefreshTask extends TimerTask
{

    private final VeloComputerMidlet midlet;

    RefreshTask(VeloComputerMidlet midlet)
    {
        this.midlet = midlet;
    }

    public void run()
    {
        VeloComputerMidlet.closeApplication(midlet);
    }
}
