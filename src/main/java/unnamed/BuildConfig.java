package unnamed;

/** Build options: the route "avoid" options of bits 4, 8 and 16 in the settings form, and an extra feature. */
public final class BuildConfig {
    public static final boolean routeOption4 = true;
    public static final boolean routeOption8 = true;
    public static final boolean routeOption16 = true;
    public static final boolean extraFeature = false;
}
