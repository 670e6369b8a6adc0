/*
 * getInstance creates the service lazily, and start launches one LocationReader on a new thread.
 * stop ends that reader and discards the instance, so the next getInstance starts fresh.
 */
package unnamed;

/**
 * Starts and stops {@link LocationReader} on a background thread.
 * Singleton; provides {@link #stop} to release resources.
 */
public final class LocationService {
    private static LocationService instance = null;
    private LocationReader locationTask;
    private boolean started = false;

    /**
     * Singleton accessor.
     */
    public static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    private LocationService() {
    }

    public final void start() {
        // A second start without a stop returns at once, so each instance runs at most one reader
        // thread.
        if (started) {
            return;
        }
        this.locationTask = new LocationReader();
        new Thread(this.locationTask).start();
        this.started = true;
    }

    public final void stop() {
        // If start never ran, locationTask is null; the exception is swallowed and nothing is
        // reset.
        try {
            this.locationTask.stop();
            this.locationTask = null;
            this.started = false;
            instance = null;
            return;
        }
        catch (Throwable e) {
            return;
        }
    }

    public static boolean hasFix() {
        try {
            return LocationReader.isFixed();
        }
        catch (Throwable e) {
            return false;
        }
    }
}
