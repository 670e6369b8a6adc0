/*
 * State for a live sensor link: start2 opens a SensorConnection, and the link callbacks drive the
 * midlet's status, timers, sounds and screens. While driving, each incoming packet is parsed by
 * SpeedTracker, checked against a 200 speed limit, and acted on by type: a type 10 echo confirms
 * the wheel circumference or triggers a resend, and types 6 and 15 notify the listener, count
 * toward a settings write and schedule a RetryTask. While calibrating, packets yield a new wheel
 * circumference from the measured distance. Callbacks are synchronized on this object; stop and
 * onMessage are not, so they read the connection through a local copy.
 */
package somo.phone.core;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.media.Manager;

import unnamed.DebugLog;
import unnamed.ScreenNavigator;
import unnamed.SensorConnection;
import unnamed.Settings;
import unnamed.SpeedTracker;
import unnamed.StatusListener;

final class ServerState
    extends State
        implements StatusListener
{
    /**
     * Set by start2 and nulled by linkFailed and linkClosed, so any use must allow for null.
     */
    private SensorConnection connection;
    private final VeloComputerMidlet midlet;
    /**
     * Created on the first type 6 or 15 packet while driving and shared by all retries; linkClosed
     * cancels it and every retry still pending.
     */
    private Timer retryTimer = null;

    ServerState(VeloComputerMidlet midlet, StateListener listener)
    {
        super(listener);

        this.midlet = midlet;
        connection = null;
    }

    public synchronized void linkFailed(String prompt)
    {
        // Nulled first so onMessage stops sending on the failed link.
        connection = null;

        // When the application is closing, the failure just destroys the midlet, with no status
        // change or error shown.
        if (midlet.getStatus() == VeloComputerMidlet.STATUS_CLOSE_APPLICATION)
        {
            midlet.notifyDestroyed();
            return;
        }

        midlet.setStatus(VeloComputerMidlet.STATUS_INITIAL);
        VeloComputerMidlet.refreshScreen(midlet);
        midlet.showError(prompt);
    }

    public synchronized void linkOpened()
    {
        // Status is set to 10 before the marker is sent, so the replies land in the status-10
        // branch of messageReceived. Needs start2 to have run, as the connection is used directly.
        midlet.setStatus(VeloComputerMidlet.STATUS_DRIVING);
        VeloComputerMidlet.restartSpeedUpdates(midlet);
        VeloComputerMidlet.startSettingsWriter(midlet);
        midlet.display(VeloComputerMidlet.fetchDrivingScreen(midlet, false));

        // The sensor's type 10 reply is compared with this circumference in messageReceived.
        connection.send(SpeedTracker.formatMarker(Settings.getWheelCircumference()));
    }

    public synchronized void linkClosed()
    {
        // Nulled before teardown, so no messages go out while the timers and settings writer stop.
        connection = null;

        VeloComputerMidlet.cancelTimeoutTimer(midlet);
        VeloComputerMidlet.cancelBatteryTimers(midlet);
        VeloComputerMidlet.cancelSensorUpdates(midlet);
        if (retryTimer != null)
        {
            retryTimer.cancel();
        }
        // Interrupting the writer makes it write settings one last time and end.
        if (VeloComputerMidlet.getSettingsWriter(midlet) != null)
        {
            VeloComputerMidlet.getSettingsWriter(midlet).interrupt();
            VeloComputerMidlet.clearSettingsWriter(midlet, null);
        }
        VeloComputerMidlet.ignoreEvent(midlet);

        // The steps after this still run when the midlet is destroyed.
        if (midlet.getStatus() == VeloComputerMidlet.STATUS_CLOSE_APPLICATION)
        {
            midlet.notifyDestroyed();
        }
        else
        {
            midlet.manageSounds(VeloComputerMidlet.SOUNDACTION_RESET);
            midlet.setStatus(VeloComputerMidlet.STATUS_INITIAL);
        }
        VeloComputerMidlet.clearConnection(midlet, null);
        // With no reconnect pending, the disconnect sound plays and the sensor menu shows. A sound
        // failure is ignored, so navigation still happens.
        if (!VeloComputerMidlet.isReconnectPending(midlet))
        {
            try
            {
                InputStream in = getClass().getResourceAsStream("/disconnected.mp3");
                VeloComputerMidlet.setAlarmPlayer(midlet, Manager.createPlayer(in, "audio/mpeg"));
                // Plays the disconnect sound once.
                VeloComputerMidlet.getAlarmPlayer(midlet).setLoopCount(1);
                VeloComputerMidlet.getAlarmPlayer(midlet).start();
            }
            catch (Exception e)
            {
            }
            ScreenNavigator navigator = VeloComputerMidlet.getNavigator(midlet);
            navigator.showSensorMenu();
        }
        else
        {
            // The flag is cleared before connecting, so one pending request gives one reconnect.
            VeloComputerMidlet.clearReconnectPending(midlet, false);
            VeloComputerMidlet.connect(midlet);
        }
    }

    public synchronized void messageReceived(String message)
    {
        // Packets arriving in any status other than driving or calibrating are ignored.
        if (midlet.getStatus() == VeloComputerMidlet.STATUS_DRIVING)
        {
            // Runs before onMessage parses the new packet, so the type and battery level tested
            // are those of the previous packet.
            if (SpeedTracker.getMessageType() == 18 &&
                    SpeedTracker.getBatteryLevel() < Settings.getLowBatteryLevel())
            {
                VeloComputerMidlet.handleBatteryLow(midlet);
            }
            boolean valid = true;
            try
            {
                SpeedTracker.onMessage(message);
                // The average term is floating-point: a positive distance over a time of 0 gives
                // infinity, which fails the check, while a distance of 0 over 0 gives NaN, which
                // passes it.
                if (SpeedTracker.getSpeed() > 200.0f || 3600.0f * SpeedTracker.getDistance() / SpeedTracker.getTime() > 200.0f)
                {
                    valid = false;
                }
            }
            catch (Exception e)
            {
                valid = false;
            }
            // A packet that fails to parse or exceeds the limit is dropped, and sensor updates are
            // restarted.
            if (!valid)
            {
                VeloComputerMidlet.beginSensorUpdates(midlet);
            }
            else
            {
                System.out.println("Packet Type = " + SpeedTracker.getMessageType());
                // Types 17 and 18 need no further action here.
                if (SpeedTracker.getMessageType() == 18 ||
                        SpeedTracker.getMessageType() == 17)
                {
                }
                else if (SpeedTracker.getMessageType() == 10)
                {
                    // A matching echo starts sensor updates and sends the view command; a mismatch
                    // resends the marker, so this repeats until the sensor echoes the current
                    // circumference.
                    if (SpeedTracker.getEchoedRatio() == Settings.getWheelCircumference())
                    {
                        VeloComputerMidlet.beginSensorUpdates(midlet);
                        VeloComputerMidlet.sendViewCommand(midlet);
                    }
                    else
                    {
                        connection.send(SpeedTracker.formatMarker(Settings.getWheelCircumference()));
                    }
                }
                else if (SpeedTracker.getMessageType() == 6 ||
                        SpeedTracker.getMessageType() == 15)
                {
                    notifyListener();
                    // Counting from 0, the settings writer is asked to write once every 101 packets
                    // of type 6 or 15, and the count goes back to 0.
                    if (VeloComputerMidlet.getTickCount(midlet) < 100)
                    {
                        VeloComputerMidlet.incrementTickCount(midlet);
                    }
                    else
                    {
                        VeloComputerMidlet.resetTickCount(midlet, 0);
                        VeloComputerMidlet.startSettingsWriter(midlet).requestWrite();
                    }
                    // Each such packet schedules one beginSensorUpdates after one sample interval,
                    // on the one Timer of this state, which linkClosed cancels.
                    RetryTask task = new RetryTask(this);
                    if (retryTimer == null)
                    {
                        retryTimer = new Timer();
                    }
                    retryTimer.schedule(task, Settings.getSampleInterval());
                }
                return;
            }
        }

        else if (midlet.getStatus() == VeloComputerMidlet.STATUS_CALIBRATE_SENSOR)
        {
            try
            {
                SpeedTracker.onMessage(message);
                if (SpeedTracker.getMessageType() == 6 ||
                        SpeedTracker.getMessageType() == 15)
                {
                    // A new circumference is computed only in calibration state 2; other states
                    // just reset speeds.
                    if (VeloComputerMidlet.getCalibrationState(midlet) == 2)
                    {
                        // Same limits as in driving, but a breach throws, so the catch below
                        // reports it.
                        if (SpeedTracker.getSpeed() > 200.0f || 3600.0f * SpeedTracker.getDistance() / SpeedTracker.getTime() > 200.0f)
                        {
                            throw new Exception("Bad result" +
                                    " .v=" + SpeedTracker.getSpeed() +
                                    "\r\nc=" + SpeedTracker.getDistance() +
                                    "\r\nt=" + SpeedTracker.getTime() +
                                    "\r\ncurr=" + Settings.getWheelCircumference());
                        }
                        // For example, circumference 2100, calibration distance 500 and measured
                        // distance 1000 give 1050. Only 50..2000 is accepted; anything else throws.
                        int ratio = (int) Math.ceil(Settings.getWheelCircumference() * Settings.getCalibrationDistance() / SpeedTracker.getDistance());
                        if (ratio > 2000 || ratio < 50)
                        {
                            throw new Exception("bad ratio=" + ratio +
                                    "\r\nold=" + Settings.getWheelCircumference() +
                                    "\r\nc_dist=" + Settings.getCalibrationDistance() +
                                    "\r\nactual=" + SpeedTracker.getDistance());
                        }
                        // The new value goes to Settings and the navigator, calibration state
                        // returns to 0, and a marker with it is sent if the link is up.
                        Settings.setWheelCircumference(ratio);
                        VeloComputerMidlet.getNavigator(midlet).setWheelRatio(Settings.getWheelCircumference());
                        VeloComputerMidlet.resetCalibrationState(midlet, 0);
                        onMessage(SpeedTracker.formatMarker(Settings.getWheelCircumference()));
                    }
                    // Speeds are reset after every type 6 or 15 packet, whether or not a
                    // circumference was computed.
                    SpeedTracker.resetSpeeds();
                }
                else if (SpeedTracker.getMessageType() == 10)
                {
                    // A type 10 echo that differs from the stored circumference makes the marker
                    // go out again.
                    if (SpeedTracker.getEchoedRatio() != Settings.getWheelCircumference())
                    {
                        onMessage(SpeedTracker.formatMarker(Settings.getWheelCircumference()));
                    }
                }
            }
            catch (Exception e)
            {
                SpeedTracker.resetSpeeds();
                // Parse errors, bad results and bad ratios all land here; in calibration state 1
                // only speeds are reset, otherwise the calibration restarts from state 0 with an
                // error shown.
                if (VeloComputerMidlet.getCalibrationState(midlet) != 1)
                {
                    midlet.setStatus(VeloComputerMidlet.STATUS_CALIBRATE_SENSOR);
                    VeloComputerMidlet.resetCalibrationState(midlet, 0);
                    midlet.showError("Incorrect result.\nPlease, try again.");
                }
            }
        }
    }

    public void stop()
    {
        finish(true);

        // Null if start2 never ran or a callback already tore the link down. Read once, since a
        // callback may clear it meanwhile.
        SensorConnection link = connection;
        if (link != null)
        {
            link.disconnect();
        }
    }

    public void start2()
    {
        DebugLog logger = VeloComputerMidlet.getLogger(midlet);
        // Status callbacks go to the object returned by VeloComputerMidlet.getConnection(midlet).
        connection = new SensorConnection((StatusListener) VeloComputerMidlet.getConnection(midlet), logger, midlet.getSensorURL(), 0);
    }

    /**
     * Drops the message silently when there is no link or the midlet reports no connection.
     */
    public void onMessage(String msg)
    {
        SensorConnection link = connection;
        if (link != null && midlet.isConnected())
        {
            link.send(msg);
        }
    }

    /**
     * Static accessor used by RetryTask to reach the midlet.
     */
    static VeloComputerMidlet getMidlet(ServerState state)
    {
        return state.midlet;
    }
}
