package unnamed;

/**
 * Text input state: the input languages (primary and secondary Place), the
 * input mode and the status text shown in the soft-key bar while a text
 * item is edited. Mode 1 / 2 is text in the primary / secondary language,
 * 11 / 12 are kept (numbers, symbols) when the language changes.
 */
public final class DialogManager {

    public int mode;
    /** A text item is being edited. */
    public boolean active;
    private MainCanvas canvas;
    private Place primary;
    private Place secondary;
    private String statusText;

    public DialogManager(MainCanvas canvas) {
        this.canvas = canvas;
        mode = 1;
        active = false;
    }

    public final void setLanguages(Place primary, Place secondary, FontRef font) {
        this.primary = primary;
        this.secondary = secondary;
        mode = 1;
    }

    public final void setMode(int mode) {
        if (mode == 2 && secondary == null) {
            mode = 1;
        }
        this.mode = mode;
        statusText = null;
        if (active) {
            canvas.clearBackground = true;
            canvas.forceRepaint();
        }
    }

    /** The language of the mode (the primary one outside modes 1 and 2). */
    public final Place getPlace() {
        return mode == 2 && secondary != null ? secondary : primary;
    }

    public final String getStatusText() {
        if (statusText != null) {
            return statusText;
        }
        if (mode == 1 || mode == 2) {
            Place place = getPlace();
            return place != null ? place.sampleText : null;
        }
        if (mode == 11) {
            return "123";
        }
        return null;
    }

    public final void setStatusText(String text) {
        statusText = text;
        canvas.clearBackground = true;
    }
}
