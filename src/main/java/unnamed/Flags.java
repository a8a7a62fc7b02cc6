package unnamed;

/**
 * Build and branding switches of the client, read all over the code.
 * CustomizationLoader (the /customization.bin reader) writes the switches of customization keys 1-19, 65, 78 and 80-89 (flagN
 * where their use is not known), text1..text10, number1..number30, byte1..byte3, value1, mode, and the language
 * list; the other named fields are the switches the screens read.
 * Values here are the defaults of this build: every feature on, colours of the light theme
 * (dark text 0x2b3b41 on white, grey 0x8f9697), 0xff000000 meaning "no colour".
 */
public final class Flags {

    /* --- written by CustomizationLoader (customization keys 1-19, 65, 78, 80-89) --- */
    /** SMS: send places by SMS, receive them, inbox (handlers 700, 701, 702). */
    public static boolean smsFeature = true;
    /** Traffic: the route alternative offer 405 and the traffic lists 800/801. */
    public static boolean trafficFeature = true;
    public static boolean flag3 = false;
    public static boolean flag4 = false;
    public static boolean flag5 = false;
    public static boolean flag6 = false;
    public static boolean flag7 = false;
    /** Activation code screen 206. */
    public static boolean flag8 = true;
    public static boolean flag9 = false;
    public static boolean flag10 = false;
    /** Offline sign-in screen 215. */
    public static boolean flag11 = true;
    public static boolean flag12 = false;
    public static boolean flag13 = false;
    public static boolean flag14 = false;
    public static boolean flag15 = false;
    public static boolean flag16 = false;
    public static boolean flag17 = false;
    public static boolean flag18 = false;
    /** Support screens 216 and 217. */
    public static boolean supportFeature = true;
    public static boolean flag20 = false;
    public static boolean flag21 = false;
    public static boolean flag22 = false;
    public static boolean flag23 = false;
    public static boolean flag24 = false;
    public static boolean flag25 = false;
    public static boolean flag26 = false;
    public static boolean flag27 = false;
    public static boolean flag28 = false;
    public static boolean flag29 = false;
    public static boolean flag30 = false;
    public static boolean flag31 = false;

    public static String text1 = "";
    public static String text2 = "";
    public static String text3 = "";
    public static String text4 = "";
    public static String text5 = "";
    public static String text6 = "";
    public static String text7 = "";
    public static String text8 = "";
    public static String text9 = "";
    public static String text10 = "";

    public static int value1 = 0;
    public static int number1 = 0;
    public static int number2 = 0;
    public static int number3 = 0;
    public static int number4 = 0;
    public static int number5 = 0;
    public static int number6 = 0;
    public static int number7 = 0;
    public static int number8 = 0;
    public static int number9 = 0;
    public static int number10 = 0;
    public static int number11 = 0;
    public static int number12 = 0;
    public static int number13 = 0;
    public static int number14 = 0;
    public static int number15 = 0;
    public static int number16 = 0;
    public static int number17 = 0;
    public static int number18 = 0;
    public static int number19 = 0;
    public static int number20 = 0;
    public static int number21 = 0;
    public static int number22 = 0;
    public static int number23 = 0;
    public static int number24 = 0;
    public static int number25 = 0;
    public static int number26 = 0;
    public static int number27 = 0;
    public static int number28 = 0;
    public static int number29 = 0;
    public static int number30 = 0;

    public static byte byte1 = 0;
    public static byte byte2 = 0;
    public static byte byte3 = 0;

    public static int mode = 0;

    /** Languages of this build (customization key 31); more than one offers the language choice 214. */
    public static String[] languages = { "en" };

    /* --- application --- */
    /** App name given to AppController (null gives "Polaris"). */
    public static String appName = "Polaris";
    /** Client version sent in the deck request (type 17). */
    public static String APP_VERSION = "1.0";
    public static String defaultHost = "";
    public static String defaultCountry = "US--";
    public static String languageCode = "en";
    /** 0 or 1 = low-end device (ServerConfig.isLowEnd). */
    public static int deviceClass = 2;
    /** 0 = no language step, 2 = language choice on first start. */
    public static int languageMode = 0;
    public static boolean noLanguageSelect = false;
    public static boolean checkUpdates = false;

