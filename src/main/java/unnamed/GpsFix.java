package unnamed;

/**
 * The last GPS fix: position in degrees and altitude in metres. It is valid once a fix was set.
 */
public final class GpsFix {
    private double latitude;
    private double longitude;
    private float altitude;
    private boolean valid = false;

    public final void set(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.valid = true;
    }

    public final boolean isValid() {
        return valid;
    }

    public final float getAltitude() {
        return altitude;
    }

    /** The three GPS columns of a log row: latitude, longitude, altitude. */
    public final String toString() {
        return latitude + "," + longitude + "," + altitude;
    }
}
