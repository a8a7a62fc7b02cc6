/*
 * Stand-in for the Location API (JSR-179, javax.microedition.location), which no package registry serves and
 * MicroEmulator does not have. Only what SimpleNavigable uses. On this desktop there is no location method:
 * LocationProvider.getInstance answers null, as a phone without one does. A phone uses its own API.
 */
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
