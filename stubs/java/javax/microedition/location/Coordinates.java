/*
 * Stand-in for the Location API (JSR-179, javax.microedition.location), which no package registry serves and
 * MicroEmulator does not have. Only what SimpleNavigable uses. On this desktop there is no location method:
 * LocationProvider.getInstance answers null, as a phone without one does. A phone uses its own API.
 */
package javax.microedition.location;

public class Coordinates {
    private double latitude;
    private double longitude;
    private float altitude;

    public Coordinates(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
