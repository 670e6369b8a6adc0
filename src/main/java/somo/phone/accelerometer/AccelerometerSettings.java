package somo.phone.accelerometer;

/**
 * Static values shared process-wide. Setters store whatever they get, with no range check, so
 * callers must keep values meaningful.
 */
public final class AccelerometerSettings
{
    private static byte modeA = 0;
    private static byte modeB = 0;
    private static byte modeC = 2;
    private static int limitA = 70;
    private static int limitB = 15;
    private static double ratio = 0.5;
    /**
     * Milliseconds; the default is 4 seconds.
     */
    private static int delayMillis = 4000;
    private static double scaleA = 1.0d;
    private static double scaleB = 1.0d;
    /**
     * The default is negative, so code using it must accept a negative offset.
     */
    private static double offset = -4.8d;

    public static byte getInputMode() { return modeA; }
    public static void setInputMode(byte modeA) { AccelerometerSettings.modeA = modeA; }
    public static byte getModeC() { return modeC; }
    public static void setModeC(byte modeC) { AccelerometerSettings.modeC = modeC; }
    public static byte getModeB() { return modeB; }
    public static void setModeB(byte modeB) { AccelerometerSettings.modeB = modeB; }
    public static int getLimitA() { return limitA; }
    public static void setLimitA(int limitA) { AccelerometerSettings.limitA = limitA; }
    public static int getLimitB() { return limitB; }
    public static void setLimitB(int limitB) { AccelerometerSettings.limitB = limitB; }
    public static double getRatio() { return ratio; }
    public static void setRatio(double ratio) { AccelerometerSettings.ratio = ratio; }
    public static int getDelayMillis() { return delayMillis; }
    public static void setDelayMillis(int delayMillis) { AccelerometerSettings.delayMillis = delayMillis; }
    public static double getScaleA() { return scaleA; }
    public static void setScaleA(double scaleA) { AccelerometerSettings.scaleA = scaleA; }
    public static double getOffset() { return offset; }
    public static void setOffset(double offset) { AccelerometerSettings.offset = offset; }
    public static double getScaleB() { return scaleB; }
    public static void setScaleB(double scaleB) { AccelerometerSettings.scaleB = scaleB; }
}
