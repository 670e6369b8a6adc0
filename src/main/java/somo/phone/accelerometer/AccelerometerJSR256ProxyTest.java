/*
 * JMUnit test that logs live accelerometer data to a CSV file for a fixed period: setUp obtains
 * the proxy and opens the log, testOverall writes the header, waits 30 seconds and closes the log,
 * and each dataReceived call in between feeds the sample to AccelerometerFeed and appends one row.
 * Each row has the eleven header columns in order, the last six taken from the feed's dominant
 * tracker.
 */
package somo.phone.accelerometer;

import jmunit.framework.cldc11.TestCase;

import unnamed.FileLog;

public class AccelerometerJSR256ProxyTest extends TestCase
{
    private static final int DATA_COLLECTION_TIME = 30000;
    private AccelerometerProxy proxy;
    private FileLog log;
    private long startTime;

    public AccelerometerJSR256ProxyTest()
    {
        // Declares one test, so test is only called with number 0.
        super(1, "AccelerometerJSR256ProxyTest");
    }

    public void test(int testNumber)
        throws Throwable
    {
        switch(testNumber)
        {
        case 0:
            testOverall();
            break;
        }
    }

    private void testOverall()
    {
        try
        {
            log.startLogWithHeader("t,x,y,z,cadence,pref,delta,minPrev,maxPrev,status,asc\n");

            // Set just before the wait; the first column of each row is milliseconds since then.
            startTime = System.currentTimeMillis();
            Thread.sleep(DATA_COLLECTION_TIME);
            log.closeLog();
        }
        catch (InterruptedException e)
        {
            fail("testOverall() interrupted");
        }
    }

    public void setUp()
    {
        try
        {
            proxy = AccelerometerProxy.create();
            log = new FileLog("file:///c:/Music/", "test");
        }
        catch (ProxyUnavailableException e)
        {
            fail("Cannot instantiate accelerometer proxy");
        }
    }

    public void dataReceived(float x, float y, float z, long time)
    {
        AccelerometerFeed.feed(x, y, z, time);

        StringBuffer buff = new StringBuffer();
        buff.append(time-startTime);
        buff.append(",");
        buff.append(x);
        buff.append(",");
        buff.append(y);
        buff.append(",");
        buff.append(z);
        buff.append(",");
        buff.append(AccelerometerFeed.getCadence());
        buff.append(",");
        buff.append(AccelerometerFeed.dominantTracker().getLabel());
        buff.append(",");
        buff.append(AccelerometerFeed.dominantTracker().getThreshold());
        buff.append(",");
        buff.append(AccelerometerFeed.dominantTracker().getLow());
        buff.append(",");
        buff.append(AccelerometerFeed.dominantTracker().getHigh());
        buff.append(",");
        // State -1 to 4 is written as -100 to 400, and the rising flag as 0 or 100.
        buff.append(AccelerometerFeed.dominantTracker().getState() * 100);
        buff.append(",");
        buff.append(AccelerometerFeed.dominantTracker().isRising() * 100);
        buff.append("\n");
        log.write(buff.toString());
    }
}
