package sensor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Stand-in for the Bluetooth speed sensor, a device: a Java SE program on BlueCove's emulated
 * stack offering the serial-port service (0x1101). It rides the ride file given to it, one line a
 * second holding the wheel revolutions of that second (the wheel stands still after the last
 * line), from the moment the phone connects, and answers the phone:
 * "se|N&gt;" sets the wheel ratio and is echoed; "c" answers "cp|metres|ms&gt;" for the time since
 * the last "c", metres = revolutions x ratio / 1000; "v" answers "v&lt;battery mV&gt;|&lt;cadence
 * window&gt;|&lt;max heart rate&gt;&gt;"; "b" resets the counters.
 * Arguments: the ride file, then optionally the battery level in mV (default 4000).
 */
public final class SpeedSensor {

    private final double[] revolutionsPerSecond;
    private final int batteryMillivolts;
    private int ratio = 660;
    private long rideStart;
    private long lastTime;
    private double lastRevolutions;

    SpeedSensor(double[] revolutionsPerSecond, int batteryMillivolts) {
        this.revolutionsPerSecond = revolutionsPerSecond;
        this.batteryMillivolts = batteryMillivolts;
    }

    public static void main(String[] args) throws IOException {
        List<Double> ride = new ArrayList<Double>();
        BufferedReader reader = new BufferedReader(new FileReader(args[0]));
        for (String line; (line = reader.readLine()) != null;) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                ride.add(Double.valueOf(line.trim()));
            }
        }
        reader.close();
        double[] rates = new double[ride.size()];
        for (int i = 0; i < rates.length; i++) {
            rates[i] = ride.get(i);
        }
        SpeedSensor sensor = new SpeedSensor(rates, args.length > 1 ? Integer.parseInt(args[1]) : 4000);
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:1101;authenticate=false;encrypt=false;name=SpeedSensor");
        System.out.println("Sensor ready: " + LocalDevice.getLocalDevice().getBluetoothAddress());
        while (true) {
            StreamConnection connection = notifier.acceptAndOpen();
            try {
                sensor.serve(connection.openInputStream(), connection.openOutputStream());
            } catch (IOException e) {
                System.out.println("Link lost: " + e);
            }
            connection.close();
        }
    }

    /** Wheel revolutions from the start of the ride to the given time. */
    double revolutionsAt(long now) {
        long millis = now - rideStart;
        double total = 0;
        for (int second = 0; second < revolutionsPerSecond.length && millis > 0; second++, millis -= 1000) {
            total += revolutionsPerSecond[second] * Math.min(millis, 1000) / 1000.0;
        }
        return total;
    }

    void serve(InputStream in, OutputStream out) throws IOException {
        rideStart = lastTime = System.currentTimeMillis();
        lastRevolutions = 0;
        StringBuilder marker = null;
        for (int b; (b = in.read()) != -1;) {
            if (marker != null) {
                marker.append((char) b);
                if (b == '>') {
                    ratio = Integer.parseInt(marker.substring(3, marker.length() - 1));
                    answer(out, marker.toString());
                    marker = null;
                }
            } else if (b == 's') {
                marker = new StringBuilder("s");
            } else if (b == 'c' || b == 'b') {
                long now = System.currentTimeMillis();
                double revolutions = revolutionsAt(now);
                if (b == 'c') {
                    answer(out, "cp|" + (float) ((revolutions - lastRevolutions) * ratio / 1000) + "|" + (now - lastTime) + ">");
                }
                lastTime = now;
                lastRevolutions = revolutions;
            } else if (b == 'v') {
                answer(out, "v" + batteryMillivolts + "|" + Integer.getInteger("sensor.cadenceWindow", 32) + "|"
                        + Integer.getInteger("sensor.maxHeartRate", 130) + ">");
            }
        }
    }

    private static void answer(OutputStream out, String message) throws IOException {
        System.out.println("Sensor: " + message);
        out.write(message.getBytes("US-ASCII"));
        out.flush();
    }
}
