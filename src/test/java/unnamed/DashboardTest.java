/*
 * Drives the bike computer MIDlet in the emulator through its driving screen and trial alert. The
 * tests run in name order on one emulator that startToMenu leaves at the menu, and each test
 * begins on the screen the previous one left. Test a ends on the settings list, where b presses
 * Go!. Test b leaves the ride in the pause-driving status for c and d. The trial alert is reached
 * by running its timer task at once instead of waiting for it.
 */
package unnamed;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;
import static unnamed.SensorTest.field;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import somo.phone.core.VeloComputerMidlet;
import somo.phone.gui.graphics.DrivingScreen;

/** Jobs 9 (no source), 3 (restart popup) and 16: the driving screen and the evaluation nag. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DashboardTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        startToMenu(VeloComputerMidlet.class.getName());
    }

    @Test
    public void a_goWithoutGpsFallsBackToNoSource() throws Exception {
        // With no GPS in the emulator, Go! falls back to no source: the source type becomes 0, GPS
        // tracking goes off and an alert says so.
        press("Go!");
        Alert error = (Alert) waitFor(Alert.class, 3000);
        assertEquals("GPS is not available. Application settings have been changed. Tracking - None, Speed - None.\n\n", error.getString());
        assertEquals(0, Settings.getSourceType());
        assertFalse(Settings.getGpsTracking());
        dismiss();
        waitFor(SettingsList.class, 2000);
    }

    @Test
    public void b_rideWithNoSourceDrawsAndTakesCommands() throws Exception {
        press("Go!");
        DrivingScreen screen = (DrivingScreen) waitFor(DrivingScreen.class, 3000);
        // the 240x320 layout centred on 320x480: a steady "-" for the speed, no digits
        Image dashboard = paint(screen);
        // Rows 40 to 60 of columns 190 to 280 hold the dash, while rows 10 to 30, where speed
        // digits would go, stay black (colour 0).
        assertTrue(drawn(dashboard, 0, 190, 40, 280, 60) > 100);
        assertEquals(0, drawn(dashboard, 0, 190, 10, 280, 30));
        press("Start");
        assertTrue(SpeedTracker.isActive());
        // Lap1 on a running ride makes the lap count 2. Keys 1 and 4 pause and resume, and key 3
        // takes the count from 2 to 4.
        press("Lap1");
        assertEquals(2, SpeedTracker.getLapCount());
        key(screen, Canvas.KEY_NUM1);
        assertFalse(SpeedTracker.isActive());
        key(screen, Canvas.KEY_NUM4);
        assertTrue(SpeedTracker.isActive());
        key(screen, Canvas.KEY_NUM3);
        assertEquals(4, SpeedTracker.getLapCount());
        // A touch at 150, 420, low on the screen, pauses the ride, and Reset then clears the laps
        // to 0.
        touch(screen, 150, 420);
        assertFalse(SpeedTracker.isActive());
        press("Reset");
        assertEquals(0, SpeedTracker.getLapCount());
        // ride times of 12 hours and more
        assertEquals("13:02:03.4", Settings.formatTime(46923400L));
        // A touch at 100, 100 sets DrivingScreen.mode to 1, and the screen still draws in that
        // mode.
        touch(screen, 100, 100);
        assertEquals(1, DrivingScreen.mode);
        assertTrue(drawn(paint(screen), 0, 0, 0, 320, 480) > 0);
        press("Exit");
        waitFor(ConfirmAlert.class, 2000);
        // No keeps the driving screen. Settings then leaves the ride paused, and tests c and d
        // rely on that.
        press("No");
        waitFor(DrivingScreen.class, 2000);
        press("Settings");
        waitFor(SettingsList.class, 2000);
        assertEquals(VeloComputerMidlet.STATUS_PAUSE_DRIVING, VeloComputerMidlet.getInstance().getStatus());
    }

    @Test
    public void c_newSpeedSourceWhileConnectedAsksToRestart() throws Exception {
        choose("Application");
        waitFor(ApplicationSettingsList.class, 2000);
        choose("Speed");
        ((ChoiceGroup) ((SourceSettingsForm) waitFor(SourceSettingsForm.class, 2000)).get(0)).setSelectedIndex(1, true);
        press("Save");
        assertTrue(waitFor(ConfirmAlert.class, 2000).getTitle().startsWith("Restart"));
        press("No");
        waitFor(SettingsList.class, 2000);
        assertEquals(2, Settings.getSourceType());
    }

    @Test
    public void d_evaluationAlertInterruptsTheRideAndAlternates() throws Exception {
        press("Go!");
        waitFor(DrivingScreen.class, 2000);
        // The first trial alert is due about five minutes after Go!, and showing it pauses the
        // midlet until it is dismissed.
        String text = runTrialTimer(5 * 60 * 1000).getString();
        assertTrue((Boolean) field(VeloComputerMidlet.class, VeloComputerMidlet.getInstance(), "paused"));
        dismiss();
        waitFor(DrivingScreen.class, 2000);
        assertFalse((Boolean) field(VeloComputerMidlet.class, VeloComputerMidlet.getInstance(), "paused"));
        // The next alert is due 10 seconds later and must show a different text from the first.
        assertNotEquals(text, runTrialTimer(10000).getString());
    }

    /** Checks the wait of the alert's timer task, then runs it as the Timer does when it comes due. */
    private static Alert runTrialTimer(long wait) throws Exception {
        // Reads the task by reflection through the EvaluationAlert singleton's panel. Its due time
        // may differ from the wait by half the wait either way, so a five-minute wait accepts 150
        // to 450 seconds.
        Object alert = field(EvaluationAlert.class, null, "instance");
        TimerTask task = (TimerTask) field(TrialTimer.class, field(EvaluationAlert.class, alert, "panel"), "timerTask");
        assertEquals(wait, task.scheduledExecutionTime() - System.currentTimeMillis(), wait / 2);
        // Cancelling first keeps the Timer from running the task a second time when it comes due.
        task.cancel();
        task.run();
        return (Alert) waitFor(EvaluationAlert.class, 2000);
    }
}
