package somo.phone.gui.graphics;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import jmunit.framework.cldc11.TestCase;

import unnamed.ScreenManager;
import unnamed.SpeedTracker;

/**
 * Six test slots are declared, but only index 3 runs anything; the prototype tests below are never
 * dispatched.
 */
public class DrivingScreenCanvasTest extends TestCase {

    public DrivingScreenCanvasTest() {
        super(6, "DrivingScreenCanvasTest");
    }

    public void test(int i) throws Throwable {
        try {
            // Indices 0 to 2 return at once, and 4 and 5 match no case. Any Throwable is printed
            // and rethrown, so the framework counts the test as failed.
            switch (i) {
                case 0:
                case 1:
                case 2:
                    return;
                case 3: testPaint(); break;
            }
        } catch (Throwable e) {
            System.out.println(e.getMessage());
            throw e;
        }
    }
    
    private DrivingScreen screen;

    /**
     * Each run builds a fresh screen and sizes the screen manager to it before setting its
     * resolution.
     */
    public void setUp() {
        try {
            screen = new DrivingScreen();
            ScreenManager.updateSize(screen);
            ScreenManager.setResolution((byte) 4);
        } catch (Throwable e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Test of resume method, of class DrivingScreen.
     */
    public void testResume() {
        System.out.println("resume");

        DrivingScreen instance = null;

        instance.resume();

        fail("The test case is a prototype.");
    }

    /**
     * Test of toggleMode method, of class DrivingScreen.
     */
    public void testSwitchMode() {
        System.out.println("switchMode");

        DrivingScreen.toggleMode();

        fail("The test case is a prototype.");
    }

    /**
     * Test of handleCommand method, of class DrivingScreen.
     */
    public void testHandleCommand() {
        System.out.println("handleCommand");

        Command command = null;
        DrivingScreen instance = null;

        instance.handleCommand(command);

        fail("The test case is a prototype.");
    }

    /**
     * Test of paint method, of class DrivingScreen.
     */
    public void testPaint() {
        System.out.println("paint");

        // The screen must be current for repaint() to reach paint().
        Display.getDisplay(this).setCurrent(screen);
        // This starts from mode 0, because toggleMode flips between 0 and 1.
        DrivingScreen.mode = 0;
        // 100 steps of 500 ms simulate about 50 seconds of riding. Each step raises the speed by
        // 1.17 and the acceleration by 0.18.
        for (int i = 0; i < 100; i++) {
            screen.repaint();
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            SpeedTracker.setSpeed(SpeedTracker.getSpeed() + 1.17f);
            SpeedTracker.setAcceleration(SpeedTracker.getAcceleration() + 0.18f);
            SpeedTracker.setTime(500);
            SpeedTracker.addActiveTime(500);
            // The distance for half a second is speed * 0.5 / 3.6. At speed 36 this adds 5, while
            // the odometer line below adds 18.
            SpeedTracker.addActiveDistance(SpeedTracker.getSpeed() * 0.5f / 3.6f);
            SpeedTracker.addOdometer(SpeedTracker.getSpeed() * 0.5f);
            SpeedTracker.updateMaxSpeed();
        }
    }

    /**
     * Test of keyPressed method, of class DrivingScreen.
     */
    public void testKeyPressed() {
        System.out.println("keyPressed");

        int keyCode = 0;
        DrivingScreen instance = null;

        instance.keyPressed(keyCode);

        fail("The test case is a prototype.");
    }

    /**
     * Test of pause method, of class DrivingScreen.
     */
    public void testPause() {
        System.out.println("pause");

        DrivingScreen instance = null;

        instance.pause();

        fail("The test case is a prototype.");
    }
}
