package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen scale of the layout, in percent: 100 on the base screen (176 pixels on the short side), more on larger
 * screens. Sizes are written as "N * scale / 100" pixels. The one percentage is read under several names.
 */
public final class DisplayMetrics {

    /** Short side of the screen the layout sizes were made for. */
    private static final int BASE_SIZE = 176;

    public static int scale = measure();
    public static int unit = scale;
    public static int percent = scale;
    public static int density = scale;
    public static int defaultDensity = scale;
    public static int screenSize = scale;
    public static int screenWidth = scale;
    public static int screenHeight = scale;
    public static int width = scale;

    /** Version of the client data formats sent to the server. */
    public static final int FORMAT_VERSION = 1;

    private static int measure() {
        int size = BASE_SIZE;
        try {
            Canvas canvas = new Canvas() {
                protected void paint(Graphics g) {
                }
            };
            size = Math.min(canvas.getWidth(), canvas.getHeight());
        } catch (Throwable e) {
        }
        if (size <= 0) {
            size = BASE_SIZE;
        }
        return size * 100 / BASE_SIZE;
    }
}
