package somo.phone.accelerometer;

import static javax.microedition.lcdui.Phone.*;

import org.junit.Test;

/** Job 21: the accelerometer data run, the test MIDlet of src/main, in the emulator. */
public class AccelerometerDataRunTest {

    @Test
    public void dataRunReportsThatNoProxyExists() throws Exception {
        start(AccelerometerJSR256ProxyTest.class.getName());
        waitForText("AccelerometerJSR256ProxyTest test 0 failed: Cannot instantiate accelerometer proxy", 5000);
        waitForText("AccelerometerJSR256ProxyTest: 0 passed, 1 failed", 5000);
    }
}
