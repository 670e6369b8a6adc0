package jmunit.framework.cldc11;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the JMUnit CLDC 1.1 test MIDlet, which no registry serves. Started, it runs setUp
 * and then test(i) for each declared test on its own thread, counts a test that throws as failed
 * and prints the totals.
 */
public abstract class TestCase extends MIDlet implements Runnable {

    private final int totalOfTests;
    private final String name;

    public TestCase(int totalOfTests, String name) {
        this.totalOfTests = totalOfTests;
        this.name = name;
    }

    public void setUp() throws Throwable {
    }

    public abstract void test(int testNumber) throws Throwable;

    public void fail(String message) {
        throw new RuntimeException(message);
    }

    public void run() {
        int failed = 0;
        for (int i = 0; i < totalOfTests; i++) {
            try {
                setUp();
                test(i);
            } catch (Throwable t) {
                failed++;
                System.out.println(name + " test " + i + " failed: " + t.getMessage());
            }
        }
        System.out.println(name + ": " + (totalOfTests - failed) + " passed, " + failed + " failed");
    }

    protected void startApp() {
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
