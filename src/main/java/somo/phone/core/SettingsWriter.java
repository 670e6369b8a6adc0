package somo.phone.core;

/**
 * Lazy writer of configuration.
 */
final class SettingsWriter extends Thread
{
    private final VeloComputerMidlet midlet;

    SettingsWriter(VeloComputerMidlet midlet)
    {
        this.midlet = midlet;
    }

    public void run()
    {
        while (true)
        {
            try
            {
                synchronized (this)
                {
                    // Each notify on this object causes one writeSettings. An interrupt also falls
                    // through to a write.
                    wait();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            midlet.writeSettings();
        }
    }
}
