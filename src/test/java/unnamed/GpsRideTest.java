/*
 * Rides a recorded GPS track in the emulator and checks the folder browser, the computed ride
 * values, the dashboard and the log files. The gps.track property points at run/track.csv before
 * the MIDlet starts. The field c is the emulated c/ root on the host, so folders and logs made in
 * the app are checked as host files. Tests run in name order: a sets the media folder to c/rides/,
 * where b's ride writes its logs.
 */
package unnamed;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import somo.phone.core.VeloComputerMidlet;
import somo.phone.gui.graphics.DrivingScreen;

/** Jobs 5, 9 with GPS and 10: the folder browser, a GPS ride on the example track and its log. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsRideTest {
    static File c;

    @BeforeClass
    public static void startPhone() throws Exception {
        System.setProperty("gps.track", new File("run/track.csv").getAbsolutePath());
        c = new File(startToMenu(VeloComputerMidlet.class.getName()), ".microemulator/filesystem/c");
    }

    static Displayable browserTitled(final String title) throws Exception {
        // The browser screens share one type and differ by title, so the wait checks both.
        waitUntil(() -> current() instanceof FileBrowser && title.equals(current().getTitle()), 3000);
        return current();
    }

    static void open(String entry) {
        select(entry);
        press("Open");
    }

    static void createFolder(String name) throws Exception {
        // Create new opens a text form, and Save returns to Root Folders, which each caller then
        // waits for.
        press("Create new");
        TextInputForm form = (TextInputForm) waitFor(TextInputForm.class, 2000);
        ((TextField) form.get(0)).setString(name);
        press("Save");
    }

    @Test
    public void a_folderBrowserCreatesOpensAndSetsTheMediaFolder() throws Exception {
        choose("File folder");
        FolderForm folder = (FolderForm) waitFor(FolderForm.class, 2000);
        assertEquals("not set", ((StringItem) folder.get(0)).getText());
        press("Browse");
        browserTitled("Root Folders");
        open("c/");
        browserTitled("Current - []");
        // an empty name names no new folder
        createFolder("");
        browserTitled("Root Folders");
        // The empty name left c with no entries.
        assertEquals(0, c.list().length);
        open("c/");
        browserTitled("Current - []");
        createFolder("rides");
        browserTitled("Root Folders");
        assertTrue(new File(c, "rides").isDirectory());
        open("c/");
        browserTitled("Current - []");
        open("rides/");
        browserTitled("Current - [rides/]");
        // Each .. goes up one level, from rides/ to c/ and then to the root list.
        open("..");
        browserTitled("Current - []");
        open("..");
        browserTitled("Root Folders");
        open("c/");
        browserTitled("Current - []");
        open("rides/");
        browserTitled("Current - [rides/]");
        // Set stores the open folder as a file URL and returns to the folder form, which shows the
        // new path.
        press("Set");
        folder = (FolderForm) waitFor(FolderForm.class, 3000);
        assertEquals("file:///c/rides/", Settings.getMediaFolder());
        assertEquals("file:///c/rides/", ((StringItem) folder.get(0)).getText());
        press("Back");
        waitFor(SettingsList.class, 2000);
    }

    @Test
    public void b_gpsRideIsComputedDrawnAndLogged() throws Exception {
        press("Go!");
        DrivingScreen screen = (DrivingScreen) waitFor(DrivingScreen.class, 3000);
        press("Start");
        // Once the odometer passes 12 within 8 seconds, the track is expected to give a steady
        // speed of 18, a distance near 5, an altitude above 35 and a positive climb.
        waitUntil(() -> SpeedTracker.getOdometer() > 12f, 8000);
        assertEquals(18f, SpeedTracker.getSpeed(), 0.01f);
        assertEquals(5f, SpeedTracker.getDistance(), 0.1f);
        assertTrue(SpeedTracker.getGpsFix().getAltitude() > 35f);
        assertTrue(SpeedTracker.getClimb() > 0f);
        // speed digits over the whole height of the big font
        assertTrue(drawn(paint(screen), 0, 190, 10, 280, 30) > 50);
        press("Lap1");
        // Lap1 starts a second log file, and the pause lets it grow past a length equal to the
        // first log's header line before Stop.
        Thread.sleep(2500);
        press("Stop");
        File[] logs = new File(c, "rides").listFiles();
        // Sorting by name puts the first lap's log first.
        Arrays.sort(logs);
        assertEquals(2, logs.length);
        String first = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(first.startsWith("Time (ms), Distance (m), Speed (km/h), "));
        // The first log must hold the header and rows with the values 18.0 and 52.0.
        assertTrue(first, first.contains(",18.0,") && first.contains(",52.0"));
        assertTrue(logs[1].length() > first.indexOf('\n') + 1);
        assertFalse(logs[0].getName().equals(logs[1].getName()));
    }
}