    /* --- start-up, licence and account --- */
    public static boolean autoUpdate = false;
    public static boolean remoteConfig = true;
    public static boolean checkItems = false;
    public static boolean checkBalance = false;
    public static boolean soundFeature = true;
    public static boolean vibrateFeature = true;
    public static boolean gpsFeature = true;
    public static boolean allowOffline = true;
    public static boolean autoSkip = false;
    public static boolean trackStats = true;
    public static boolean offerUpdate = false;
    public static boolean showUpgrade = true;
    public static boolean locked = false;
    public static boolean directSubmit = false;
    public static boolean framedCheckboxes = false;
    public static final boolean SKIP_CONFIRM = false;

    /* --- features --- */
    public static boolean available = true;
    public static boolean active = true;
    public static boolean premium = true;
    public static boolean sortable = true;
    public static boolean showLogout = true;
    public static boolean sessionEnabled = true;
    public static boolean sms = true;
    public static boolean smsReceive = true;
    public static boolean smsAlert = true;
    public static boolean showSilentError = false;
    public static boolean locationSearch = true;
    public static boolean showOptionalItem = true;
    public static boolean routeInfoEnabled = true;
    public static boolean extended = true;
    public static boolean extendedMode = true;
    public static boolean extraItems = true;
    public static boolean featureA = true;
    public static boolean featureB = true;
    public static boolean featureC = true;
    public static boolean showDelay = true;
    public static boolean traceEnabled = false;
    public static boolean focusFirstItem = true;
    public static boolean rtl = false;
    public static boolean showTrafficOption = true;

    /* --- settings form and stored settings --- */
    public static boolean gpsSupported = true;
    public static boolean offline = false;
    public static boolean avoidFerriesOption = true;
    public static boolean avoidUnpavedOption = true;
    public static boolean avoidTrafficOption = true;
    public static boolean trafficEnabled = true;
    public static boolean hasExtraOption = true;
    public static boolean hasAutoRoute = true;
    public static boolean hasLargeScreen = false;
    public static boolean hasLocationPermission = true;
    public static boolean hasGpsSupport = true;
    public static boolean hasSoundSupport = true;
    public static boolean hasInfoPanel = true;
    public static int defaultUnitIndex = 0;
    public static byte defaultUnitSystem = 0;
    /** The unit system the units row switches to from metric. */
    public static byte altUnit = 1;
    public static int defaultRouteFlags = 0;
    public static byte fallbackLevel = 0;
    /** 3 = distances in feet. */
    public static int displayMode = 0;
    /** Address form: 0 no postcode, 1 postcode, 2 numeric postcode. */
    public static int layoutMode = 0;
    /** Non-zero: a postcode may stand for the city. */
    public static int countryFlag = 0;

    /* --- colours --- */
    /** Start-up screen: bits 1 image, 2/4 side shadows, 8 glow; 0 = plain backgroundColor. */
    public static int backgroundStyle = 0;
    public static int backgroundColor = 0xffffff;
    public static final int BACKGROUND_MODE = backgroundStyle;
    public static final int BACK_COLOR = backgroundColor;
    /** Title band colour of screens; 0xff000000 = none. */
    public static final int HIGHLIGHT = 0xdde3e6;
    public static final int SEPARATOR_COLOR = 0x8f9697;
    public static final int DEFAULT_BACK = 0xedf0f1;
    public static final int DEFAULT_FORE = 0x2b3b41;
    public static final int SELECTED_BACK = 0x2b3b41;
    public static final int SELECTED_FORE = 0xffffff;
    /** 0 = loading dots at the top, otherwise at the bottom. */
    public static int loaderPosition = 1;
    public static int loaderColor = 0x2b3b41;
    public static int panelColor = 0xedf0f1;
    public static int panelTextColor = 0x2b3b41;
    /** 0xff000000 = the panel colour. */
    public static int headerColor = 0xff000000;
    public static int sliderBackColor = 0xdde3e6;
    public static int sliderBarColor = 0x2b3b41;
    public static int highlightColor = 0x2b3b41;
    public static int highlightTextColor = 0xffffff;
    public static int textColor = 0x2b3b41;
    public static int flatColor = 0x8f9697;
    public static int shadowColor = 0x8f9697;
    public static int lightColor = 0xffffff;
    public static int darkColor = 0x8f9697;
    /** Guidance highlight and separator; 0xff000000 = the screen's own default. */
    public static int highlight = 0x445054;
    public static int separator = 0xffffff;
}
