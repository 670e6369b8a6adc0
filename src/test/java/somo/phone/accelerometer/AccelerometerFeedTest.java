package somo.phone.accelerometer;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 20: the cadence estimate from x, y, z samples. */
public class AccelerometerFeedTest {

    @Test
    public void pedallingAt90rpmOnTheDominantAxisGives90() {
        AccelerometerFeed.setMode((byte) 3);
        // 50 samples a second for 20 s; z swings with 1.5 strokes a second, x and y barely move
        for (int i = 0; i < 1000; i++) {
            long time = i * 20L;
            AccelerometerFeed.feed(10f * (float) Math.sin(i), 0f, 1000f * (float) Math.sin(2 * Math.PI * 1.5 * time / 1000.0), time);
        }
        assertEquals("z", AccelerometerFeed.dominantTracker().getLabel());
        assertEquals(90, AccelerometerFeed.getCadence(), 2);
    }
}
