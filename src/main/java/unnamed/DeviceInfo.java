package unnamed;

/**
 * Network state of the device for the content check: with a network every content set is fetched again;
 * without, only the sets whose /name.ver is missing from the application. networkState 0 or 2 = usable.
 */
public final class DeviceInfo {
    public static boolean hasNetwork = false;
    public static int networkState = 0;
}
