/*
 * Holds a text buffer and the creation time, read from the system clock.
 */
package somo.phone.accelerometer;

public final class SampleConfig
{
    private static int windowSize = 30;

    private long start = System.currentTimeMillis();
    private StringBuffer sample = new StringBuffer();
}
