package unnamed;

/** Build options: the route "avoid" options of bits 4, 8 and 16 in the settings form, and an extra feature. */
public final class BuildConfig {
    public static final boolean avoidFerries = true;
    public static final boolean avoidUnpaved = true;
    public static final boolean avoidTraffic = true;
    public static final boolean extraFeature = false;
}
