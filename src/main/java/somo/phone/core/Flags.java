/*
 * Reads a three-character string of 1s and 0s into three flags and writes them back in the same
 * order; any character but '1' reads as false, so "1x1" gives true, false, true.
 */
package somo.phone.core;

/**
 * Hardware profile flags; the second is GPS, the third the accelerometer.
 */
public final class Flags
{
    private boolean first;
    private boolean gps;
    private boolean accelerometer;

    public Flags(String flags)
    {
        // A null string leaves all three false; a string shorter than three characters throws.
        if (flags != null)
        {
            first = String.valueOf(flags.charAt(0)).equals("1");
            gps = String.valueOf(flags.charAt(1)).equals("1");
            accelerometer = String.valueOf(flags.charAt(2)).equals("1");
        }
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(first ? "1" : "0");
        buffer.append(gps ? "1" : "0");
        buffer.append(accelerometer ? "1" : "0");
        return buffer.toString();
    }

    public void clearGps(boolean set)
    {
        gps = false;
    }

    public boolean getAccelerometer()
    {
        return accelerometer;
    }

    public void setAccelerometer(boolean accelerometer)
    {
        this.accelerometer = accelerometer;
    }
}
