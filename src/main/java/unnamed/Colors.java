package unnamed;

/**
 * A second set of build switches and colours (menus, map, browse pages, SMS and account features).
 * Several are the same switch as a Flags field under another name; those start from it.
 */
public final class Colors {

    /* --- drop-down menu --- */
    public static int text = 0x2b3b41;
    public static int highlight = 0x2b3b41;
    public static int highlightText = 0xffffff;

    /* --- route browse page title --- */
    /** 0xff000000 = use fallbackColor. */
    public static int backColor = 0xff000000;
    public static int fallbackColor = 0xdde3e6;
    public static int textColor = 0x2b3b41;

    /* --- map --- */
    /** Map background behind the tiles. */
    public static int backgroundColor = 0xf2efe9;
    /** Pan arrows and keypad panning on the map. */
    public static boolean panEnabled = true;
    /** Traffic pages 800/801 from the map (the traffic switch Flags.trafficFeature). */
    public static boolean trafficEnabled = Flags.trafficFeature;
    /** Map pages of kind 7 instead of kind 3. */
    public static boolean compact = false;
    public static boolean monochrome = false;

    /* --- SMS (the SMS switch Flags.smsFeature) --- */
    public static boolean debugEnabled = Flags.smsFeature;
    public static boolean enabled = Flags.smsFeature;
    public static boolean extended = true;
    public static boolean dark = true;

    /* --- application --- */
    /** Navigation server address used when Settings.serverAddress is not set. */
    public static String defaultServerUrl = "http://localhost:8080";
    /** Locale label of the usage statistics. */
    public static String defaultLocale = "en";
    /** Arabic and Russian locales fall back to the "he" language set. */
    public static boolean rtlLocale = false;
    /** Route mode from the menu goes to SecondHandler instead of page 112. */
    public static boolean useSecondHandler = false;
    public static boolean extendedMenu = true;
    /** Cell position request refused with code 3 opens the registration screen 215. */
    public static boolean registrationFlow = true;
}
