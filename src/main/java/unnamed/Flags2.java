package unnamed;

public final class Flags2 {

	public static final boolean FLAG_A = BuildConfig.routeOption4;
	
	public static final boolean FLAG_B = BuildConfig.routeOption8;
	
	public static final boolean FLAG_C = BuildConfig.routeOption16;
	
	public static final boolean FLAG_D = BuildConfig.extraFeature;

	public static boolean enabled = true;

	public static boolean lowEndDevice = false;

	public static boolean compactMode = false;

	public static boolean remoteShowFlag = true;
}
