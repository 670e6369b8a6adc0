/*
 * The MIDlet runs a cycling speed display. At startup it shows a splash screen and loads settings;
 * when the splash is answered it checks the trial period and opens a connection, either a
 * sensor-backed ServerState or a ConnectingState. A byte status field tells updateScreen whether
 * to show the menu, a wait form or the Bluetooth device list, and once STATUS_CLOSE_APPLICATION is
 * set, setStatus ignores every later change. Each state update repaints the driving screen, may
 * log a sample and feeds the sound manager. Several Timer/TimerTask pairs (splash timeout, sensor
 * reset, speed, battery) are cancelled before they are replaced, and static package-level
 * accessors let helper classes read and change the private fields.
 */
package somo.phone.core;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import somo.phone.accelerometer.SampleConfig;
import somo.phone.gui.graphics.DrivingScreen;
import somo.phone.gui.graphics.SplashScreen;
import unnamed.BluetoothDeviceList;
import unnamed.ConfirmAlert;
import unnamed.DashboardScreen;
import unnamed.DebugLog;
import unnamed.EvaluationAlert;
import unnamed.FileLog;
import unnamed.LocationService;
import unnamed.MenuScreen;
import unnamed.PlayerException;
import unnamed.ScreenManager;
import unnamed.ScreenNavigator;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.SoundBank;
import unnamed.SoundManager;
import unnamed.SpeedTracker;

/**
 * Passes itself into ServerState and ConnectingState, which call update(State) on it, and
 * registers itself as the command listener of the wait form and the driving screen.
 */
public class VeloComputerMidlet extends MIDlet implements CommandListener, StateListener {
    /**
     * Static, so the flag is shared by the whole application and changes only through
     * setDebugMode.
     */
    private static boolean debugMode = false;
    // the application status constants
    public static final byte STATUS_INITIAL = 0; // the menu is shown
    public static final byte STATUS_READ_SETTINGS = 1; // the settings are being read
    public static final byte STATUS_SEARCH_URL = 2; // searching the sensor URL
    public static final byte STATUS_WRITE_SETTINGS = 3; // the settings are being written
    public static final byte STATUS_OPEN_SERIAL_CONNECTION = 4; // opening the connection
    public static final byte STATUS_CLOSE_SERIAL_CONNECTION = 5; // closing the connection
    public static final byte STATUS_CLOSE_APPLICATION = 6; // the application is closing
    public static final byte STATUS_REQUEST_CONFIG = 9; // requesting configuration
    public static final byte STATUS_DRIVING = 10; // Application is on "driver" mode
    public static final byte STATUS_SEND_SHUTDOWN = 11; // Sending shutdown before exiting
    public static final byte STATUS_CALIBRATE_SENSOR = 12; // calibrating the sensor
    public static final byte STATUS_PAUSE_DRIVING = 13; // driving stopped, menu shown
    // sound actions
    private static final byte SOUNDACTION_UPDATE = 1;
    /**
     * Each sound action selects one case of the switch in manageSounds; while no SoundManager
     * exists, every action other than HANDLE and SWITCH is ignored there.
     */
    private static final byte SOUNDACTION_DISABLE = 2;
    static final byte SOUNDACTION_RESET = 3;
    private static final byte SOUNDACTION_LOAD = 4;
    private static final byte SOUNDACTION_CLOSE = 5;
    static final byte SOUNDACTION_HANDLE = 6; // (re-)read the audio files
    private static final byte SOUNDACTION_TOGGLE_MAX_SPEED = 7;
    public static final byte SOUNDACTION_HANDLE_NOSOUND = 8;
    public static final byte SOUNDACTION_SWITCH = 9;
    // The application status variable
    private byte status = STATUS_INITIAL;
    /**
     * commandAction compares commands by identity, so selecting this instance on the wait form
     * returns to the menu.
     */
    private final Command cancelCommand = new Command("Cancel", Command.BACK, 0);

