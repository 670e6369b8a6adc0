/*
 * Loops forever, setting light 0 to level 100 through the Nokia UI API every 5 seconds unless
 * GPS-only mode is set; errors from the light call are ignored and an interrupt only prints a
 * trace.
 */
package somo.phone.core;

import com.nokia.mid.ui.DeviceControl;

import unnamed.Settings;

// Keeps the backlight on.
final class BacklightKeeper
    implements Runnable
{
    BacklightKeeper(VeloComputerMidlet midlet)
    {
    }

    public void run()
    {
        while (true)
        {
            try
            {
                if (!Settings.getGpsOnly()) try
                {
                    DeviceControl.setLights(0, 100);
                }
                catch (Throwable ignored)
                {
                }
                Thread.sleep(5000L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
