/*
 * Stand-in for the Location API (JSR-179, javax.microedition.location), which no package registry serves and
 * MicroEmulator does not have. Only what SimpleNavigable uses. On this desktop there is no location method:
 * LocationProvider.getInstance answers null, as a phone without one does. A phone uses its own API.
 */
package javax.microedition.location;

public abstract class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    protected LocationProvider() {
    }

    // No location method on this desktop.
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return null;
    }

    public abstract int getState();

    public abstract void reset();

    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);
}
