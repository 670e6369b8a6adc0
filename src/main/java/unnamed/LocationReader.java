/*
 * Runs on its own thread and turns each location from a JSR-179 LocationProvider into ride data on
 * SpeedTracker. run registers a LocationQueue as the provider's listener and loops on
 * awaitLocation. stop clears the active flag and detaches the listener, then pushes a null
 * location so a waiting run can leave its loop. Every valid fix updates the shared position, but
 * speed, acceleration, distance and logging are fed only when the settings select source type 2.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public final class LocationReader implements Runnable {
    private static boolean hasFix = false;
    /**
     * Progress counter: -17 before run, -1 while the listener is registered, 0 once the loop
     * starts, then raised after each handled location except the first-fix continue.
     */
    private static int tick = -17;
    /**
     * volatile because stop runs on a different thread from the loop that reads this flag.
     */
    private volatile boolean active = true;
    private final LocationQueue listener;
    private LocationProvider provider;
    private long lastTime = 0;
    private long elapsed = 0;

    static boolean isFixed() {
        return hasFix;
    }

    public LocationReader() {
        this.listener = new LocationQueue();
        this.provider = LocationProviderHolder.getLocationProvider();
        LocationReader.hasFix = false;
    }

    public final void stop() {
        this.active = false;
        this.provider.setLocationListener(null, -1, -1, -1);
        // Wakes the reader waiting for a location, so its loop ends.
        this.listener.locationUpdated(this.provider, null);
    }

    public final void run() {
        tick = -1;
        this.lastTime = System.currentTimeMillis();
        // Asks for an update every second; -1 keeps the provider's default timeout and maximum
        // age.
        this.provider.setLocationListener(this.listener, 1, -1, -1);
        this.active = true;
        this.lastTime = System.currentTimeMillis();
        tick = 0;
        QualifiedCoordinates previous = null;
        this.lastTime = System.currentTimeMillis();
        float previousSpeed = 0.0f;
        while (this.active) {
            Location location = this.listener.awaitLocation();
            // After stop the queue yields a null location, so the flag is checked before the
            // location is used.
            if (!this.active) {
                break;
            }
            this.elapsed = System.currentTimeMillis() - this.lastTime;
            this.lastTime = System.currentTimeMillis();
            if (location.isValid()) {
                QualifiedCoordinates coordinates;
                // Only the first valid fix resets the start altitude. hasFix is static and is
                // cleared only when a new reader is constructed.
                if (!hasFix) {
                    hasFix = true;
                    SpeedTracker.markStartAltitude();
                }
                QualifiedCoordinates raw = location.getQualifiedCoordinates();
                // The coordinates are copied into a new object, which is kept as previous for the
                // next distance.
                SpeedTracker.addFix((coordinates = new QualifiedCoordinates(raw.getLatitude(), raw.getLongitude(), raw.getAltitude(), raw.getHorizontalAccuracy(), raw.getVerticalAccuracy())).getLatitude(), coordinates.getLongitude(), coordinates.getAltitude());
                if (Settings.getSourceType() == 2) {
                    SpeedTracker.setTime(this.elapsed);
                    if (previous == null) {
                        previous = coordinates;
                        // The first fix only seeds previous. The continue also skips the tick
                        // increment and the previousSpeed update.
                        continue;
                    }
                    float distance = coordinates.distance(previous);
                    previous = coordinates;
                    // Location speed is in metres per second, and multiplying by 3.6 gives km/h: 5
                    // m/s becomes 18.
                    float speed = 3.6f * location.getSpeed();
                    SpeedTracker.setSpeed(speed);
                    if (this.elapsed > 0) {
                        // This is km/h gained per second. From 18 to 21.6 over 1000 ms gives 1000
                        // × 3.6 / 1000 = 3.6. When elapsed is 0 the step is skipped and the last
                        // acceleration is kept.
                        SpeedTracker.setAcceleration(1.0E3f * (speed - previousSpeed) / this.elapsed);
                    }
                    // Above 50 the alert level becomes 1, which keeps this sample out of the
                    // active distance and the maximum speed below.
                    if (SpeedTracker.getAcceleration() > 50.0f) {
                        SpeedTracker.setAlertLevel((byte)1);
                    } else {
                        SpeedTracker.setAlertLevel((byte)0);
                    }
                    // Below the idle speed the moved distance is shown as zero and is added to
                    // neither total.
                    if (speed >= Settings.getIdleSpeed()) {
                        SpeedTracker.setDistance(distance);
                        SpeedTracker.addOdometer(distance);
                        if (SpeedTracker.isActive() && SpeedTracker.getAlertLevel() == 0) {
                            SpeedTracker.addActiveDistance(distance);
                            SpeedTracker.updateMaxSpeed();
                        }
                    } else {
                        SpeedTracker.setDistance(0.0f);
                    }
                    if (Settings.getLogOn() && Settings.getSourceType() == 2) {
                        FileLog.logSampleToActive();
                    }
                    previousSpeed = speed;
                }
            }
            ++tick;
        }
    }
}
