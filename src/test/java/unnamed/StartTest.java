/*
 * Walks the phone's first run in name order: the licence screen and folder popup, each menu entry,
 * settings written and read back through a new store, and the exit confirmation. It uses start
 * rather than startToMenu, so the terms screen is still up when the first test runs. Later tests
 * rely on the menu the first one reaches.
 */
package unnamed;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import somo.phone.core.VeloComputerMidlet;

/** Jobs 1, 2, 7, 17 and 18: start, menu, help and about, exit, settings kept. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start(VeloComputerMidlet.class.getName());
    }

    @Test
    public void a_firstRunShowsTermsThenMenu() throws Exception {
        HelpScreen terms = (HelpScreen) waitFor(HelpScreen.class, 8000);
        assertEquals("License Agreement and Terms Of Use.", terms.getTitle());
        // The captured output must include the settings-read message.
        assertTrue(printed.toString().contains("Settings read"));
        press("Accept");
        // no media folder yet: the folder popup comes first
        ConfirmAlert folder = (ConfirmAlert) waitFor(ConfirmAlert.class, 3000);
        assertEquals("File Folder", folder.getTitle());
        // A first run turns demo mode on and sets an evaluation expiry.
        assertTrue(Settings.getDemoMode());
        assertNotNull(EvaluationAlert.getExpiry());
        press("Later");
        waitFor(SettingsList.class, 2000);
    }

    @Test
    public void b_menuEntriesOpenTheirScreens() throws Exception {
        // Each entry must open its screen, and Back must return to the list.
        Object[][] entries = {{"Application", ApplicationSettingsList.class}, {"Data", DataSettingsForm.class},
            {"File folder", FolderForm.class}, {"Display", DisplaySettingsForm.class}, {"Help", HelpScreen.class}};
        for (int i = 0; i < entries.length; i++) {
            choose((String) entries[i][0]);
            waitFor((Class) entries[i][1], 2000);
            press("Back");
            waitFor(SettingsList.class, 2000);
        }
        choose("About");
        HelpScreen about = (HelpScreen) waitFor(HelpScreen.class, 2000);
        // The About text must contain 6.0 between spaces.
        assertTrue(((StringItem) about.get(0)).getText().contains(" 6.0 "));
        press("Back");
        // the sensor entry needs the sensor as speed source
        waitFor(SettingsList.class, 2000);
        choose("Sensor");
        assertTrue(((Alert) waitFor(Alert.class, 2000)).getString().startsWith("To configure Sensor"));
        dismiss();
        waitFor(SettingsList.class, 2000);
        choose("Log");
        // Choosing Log at entry 4 must leave it OFF.
        assertFalse(Settings.getLogOn());
        assertEquals("Log OFF", ((SettingsList) current()).getString(4));
    }

    @Test
    public void c_settingsAreKeptInBothRecordStores() throws Exception {
        // Values written, then changed in memory, must come back from a fresh store's load, along
        // with demo mode on and log off.
        Settings.setSprintRatio(2.5f);
        Settings.setSourceType((byte) 0);
        VeloComputerMidlet.getInstance().writeSettings();
        Settings.setSprintRatio(1f);
        Settings.setSourceType((byte) 2);
        SettingsStore store = new SettingsStore();
        store.loadSettings();
        assertEquals(2.5f, Settings.getSprintRatio(), 0f);
        assertEquals(0, Settings.getSourceType());
        assertTrue(Settings.getDemoMode());
        assertFalse(Settings.getLogOn());
    }

    @Test
    public void d_exitAsksFirstThenCloses() throws Exception {
        waitFor(SettingsList.class, 2000);
        press("Exit");
        waitFor(ConfirmAlert.class, 2000);
        press("No");
        waitFor(SettingsList.class, 2000);
        press("Exit");
        waitFor(ConfirmAlert.class, 2000);
        press("Yes");
        // Yes must set the close status within five seconds.
        waitUntil(() -> VeloComputerMidlet.getInstance().getStatus() == VeloComputerMidlet.STATUS_CLOSE_APPLICATION, 5000);
    }
}
