package unnamed;

/** State of the language/content check of start-up (ContentLoader). */
public final class GlobalState {
    /** Result of the last language check, a StatusCodes value. */
    public static int languageStatus = StatusCodes.statusOk;
    /** The language check has finished. */
    public static boolean languageReady = false;
    /** A new language was chosen that needs a restart of the application. */
    public static boolean restartRequired = false;
}
