package javax.microedition.location;

/**
 * Stand-in for JSR-179's listener of location updates.
 */
public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
