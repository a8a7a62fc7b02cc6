/*
 * Mutable traffic-event record reused through reset, plus a static lookup from event type to icon
 * path.
 */
package unnamed;

// Traffic event record; the event type selects the icon (accident, closure, construction, etc.)
public final class TrafficEvent {
    public int type;
    public int severity;
    public int startTime;
    public int endTime;
    public int routeStart;
    public int routeEnd;
    public String description;
    public short flags;
    public int count;
    public int distance;

    public TrafficEvent() {
        reset();
    }

    /**
     * -1 marks unset times and route bounds, while the type, severity, counters and flags go to 0.
     * The constructor calls this method, so a new event starts in the same state.
     */
    public final void reset() {
        type = 0;
        severity = 0;
        startTime = -1;
        endTime = -1;
        routeStart = -1;
        routeEnd = -1;
        description = null;
        flags = (short) 0;
        count = 0;
        distance = 0;
    }

    /**
     * Types 1 to 6 map to PNG paths under /i/traffic/. Any other type, including the 0 left by
     * reset, returns null, so callers need a null check before loading an icon.
     */
    public static String getIconPath(int eventType) {
        String iconPath = null;
        switch (eventType) {
            case 1:
                iconPath = "/i/traffic/accident.png";
                break;
            case 2:
                iconPath = "/i/traffic/closed.png";
                break;
            case 3:
                iconPath = "/i/traffic/general.png";
                break;
            case 4:
                iconPath = "/i/traffic/construction.png";
                break;
            case 5:
                iconPath = "/i/traffic/traffic_high.png";
                break;
            case 6:
                iconPath = "/i/traffic/traffic_low.png";
                break;
        }
        return iconPath;
    }
}
