package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the phone's GPS receiver (JSR-179). It reads the track file named by the system
 * property gps.track, one fix a line as "latitude,longitude,altitude,speed" (degrees, metres,
 * metres per second; lines starting with # are skipped), and hands the listener one fix per
 * interval on its own thread until the track ends. With no track configured, getInstance fails
 * as on a phone without GPS.
 */
public class LocationProvider implements Runnable {

    private final String track;
    private LocationListener listener;
    private long intervalMillis;
    private Thread thread;

    private LocationProvider(String track) {
        this.track = track;
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String track = System.getProperty("gps.track");
        if (track == null || !new java.io.File(track).canRead()) {
            throw new LocationException("No GPS receiver");
        }
        return new LocationProvider(track);
    }

    public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        this.listener = listener;
        this.intervalMillis = 1000L * (interval > 0 ? interval : 1);
        if (listener != null && thread == null) {
            thread = new Thread(this);
            thread.start();
        } else if (listener == null && thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(track));
            try {
                String line;
                while ((line = reader.readLine()) != null && thread == Thread.currentThread()) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    Thread.sleep(intervalMillis);
                    String[] fields = line.split(",");
                    Location location = new Location(new QualifiedCoordinates(Double.parseDouble(fields[0].trim()),
                            Double.parseDouble(fields[1].trim()), Float.parseFloat(fields[2].trim()), 5f, 10f),
                            Float.parseFloat(fields[3].trim()));
                    LocationListener current = listener;
                    if (current != null) {
                        current.locationUpdated(this, location);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // the listener was removed
        }
    }
}
