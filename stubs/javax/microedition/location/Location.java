package javax.microedition.location;

/**
 * Stand-in for JSR-179's location: one fix of the track receiver.
 */
public class Location {

    private final QualifiedCoordinates coordinates;
    private final float speed;

    Location(QualifiedCoordinates coordinates, float speed) {
        this.coordinates = coordinates;
        this.speed = speed;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    /** Ground speed in metres per second. */
    public float getSpeed() {
        return speed;
    }
}
