package unnamed;

/** Result codes of the language/content check. */
public final class StatusCodes {
    public static final int statusOk = 0;
    public static final int statusError = 1;
}
