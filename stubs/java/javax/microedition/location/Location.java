/*
 * Stand-in for the Location API (JSR-179, javax.microedition.location), which no package registry serves and
 * MicroEmulator does not have. Only what SimpleNavigable uses. On this desktop there is no location method:
 * LocationProvider.getInstance answers null, as a phone without one does. A phone uses its own API.
 */
package javax.microedition.location;

public class Location {
    protected Location() {
    }

    public boolean isValid() {
        return false;
    }

    public long getTimestamp() {
        return 0L;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return null;
    }

    public float getSpeed() {
        return Float.NaN;
    }

    public float getCourse() {
        return Float.NaN;
    }
}
