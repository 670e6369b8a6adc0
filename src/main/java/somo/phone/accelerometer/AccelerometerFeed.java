/*
 * Passes each x, y, z sample to one AxisTracker per axis and, on the first sample and every
 * hundredth after it, marks as dominant the axis whose tracker has the largest detection
 * threshold. getCadence then reads one tracker, picked by mode: 0 to 2 a fixed axis, 3 the
 * dominant axis, any other value x. All state is static, so the program holds a single feed, and
 * AxisTracker reads sensitivity from here as its smoothing weight.
 */
package somo.phone.accelerometer;

/**
 * Accepts raw x,y,z accelerometer stream and tracks periodic movement on each axis
 * to estimate cadence.
 */
public final class AccelerometerFeed
{
    /**
     * Weight of each new beat in AxisTracker's running average: with 0.2, an old cadence of 80 and
     * an instant cadence of 100 give 84.
     */
    static float sensitivity = 1.0f / 5.0f;

    private static AxisTracker xTracker = new AxisTracker("x");
    private static AxisTracker yTracker = new AxisTracker("y");
    private static AxisTracker zTracker = new AxisTracker("z");
    private static int sampleCount;
    /**
     * 0 is x, 1 is y, 2 is z.
     */
    private static byte dominantAxis = 2;

    private static byte mode = 2;

    public static AxisTracker dominantTracker()
    {
        switch(dominantAxis)
        {
        case 0:
            return xTracker;
        case 1:
            return yTracker;
        case 2:
            return zTracker;
        default:
            return xTracker;
        }
    }

    /**
     * Accept x, y, z components of the acceleration and time stamp, and use this information to compute
     * average cadence.
     * @param time - time of measurement
     */
    public static void feed(float x, float y, float z, long time)
    {
        xTracker.update(x, time);
        yTracker.update(y, time);
        zTracker.update(z, time);

        // Every 100 samples
        if (sampleCount % 100 == 0)
        {
            // Determine axis with the highest detection threshold
            float x_threshold = xTracker.getThreshold();
            float y_threshold = yTracker.getThreshold();
            float z_threshold = zTracker.getThreshold();
            // Ties go to x, then y: thresholds 350, 350, 350 pick x, and 350, 400, 400 pick y.
            if (x_threshold >= y_threshold && x_threshold >= z_threshold)
            {
                dominantAxis = 0;
            }
            else if (y_threshold >= x_threshold && y_threshold >= z_threshold)
            {
                dominantAxis = 1;
            }
            else
            {
                dominantAxis = 2;
            }
        }
        // Counted after the check, so sample 0 already picks an axis.
        sampleCount++;
    }

    public static int getCadence()
    {
        // The cast drops the fraction, so 87.9 becomes 87.
        switch (mode)
        {
        case 0:
            return (int)xTracker.getCadence();
        case 1:
            return (int)yTracker.getCadence();
        case 2:
            return (int)zTracker.getCadence();
        case 3:
            return (int)dominantTracker().getCadence();
        default:
            return (int)xTracker.getCadence();
        }
    }

    public static float getSensitivity()
    {
        return AccelerometerFeed.sensitivity;
    }

    public static void setSensitivity(float sensitivity)
    {
        AccelerometerFeed.sensitivity = sensitivity;
    }

    public static byte getMode()
    {
        return AccelerometerFeed.mode;
    }

    public static void setMode(byte mode)
    {
        AccelerometerFeed.mode = mode;
    }
}
