package somo.phone.accelerometer;

import unnamed.Settings;

/**
 * This class does the heavy lifting, implementing the state machine as well as
 * cadence tracking.  One AxisTracker instance is created for each sensor axis.
 */
public final class AxisTracker
{
    private final String label;
    /**
     * Threshold never drops below half of this: 350.
     */
    private static float fullScale = 700.0f;
    /** Current state of the tracker.
     * -1: initial state
     * 0: waiting for the first drop
     * 1: peak reached, waiting for the fall
     * 2: falling edge is in progress
     * 3: valley reached, waiting for the rise
     * 4: rising edge is in progress
     */
    private byte state = -1;
    private boolean rising = true;
    /**
     * Starts at 0, so the first rising flag compares the first sample with 0.
     */
    private float previousValue;
    private long lastBeatTime = 0L;
    private long peakTime = 0L;
    private float cadence = 0.0f;
    /** Detection threshold */
    private float threshold = fullScale * 0.5f;
    /** Most recent axis minimum */
    private float valley = 0.0f;
    /** Most recent axis maximum */
    private float peak = 0.0f;
    /** Previous axis minimum */
    private float lowValue = 0.0f;
    /** Previous axis maximum */
    private float highValue = 0.0f;

    AxisTracker(String label)
    {
        this.label = label;
    }

    public final String getLabel()
    {
        return label;
    }

    final void update(float value, long time)
    {
        // Peak and valley hold the running extremes. High and low copy them until a state change
        // rewrites them.
        if (value >= peak)
        {
            peak = value;
            peakTime = time;
            highValue = value;
        }
        if (value <= valley)
        {
            valley = value;
            lowValue = value;
        }
        rising = value > previousValue;
        // With no beat for over 3 s, cadence drops to 0 and the threshold goes back to 350.
        if (time - lastBeatTime > 3000L)
        {
            cadence = 0.0f;
            threshold = fullScale * 0.5f;
        }
        switch (state)
        {
        case 0: // Waiting for the first drop
            // Once the value falls more than a threshold below the peak, both extremes restart
            // from the current value.
            if (value < (peak - threshold))
            {
                state = 3;
                highValue = peak;
                lowValue = valley;
                peak = value;
                valley = value;
            }
            break;
        case -1: // Initial state
            // The first sample seeds every extreme, so later comparisons start from real data.
            valley = value; peak = value; lowValue = value; highValue = value; state = 0;
            break;
        case 1: // Peak reached
            if (!rising && (lowValue + threshold < previousValue)) state = 2;
            break;
        case 2: // Falling edge
            if (!rising && highValue - threshold > value)
            {
                // Peaks 300 ms or less after the last beat are not counted, which caps cadence at
                // 200 per minute. The state still moves to 3.
                if (peakTime - lastBeatTime > 300L)
                {
                    // For example, 500 ms between peaks gives 120.
                    float instantCadence = 60000.0f / (float)(peakTime - lastBeatTime);
                    if (cadence == 0.0f)
                    {
                        cadence = instantCadence;
                    }
                    else
                    {
                        // With sensitivity 0.2, an instant value of 120 and an old cadence of 100
                        // give 104.
                        cadence = instantCadence * AccelerometerFeed.sensitivity + cadence * (1.0f - AccelerometerFeed.sensitivity);
                    }
                    lastBeatTime = peakTime;
                    // Half the last high-to-low swing is blended with the old threshold. The
                    // result is then held at 350 or more.
                    threshold = Settings.lerp((highValue - lowValue) * 0.5f, threshold, 0.5f);
                    if (threshold < fullScale * 0.5f) threshold = fullScale * 0.5f;
                    lowValue = value; valley = value;
                }
                state = 3; // Got the valley
            }
            break;
        case 3:  // Valley reached
            if (rising && (highValue - threshold > previousValue))
            {
                lowValue = previousValue;
                state = 4;
            }
            break;
        case 4: // Rising edge
            if (rising && (lowValue + threshold < value))
            {
                state = 1;
                // A synthetic peak, so the fall in state 2 is measured from low plus threshold.
                highValue = lowValue + threshold;
                peak = highValue;
            }
            break;
        }
        previousValue = value;
    }

    public final byte getState()
    {
        return state;
    }

    public final float getLow()
    {
        return lowValue;
    }

    public final float getHigh()
    {
        return highValue;
    }

    public final byte isRising()
    {
        return rising ? (byte)1 : 0;
    }

    public final float getThreshold()
    {
        return threshold;
    }

    final float getCadence()
    {
        return cadence;
    }
}
