package somo.phone.core;

/**
 * Lazy writer of configuration.
 */
final class SettingsWriter extends Thread
{
    private final VeloComputerMidlet midlet;
    private boolean pending = false;

    SettingsWriter(VeloComputerMidlet midlet)
    {
        this.midlet = midlet;
    }

    /**
     * Asks for one write. A request made while a write runs, or before the thread waits, is kept.
     */
    synchronized void requestWrite()
    {
        pending = true;
        notify();
    }

    public void run()
    {
        while (true)
        {
            try
            {
                synchronized (this)
                {
                    // Each request on this object causes one writeSettings.
                    while (!pending)
                    {
                        wait();
                    }
                    pending = false;
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                // An interrupt stops the writer after a last write.
                midlet.writeSettings();
                return;
            }
            midlet.writeSettings();
        }
    }
}