    /**
     * Shown while the status is STATUS_SEARCH_URL; selectNewDevice starts it with this midlet,
     * which later receives urlDiscovered, errorOccurredDuringConnectionSearch or searchAborted.
     */
    private final BluetoothDeviceList deviceSelector;
    /**
     * Indefinite and continuously running, so the wait form animates without a known progress
     * value; showWaitScreen only changes its label.
     */
    private final Gauge progressGauge;
    /**
     * One form is reused for every wait caption; showWaitScreen adds the given command to it and
     * sets this midlet as its listener each time.
     */
    private Form waitForm;
    // global data
    private ScreenNavigator navigator;
    /**
     * Created lazily by getDrivingScreen(false) and kept for the life of the midlet.
     */
    private DrivingScreen drivingScreen = null;
    /**
     * Created in startApplication only when null, and set back to null in splashShown once the
     * splash is accepted, so a later exit builds a fresh one with stage 1.
     */
    private SplashScreen splashScreen = null;
    /**
     * Set by handleBatteryLow; splashShown and the SOUNDACTION_HANDLE case close it and reset it
     * to null.
     */
    private Player alarmPlayer = null;
    /**
     * Driving-screen commands start, close and reset this log, and update(State) adds samples to
     * it.
     */
    private FileLog rideLog = new FileLog();
    /**
     * Starts empty, is loaded by readSettings, is replaced by urlDiscovered and becomes null after
     * unpairSensor(true) or masterReset(true).
     */
    private String sensorURL = "";
    private String sensorName = "";
    /**
     * Set by pauseApp and pause(), cleared by startApp and resume(); while it is true,
     * update(State) drops state changes.
     */
    private boolean paused = false;
    private DebugLog logger = new ConsoleLogger(this);
    private SoundManager soundPlayer = null;
    /**
     * Null means no connection; the concrete State subclass decides the observer mode, and
     * disconnect or clearConnection set it back to null.
     */
    private State connection;
    /**
     * Assigned in the constructor and read through getInstance, for example by isSensorPaired.
     */
    private static VeloComputerMidlet instance;
    /**
     * Read and written only through getStartTime and setStartTime.
     */
    private long startTime;
    // Observer Modes
    public static final byte OBSERVER_MODE_NONE = 0;
    /**
     * Values returned by getObserverMode, derived from the type of the current connection.
     */
    public static final byte OBSERVER_MODE_SENSOR = 1;
    public static final byte OBSERVER_MODE_IDLE = 2;
    /**
     * Changed only through incrementTickCount and resetTickCount.
     */
    private int tickCount = 0;
    // The connections
    private SettingsWriter settingsWriter = null;
    private SampleConfig accelerometerReader = null;
    /**
     * restartSpeedUpdates replaces this pair with a SpeedTask that repeats at the speed interval.
     */
    private TimerTask speedTask = null;
    private Timer speedTimer = null;
    /**
     * A ResetTask repeating at the distance interval, created by startSensorUpdates and cancelled
     * by stopSensorUpdates.
     */
    private TimerTask sampleTask = null;
    private Timer sampleTimer = null;
    /**
     * Built on first use by getSoundCache from the media folder; SOUNDACTION_SWITCH drops it so
     * that a changed folder is read again.
     */
    private SoundBank soundCache = null;
    /**
     * Holds the SoundStopTask that handleBatteryLow schedules once, 5000 ms after a low-battery
     * event.
     */
    private TimerTask batteryTask = null;
    private Timer batteryTimer = null;
    /**
     * Holds the SplashTask that startApplication schedules 2000 ms ahead; stopTimeoutTimer cancels
     * it.
     */
    private TimerTask timeoutTask = null;
    private Timer timeoutTimer = null;
    /**
     * Set to true by drive before it disconnects; helpers read it with isReconnectPending and
     * reset it with clearReconnectPending.
     */
    private boolean reconnectPending = false;
    /**
     * Calibration progress: 1 after startCalibration, 2 after stopCalibration and 0 after
     * resetCalibrationState.
     */
    private int calibrationState = 0;

