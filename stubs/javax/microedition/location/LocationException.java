package javax.microedition.location;

/**
 * Stand-in for JSR-179's exception: no location provider can be had.
 */
public class LocationException extends Exception {

    public LocationException(String message) {
        super(message);
    }
}
