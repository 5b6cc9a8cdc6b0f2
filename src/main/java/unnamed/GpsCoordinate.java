/*
 * Immutable latitude and longitude pair set in the constructor; neither value is range checked.
 */
package unnamed;

/**
 * Patient position of a Pro Plus record (section 1, tag 205).
 */
public final class GpsCoordinate {
    public final double latitude;
    public final double longitude;

    public GpsCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
