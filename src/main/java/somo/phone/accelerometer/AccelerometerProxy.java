package somo.phone.accelerometer;

import java.util.Vector;

/**
 * Abstract accelerometer access.
 */
public abstract class AccelerometerProxy
{
    private static AccelerometerProxy instance = null;
    private static Vector listeners = new Vector();

    static AccelerometerProxy create() throws ProxyUnavailableException
    {
        // No accelerometer implementation is available, so creation always fails
        try
        {
            throw new Exception();
        }
        catch (Exception e)
        {
            // Every failure during creation reaches callers as ProxyUnavailableException.
            throw new ProxyUnavailableException();
        }
    }
}
