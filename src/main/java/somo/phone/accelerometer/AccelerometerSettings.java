/*
 * Holds accelerometer tuning values as static fields, so every caller shares one copy, each
 * exposed through a plain getter and setter. The setters store any value with no range check, so
 * readers must cope with zero, negative or out-of-range settings. AxisTracker's threshold and
 * timing come from its own constants, not from these fields.
 */
package somo.phone.accelerometer;

public final class AccelerometerSettings
{
    private static byte inputMode = 0;
    private static byte direction = 0;
    private static byte axis = 2;
    private static int sampleRate = 70;
    private static int windowSize = 15;
    private static double upperThreshold = 0.5;
    private static int minInterval = 4000;
    private static double upperGain = 1.0d;
    private static double lowerGain = 1.0d;
    /**
     * The default is negative, so code using it must accept a negative lower threshold.
     */
    private static double lowerThreshold = -4.8d;

    /**
     * A value set here is seen by every later get across the program, as there is no per-instance
     * copy.
     */
    public static byte getInputMode() { return inputMode; }
    public static void setInputMode(byte inputMode) { AccelerometerSettings.inputMode = inputMode; }
    public static byte getAxis() { return axis; }
    public static void setAxis(byte axis) { AccelerometerSettings.axis = axis; }
    public static byte getDirection() { return direction; }
    public static void setDirection(byte direction) { AccelerometerSettings.direction = direction; }
    public static int getSampleRate() { return sampleRate; }
    public static void setSampleRate(int sampleRate) { AccelerometerSettings.sampleRate = sampleRate; }
    public static int getWindowSize() { return windowSize; }
    public static void setWindowSize(int windowSize) { AccelerometerSettings.windowSize = windowSize; }
    public static double getUpperThreshold() { return upperThreshold; }
    /**
     * Nothing keeps the upper threshold above the lower one; each is set on its own.
     */
    public static void setUpperThreshold(double upperThreshold) { AccelerometerSettings.upperThreshold = upperThreshold; }
    public static int getMinInterval() { return minInterval; }
    public static void setMinInterval(int minInterval) { AccelerometerSettings.minInterval = minInterval; }
    public static double getUpperGain() { return upperGain; }
    public static void setUpperGain(double upperGain) { AccelerometerSettings.upperGain = upperGain; }
    public static double getLowerThreshold() { return lowerThreshold; }
    public static void setLowerThreshold(double lowerThreshold) { AccelerometerSettings.lowerThreshold = lowerThreshold; }
    public static double getLowerGain() { return lowerGain; }
    public static void setLowerGain(double lowerGain) { AccelerometerSettings.lowerGain = lowerGain; }
}
