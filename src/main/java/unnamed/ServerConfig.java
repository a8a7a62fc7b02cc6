package unnamed;

public final class ServerConfig
{
  public static String appName;
  
  public static boolean keepAlive = true;
  
  public static boolean paused = false;
  public static boolean loading = false;
  
  public static boolean dirty = false;
  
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
  
  public static boolean isLowEnd = (Flags.deviceClass == 0) || (Flags.deviceClass == 1);
  
  public static boolean animate = true;
  
  public static boolean leftToRight = true;
  
  public static byte statusStyle = 0;
  
  public static byte colorDepth = 2;
  
  public static boolean soundOn = true;
  
  public static int zoomLevel = 1;
  
  public static boolean useGps = true;
  
  public static boolean autoScroll = true;
  
  public static boolean online = false;
  
  public static short[] paramKeys = null;
  public static String[] paramValues = null;
  
  public static int requestCount = 0;
  
  public static int networkType = 0;
  
  public static int timeoutMs = 600000;
  
  public static boolean busy = false;
  
  public static int errorCode = 0;
  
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
          if (paramValues.length > s) {
            str = paramValues[s];
          }
          break;
        }
      }
    }
    if (str == null) {
      str = new StringBuffer().append("*** Server param + ").append(paramKey).append(" ***").toString();
    }
    return str;
  }
}
