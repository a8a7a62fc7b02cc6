package unnamed;

/**
 * Associates a label string with a numeric short code.
 */
public final class LabelCode {

    /** Human-readable label. */
    public String label;

    /** Numeric identifier corresponding to {@link #label}. */
    public short code;
}
