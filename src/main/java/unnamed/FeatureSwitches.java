/*
 * Compile-time route-avoidance switches copied from BuildConfig, plus mutable static runtime flags
 * with defaults, all read globally.
 */
package unnamed;

public final class FeatureSwitches {

	/**
	 * These are copied once at class initialisation and, being final, cannot change at run time.
	 */
	public static final boolean AVOID_FERRIES = BuildConfig.avoidFerries;
	
	public static final boolean AVOID_UNPAVED = BuildConfig.avoidUnpaved;
	
	public static final boolean AVOID_TRAFFIC = BuildConfig.avoidTraffic;
	
	public static final boolean EXTRA_FEATURE = BuildConfig.extraFeature;

	public static boolean enabled = true;

	public static boolean lowEndDevice = false;

	public static boolean compactMode = false;

	public static boolean remoteShowFlag = true;
}
