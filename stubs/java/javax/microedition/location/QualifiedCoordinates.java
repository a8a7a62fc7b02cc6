/*
 * Stand-in for the Location API (JSR-179, javax.microedition.location), which no package registry serves and
 * MicroEmulator does not have. Only what SimpleNavigable uses. On this desktop there is no location method:
 * LocationProvider.getInstance answers null, as a phone without one does. A phone uses its own API.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    private float horizontalAccuracy;
    private float verticalAccuracy;

    public QualifiedCoordinates(double latitude, double longitude, float altitude, float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }
}
