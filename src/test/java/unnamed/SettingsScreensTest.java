/*
 * Exercises each settings screen through the running phone: choosing menu entries, filling form
 * items by index, pressing Save and reading the stored values back from Settings. Method order is
 * not fixed, so the After hook returns to the main settings list after each test. Tests that
 * change a shared setting, such as the unit system or theme, put it back. Each form holds its
 * items in a fixed order, read with get(i) and cast to the type the test expects.
 */
package unnamed;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import somo.phone.accelerometer.AccelerometerFeed;
import somo.phone.accelerometer.AccelerometerSettings;
import somo.phone.core.VeloComputerMidlet;
import somo.phone.gui.graphics.DrivingScreen;

/** Jobs 3, 4, 6, 8, 14 and 19: the settings screens as the navigator shows them. */
public class SettingsScreensTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        startToMenu(VeloComputerMidlet.class.getName());
    }

    @After
    public void backToMenu() throws Exception {
        // Dismisses any open alert, then presses Back at most three times, 200 ms apart, because
        // some screens sit two or three levels below the list.
        dismiss();
        for (int i = 0; i < 3 && !(current() instanceof SettingsList); i++) {
            press("Back");
            Thread.sleep(200);
        }
        waitFor(SettingsList.class, 2000);
    }

    /**
     * Fills the text field at that index of whatever form is current. The casts fail if the
     * current screen is not a form or the item is not a text field.
     */
    private static void type(int item, String text) {
        ((TextField) ((javax.microedition.lcdui.Form) current()).get(item)).setString(text);
    }

    @Test
    public void applicationSettingsSetSourceAndTracking() throws Exception {
        choose("Application");
        waitFor(ApplicationSettingsList.class, 2000);
        choose("Speed");
        SourceSettingsForm source = (SourceSettingsForm) waitFor(SourceSettingsForm.class, 2000);
        ((ChoiceGroup) source.get(0)).setSelectedIndex(2, true);
        press("Save");
        waitFor(ApplicationSettingsList.class, 2000);
        assertEquals(0, Settings.getSourceType());
        choose("Tracking");
        TrackingForm tracking = (TrackingForm) waitFor(TrackingForm.class, 2000);
        ((ChoiceGroup) tracking.get(0)).setSelectedIndex(1, true);
        press("Save");
        waitFor(ApplicationSettingsList.class, 2000);
        assertFalse(Settings.getGpsTracking());
        choose("Cadence");
        // The Cadence entry opens help rather than a form.
        assertEquals("Cadence", waitFor(HelpScreen.class, 2000).getTitle());
        press("Back");
        waitFor(ApplicationSettingsList.class, 2000);
    }

    @Test
    public void dataSettingsConvertUnitsAndRejectFractions() throws Exception {
        choose("Data");
        DataSettingsForm form = (DataSettingsForm) waitFor(DataSettingsForm.class, 2000);
        assertEquals("2.0", ((TextField) form.get(1)).getString());
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ItemStateListener) form).itemStateChanged(form.get(0));
        // Switching from the first unit to the second rewrites the decimal field from 2.0 to 1.2
        // and converts the zones field.
        assertEquals("1.2", ((TextField) form.get(1)).getString());
        assertEquals("6.2 11.1 15.5", ((TextField) form.get(5)).getString());
        // a cleared decimal field is reported, and the unit still switches
        type(1, "");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        ((ItemStateListener) form).itemStateChanged(form.get(0));
        // The blank field raises an alert, yet the unit goes back to 0 and the field is refilled
        // with 2.0.
        waitFor(Alert.class, 2000);
        assertEquals(0, Settings.getUnitSystem());
        assertEquals("2.0", ((TextField) form.get(1)).getString());
        dismiss();
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ItemStateListener) form).itemStateChanged(form.get(0));
        // A fraction in the fourth field is refused, while the whole number 400 is stored as the
        // sleep time along with the second unit.
        type(3, "4.5");
        press("Save");
        assertEquals("Incorrect sensor settings", ((Alert) waitFor(Alert.class, 2000)).getString());
        dismiss();
        waitFor(DataSettingsForm.class, 2000);
        type(3, "400");
        press("Save");
        waitFor(SettingsList.class, 2000);
        assertEquals(400, Settings.getSleepTime());
        assertEquals(1, Settings.getUnitSystem());
        // Restores the first unit system for the other tests.
        Settings.setUnitSystem((byte) 0);
    }

    @Test
    public void displaySettingsApplyToTheDashboard() throws Exception {
        choose("Display");
        DisplaySettingsForm form = (DisplaySettingsForm) waitFor(DisplaySettingsForm.class, 2000);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        // The second choices give theme 1 and a dashboard resolution of 4.
        press("Save");
        waitFor(SettingsList.class, 2000);
        assertEquals(1, Settings.getTheme());
        assertEquals(4, DashboardScreen.getResolution());
        // A fresh dashboard painted on theme 1 is white at pixel (2, 2). Back on theme 0, the same
        // pixel is 0.
        Image white = paint(new DrivingScreen());
        assertEquals(0xFFFFFF, pixel(white, 2, 2));
        Settings.setTheme((byte) 0);
        ScreenManager.setResolution((byte) 4);
        assertEquals(0, pixel(paint(new DrivingScreen()), 2, 2));
    }

    @Test
    public void masterResetAsksFirst() throws Exception {
        // 5 differs from the reset value 2, so No must keep it, and Yes must bring back 2 and
        // forget the sensor URL.
        Settings.setIdleSpeed(5f);
        choose("Master reset");
        waitFor(ConfirmAlert.class, 2000);
        press("No");
        assertEquals("Master reset cancelled", ((Alert) waitFor(Alert.class, 2000)).getString());
        assertEquals(5f, Settings.getIdleSpeed(), 0f);
        dismiss();
        waitFor(SettingsList.class, 2000);
        choose("Master reset");
        waitFor(ConfirmAlert.class, 2000);
        press("Yes");
        waitUntil(() -> Settings.getIdleSpeed() == 2f, 2000);
        assertNull(VeloComputerMidlet.getInstance().getSensorURL());
    }

    @Test
    public void sensorBatteryAlertRejectsNegativeMinutes() throws Exception {
        // Pairing through urlDiscovered skips any search, so the sensor menu opens with no sensor.
        // With no connection the charge reads N/A.
        VeloComputerMidlet.getInstance().urlDiscovered("btspp://0B1000000002:1", "SpeedSensor");
        waitFor(SensorMenu.class, 2000);
        choose("Sensor battery");
        SensorBatteryForm form = (SensorBatteryForm) waitFor(SensorBatteryForm.class, 2000);
        assertEquals("N/A", ((StringItem) form.get(0)).getText());
        // -5 is refused and the stored 20 minutes stay, while 30 is then saved.
        type(1, "-5");
        press("Save");
        waitFor(Alert.class, 2000);
        assertEquals(20, Settings.getLowBatteryMinutes());
        dismiss();
        waitFor(SensorBatteryForm.class, 2000);
        type(1, "30");
        press("Save");
        waitFor(SensorMenu.class, 2000);
        assertEquals(30, Settings.getLowBatteryMinutes());
    }

    @Test
    public void cadenceSettingsFormSavesOnlyAscendingZones() throws Exception {
        // The cadence form is built straight from the screen factory with id 2 and made current.
        display().setCurrent(new ScreenFactory(new ScreenNavigator(VeloComputerMidlet.getInstance())).createScreen((byte) 2));
        CadenceSettingsForm form = (CadenceSettingsForm) waitFor(CadenceSettingsForm.class, 2000);
        // 100 80 descends, so Save is refused and the stored zones stay 80 100.
        type(1, "100 80");
        press("Save");
        assertTrue(((Alert) waitFor(Alert.class, 2000)).getString().startsWith("Zones values should be"));
        assertEquals("80 100", Settings.getCadenceZones().toString());
        dismiss();
        waitFor(CadenceSettingsForm.class, 2000);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        type(1, "70 90 110");
        type(2, "0.3");
        ((ChoiceGroup) form.get(3)).setSelectedIndex(3, true);
        press("Save");
        waitFor(SettingsList.class, 2000);
        assertEquals("70 90 110", Settings.getCadenceZones().toString());
        assertEquals(2, AccelerometerSettings.getInputMode());
        assertTrue(Settings.getHardwareProfile().getAccelerometer());
        assertEquals(3, AccelerometerFeed.getMode());
        assertEquals(0.3f, AccelerometerFeed.getSensitivity(), 0f);
    }
}
