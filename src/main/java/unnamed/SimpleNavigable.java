package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * GPS source of the phone's own receiver, through the Location API (JSR-179): one fix a second,
 * kept with the field meanings of Waypoint.
 */
public final class SimpleNavigable implements Navigable, LocationListener, Runnable {
    private final boolean speedRequired;
    private final boolean altitudeRequired;
    private final Waypoint lastFix = new Waypoint();
    private final Object lock = new Object();
    private LocationProvider provider;
    private int updateCount;
    private int mode;
    private boolean stopped = true;

    public SimpleNavigable(boolean speedRequired, boolean altitudeRequired) {
        this.speedRequired = speedRequired;
        this.altitudeRequired = altitudeRequired;
    }

    // Starts the receiver (on a thread: finding the provider may take long).
    public final void setMode(int mode) {
        this.mode = mode;
        if (!this.stopped) {
            return;
        }
        this.stopped = false;
        new Thread(this).start();
    }

    public final void run() {
        Criteria criteria = new Criteria();
        criteria.setSpeedAndCourseRequired(this.speedRequired);
        criteria.setAltitudeRequired(this.altitudeRequired);
        try {
            LocationProvider found = LocationProvider.getInstance(criteria);
            synchronized (this.lock) {
                if (found != null && !this.stopped) {
                    this.provider = found;
                    found.setLocationListener(this, 1, -1, -1);
                }
            }
        } catch (Exception e) {
        }
    }

    // Stops the receiver.
    public final void activate() {
        synchronized (this.lock) {
            this.stopped = true;
            if (this.provider != null) {
                this.provider.setLocationListener(null, -1, -1, -1);
                this.provider.reset();
                this.provider = null;
            }
        }
    }

    public final int getPosition() {
        LocationProvider current = this.provider;
        return current != null && current.getState() == LocationProvider.AVAILABLE ? 1 : 0;
    }

    public final int apply(Waypoint target) {
        synchronized (this.lock) {
            target.copyFrom(this.lastFix);
            return this.updateCount;
        }
    }

    public final int getValue() {
        return this.updateCount;
    }

    public final int getCount() {
        return this.mode;
    }

    public final void clear() {
        this.activate();
    }

    public final void locationUpdated(LocationProvider source, Location location) {
        synchronized (this.lock) {
            QualifiedCoordinates position;
            if (location == null || !location.isValid() || (position = location.getQualifiedCoordinates()) == null) {
                this.lastFix.status = 2;
            } else {
                this.lastFix.status = 1;
                this.lastFix.latitude = (int) (position.getLatitude() * 1000000.0);
                this.lastFix.longitude = (int) (position.getLongitude() * 1000000.0);
                float speed = location.getSpeed();
                this.lastFix.speed = Float.isNaN(speed) ? -1 : (int) (speed * 10.0f);
                float course = location.getCourse();
                this.lastFix.heading = Float.isNaN(course) ? -1 : (int) course;
                float altitude = position.getAltitude();
                this.lastFix.altitude = Float.isNaN(altitude) ? -1 : (int) altitude;
                float accuracy = position.getHorizontalAccuracy();
                this.lastFix.accuracy = Float.isNaN(accuracy) ? -1 : (int) accuracy;
                this.lastFix.timeOfDay = (int) (location.getTimestamp() % 86400000L);
            }
            this.lastFix.timestamp = System.currentTimeMillis();
            ++this.updateCount;
        }
    }

    public final void providerStateChanged(LocationProvider source, int newState) {
        if (newState != LocationProvider.AVAILABLE) {
            synchronized (this.lock) {
                this.lastFix.status = 2;
                ++this.updateCount;
            }
        }
    }
}
