package somo.phone.gui.graphics;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 21: the driving-screen paint run, the test MIDlet of src/main, in the emulator. */
public class PaintRunTest {

    @Test
    public void paintRunDrawsTheDashboardAndReports() throws Exception {
        start(DrivingScreenCanvasTest.class.getName());
        DrivingScreen screen = (DrivingScreen) waitFor(DrivingScreen.class, 5000);
        waitForText("DrivingScreenCanvasTest: 6 passed, 0 failed", 90000);
        // the 320x480 layout of the run, on black
        assertTrue(drawn(paint(screen), 0, 0, 0, 320, 480) > 1000);
    }
}
