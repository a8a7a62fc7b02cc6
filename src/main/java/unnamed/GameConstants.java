package unnamed;

/** Map screen switches: hints, auto scroll, GPS follow, search, and the route mode of map requests. */
public final class GameConstants {
    public static boolean showHints = true;
    public static boolean autoScroll = true;
    public static boolean useGps = true;
    public static boolean canSearch = true;
    public static byte routeMode = 0;

    public static boolean isMetric() {
        return Settings.isMetric();
    }
}
