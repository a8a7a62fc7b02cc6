package unnamed;

public final class ServerConfig
{
  public static String appName;
  
  /** The input language of the program writes left to right (layout of the screens). */
  public static boolean ltrLayout = true;
  
  /** Two input languages (Hebrew and Latin): the menu offers the language choice. */
  public static boolean twoLanguages = false;
  /** Right-to-left text is shaped by the program itself (platforms older than JP-8.4). */
  public static boolean shapeText = false;
  
  /** Developer screen: the country is Israel. */
  public static boolean israelCountry = false;
  
  public static boolean firstRun = false;
  
  public static int retryCount = 0;
  
  public static FontRef primaryFont;
  public static FontRef secondaryFont;
  public static FontRef titleFont;
  public static FontRef smallFont;
  public static FontRef bodyFont;
  public static FontRef boldFont;
  public static FontRef headerFont;
  public static FontRef menuFont;
  
  public static boolean verbose = false;
  
  public static int pageWidth = 0;
  
  public static int pageHeight = 0;
  
  public static boolean locked = false;
  
  public static boolean showHints = true;
  
  /**
   * Device classes 0 and 1 count as low end.
   */
  public static boolean isLowEnd = (Flags.deviceClass == 0) || (Flags.deviceClass == 1);
  
  public static boolean animate = true;
  
  public static boolean leftToRight = true;
  
  public static byte statusStyle = 0;
  
  public static byte colorDepth = 2;
  
  public static boolean soundOn = true;
  
  public static int cursorStep = 1;
  
  public static boolean useGps = true;
  
  public static boolean autoScroll = true;
  
  public static boolean online = false;
  
  public static short[] paramKeys = null;
  public static String[] paramValues = null;
  
  /** Length of a voice clip (ms) = (bytes * clipTimeFactor + clipTimeOffset) / 1000. */
  public static int clipTimeFactor = 0;
  
  /**
   * For example, 2000 bytes with factor 500 and offset 0 give 1000 ms.
   */
  public static int clipTimeOffset = 0;
  
  /**
   * 600000 ms is ten minutes.
   */
  public static int timeoutMs = 600000;
  
  public static boolean busy = false;
  
  public static int errorCode = 0;
  
  /**
   * paramKeys and paramValues run in parallel; a key counts as present even with no value at its
   * index.
   */
  public static boolean hasParam(short paramKey)
  {
    boolean bool = false;short s;
    if (paramKeys != null) {
      for (s = 0; s < paramKeys.length; s++) {
        if (paramKeys[s] == paramKey) return true;
      }
    }
    return bool;
  }
  
  public static String getParam(short paramKey)
  {
    String str = null;
    if ((paramKeys != null) && (paramValues != null)) { short s;
      for (s = 0; s < paramKeys.length; s++) {
        if (paramKeys[s] == paramKey) {
          // A key past the end of paramValues keeps the placeholder.
          if (paramValues.length > s) {
            str = paramValues[s];
          }
          break;
        }
      }
    }
    // Never returns null; a missing key 12 gives "*** Server param + 12 ***".
    if (str == null) {
      str = new StringBuffer().append("*** Server param + ").append(paramKey).append(" ***").toString();
    }
    return str;
  }
}
