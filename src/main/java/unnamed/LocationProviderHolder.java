package unnamed;

import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

/**
 * Gets the phone's location provider. A phone without GPS makes it throw.
 */
final class LocationProviderHolder {

    static LocationProvider getLocationProvider() {
        try {
            LocationProvider provider = LocationProvider.getInstance(null);
            if (provider == null) {
                throw new LocationException("No location provider");
            }
            return provider;
        } catch (LocationException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