    //** Constructor
    public VeloComputerMidlet() {
        // instances not kept
        new Command("Settings", Command.SCREEN, 0);
        new MenuScreen(this);
        this.deviceSelector = new BluetoothDeviceList();
        // The gauge is non-interactive, so the user cannot change it; it only signals that work is
        // going on.
        this.progressGauge = new Gauge("", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        waitForm = new CommandForm(this, "wait");
        waitForm.append(progressGauge);
        // Assigned before the ScreenNavigator is built, so getInstance already returns this midlet
        // while the navigator is being constructed.
        instance = this;
        this.navigator = new ScreenNavigator(this);
    }

    //** MIDlet handlers
    protected synchronized void startApp() {
        System.out.println("startApp(): paused=" + paused);
        // startApp runs on the first launch and again on each resume; after pauseApp, paused is
        // true, so the splash and the settings reload are skipped and only the flag is cleared.
        if (!paused) {
            startApplication(true);
        }
        paused = false;
    }

    //** the running instance
    public static VeloComputerMidlet getInstance() {
        return instance;
    }

    // from StateListener
    public void update(State state) {
        try {
            // While paused, a state change causes no repaint, no log sample and no sound update.
            if (paused) {
                return;
            }
            // On the first update, getDrivingScreen(false) creates the driving screen if none
            // exists yet.
            this.getDrivingScreen(false).repaint();
            // Samples are logged only with Log ON, and not when source type 2 is used while
            // GPS has a fix.
            if (Settings.getLogOn() && !(Settings.getSourceType() == 2 && LocationService.hasFix())) {
                rideLog.logSample();
            }
            // The update action passes the current speed and acceleration to the sound manager,
            // and does nothing while no player exists.
            this.manageSounds(SOUNDACTION_UPDATE);
        } catch (Exception e) {
            // Any exception becomes an error alert, so nothing propagates back into the calling
            // State object.
            this.showError(e.toString());
        }
    }

    public void pause() {
        // Only sets the flag that update(State) checks; timers and the connection keep running.
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public Displayable getCurrent() {
        return Display.getDisplay(this).getCurrent();
    }

    public boolean isConnected() {
        // True for any existing connection object, including one still in ConnectingState.
        if (connection != null) {
            return true;
        }
        return false;
    }

    public String getSensorURL() {
        return sensorURL;
    }

    public String getSensorName() {
        return sensorName;
    }

    public byte getObserverMode() {
        // Mapping: null gives NONE, ConnectingState gives IDLE, ServerState gives SENSOR, and any
        // other State subclass gives NONE.
        if (connection == null) {
            return OBSERVER_MODE_NONE;
        } else if (connection instanceof ConnectingState) {
            return OBSERVER_MODE_IDLE;
        } else if (connection instanceof ServerState) {
            return OBSERVER_MODE_SENSOR;
        }
        return OBSERVER_MODE_NONE;
    }

    /**
     * Any failure, including an Error, switches off GPS in the hardware profile and GPS tracking,
     * and falls back from source type 2 to 0. These changes are only in memory; the caller
     * persists them.
     */
    private static boolean tryStartGps() {
        try {
            LocationService.getInstance().start();
            // Returns true only when start() returns without throwing.
            return true;
        } catch (Throwable e) {
            Settings.getHardwareProfile().clearGps(false);
            Settings.setGpsTracking(false);
            if (Settings.getSourceType() == 2) {
                Settings.setSourceType((byte) 0);
            }
            return false;
        }
    }

    //** MIDlet handler
    public void exit() {
        // Settings are saved first; startApplication(false) then shows the splash in stage 1 and
        // arms its timeout, without the size update, the logo reload or the settings read.
        writeSettings();
        startApplication(false);
    }

    private void startApplication(boolean startup) {
        System.out.println("Starting application ver." + navigator.getProperty("MIDlet-Version"));
        // Each call starts a new BacklightKeeper thread, on exit as well as on startup.
        Thread thread = new Thread(new BacklightKeeper(this));
        thread.start();
        // The SplashTask fires once after 2000 ms; splashShown cancels it through stopTimeoutTimer
        // when the splash is answered first.
        this.timeoutTask = new SplashTask(this, startup);
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(timeoutTask, 2000L);
        // create the splash screen
        if (splashScreen == null) {
            // Stage 0 on startup and 1 otherwise; the stage matters only when the screen is
            // created here, and an existing splash keeps its own stage.
            int stage = startup ? 0 : 1;
            splashScreen = new SplashScreen(this, stage);
        }
        Display.getDisplay(this).setCurrent(splashScreen);
        if (startup) {
            // The size update and the 1000 ms sleep run on the calling thread, so the logo reload
            // comes at least one second after the splash appears.
            ScreenManager.updateSize(splashScreen);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedException) {
                // ignore
            }
            splashScreen.reloadLogo(1);
        }
        if (startup) {
            // Settings are read only at startup, after the logo reload, while the splash is still
            // the current screen.
            this.readSettings(); // read the settings
            System.out.println("Settings read");
        }
    }

    public void splashShown(boolean accepted) {
        System.out.println("Splash shown");
        // close the alarm
        if (this.alarmPlayer != null) {
            this.alarmPlayer.close();
            this.alarmPlayer = null;
        }
        // stop the splash screen timer
        this.stopTimeoutTimer();
        if (accepted) {
            try {
                System.out.println("Checking terms");
                // Outside demo mode the options screen is shown and startup stops here; the
                // finally block still runs, resetting the status to STATUS_INITIAL and dropping
                // the splash.
                if (!Settings.getDemoMode()) {
                    this.navigator.options();
                    return;
                }
                if (Settings.getSoundOn()) {
                    this.manageSounds(SOUNDACTION_HANDLE);
                }
            } catch (Exception e) {
                this.showError(e.toString());
            } finally {
                // release the splash screen in memory
                this.setStatus(STATUS_INITIAL);
                this.splashScreen = null;
            }
            System.out.println("Reading hardware profile");
            if (Settings.getHardwareProfile() == null) {
                // A default hardware profile is stored in memory when none has been loaded.
                Settings.setHardwareProfile("011");
            }
            System.out.println("Updating settings");
            // On the first run the expiry is null, so it is set to now and written out; later
            // launches measure the trial from that moment.
            if (EvaluationAlert.getExpiry() == null) {
                EvaluationAlert.setExpiry(Calendar.getInstance());
                System.out.println("First run. Set installed time to " + EvaluationAlert.getExpiry().getTime());
                this.writeSettings();
            }
            // installations older than 15 days are out of the trial period
            Date trialDate = new Date(Calendar.getInstance().getTime().getTime() - 1296000000L);
            System.out.println("Trial period for application installed after " + trialDate);
            System.out.println("This application was installed on " + EvaluationAlert.getExpiry().getTime());
            System.out.println("Now " + Calendar.getInstance().getTime());
            if (EvaluationAlert.getExpiry().getTime().getTime() < trialDate.getTime()) {
                System.out.println("Trial period is over.");
                showError("The trial period is over.\r\nPlease, go to cycling-app.example to buy VeloComputer(TM).");
                // The RefreshTask runs once after 5000 ms on a Timer kept in no field, so
                // stopTimeoutTimer cannot cancel it.
                RefreshTask refresh = new RefreshTask(this);
                Timer timer = new Timer();
                timer.schedule(refresh, 5000L);
                return;
            } else {
                System.out.println("Trial period OK.");
            }
            System.out.println("Connecting services");
            // Reached only while the trial is still valid.
            this.checkAndConnect();
            System.out.println("Application started");
            return;
        }
        // When the splash is not accepted, stopApp sets the closing status and ends the MIDlet.
        this.stopApp();
    }

    private synchronized void readSettings() {
        this.setStatus(STATUS_READ_SETTINGS);
        // The odometer is reset to 0 before loading, whatever the stored settings hold.
        SpeedTracker.setOdometer(0f);
        SettingsStore store = new SettingsStore();
        try {
            store.loadSettings();
            this.sensorURL = store.getConnectionUrl();
            this.sensorName = store.getConnectionToken();
        } catch (Exception e) {}
        // The resolution is applied even after a failed load, using whatever Settings currently
        // holds.
        ScreenManager.setResolution(Settings.getResolution());
        // The status returns to INITIAL without updateScreen being called, so no "Reading
        // Settings" form is shown from here.
        this.setStatus(STATUS_INITIAL);
    }

    private synchronized void updateScreen() {
        Display display;
        // STATUS_DRIVING, STATUS_CALIBRATE_SENSOR, STATUS_PAUSE_DRIVING and other values leave the
        // current screen unchanged; the closing statuses offer the exit command instead of cancel.
        switch (this.getStatus()) {
            case STATUS_INITIAL:
                this.navigator.showMenu();
                break;
            case STATUS_READ_SETTINGS:
                this.showWaitScreen("Reading Settings", this.cancelCommand);
                break;
            case STATUS_SEARCH_URL:
                display = Display.getDisplay(this);
                display.setCurrent(this.deviceSelector);
                break;
            case STATUS_DRIVING:
                break;
            case STATUS_WRITE_SETTINGS:
                this.showWaitScreen("Writing Settings", this.cancelCommand);
                break;
            case STATUS_OPEN_SERIAL_CONNECTION:
                this.showWaitScreen("Opening connection", this.cancelCommand);
                break;
            case STATUS_CLOSE_SERIAL_CONNECTION:
            case STATUS_CLOSE_APPLICATION:
                this.showWaitScreen("Closing connection", MenuScreen.exitCommand);
                break;
            case STATUS_SEND_SHUTDOWN:
                this.showWaitScreen("Sending Shutdown", MenuScreen.exitCommand);
                break;
            case STATUS_REQUEST_CONFIG:
                this.showWaitScreen("Requesting Actions", this.cancelCommand);
                break;
            default:
                break;
        }
    }

    private void showWaitScreen(String caption, Command command) {
        this.progressGauge.setLabel(caption);
        // With a null command the form is shown without adding a command or a listener.
        if (command != null) {
            this.waitForm.addCommand(command);
            this.waitForm.setCommandListener(this);
        }
        Display display = Display.getDisplay(this);
        display.setCurrent(this.waitForm);
    }

    private synchronized void checkAndConnect() {
        // Only one connection may exist at a time; disconnect or clearConnection must clear the
        // field first.
        if (connection != null) {
            showError("Another connection still open");
            return;
        }
        String errorMessage;
        // With no media folder, and either Log or Sound ON while the folder was never asked for,
        // popup 3 is shown instead of connecting.
        if (Settings.getMediaFolder() == null && (Settings.getLogOn() || Settings.getSoundOn()) && !Settings.getFolderAsked()) {
            navigator.showPopup((byte) 3);
            return;
        }
        errorMessage = "";
        // GPS is needed when tracking is on or when the speed source is type 2.
        if (Settings.getGpsTracking() || Settings.getSourceType() == 2) {
            if (!VeloComputerMidlet.tryStartGps()) {
                String additionalNotice = "";
                // This check runs after tryStartGps has already turned source type 2 into 0, so a
                // type-2 setup whose GPS fails gets the ", Speed - None" notice.
                if (Settings.getSourceType() == 0) {
                    additionalNotice = ", Speed - None";
                }
                errorMessage += "GPS is not available. Application settings have been changed. Tracking - None" + additionalNotice + ".\n\n";
            }
        }
        // When GPS fails, the menu is shown, the changed settings are saved and the error is
        // shown, and no connection is opened.
        if (errorMessage.length() > 0) {
            navigator.showMenu();
            this.writeSettings();
            showError(errorMessage);
            return;
        }
        this.openConnection();
    }

    public synchronized void writeSettings() {
        SettingsStore store = new SettingsStore();
        try {
            store.setConnectionUrl(this.sensorURL);
            store.setConnectionToken(this.sensorName);
            // A failed save is dropped, and the caller gets no sign of it.
            store.saveSettings();
        } catch (Exception e) {
            // if writing settings fails, ignore it
        }
    }

    protected void pauseApp() {
        // Only sets the flag; the connection, the timers and the sound players keep running.
        System.out.println("pauseApp()");
        paused = true;
    }

    protected synchronized void destroyApp(boolean unconditional) {
        // Unless the application is already closing, the status becomes STATUS_SEND_SHUTDOWN, and
        // updateScreen shows the "Sending Shutdown" form with the exit command; nothing is sent to
        // the connection here.
        if (this.getStatus() != STATUS_CLOSE_APPLICATION) {
            this.setStatus(STATUS_SEND_SHUTDOWN);
        }
        this.updateScreen();
    }

    // commands issued by the search screens
    public synchronized void urlDiscovered(String url, String serverName) {
        // The new pairing is saved immediately, before the sensor menu is shown.
        this.sensorURL = url;
        this.sensorName = serverName;
        this.writeSettings();
        this.navigator.showSensorMenu();
    }

    /**
     * Returns to the menu through the status first, so the error alert opens over the menu.
     */
    public synchronized void errorOccurredDuringConnectionSearch(String message) {
        this.setStatus(STATUS_INITIAL);
        this.updateScreen();
        this.showError(message);
    }

    /**
     * Shows the menu directly instead of going through updateScreen.
     */
    public synchronized void searchAborted() {
        this.setStatus(STATUS_INITIAL);
        this.navigator.showMenu();
    }

    public void viewLogScreen() {
    }

    public synchronized void selectNewDevice() {
        // The device list is made current before the search starts; an IOException from start
        // returns to the menu and shows the error.
        this.setStatus(STATUS_SEARCH_URL);
        this.updateScreen();
        try {
            this.deviceSelector.start(this, null, true);
        } catch (IOException e) {
            this.setStatus(STATUS_INITIAL);
            this.updateScreen();
            this.showError("Device selection failed (" + e.toString() + ")");
        }
    }

    /**
     * Paired means a non-null sensor name and a URL that is not blank after trimming, so a URL of
     * "   " counts as unpaired.
     */
    public boolean isSensorPaired() {
        return ((VeloComputerMidlet.getInstance().getSensorName() != null && VeloComputerMidlet.getInstance().getSensorURL().trim().length() > 0 && VeloComputerMidlet.getInstance().getSensorURL()
                != null));
    }

    private synchronized void openConnection() {
        // The "Opening connection" wait form is on screen while the state object is built.
        this.setStatus(STATUS_OPEN_SERIAL_CONNECTION);
        this.updateScreen();
        State newState;
        // Source type 1 needs a paired sensor and uses ServerState. If none is paired, the sensor
        // menu is shown and connection stays null. Every other source type uses ConnectingState.
        if (Settings.getSourceType() == 1) {
            if (this.isSensorPaired()) {
                newState = new ServerState(this, this);
            } else {
                this.navigator.showSensorMenu();
                newState = null;
            }
        } else {
            newState = new ConnectingState(this, this);
        }
        this.connection = newState;
        if (this.connection != null) {
            // start2 is called only on a newly created state; an unpaired type-1 source leaves the
            // connection null.
            this.connection.start2();
        } else {
            this.navigator.showSensorMenu();
        }
        // The evaluation alert follows every connection attempt, including the unpaired case.
        EvaluationAlert.show(this);
    }

    public void handleException(Throwable t) {
        // Only the throwable's message reaches the user, not its type.
        showError(t.getMessage());
    }

    private void startSensorUpdates() {
        // Sends "c" to the connection and then replaces any running sample timer; with a distance
        // interval of 1000 ms the ResetTask first runs after 1 s and then every 1 s.
        this.sendCommand("c");
        this.stopSensorUpdates();
        this.sampleTask = new ResetTask(this);
        this.sampleTimer = new Timer();
        this.sampleTimer.schedule(this.sampleTask, Settings.getDistanceInterval(), Settings.getDistanceInterval());
    }

    private void stopSensorUpdates() {
        // Both the Timer and the task are cancelled and set to null, so a second call does
        // nothing.
        if (this.sampleTimer != null) {
            this.sampleTimer.cancel();
            this.sampleTimer = null;
        }
        if (this.sampleTask != null) {
            this.sampleTask.cancel();
            this.sampleTask = null;
        }
    }

    private SoundBank getSoundCache() {
        // Built lazily; if SoundBank construction throws, the field stays null, the next call
        // tries again, and callers may receive null.
        if (this.soundCache == null) {
            try {
                this.soundCache = new SoundBank(Settings.getMediaFolder());
            } catch (Exception e) {
            }
        }
        return this.soundCache;
    }

    public synchronized void manageSounds(byte action) {
        if ((this.soundPlayer == null) && (action != SOUNDACTION_HANDLE) && (action != SOUNDACTION_SWITCH)) {
            return;
        }
        try {
            switch (action) {
                case SOUNDACTION_RESET:
                    if (Settings.getSoundOn()) {
                        this.soundPlayer.reset();
                    }
                    break;
                case SOUNDACTION_DISABLE:
                    if (Settings.getSoundOn()) {
                        this.soundPlayer.release();
                    }
                    break;
                case SOUNDACTION_UPDATE:
                    if (this.soundPlayer == null) {
                        break;
                    }
                    if (Settings.getSoundOn()) {
                        this.soundPlayer.update(SpeedTracker.getSpeed(), SpeedTracker.getAcceleration());
                    }
                    break;
                case SOUNDACTION_CLOSE:
                    // Unlike DISABLE, CLOSE releases the players whatever the sound setting is and
                    // drops the manager, so later actions other than HANDLE and SWITCH are
                    // ignored.
                    this.soundPlayer.release();
                    this.soundPlayer = null;
                    break;
                case SOUNDACTION_LOAD:
                    if (Settings.getSoundOn()) {
                        try {
                            this.soundPlayer.loadPlayers();
                        } catch (PlayerException playerError) {
                            Settings.setSoundOn(false);
                            break;
                        }
                    }
                    break;
                // Any existing player and alarm are released first so only one set of audio
                // players is open. If the sound is off, no player is kept.
                case SOUNDACTION_HANDLE:
                    if (this.soundPlayer != null) {
                        this.soundPlayer.release();
                        this.soundPlayer = null;
                    }
                    if (this.alarmPlayer != null) {
                        this.alarmPlayer.close();
                        this.alarmPlayer = null;
                    }
                    if (!Settings.getSoundOn()) {
                        break;
                    }
                    try {
                        // The new SoundManager is built over the shared SoundBank from
                        // getSoundCache.
                        this.soundPlayer = new SoundManager(this, this.getSoundCache());
                        // Sound files found at the root are used first. Otherwise the configured
                        // media folder is used, and with no folder set, the sound is switched
                        // off and persisted.
                        if (this.soundPlayer.probe()) {
                            this.soundPlayer.report("/");
                        } else {
                            // sound files not found and no folder selected
                            if (Settings.getMediaFolder() == null) {
                                Settings.setSoundOn(false);
                                this.writeSettings();
                                this.soundPlayer.release();
                                this.soundPlayer = null;
                                break;
                            }
                            this.soundPlayer.report(Settings.getMediaFolder());
                        }
                        this.soundPlayer.loadPlayers();
                    } catch (Exception e) {
                        // Any failure while probing or loading turns sound off in memory and shows
                        // an alert; the setting is not saved here.
                        Settings.setSoundOn(false);
                        this.showError("Sound files not found");
                    }
                    break;
                case SOUNDACTION_SWITCH: {
                    if (this.soundPlayer != null) {
                        this.soundPlayer.release();
                        this.soundPlayer = null;
                    }
                    // The cache is dropped so getSoundCache rebuilds it for the current media
                    // folder.
                    this.soundCache = null;
                    if (!Settings.getSoundOn()) {
                        break;
                    }
                    this.soundPlayer = new SoundManager(this, this.getSoundCache());
                    // If probing throws before a report is made, this default text is added to the
                    // error message.
                    String note = "Turn sounds ON";
                    try {
                        if (this.soundPlayer.probe()) {
                            note = this.soundPlayer.report("/");
                        } else {
                            if (Settings.getMediaFolder() == null) {
                                note = "Please, set File Folder and copy VeloTones(TM) from cycling-app.example/velotones";
                                Settings.setSoundOn(false);
                                this.soundPlayer.release();
                                this.soundPlayer = null;
                                Alert alert = new Alert("VeloTones(TM)", note, null, AlertType.INFO);
                                alert.setTimeout(Alert.FOREVER);
                                // The alert stays until it is dismissed and then returns to the
                                // current screen; break skips loadPlayers because no player is
                                // left.
                                Display.getDisplay(this).setCurrent(alert, Display.getDisplay(this).getCurrent());
                                break;
                            }
                            note = this.soundPlayer.report(Settings.getMediaFolder()); /* folder selected, report to the user */
                        }
                        this.soundPlayer.loadPlayers();
                        // The probe report, or the folder report, is shown to the user once the
                        // players have loaded.
                        Alert alert = new Alert("VeloTones(TM)", note, null, AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        Display.getDisplay(this).setCurrent(alert, Display.getDisplay(this).getCurrent());
                    } catch (Exception e) {
                        Settings.setSoundOn(false);
                        this.showError("Sound files not found" + note);
                    }
                    break;
                }
                case SOUNDACTION_TOGGLE_MAX_SPEED:
                    // The setting is flipped first, and the players are then released and reloaded
                    // so they reflect the new value.
                    Settings.setShowMaxSpeed(!Settings.getShowMaxSpeed());
                    if (this.soundPlayer != null) {
                        this.soundPlayer.release();
                        this.soundPlayer.loadPlayers();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Unexpected exceptions name the numeric action, for example "manageSounds(6) error
            // (...)" for HANDLE.
            this.showError("manageSounds(" + action + ") error (" + e.toString() + ")");
        }
    }

    private void stopBatteryTimers() {
        // Both the Timer and the task are cancelled and set to null, so calling it again does
        // nothing.
        if (this.batteryTimer != null) {
            this.batteryTimer.cancel();
            this.batteryTimer = null;
        }
        if (this.batteryTask != null) {
            this.batteryTask.cancel();
            this.batteryTask = null;
        }
    }

    private synchronized void sendCommand(String commandBuffer) {
        // A non-null connection is required; with none, the call on it throws. Afterwards the
        // screen is refreshed for the current status.
        this.connection.onMessage(commandBuffer);
        this.updateScreen();
    }

    private void disconnect() {
        // The splash timeout and the sensor sample timers stop before the connection is touched.
        this.stopTimeoutTimer();
        this.stopSensorUpdates();
        // When the application is closing and no connection exists, the MIDlet ends here at once.
        if ((this.connection == null) && (this.getStatus() == STATUS_CLOSE_APPLICATION)) {
            this.notifyDestroyed();
        }
        if (this.connection != null) {
            // While the application closes, the status stays CLOSE_APPLICATION, so the wait form
            // shows "Closing connection" in either case.
            if (this.getStatus() != STATUS_CLOSE_APPLICATION) {
                this.setStatus(STATUS_CLOSE_SERIAL_CONNECTION);
            }
            this.updateScreen();
            this.connection.stop();
            this.connection = null;
        }
    }

    // existsOnly: return null instead of creating the screen
    private DrivingScreen getDrivingScreen(boolean existsOnly) {
        if (this.drivingScreen == null) {
            if (existsOnly) {
                return null;
            }
            this.drivingScreen = new DrivingScreen();
        }
        // The listener is set again on every call that returns a screen.
        this.drivingScreen.setCommandListener(this);
        return this.drivingScreen;
    }

    private void stopTimeoutTimer() {
        // Both the Timer and the task are cancelled and set to null, so calling it again does
        // nothing.
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }
    }
    // entering the "driver" mode

    public void drive() {
        // With no connection, drive only starts connecting and returns; driving starts on a later
        // call once a connection exists.
        if (connection == null) {
            checkAndConnect();
            return;
        } else if (this.isConnected()) {
            this.setStatus(STATUS_DRIVING);
            Display.getDisplay(this).setCurrent(this.getDrivingScreen(false));
            // Only a ServerState connection gets the periodic sensor ResetTask.
            if (connection instanceof ServerState) {
                this.startSensorUpdates();
            }
        } else {
            reconnectPending = true;
            disconnect();
        }
    }

    public void startCalibration() {
        try {
            // Any exception from applyCalibrationDistance is reported as the custom-distance range
            // message, and calibration does not start.
            navigator.applyCalibrationDistance();
        } catch (Exception e) {
            this.showError("Please, set custom distance in meters (m) between 10 and 100");
            return;
        }
        // Speeds are reset before "c" is sent, so calibration starts from zero.
        SpeedTracker.resetSpeeds();
        this.setStatus(STATUS_CALIBRATE_SENSOR);
        this.sendCommand("c");
        this.calibrationState = 1;
    }

    public void stopCalibration() {
        // Sends "c" again to end calibration and marks state 2.
        this.sendCommand("c");
        this.calibrationState = 2;
    }

    public void updateCalibration() {
        // Sends the marker that SpeedTracker formats from the current wheel circumference.
        this.sendCommand(SpeedTracker.formatMarker(Settings.getWheelCircumference()));
    }

    public synchronized void commandAction(Command command, Displayable displayable) {
        // Once the application is closing, every command is ignored.
        if (this.getStatus() == STATUS_CLOSE_APPLICATION) {
            return;
        } else if (displayable == this.getDrivingScreen(true)) { // the driving screen -- determine which command was hit
            try {
                // Any driving-screen command cancels the splash timeout timer.
                this.stopTimeoutTimer();
                // The screen handles the command first; this method then applies the ride and log
                // effects.
                this.drivingScreen.handleCommand(command);
                if (command == DrivingScreen.exit) {
                    this.display(new ConfirmAlert(this.navigator, (byte) 6));
                } else if (command == DrivingScreen.start) {
                    SpeedTracker.setActive(true);
                    if (Settings.getLogOn()) {
                        this.rideLog.startLog();
                    }
                } else if (command == DrivingScreen.stop) {
                    SpeedTracker.setActive(false);
                    if (Settings.getLogOn()) {
                        this.rideLog.closeLog();
                    }
                } else if (command == DrivingScreen.reset) {
                    if (Settings.getLogOn()) {
                        this.rideLog.resetPath();
                    }
                } else if (command.getLabel().startsWith("Lap")) {
                    SpeedTracker.setActive(true);
                    if (Settings.getLogOn()) {
                        this.rideLog.closeLog();
                        this.rideLog.startLog();
                    }
                } else if (command == DrivingScreen.settings) {
                    // Pausing resets the sounds, closes the log and shows the menu; the return
                    // skips the dismiss and cancel checks below.
                    this.setStatus(STATUS_PAUSE_DRIVING);
                    this.manageSounds(SOUNDACTION_RESET);
                    this.rideLog.closeLog();
                    this.navigator.showMenu();
                    return;
                }
            } catch (Exception e) {
                this.showError("Driving:" + e);
            }
        }
        // Every displayable reaches this point, the driving screen included when its branch does
        // not return; dismissing an alert redraws the screen for the current status.
        if (command == Alert.DISMISS_COMMAND) {
            this.updateScreen();
        } else if (command == cancelCommand) {
            navigator.showMenu();
        }
    }

    public void display(Displayable screen) {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void display(Alert alert) {
        // The alert returns to whatever screen is current when it is shown.
        Display.getDisplay(this).setCurrent(alert, Display.getDisplay(this).getCurrent());
    }

    //** display an Alert with the error message
    public void showError(String message) {
        Alert alert = new Alert("Error", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        // MIDP's two-argument setCurrent rejects a null next displayable, so an alert shown before
        // any screen is set uses the one-argument form.
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(alert);
        } else {
            Display.getDisplay(this).setCurrent(alert, Display.getDisplay(this).getCurrent());
        }
    }

    public void showInfo(String message) {
        // Unlike showError, this always uses the two-argument form, which needs a current screen.
        Alert infoAlert = new Alert("Info", message, null, AlertType.INFO);
        infoAlert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(infoAlert, Display.getDisplay(this).getCurrent());
    }

    public void disconnectSensor() {
        // Only stops an existing connection; the pairing is kept.
        if (this.isConnected()) {
            this.disconnect();
        }
    }

    public void unpairSensor(boolean confirm) {
        if (this.isConnected()) {
            this.disconnect();
        }
        // The pairing is cleared and saved only when confirmed, but any open connection is closed
        // either way.
        if (confirm) {
            this.sensorURL = null;
            this.sensorName = null;
            this.writeSettings();
            this.navigator.showSensorMenu();
        }
    }

    public void masterReset(boolean confirm) {
        // Without confirmation nothing changes; with it, the settings return to their defaults,
        // the tracker data is reset and the pairing is cleared, and everything is saved before
        // going back.
        if (confirm) {
            Settings.resetDefaults();
            SpeedTracker.resetAll();
            this.sensorURL = null;
            this.sensorName = null;
            this.writeSettings();
            this.navigator.back();
        }
    }

    private synchronized void stopApp() {
        // The closing status is set first, so later setStatus calls are ignored and commandAction
        // returns early.
        this.setStatus(STATUS_CLOSE_APPLICATION);
        this.notifyDestroyed();
    }

    public int getStatus() {
        return this.status;
    }

    public synchronized void setStatus(byte newStatus) {
        // never break out of STATUS_CLOSE_APPLICATION
        if (this.getStatus() == STATUS_CLOSE_APPLICATION) {
            return;
        }
        this.status = newStatus;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        VeloComputerMidlet.debugMode = debugMode;
    }

    // access for the helper classes of this package

    static void refreshScreen(VeloComputerMidlet midlet) {
        // Lets helper classes in this package refresh the screen for the current status.
        midlet.updateScreen();
    }

    static void restartSpeedUpdates(VeloComputerMidlet midlet) {
        // Any running speed Timer and task are cancelled before a new SpeedTask is scheduled, with
        // the speed interval as both its delay and its period.
        if (midlet.speedTimer != null) {
            midlet.speedTimer.cancel();
            midlet.speedTimer = null;
        }
        if (midlet.speedTask != null) {
            midlet.speedTask.cancel();
            midlet.speedTask = null;
        }
        midlet.speedTask = new SpeedTask(midlet);
        midlet.speedTimer = new Timer();
        midlet.speedTimer.schedule(midlet.speedTask, Settings.getSpeedInterval(), Settings.getSpeedInterval());
    }

    /**
     * The settings writer is created and started once, then reused until clearSettingsWriter clears
     * it.
     */
    static SettingsWriter startSettingsWriter(VeloComputerMidlet midlet) {
        if (midlet.settingsWriter == null) {
            midlet.settingsWriter = new SettingsWriter(midlet);
            midlet.settingsWriter.start();
        }
        return midlet.settingsWriter;
    }

    static DrivingScreen fetchDrivingScreen(VeloComputerMidlet midlet, boolean existsOnly) {
        // Returns the driving screen, creating it when none exists yet.
        return midlet.getDrivingScreen(false);
    }

    static void cancelTimeoutTimer(VeloComputerMidlet midlet) {
        midlet.stopTimeoutTimer();
    }

    static void cancelBatteryTimers(VeloComputerMidlet midlet) {
        midlet.stopBatteryTimers();
    }

    static void cancelSensorUpdates(VeloComputerMidlet midlet) {
        midlet.stopSensorUpdates();
    }

    static SettingsWriter getSettingsWriter(VeloComputerMidlet midlet) {
        return midlet.settingsWriter;
    }

    static SettingsWriter clearSettingsWriter(VeloComputerMidlet midlet, SettingsWriter thread) {
        // The field becomes null, so the next startSettingsWriter call creates and starts a new
        // writer; it always returns null.
        midlet.settingsWriter = null;
        return null;
    }

    static void ignoreEvent(VeloComputerMidlet midlet) {
    }

    static State clearConnection(VeloComputerMidlet midlet, State state) {
        // Drops the reference without stopping the state; isConnected returns false from then on.
        midlet.connection = null;
        return null;
    }

    static boolean isReconnectPending(VeloComputerMidlet midlet) {
        return midlet.reconnectPending;
    }

    static Player setAlarmPlayer(VeloComputerMidlet midlet, Player alarmPlayer) {
        midlet.alarmPlayer = alarmPlayer;
        return alarmPlayer;
    }

    static Player getAlarmPlayer(VeloComputerMidlet midlet) {
        return midlet.alarmPlayer;
    }

    static ScreenNavigator getNavigator(VeloComputerMidlet midlet) {
        return midlet.navigator;
    }

    static boolean clearReconnectPending(VeloComputerMidlet midlet, boolean pending) {
        // Always sets the flag to false and returns false, whatever pending holds.
        midlet.reconnectPending = false;
        return false;
    }

    static void connect(VeloComputerMidlet midlet) {
        midlet.checkAndConnect();
    }

    /**
     * The sound setting is captured before the sound players are closed and the flag cleared.
     * SoundStopTask gets the value from before the low-battery event when it runs 5000 ms
     * later.
     */
    static void handleBatteryLow(VeloComputerMidlet midlet) {
        boolean soundsOn = Settings.getSoundOn();
        midlet.manageSounds(SOUNDACTION_CLOSE);
        Settings.setSoundOn(false);
        midlet.stopBatteryTimers();
        midlet.batteryTask = new SoundStopTask(midlet, soundsOn);
        midlet.batteryTimer = new Timer();
        midlet.batteryTimer.schedule(midlet.batteryTask, 5000L);
        try {
            // The alarm tone is played from the bundled resource; any failure is ignored, and the
            // overlay is still enabled.
            midlet.alarmPlayer = Manager.createPlayer(midlet.getClass().getResourceAsStream("/batterylow.mp3"),
                    "audio/mpeg");
            midlet.alarmPlayer.start();
        } catch (Exception e) {}
        DashboardScreen.setOverlayEnabled(true);
    }

    static void beginSensorUpdates(VeloComputerMidlet midlet) {
        midlet.startSensorUpdates();
    }

    static void sendViewCommand(VeloComputerMidlet midlet) {
        midlet.sendCommand("v");
    }

    static int getTickCount(VeloComputerMidlet midlet) {
        return midlet.tickCount;
    }

    static int incrementTickCount(VeloComputerMidlet midlet) {
        // Returns the value before the increment, so a count of 4 returns 4 and leaves 5.
        return midlet.tickCount++;
    }

    static int resetTickCount(VeloComputerMidlet midlet, int count) {
        // Always sets the count to 0 and returns 0, whatever count holds.
        midlet.tickCount = 0;
        return 0;
    }

    static int getCalibrationState(VeloComputerMidlet midlet) {
        return midlet.calibrationState;
    }

    static int resetCalibrationState(VeloComputerMidlet midlet, int state) {
        // Always sets the state to 0 and returns 0, whatever state holds.
        midlet.calibrationState = 0;
        return 0;
    }

    static DebugLog getLogger(VeloComputerMidlet midlet) {
        return midlet.logger;
    }

    static State getConnection(VeloComputerMidlet midlet) {
        return midlet.connection;
    }

    static long getStartTime(VeloComputerMidlet midlet) {
        return midlet.startTime;
    }

    static long setStartTime(VeloComputerMidlet midlet, long startTime) {
        midlet.startTime = startTime;
        return startTime;
    }

    static void closeApplication(VeloComputerMidlet midlet) {
        midlet.stopApp();
    }

    static void sendResetRequest(VeloComputerMidlet midlet) {
        // Acts only while driving: it sends "b" and then "c" to the connection and resets the
        // speeds; in any other status it does nothing.
        if (midlet.getStatus() == STATUS_DRIVING) {
            midlet.sendCommand("b");
            midlet.sendCommand("c");
            SpeedTracker.resetSpeeds();
            System.out.println("Reset request sent");
        }
    }
}
