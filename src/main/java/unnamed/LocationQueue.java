/*
 * Hands location updates from LocationListener callbacks to a thread blocked in awaitLocation.
 * locationUpdated stores the newest location, sets a ready flag and wakes waiters under
 * updateLock. awaitLocation waits for the flag, clears it and returns the stored location. Updates
 * arriving between two calls overwrite each other, and only the latest is returned.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class LocationQueue implements LocationListener {

    private Location location = null;
    private static final Object stateLock = new Object();
    private static final Object updateLock = new Object();
    private boolean locationReady = false;

    public final Location awaitLocation() {
        synchronized (updateLock) {
            try {
                while(!locationReady) {
                    updateLock.wait();
                }
                locationReady = false;
            }
            catch(InterruptedException ie) {
                // On interrupt the flag is left as it was, and the stored location is returned,
                // which is null before any update.
                ie.printStackTrace();
            }
            return location;
        }
    }

    public final void providerStateChanged(LocationProvider locationProvider, int i) {
        synchronized (stateLock) {
            stateLock.notifyAll();
        }
    }

    public final void locationUpdated(LocationProvider locationProvider, Location loc) {
        synchronized (updateLock) {
            location = loc;
            locationReady = true;
            updateLock.notifyAll();
        }
    }
}
