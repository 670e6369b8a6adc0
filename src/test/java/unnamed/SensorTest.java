/*
 * Drives the phone application's sensor screens end to end over an emulated Bluetooth stack. The
 * stack server and a speed sensor run as child Java processes, and both they and the phone in this
 * JVM share one free port picked at start. Tests run in name order and build on each other: a
 * finds nothing, b starts the sensor and pairs it, c to f ride, calibrate and reconnect, g kills
 * the sensor, h then fails to connect and i unpairs. The phone's singleton, its Settings and the
 * sensor process are shared by every test, so an early failure leaves later tests on the wrong
 * screen.
 */
package unnamed;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import somo.phone.core.VeloComputerMidlet;
import somo.phone.gui.graphics.DrivingScreen;

/**
 * Jobs 11 to 14 over BlueCove's emulated stack: the phone in this JVM, the stack's server and the
 * sensor stand-in in their own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SensorTest {
    /**
     * Set once before any test and handed to the stack server, the sensor process and the phone's
     * own system properties.
     */
    static int port;
    static Process server;
    static Process sensor;

    /**
     * Launches a child JVM with this JVM's own java binary and a classpath read from
     * target/classpath.txt plus target/classes, followed by the given arguments. For java("A",
     * "B") the command has 5 entries, the three fixed ones first. Standard error is merged into
     * standard output so one reader sees both.
     */
    static Process java(String... arguments) throws Exception {
        String[] command = new String[arguments.length + 3];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = new String(Files.readAllBytes(Paths.get("target/classpath.txt"))).trim() + File.pathSeparator + "target/classes";
        System.arraycopy(arguments, 0, command, 3, arguments.length);
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /** Starts the sensor riding 5 wheel revolutions a second, and waits until it offers its service. */
    static void startSensor() throws Exception {
        // Each of the 600 lines carries the 5 of the ride, and the file goes by path as the
        // sensor's first argument.
        File ride = File.createTempFile("ride", ".txt");
        FileWriter writer = new FileWriter(ride);
        for (int i = 0; i < 600; i++) {
            writer.write("5\n");
        }
        writer.close();
        // Device ID 2 keeps the sensor apart from the phone, which is device 1 on the same
        // emulator registry. The trailing 4000 is the level the ride test later expects from
        // getBatteryLevel.
        sensor = java("-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=127.0.0.1",
            "-Dbluecove.emu.rmiRegistryPort=" + port, "-Dbluecove.deviceID=2", "sensor.SpeedSensor", ride.getPath(), "4000");
        final BufferedReader output = new BufferedReader(new InputStreamReader(sensor.getInputStream()));
        // Blocks on the sensor's output, echoing it, until the ready line appears, so a search
        // only starts once the service is offered.
        for (String line = output.readLine(); !line.startsWith("Sensor ready"); line = output.readLine()) {
            System.out.println("sensor> " + line);
        }
        // After that, a background thread keeps draining and echoing the output, because an unread
        // pipe can fill and stall the child. A read error, such as the stream closing when the
        // process is destroyed, ends the thread silently.
        new Thread() {
            public void run() {
                try {
                    for (String line; (line = output.readLine()) != null;) {
                        System.out.println("sensor> " + line);
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    @BeforeClass
    public static void startStackAndPhone() throws Exception {
        // Binding port 0 lets the system pick a free port. It is released at once and passed to
        // the stack server and, through properties, to both Bluetooth clients.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        server = java("-Dbluecove.emulator.properties=run/bluetooth.properties", "-Djava.rmi.server.hostname=127.0.0.1",
            "com.intel.bluetooth.emu.EmuServer", "--port", String.valueOf(port));
        // The server gives no readiness signal, so a fixed two-second pause comes before the first
        // client.
        Thread.sleep(2000);
        // These must be set before the application starts, so BlueCove in this JVM joins the same
        // emulator as device 1.
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "127.0.0.1");
        System.setProperty("bluecove.emu.rmiRegistryPort", String.valueOf(port));
        System.setProperty("bluecove.deviceID", "1");
        startToMenu(VeloComputerMidlet.class.getName());
    }

    @AfterClass
    public static void stopStack() {
        // The sensor only exists once the pairing test has run, hence the null check.
        if (sensor != null) {
            sensor.destroy();
        }
        server.destroy();
    }

    /**
     * Reads a declared, possibly private, field by reflection. Pass null as owner for a static
     * field.
     */
    static Object field(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Whether the dashboard blinks the low-battery overlay. */
    static boolean overlay() {
        try {
            // Wrapping the checked exception lets this run inside a waitUntil lambda.
            return Boolean.TRUE.equals(field(DashboardScreen.class, null, "overlayEnabled"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Counts the live threads of the class with that simple name. */
    static int threads(String type) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matching is on the runtime class's simple name, so only threads of a class with
            // exactly that name count.
            count += thread.getClass().getSimpleName().equals(type) ? 1 : 0;
        }
        return count;
    }

    static void toSensorMenu() throws Exception {
        // After a dismissed alert the phone can land on either the sensor menu or the main
        // settings list. Both are accepted, and the list is walked into the sensor menu.
        dismiss();
        waitUntil(() -> current() instanceof SensorMenu || current() instanceof SettingsList, 3000);
        if (current() instanceof SettingsList) {
            choose("Sensor");
            waitFor(SensorMenu.class, 2000);
        }
    }

    @Test
    public void a_findWithNoSensorAroundReportsNoDevices() throws Exception {
        // Sets the speed source to the first choice and tracking to the second before any sensor
        // process exists. With these settings the Sensor entry opens its menu further down.
        choose("Application");
        waitFor(ApplicationSettingsList.class, 2000);
        choose("Speed");
        ((ChoiceGroup) ((SourceSettingsForm) waitFor(SourceSettingsForm.class, 2000)).get(0)).setSelectedIndex(0, true);
        press("Save");
        waitFor(ApplicationSettingsList.class, 2000);
        choose("Tracking");
        ((ChoiceGroup) ((TrackingForm) waitFor(TrackingForm.class, 2000)).get(0)).setSelectedIndex(1, true);
        press("Save");
        waitFor(ApplicationSettingsList.class, 2000);
        press("Back");
        waitFor(SettingsList.class, 2000);
        choose("Sensor");
        waitFor(SensorMenu.class, 2000);
        choose("Find sensor");
        waitFor(BluetoothDeviceList.class, 2000);
        // With no sensor started, the inquiry ends empty and reports so in an alert within 15
        // seconds.
        assertEquals("No Devices found (Inquiry completed)", ((Alert) waitFor(Alert.class, 15000)).getString());
        dismiss();
    }

    @Test
    public void b_findListsTheSensorBackAbortsConnectPairs() throws Exception {
        // From here on the sensor process runs until the lost-link test destroys it.
        startSensor();
        toSensorMenu();
        choose("Find sensor");
        waitUntil(() -> current() instanceof BluetoothDeviceList && ((BluetoothDeviceList) current()).size() > 0, 15000);
        // Back during a filled search must abort it and return to the settings list, not to the
        // sensor menu.
        press("Back");
        waitFor(SettingsList.class, 2000);
        toSensorMenu();
        choose("Find sensor");
        waitUntil(() -> current() instanceof BluetoothDeviceList && ((BluetoothDeviceList) current()).size() > 0, 15000);
        // Choosing the listed device pairs it, turning the first menu entry into a connect
        // command.
        choose("SpeedSensor");
        waitFor(SensorMenu.class, 15000);
        assertEquals("SpeedSensor", VeloComputerMidlet.getInstance().getSensorName());
        assertTrue(VeloComputerMidlet.getInstance().getSensorURL().startsWith("btspp://0B1000000002:"));
        assertEquals("Connect to SpeedSensor", ((SensorMenu) current()).getString(0));
        // the connection store holds unit, wheel ratio, refresh rate, smoothing, then URL and name
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("SOMOCONNECTION", false).getRecord(1)));
        for (int i = 0; i < 5; i++) {
            saved.readUTF();
        }
        assertEquals("SpeedSensor", saved.readUTF());
        // unpaired, Retry during a new search asks the last sensor again and pairs it
        VeloComputerMidlet.getInstance().unpairSensor(true);
        waitFor(SensorMenu.class, 2000);
        choose("Find sensor");
        // Kept in a final local because the later wait, run in a lambda, checks this list after
        // the screen has returned to the sensor menu.
        final BluetoothDeviceList list = (BluetoothDeviceList) waitFor(BluetoothDeviceList.class, 2000);
        press("Retry");
        // Retry must pair the last sensor again and show the sensor menu, while the retried search
        // still fills the kept list.
        waitUntil(() -> VeloComputerMidlet.getInstance().getSensorName() != null, 15000);
        waitFor(SensorMenu.class, 2000);
        waitUntil(() -> list.size() > 0, 15000);
    }

    @Test
    public void c_rideWithTheSensorPollsAndDrawsSamples() throws Exception {
        // The first entry now connects to the sensor paired in the previous test.
        choose("Connect to SpeedSensor");
        DrivingScreen screen = (DrivingScreen) waitFor(DrivingScreen.class, 5000);
        // 5 revolutions a second of 660 mm: 11.88 km/h
        waitUntil(() -> SpeedTracker.getSpeed() > 11f, 5000);
        assertEquals(11.88f, SpeedTracker.getSpeed(), 0.5f);
        // The level equals the 4000 passed at launch, and the echoed ratio is the 660 mm wheel.
        waitUntil(() -> SpeedTracker.getBatteryLevel() == 4000, 3000);
        assertEquals(660, SpeedTracker.getEchoedRatio());
        // the samples, two a second, reuse their timers
        int timers = threads("TimerThread");
        Thread.sleep(2000);
        assertTrue(threads("TimerThread") <= timers + 1);
        assertTrue(drawn(paint(screen), 0, 190, 10, 280, 30) > 50);
        press("Settings");
        waitFor(SettingsList.class, 2000);
        // a sample over no time leaves the speeds finite
        SpeedTracker.onMessage("cp|0|0>");
        SpeedTracker.onMessage("cp|5|1000>");
        assertEquals(18f, SpeedTracker.getSpeed(), 0.01f);
        assertFalse(Float.isNaN(SpeedTracker.getAcceleration()));
    }

    @Test
    public void d_batteryFormShowsTheCharge() throws Exception {
        toSensorMenu();
        choose("Sensor battery");
        // The form's first item shows the charge as a percentage.
        assertEquals("77%", ((StringItem) ((SensorBatteryForm) waitFor(SensorBatteryForm.class, 2000)).get(0)).getText());
        press("Back");
        waitFor(SensorMenu.class, 2000);
    }

    @Test
    public void e_calibrationMeasuresAndSendsTheRatio() throws Exception {
        choose("Calibrate sensor");
        final CalibrationForm form = (CalibrationForm) waitFor(CalibrationForm.class, 2000);
        // Start and Stop bracket two seconds of riding, and the wait below holds until the
        // measured ratio replaces 660.
        press("Start");
        Thread.sleep(2000);
        press("Stop");
        // about 10 revolutions of 660 mm over 10.97 m: a ratio above 1000 mm
        waitUntil(() -> Settings.getWheelCircumference() != 660, 3000);
        int ratio = Settings.getWheelCircumference();
        // The ratio must fall in (800, 2000], appear in the form's fourth item and then be echoed
        // back by the sensor.
        assertTrue("ratio " + ratio, ratio > 800 && ratio <= 2000);
        assertEquals(String.valueOf(ratio), ((StringItem) form.get(3)).getText());
        waitUntil(() -> SpeedTracker.getEchoedRatio() == ratio, 3000);
        ((TextField) form.get(4)).setString("30");
        press("Save");
        assertTrue(((Alert) waitFor(Alert.class, 2000)).getString().startsWith("Incorrect data."));
        assertEquals(ratio, Settings.getWheelCircumference());
        dismiss();
        waitFor(CalibrationForm.class, 2000);
        ((TextField) form.get(4)).setString("660");
        press("Save");
        waitFor(SensorMenu.class, 2000);
        assertEquals(660, Settings.getWheelCircumference());
        waitUntil(() -> SpeedTracker.getEchoedRatio() == 660, 3000);
    }

    @Test
    public void f_disconnectThenLowBatteryAlarmsAndBlinks() throws Exception {
        // Ends the session started in the ride test.
        choose("Disconnect SpeedSensor");
        waitUntil(() -> !VeloComputerMidlet.getInstance().isConnected(), 5000);
        // an alert level above the sensor's 4000 mV
        Settings.setLowBatteryMinutes(200);
        toSensorMenu();
        choose("Connect to SpeedSensor");
        waitFor(DrivingScreen.class, 5000);
        // the settings writer of the first connection has ended
        assertEquals(1, threads("SettingsWriter"));
        // The overlay must come on and then go off within eight seconds. An alarm player must
        // exist even though sound is off.
        waitUntil(() -> overlay(), 5000);
        assertNotNull(field(VeloComputerMidlet.class, VeloComputerMidlet.getInstance(), "alarmPlayer"));
        assertFalse(Settings.getSoundOn());
        waitUntil(() -> !overlay(), 8000);
        // Puts the alert level back to 20 minutes before later tests connect again.
        Settings.setLowBatteryMinutes(20);
    }

    @Test
    public void g_lostLinkShowsTheSensorMenu() throws Exception {
        assertTrue(VeloComputerMidlet.getInstance().isConnected());
        // Killing the sensor process cuts the link from the far side. The phone must notice within
        // eight seconds and return to the sensor menu.
        sensor.destroy();
        waitUntil(() -> !VeloComputerMidlet.getInstance().isConnected(), 8000);
        waitFor(SensorMenu.class, 2000);
        // the disconnection sound
        assertNotNull(field(VeloComputerMidlet.class, VeloComputerMidlet.getInstance(), "alarmPlayer"));
    }

    @Test
    public void h_sensorOffReportsTheConnectFailure() throws Exception {
        toSensorMenu();
        choose("Connect to SpeedSensor");
        // With the sensor gone the connect attempt fails, and up to 20 seconds are allowed for the
        // alert.
        assertTrue(((Alert) waitFor(Alert.class, 20000)).getString().startsWith("Cannot connect to the sensor."));
        dismiss();
    }

    @Test
    public void i_unpairAsksFirst() throws Exception {
        toSensorMenu();
        choose("Unpair");
        // No must keep the pairing, while Yes must clear the URL and restore Find sensor as the
        // first entry.
        waitFor(ConfirmAlert.class, 2000);
        press("No");
        waitFor(SensorMenu.class, 2000);
        assertEquals("SpeedSensor", VeloComputerMidlet.getInstance().getSensorName());
        choose("Unpair");
        waitFor(ConfirmAlert.class, 2000);
        press("Yes");
        waitUntil(() -> current() instanceof SensorMenu && ((SensorMenu) current()).getString(0).equals("Find sensor"), 3000);
        assertNull(VeloComputerMidlet.getInstance().getSensorURL());
    }
}
