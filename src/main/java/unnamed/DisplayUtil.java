package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility class for display-related operations.
 */
public final class DisplayUtil {

    /**
     * Delimiter characters used in layout operations.
     */
    private static char[] delimiters = {',', ':', ';', '/', '\\'};

    /**
     * Line break characters used in layout.
     */
    private static char[] lineBreaks = {'\n', '\r'};

    /**
     * Empty dash placeholder array ['-','-'].
     */
    public static final char[] emptyDash = {'-', '-'};

    /**
     * Empty time placeholder array ['-','-',':','-','-'].
     */
    public static final char[] emptyTime = {'-', '-', ':', '-', '-'};

    /**
     * Set only by setLanguages. getDisplayName, lookupCharRange and charsMatch dereference it, so
     * setLanguages must run first.
     */
    private static Place primary;

    /**
     * May be null; getDisplayName checks it before reading it.
     */
    private static Place secondary;

    /**
     * Whether text is passed through {@link Text#shapeRange}.
     */
    private static boolean shapeText;

    /**
     * Divisor for the one-decimal range of non-metric distances.
     */
    private static int scaleUnit;

    /**
     * Lower bound of the one-decimal range of non-metric distances.
     */
    private static int mediumThreshold;

    /**
     * Divisor for the whole-number range of non-metric distances.
     */
    private static int largeThreshold;

    /**
     * Lower bound of the whole-number range of non-metric distances.
     */
    private static int veryLargeThreshold;

    /**
     * Divisor (scaled by 10000) converting distances into non-metric units.
     */
    private static int conversionFactor;

    /**
     * Shared by every formatter in this class. Each one clears it first and copies it into a new
     * array, so the returned arrays are independent of each other. The formatters must not run
     * concurrently.
     */
    private static StringBuffer buffer = new StringBuffer();

    private static TextBuffer charBuffer = new TextBuffer();

    /**
     * {201, 181, 191, 177}
     */
    private static final int[] shadeValues = {201, 181, 191, 177};

    /**
     * Initialize threshold values based on display mode.
     */
    static {
        // In both modes scaleUnit is a tenth of largeThreshold and veryLargeThreshold is 100 times
        // largeThreshold. formatDistance relies on both ratios for its one-decimal and
        // whole-number ranges. mediumThreshold is half of largeThreshold in the default mode and a
        // tenth of it in mode 3, so the one-decimal range starts at 0.5 or at 0.1 of a large unit.
        // Flags.displayMode is read only once here, when the class initializes.
        if (Flags.displayMode == 3) {
            scaleUnit = 528;
            mediumThreshold = 528;
            largeThreshold = 5280;
            veryLargeThreshold = 528000;
            conversionFactor = 3048;
        } else {
            scaleUnit = 176;
            mediumThreshold = 880;
            largeThreshold = 1760;
            veryLargeThreshold = 176000;
            conversionFactor = 9144;
        }
    }

    /**
     * Takes the languages of the user interface and sets the text shaping mode.
     *
     * @param primaryItem   primary language
     * @param secondaryItem second language, may be null
     * @param shapingAllowed       enables shaping when a language requires it
     * @param highRes      passed on to the text layout
     */
    public static final void setLanguages(Place primaryItem, Place secondaryItem, boolean shapingAllowed, boolean highRes) {
        secondary = secondaryItem;
        primary = primaryItem;
        // primaryItem is read here before any null check, so it must not be null. Shaping turns on
        // only when it is allowed and at least one of the given languages is not single.
        if (shapingAllowed && (!primaryItem.single || (secondaryItem != null && !secondaryItem.single))) {
            shapeText = true;
        } else {
            shapeText = false;
        }

        ServerConfig.ltrLayout = primaryItem.single;
        ServerConfig.shapeText = shapeText;
        // Is false when the same object is passed for both slots.
        ServerConfig.twoLanguages = primaryItem != null && secondaryItem != null && primaryItem != secondaryItem;

        // Recalculate text layouts
        Text.setLanguages(primaryItem, secondaryItem, ServerConfig.ltrLayout, shapeText, highRes);
    }

    /**
     * Get display name for a slot.
     *
     * @param isPrimary item slot (primary or secondary)
     * @param isShaped  shaping applied flag
     * @return name string or null
     */
    public static final String getDisplayName(boolean isPrimary, boolean isShaped) {
        // Returns null for the secondary slot when no secondary language is set.
        String displayName = null;
        if (isPrimary) {
            if (isShaped) {
                // Use the name from the item
                displayName = primary.languageName;
            } else if (primary.languageCode.equals("he")) {
                // Language code "he" is shown with a fixed Hebrew name
                displayName = "\u05e2\u05d1\u05e8\u05d9\u05ea";
            } else {
                displayName = primary.languageName;
            }
        } else if (secondary != null) {
            displayName = secondary.languageName;
        }
        return displayName;
    }

    /**
     * Look up character within range, checking both primary and alternate ranges.
     *
     * @param code    char to map
     * @param extra   not used
     * @param variant passed to the mapping
     * @param flag    not used
     * @return matched character or 0
     */
    public static final int lookupCharRange(int code, int extra, int variant, boolean flag) {
        int c2 = primary.mapChar(code, variant, false);
        char ch = (char) c2;

        // The range test uses only the low 16 bits of the mapped value, while the full int is
        // returned. 0 means the value is outside both ranges.
        if ((ch < primary.firstChar || ch > primary.lastChar) &&
                (ch < primary.firstCapital || ch > primary.lastCapital)) {
            c2 = 0;
        }
        return c2;
    }

    /**
     * Check if two characters match using primary item.
     *
     * @param c     first character
     * @param other second character
     * @return true if characters match
     */
    public static final boolean charsMatch(char c, char other) {
        return primary.matches(c, other);
    }

    /**
     * Blend two colors using alpha value.
     *
     * @param alpha 0-255 alpha value
     * @param top   foreground color
     * @param base  background color
     * @return blended color
     */
    public static final int blendColors(int alpha, int top, int base) {
        // Extract and blend R, G, B components
        int topR = alpha * (top >> 16 & 0xFF);
        int topG = alpha * (top >> 8 & 0xFF);
        int topB = alpha * (top & 0xFF);
        int bottomAlpha = 255 - alpha;

        // + binds tighter than >>, so the weighted sum is divided by 256, not 255: alpha 255 over
        // a base of 0 turns 255 into 254. alpha must be in 0..255, and the result has a zero top
        // byte.
        int blendedR = topR + bottomAlpha * (base >> 16 & 0xFF) >> 8;
        int blendedG = topG + bottomAlpha * (base >> 8 & 0xFF) >> 8;
        int blendedB = topB + bottomAlpha * (base & 0xFF) >> 8;

        return blendedR << 16 | blendedG << 8 | blendedB;
    }

    /**
     * Create a solid color image with specified dimensions and color.
     *
     * @param width  image width
     * @param height image height
     * @param rgb    RGB color (alpha ignored)
     * @param alpha  alpha value 0-255
     * @return Image with solid color fill
     */
    public static final Image createSolidImage(int width, int height, int rgb, int alpha) {
        // alpha is cut to 8 bits and rgb to 24 bits, so stray bits in one cannot leak into the
        // other.
        int argb = (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Fill a color array with a two-part gradient: from startColor towards midColor
     * over the first split entries, then on towards endColor over the rest.
     *
     * @param startColor first gradient color
     * @param midColor   color reached at the split
     * @param endColor   color reached at the end
     * @param split      number of entries in the first part
     * @param colors     output color array
     */
    public static final void fillGradient(int startColor, int midColor, int endColor, int split, int[] colors) {
        // Convert to 1024 scale for interpolation
        int r1024 = (startColor >> 16 & 0xFF) << 10;
        int g1024 = (startColor >> 8 & 0xFF) << 10;
        int b1024 = (startColor & 0xFF) << 10;

        int i = 0;
        int arrayLength = split;
        if (split > 0) {
            // The first part is capped at colors.length - 1 entries, so at least one entry is left
            // for the end part.
            if (split >= colors.length) {
                arrayLength = colors.length - 1;
            }

            int r2 = (midColor >> 16 & 0xFF) << 10;
            int g2 = (midColor >> 8 & 0xFF) << 10;
            int b2 = (midColor & 0xFF) << 10;

            // Colors are held in fixed point scaled by 1024. Steps are truncated, and each entry
            // is written before stepping, so the first part stops one step short of midColor.
            // Example: blue 0 to 255 over 4 entries steps by 65280 and gives 0, 64, 127, 191,
            // leaving exactly 255 for the next entry.
            int rStep = (r1024 - r2) / arrayLength;
            int gStep = (g1024 - g2) / arrayLength;
            int bStep = (b1024 - b2) / arrayLength;

            for (; i < arrayLength; i++) {
                // Adding 511 rather than 512 rounds exact halves down: 130560, which is 127.5 *
                // 1024, gives 127.
                colors[i] = (r1024 + 511 >> 10) << 16 |  // Round to nearest
                        (g1024 + 511 >> 10) << 8 |
                        (b1024 + 511 >> 10);
                r1024 = r1024 - rStep; // Step R component toward target
                g1024 = g1024 - gStep; // Step G component toward target
                b1024 = b1024 - bStep; // Step B component toward target
            }
        } else {
            arrayLength = 0;
        }

        // Fill the remaining part towards the end color
        int endColorCount = colors.length - arrayLength;
        if (endColorCount > 0) {
            int r2 = (endColor >> 16 & 0xFF) << 10;
            int g2 = (endColor >> 8 & 0xFF) << 10;
            int b2 = (endColor & 0xFF) << 10;

            int rStep = (r1024 - r2) / endColorCount;
            int gStep = (g1024 - g2) / endColorCount;
            int bStep = (b1024 - b2) / endColorCount;

            for (; i < colors.length; i++) {
                colors[i] = (r1024 + 511 >> 10) << 16 |  // Round to nearest
                        (g1024 + 511 >> 10) << 8 |
                        (b1024 + 511 >> 10);
                r1024 = r1024 - rStep; // Step R component toward target
                g1024 = g1024 - gStep; // Step G component toward target
                b1024 = b1024 - bStep; // Step B component toward target
            }
        }
    }

    /**
     * Create a pattern image from colors with varying alpha values.
     *
     * @param colors   color array
     * @param alpha    base alpha value
     * @param reserved not used
     * @param mode     0 for one color per row, else one color per column
     * @return Pattern image
     */
    public static final Image createPatternImage(int[] colors, int alpha, int reserved, int mode) {
        int w, h;
        int[] pixels;
        if (mode == 0) {  // One color per row, 32 pixels wide
            w = 32;
            h = colors.length;
            pixels = new int[h << 5];

            int alphaOffset = 255 - alpha;
            for (int i = 0; i < h; i++) {
                int color = colors[i];
                for (int j = 0; j < 32; j++) {
                    // By precedence this is color | ((shade - alphaOffset) << 24), so colors
                    // entries must have a zero top byte, as fillGradient's do. While i + j < 151
                    // the index is (i + j) % 4, which gives a diagonal pattern of the four shades.
                    // The difference must stay within 0..255, or the top byte wraps.
                    pixels[(i << 5) + j] = color | shadeValues[(i + j) % 151 % shadeValues.length] - alphaOffset << 24;
                }
                // Each row is 7 less opaque than the one above. With alpha 255, row 25 gives 177 -
                // 175 = 2 for the smallest shade, and row 26 would fall below zero.
                alphaOffset = alphaOffset + 7;
            }
        } else {  // One color per column, 32 pixels high
            h = 32;
            w = colors.length;
            pixels = new int[h * w];

            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    // In this mode the offset is the same for every pixel, so pixels differ only
                    // by the shade pattern.
                    int alphaOffset = 255 - alpha;
                    pixels[i * w + j] = colors[j] | (shadeValues[(i + j) % 151 % shadeValues.length] - alphaOffset) << 24;
                }
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * Draw a border with default colors.
     *
     * @param g      graphics context
     * @param x      left x coordinate
     * @param y      top y coordinate
     * @param width  right x coordinate
     * @param height bottom y coordinate
     * @param style  border style
     * @param state  highlight state
     */
    public static final void drawBorder(Graphics g, int x, int y, int width, int height, int style, int state) {
        // Passing 0xFF000000 for both colors lets each style fall back to its own defaults.
        drawBorderStyled(g, x, y, width, height, style, state, 0xFF000000, 0xFF000000, true);
    }

    /**
     * Draw a style 4 border with default colors.
     *
     * @param g      graphics context
     * @param x      left x coordinate
     * @param y      top y coordinate
     * @param width  right x coordinate
     * @param height bottom y coordinate
     * @param style  not used; style 4 is always drawn
     * @param state  highlight state
     * @param flag   if false, the normal and pressed colors are swapped
     */
    public static final void drawBorder(Graphics g, int x, int y, int width, int height, int style, int state, boolean flag) {
        drawBorderStyled(g, x, y, width, height, 4, state, Flags.darkColor, Flags.lightColor, flag);
    }

    /**
     * Draw border with specified style and colors, always starting at top y 0.
     *
     * @param g            graphics context
     * @param x            left x coordinate
     * @param y            not used; 0 is used as top
     * @param width        right x coordinate
     * @param height       bottom y coordinate
     * @param style        border style
     * @param state        highlight state
     * @param normalColor  color for state &lt;= 0, 0xFF000000 for default
     * @param pressedColor color for state &gt; 0, 0xFF000000 for default
     */
    public static final void drawBorder(Graphics g, int x, int y, int width, int height, int style, int state, int normalColor, int pressedColor) {
        drawBorderStyled(g, x, 0, width, height, style, state, normalColor, pressedColor, true);
    }

    /**
     * Internal styled border drawing implementation.
     * 0xFF000000 stands for "no color" in the color arguments.
     */
    private static void drawBorderStyled(Graphics g, int x, int y, int width, int height,
                                         int mode, int state, int normalColor, int pressedColor, boolean keepColors) {
        // The outline below is skipped while drawColor keeps this value; mode 3 and unknown modes
        // never change it.
        int drawColor = 0xFF000000;  // No outline color

        switch (mode) {
            case 0:
                drawColor = 0x2b3b41;
                break;
            case 1:
                drawColor = Flags.flatColor;
                break;
            case 2:
            case 4: {
                int colorBase;
                if (mode == 2) {
                    colorBase = (state > 0) ? Flags.highlightColor : Flags.shadowColor;
                } else {
                    colorBase = (state > 0) ? Flags.lightColor : Flags.darkColor;
                }
                if (state > 0) {
                    drawColor = (pressedColor == 0xFF000000) ? colorBase : pressedColor;
                } else {
                    drawColor = (normalColor == 0xFF000000) ? colorBase : normalColor;
                }
                // With keepColors false the choice flips to the other of normalColor and
                // pressedColor. If that one is the 0xFF000000 default, drawColor takes it and the
                // outline is skipped.
                if (!keepColors) {
                    if (drawColor == pressedColor) {
                        drawColor = normalColor;
                    } else {
                        drawColor = pressedColor;
                    }
                }
                break;
            }
            default:
                break;
        }

        // Draw main border rectangle if a color was chosen
        if (drawColor != 0xFF000000) {
            g.setColor(drawColor);

            // Draw left and right vertical lines
            g.drawLine(x, y + 2, x, height - 2);
            g.drawLine(width, y + 2, width, height - 2);

            // Draw top and bottom horizontal lines
            g.drawLine(x + 2, y, width - 2, y);
            g.drawLine(x + 2, height, width - 2, height);
        }

        // Draw corner decorations based on mode
        switch (mode) {
            // The corner pixels reuse the outline color set above; mode 0 always sets one.
            case 0:
                // Corner pixels
                g.drawLine(x + 1, y + 1, x + 1, y + 1);
                g.drawLine(width - 1, y + 1, width - 1, y + 1);
                g.drawLine(x + 1, height - 1, x + 1, height - 1);
                g.drawLine(width - 1, height - 1, width - 1, height - 1);

                if (state > 0) {
                    g.setColor(0x8f9697);
                    g.drawLine(x + 2, y + 1, width - 2, y + 1);
                    g.drawLine(x + 1, y + 2, width - 1, y + 2);
                    g.drawLine(width - 1, y + 2, width - 1, height - 1);
                    g.drawLine(width - 2, y + 2, width - 2, height - 1);
                } else if (state < 0) {
                    g.setColor(0x8f9697);
                    g.drawLine(x + 2, y + 1, width - 1, y + 1);
                    g.drawLine(x + 2, height - 1, width - 1, height - 1);
                    g.drawLine(x + 1, y + 2, x + 1, height - 2);
                    g.drawLine(x + 2, y + 2, x + 2, y + 2);
                    g.drawLine(x + 2, height - 2, x + 2, height - 2);
                }
                break;

            case 1:
                // Outline only
                return;

            case 2: {
                int shadowColor = (state > 0)
                        ? ((pressedColor == 0xFF000000) ? Flags.lightColor : pressedColor)
                        : ((normalColor == 0xFF000000) ? Flags.darkColor : normalColor);
                if (!keepColors) {
                    if (shadowColor == pressedColor) {
                        shadowColor = normalColor;
                    } else {
                        shadowColor = pressedColor;
                    }
                }
                g.setColor(shadowColor);

                // Draw bottom edge and bottom-right corner
                g.drawLine(x + 3, height, width - 3, height);
                g.drawLine(width, height - 2, width, height - 2);
                g.drawLine(width - 1, height - 1, width - 1, height - 1);
                g.drawLine(width - 2, height, width - 2, height);

                // Draw bottom-left corner
                g.drawLine(x, height - 2, x, height - 2);
                g.drawLine(x + 1, height - 1, x + 1, height - 1);
                g.drawLine(x + 2, height, x + 2, height);

                // Draw top corner pixels
                g.drawLine(x + 1, y + 1, x + 1, y + 1);
                g.drawLine(width - 1, y + 1, width - 1, y + 1);
                break;
            }

            case 3:
                g.setColor(0xdee6e9);
                // drawRect takes a size, so width - x - 6 turns the right coordinate back into a
                // size, inset by 3 on each side.
                g.drawRect(x + 3, y + 3, width - x - 6, height - y - 6);

                g.setColor(0xffffff);
                g.drawLine(x + 3, height - 1, width - 3, height - 1);
                g.drawLine(x + 3, height - 2, width - 2, height - 2);
                g.drawLine(width - 1, y + 3, width - 1, height - 3);
                g.drawLine(width - 2, y + 2, width - 2, height - 2);

                // Mode 3 reads only normalColor for both states, and its darker shade starts at
                // state 2, not state 1.
                int shadowColor2 = (state > 1)
                        ? ((normalColor == 0xFF000000) ? 0x8c8f8f : normalColor)
                        : ((normalColor == 0xFF000000) ? 0xb5babc : normalColor);
                g.setColor(shadowColor2);

                g.drawLine(x + 1, y + 2, x + 1, height - 1);
                g.drawLine(x + 2, y + 2, x + 2, height - 1);
                g.drawLine(width - 1, y + 3, width - 1, height - 3);

                g.drawLine(x + 2, y + 1, width - 2, y + 1);
                g.drawLine(x + 2, y + 2, width - 1, y + 2);
                g.drawLine(x + 2, height, width - 3, height);

                g.drawLine(width - 2, height - 1, width - 2, height - 1);
                g.drawLine(width - 1, height - 2, width - 1, height - 2);

                g.setColor(0x8c8f8f);
                g.drawLine(x, y + 2, x, height - 2);
                g.drawLine(x + 2, y, width - 3, y);
                g.drawLine(width - 2, y + 1, width - 2, y + 1);
                g.drawLine(width - 1, y + 2, width - 1, y + 2);
                g.drawLine(x + 1, y + 1, x + 1, y + 1);
                return;

            case 4: {
                int strokeColor = (state > 0)
                        ? ((pressedColor == 0xFF000000) ? Flags.lightColor : pressedColor)
                        : ((normalColor == 0xFF000000) ? Flags.darkColor : normalColor);
                if (!keepColors) {
                    if (strokeColor == pressedColor) {
                        strokeColor = normalColor;
                    } else {
                        strokeColor = pressedColor;
                    }
                }
                g.setColor(strokeColor);

                // Draw bottom-right corner
                g.drawLine(width, height - 2, width, height - 2);
                g.drawLine(width - 1, height - 1, width - 1, height - 1);
                g.drawLine(width - 2, height, width - 2, height);

                // Draw bottom-left corner
                g.drawLine(x, height - 2, x, height - 2);
                g.drawLine(x + 1, height - 1, x + 1, height - 1);
                g.drawLine(x + 2, height, x + 2, height);

                // Draw top-right corner
                g.drawLine(width, y + 2, width, y + 2);
                g.drawLine(width - 1, y + 1, width - 1, y + 1);
                g.drawLine(width - 2, y, width - 2, y);

                // Draw top-left corner
                g.drawLine(x, y + 2, x, y + 2);
                g.drawLine(x + 1, y + 1, x + 1, y + 1);
                g.drawLine(x + 2, y, x + 2, y);

                // Draw second bottom line and its right corner
                g.drawLine(x + 3, height + 1, width - 3, height + 1);
                g.drawLine(width, height - 1, width, height - 1);
                g.drawLine(width - 1, height, width - 1, height);
                g.drawLine(width - 2, height + 1, width - 2, height + 1);

                // Draw bottom-left corner detail
                g.drawLine(x, height - 1, x, height - 1);
                g.drawLine(x + 1, height, x + 1, height);
                g.drawLine(x + 2, height + 1, x + 2, height + 1);
                break;
            }

            default:
                // Unknown style - do nothing
                break;
        }
    }

    /**
     * Draw a filled triangle made of lines that shrink from width down to a point.
     *
     * @param g         graphics context
     * @param x         start x coordinate
     * @param y         start y coordinate
     * @param width     starting width of the line
     * @param direction values below 3 step vertically, others horizontally; odd values step backwards
     */
    public static final void drawTaperedLine(Graphics g, int x, int y, int width, int direction) {
        // Determine increment direction
        int increment = (direction & 1) == 0 ? 1 : -1;

        // Calculate half width for centering the line
        int halfWidth = width >> 1;

        // width is halved, so an even width and the next odd width give the same lines: 6 or 7
        // draws lines of 7, 5, 3 and 1 pixels over four steps. A negative width draws nothing.
        if (direction < 3) {
            // Horizontal lines, stepping in y
            while (halfWidth >= 0) {
                g.drawLine(x - halfWidth, y, x + halfWidth, y);
                halfWidth--;
                y += increment;
            }
        } else {
            // Vertical lines, stepping in x
            while (halfWidth >= 0) {
                g.drawLine(x, y - halfWidth, x, y + halfWidth);
                halfWidth--;
                x += increment;
            }
        }
    }

    /**
     * Draw the outline of the triangle drawn by {@link #drawTaperedLine}.
     *
     * @param g         graphics context
     * @param x         start x coordinate
     * @param y         start y coordinate
     * @param width     starting width of the line
     * @param direction values below 3 step vertically, others horizontally; odd values step backwards
     */
    public static final void drawOutlinedTaper(Graphics g, int x, int y, int width, int direction) {
        // Determine increment direction
        int increment = (direction & 1) == 0 ? 1 : -1;

        // Calculate half width for centering the line
        int halfWidth = width >> 1;

        // The outline sits one pixel outside drawTaperedLine's shape. The base line is one step
        // behind the start and one pixel wider on each side, and each side pixel is just past a
        // line end.
        if (direction >= 3) {
            // Base line behind the start
            g.drawLine(x - increment, y - halfWidth - 1, x - increment, y + halfWidth + 1);
            // Side pixels
            while (halfWidth >= 0) {
                g.drawLine(x, y - halfWidth - 1, x, y - halfWidth - 1);
                g.drawLine(x, y + halfWidth + 1, x, y + halfWidth + 1);
                halfWidth--;
                x += increment;
            }
        } else {
            // Base line behind the start
            g.drawLine(x - halfWidth - 1, y - increment, x + halfWidth + 1, y - increment);
            // Side pixels
            while (halfWidth >= 0) {
                g.drawLine(x - halfWidth - 1, y, x - halfWidth - 1, y);
                g.drawLine(x + halfWidth + 1, y, x + halfWidth + 1, y);
                halfWidth--;
                y += increment;
            }
        }
    }

    /**
     * Layout lines in an existing text buffer.
     *
     * @param textBuffer the buffer to layout
     * @param font       font reference
     * @param maxLines   maximum lines, at least 1 is used
     * @param width      line width
     * @return the buffer's line count after layout
     */
    public static final int layoutLines(TextBuffer textBuffer, FontRef font, int maxLines, int width) {
        int lineCount = maxLines;
        // A maxLines of zero or less is raised to 1 here; the layoutText overloads pass maxLines
        // on unchanged.
        if (maxLines <= 0) {
            lineCount = 1;
        }
        Text.layoutText(textBuffer, font, delimiters, lineBreaks, lineCount, width);
        return textBuffer.length;
    }

    /**
     * Layout a string into a new TextBuffer.
     *
     * @param text  text to layout
     * @param font  font reference
     * @param maxLines maximum lines
     * @param width line width
     * @return new TextBuffer containing laid out text
     */
    public static final TextBuffer layoutText(String text, FontRef font, int maxLines, int width) {
        // text must not be null.
        char[] chars = text.toCharArray();
        TextBuffer buf = new TextBuffer(chars, maxLines);
        Text.layoutText(buf, font, delimiters, lineBreaks, maxLines, width);
        return buf;
    }

    /**
     * Layout text from a string ID into a new TextBuffer.
     *
     * @param stringId string resource ID
     * @param font     font reference
     * @param maxLines maximum lines
     * @param width    line width
     * @return new TextBuffer containing laid out text
     */
    public static final TextBuffer layoutText(int stringId, FontRef font, int maxLines, int width) {
        char[] chars = Strings.getChars(stringId);
        TextBuffer buf = new TextBuffer(chars, maxLines);
        Text.layoutText(buf, font, delimiters, lineBreaks, maxLines, width);
        return buf;
    }

    /**
     * Wrap text from a string ID into lines.
     *
     * @param stringId string resource ID
     * @param font     font reference
     * @param maxWidth maximum width
     * @return char array of wrapped text
     */
    public static final char[] wrapText(int stringId, FontRef font, int maxWidth) {
        char[] chars = Strings.getChars(stringId);
        // Both wrapText overloads share charBuffer, so their calls must not overlap. 1 is passed
        // as the line count.
        charBuffer.setCharsCopy(chars, false);
        Text.layoutText(charBuffer, font, delimiters, lineBreaks, 1, maxWidth);
        return charBuffer.getChars(true);
    }

    /**
     * Wrap text from a string into lines.
     *
     * @param text     text to wrap
     * @param font     font reference
     * @param maxWidth maximum width
     * @return char array of wrapped text
     */
    public static final char[] wrapText(String text, FontRef font, int maxWidth) {
        charBuffer.setText(text);
        Text.layoutText(charBuffer, font, delimiters, lineBreaks, 1, maxWidth);
        return charBuffer.getChars(true);
    }

    /**
     * Get text from string ID and apply shaping if enabled.
     *
     * @param stringId string resource ID
     * @return char array of shaped text
     */
    public static final char[] getShapedText(int stringId) {
        char[] chars = Strings.getChars(stringId);
        // Arrays shorter than two chars are returned unshaped, as is any array while shapeText is
        // false.
        if (chars != null && chars.length >= 2) {
            if (shapeText) {
                Text.shapeRange(chars, 0, chars.length);
            }
        }
        return chars;
    }

    /**
     * Shape a char array if shaping is enabled.
     *
     * @param chars input char array
     * @return shaped char array
     */
    public static final char[] shapeChars(char[] chars) {
        if (chars != null && chars.length >= 2) {
            if (shapeText) {
                Text.shapeRange(chars, 0, chars.length);
            }
        }
        return chars;
    }

    /**
     * Shape a string if shaping is enabled.
     *
     * @param text input string
     * @return shaped string
     */
    public static final String shapeString(String text) {
        if (text != null && text.length() >= 2) {
            if (shapeText) {
                char[] chars = text.toCharArray();
                // The result is read back from chars, so shapeRange has to write its output in
                // place.
                Text.shapeRange(chars, 0, text.length());
                text = new String(chars);
            }
        }
        return text;
    }

    /**
     * Converts an integer distance to a formatted string.
     *
     * @param useMetric     if true, format with metric units, otherwise with non-metric units
     * @param distance      distance value
     * @param showUnit      if non-zero, append the unit label in this detail level
     * @param unitSeparator character to insert between distance digits and unit label, 0 for none
     * @param showDash      if false, negative distances give "--"; otherwise they get a minus sign
     * @return char array containing formatted distance string
     */
    public static char[] formatDistance(boolean useMetric, int distance, byte showUnit, char unitSeparator, boolean showDash) {
        int distanceVal = distance;
        if (useMetric) {
            buffer.setLength(0);

            // Handle negative distances
            if (distanceVal < 0) {
                if (!showDash) {
                    // emptyDash and emptyTime are shared public arrays returned as they are, so
                    // callers must not write into them.
                    return emptyDash;
                }
                buffer.append('-');
                distanceVal = -distanceVal;
            }

            // From 100000 up only whole units are shown, and they are truncated rather than
            // rounded: 149999 gives "149".
            if (distanceVal >= 100000) {
                int kilometers = distanceVal / 1000;
                buffer.append(kilometers);
            } else if (distanceVal >= 990) {
                // The +50 rounds to the nearest tenth, and it also shifts the value that
                // getMetricUnit sees further down. 990 becomes 1040, so every value in this range
                // gets the 1000-and-over label. Example: 12345 becomes 12395, which is 123 tenths,
                // shown as "12.3".
                distanceVal += 50;

                int hundredMeters = distanceVal / 100;
                int whole = hundredMeters / 10;
                buffer.append(whole);
                buffer.append('.');
                int rem = hundredMeters - (whole * 10);
                buffer.append(rem);
            } else if (distanceVal >= 0) {
                // Rounds to the nearest ten: 984 gives "980" and 985 gives "990". The shifted
                // value stays below 1000, so the smaller unit label is chosen.
                distanceVal += 5;
                int ten = distanceVal / 10;
                int scaled = ten * 10;
                buffer.append(scaled);
            } else {
                buffer.append('0');
            }

            if (showUnit != 0) {
                if (unitSeparator != 0) {
                    // Character 0x1A is replaced by a no-break space (U+00A0). Any other non-zero
                    // separator is inserted as given.
                    buffer.append(unitSeparator == '\u001a' ? '\u00a0' : unitSeparator);
                }
                // distanceVal here is the value already shifted by the rounding branches above,
                // not the caller's distance.
                buffer.append(getMetricUnit(distanceVal, showUnit));
            }
            char[] result = new char[buffer.length()];
            buffer.getChars(0, result.length, result, 0);
            return result;
        } else {
            // Non-metric formatting
            buffer.setLength(0);

            // Handle negative distances
            if (distanceVal < 0) {
                if (!showDash) {
                    return emptyDash;
                }
                buffer.append('-');
                distanceVal = -distanceVal;
            }

            // Convert using conversionFactor
            int converted = (int) ((long) distanceVal * 10000L / conversionFactor);

            // As in the metric branch, whole units start at 100 large units, because
            // veryLargeThreshold is 100 times largeThreshold. The quotient is truncated.
            if (converted >= veryLargeThreshold) {
                // Whole large units
                int miles = converted / largeThreshold;
                buffer.append(miles);
            } else {
                if (converted >= mediumThreshold) {
                    // Large units with one decimal
                    int feet = converted + (scaleUnit >> 1);
                    int hundredFeet = feet / scaleUnit;
                    int whole = hundredFeet / 10;
                    buffer.append(whole);
                    buffer.append('.');
                    int rem = hundredFeet - (whole * 10);
                    buffer.append(rem);
                } else if (converted >= 0) {
                    // Small units rounded to tens
                    converted += 5;
                    int ten = converted / 10;
                    int scaled = ten * 10;
                    buffer.append(scaled);
                } else {
                    buffer.append('0');
                }
            }

            if (showUnit != 0) {
                if (unitSeparator != 0) {
                    buffer.append(unitSeparator == '\u001a' ? '\u00a0' : unitSeparator);
                }
                // getImperialUnit repeats the same conversion on the unrounded distanceVal. Its
                // label threshold therefore matches the branch chosen above, and the +5 and
                // half-unit rounding here never change the label.
                buffer.append(getImperialUnit(distanceVal, showUnit));
            }
            char[] result = new char[buffer.length()];
            buffer.getChars(0, result.length, result, 0);
            return result;
        }
    }

    /**
     * Get the short unit label for a distance.
     *
     * @param useMetric if true, return the metric unit, otherwise the non-metric one
     * @param distance  distance value
     * @param showUnit  not used; detail level 1 is always used
     * @return char array with the unit label
     */
    public static char[] formatDistanceUnit(boolean useMetric, int distance, byte showUnit) {
        // Always uses detail level 1 and tests the raw distance. Near a boundary the label can
        // therefore differ from the one formatDistance picks from its rounded value: metric 995
        // gets the smaller label here but "1.0" with the larger label there.
        if (useMetric) {
            return getMetricUnit(distance, (byte) 1);
        } else {
            return getImperialUnit(distance, (byte) 1);
        }
    }

    /**
     * Get metric unit label.
     *
     * @param distance distance value
     * @param showUnit detail level
     * @return char array with unit label
     */
    private static char[] getMetricUnit(int distance, byte showUnit) {
        char[] result;
        // Any detail level other than 1 selects the second pair of labels.
        if (showUnit == 1) {
            if (distance < 1000) {
                result = Strings.getChars(566);
            } else {
                result = Strings.getChars(568);
            }
        } else {
            if (distance < 1000) {
                result = Strings.getChars(567);
            } else {
                result = Strings.getChars(569);
            }
        }
        return result;
    }

    /**
     * Get non-metric unit label based on conversionFactor.
     *
     * @param distance distance value
     * @param showUnit detail level
     * @return char array with unit label
     */
    private static char[] getImperialUnit(int distance, byte showUnit) {
        char[] result;
        if (Flags.displayMode == 3) {
            int distInMiles = (int) ((long) distance * 10000L / conversionFactor);
            if (showUnit == 1) {
                if (distInMiles < mediumThreshold) {
                    result = Strings.getChars(574);
                } else {
                    result = Strings.getChars(572);
                }
            } else {
                if (distInMiles < mediumThreshold) {
                    result = Strings.getChars(575);
                } else {
                    result = Strings.getChars(573);
                }
            }
        } else {
            int distInFeet = (int) ((long) distance * 10000L / conversionFactor);
            if (showUnit == 1) {
                if (distInFeet < mediumThreshold) {
                    result = Strings.getChars(570);
                } else {
                    result = Strings.getChars(572);
                }
            } else {
                if (distInFeet < mediumThreshold) {
                    result = Strings.getChars(571);
                } else {
                    result = Strings.getChars(573);
                }
            }
        }
        return result;
    }

    /**
     * Format a speed value with its unit label.
     *
     * @param useMetric     if true, format as km/h, otherwise mph
     * @param speed         speed in meters per second
     * @param unitSeparator not used; a space is always inserted
     * @return char array containing formatted speed string
     */
    public static char[] formatSpeed(boolean useMetric, int speed, char unitSeparator) {
        char[] result;
        if (useMetric) {
            if (speed >= 0) {
                buffer.setLength(0);
                int kmh = speed;
                // Integer arithmetic truncates: 10 m/s gives 36.
                kmh = kmh * 36 / 10;  // km/h
                buffer.append(kmh);
                buffer.append(' ');
                buffer.append(Strings.getString(577));
                result = new char[buffer.length()];
                buffer.getChars(0, result.length, result, 0);
            } else {
                result = emptyDash;
            }
        } else {
            if (speed >= 0) {
                buffer.setLength(0);
                int mph = speed;
                // Multiplies by 2.23 in integer steps: 10 gives 22.
                mph = (mph * 223) / 100;
                buffer.append(mph);
                buffer.append(' ');
                buffer.append(Strings.getString(576));
                result = new char[buffer.length()];
                buffer.getChars(0, result.length, result, 0);
            } else {
                result = emptyDash;
            }
        }
        return result;
    }

    /**
     * Get compass direction string from heading angle.
     *
     * @param heading heading in degrees (0-360)
     * @return char array with direction string
     */
    public static char[] getCompassDirection(int heading) {
        // Every int falls into exactly one of the ranges below. Headings above 338 and all values
        // up to 23, negatives included, give the first string. The sectors are 45 degrees wide.
        char[] result = emptyDash;
        if (heading > 338 || heading <= 23) {
            result = Strings.getChars(554);
        }
        if (heading > 23 && heading <= 68) {
            result = Strings.getChars(555);
        }
        if (heading > 68 && heading <= 113) {
            result = Strings.getChars(556);
        }
        if (heading > 113 && heading <= 158) {
            result = Strings.getChars(557);
        }
        if (heading > 158 && heading <= 203) {
            result = Strings.getChars(558);
        }
        if (heading > 203 && heading <= 248) {
            result = Strings.getChars(559);
        }
        if (heading > 248 && heading <= 293) {
            result = Strings.getChars(560);
        }
        if (heading > 293 && heading <= 338) {
            result = Strings.getChars(561);
        }
        return result;
    }

    /**
     * Format a number of seconds as a time.
     *
     * @param seconds total seconds
     * @param use24h  if true, hours wrap at 24
     * @param format  0=HH:MM, 1=HH:MM:SS, 2=HH:MM followed by a suffix string
     * @return char array with formatted time
     */
    public static char[] formatTime(long seconds, boolean use24h, byte format) {
        if (seconds < 0) {
            return emptyTime;
        } else {
            buffer.setLength(0);
            // Hours are taken before the 24-hour wrap, so the minutes and seconds below subtract
            // the full hour count. 90061 seconds gives "25:01", or "01:01" with use24h, and
            // "25:01:01" with format 1. Format values other than 1 and 2 give HH:MM.
            int hours = (int) (seconds / 3600);
            int displayHours = hours;
            if (use24h) {
                displayHours = displayHours % 24;
            }
            if (displayHours < 10) {
                buffer.append('0');
            }
            buffer.append(displayHours);
            buffer.append(':');
            int minutes = (int) ((seconds - (hours * 3600)) / 60);
            if (minutes < 10) {
                buffer.append('0');
            }
            buffer.append(minutes);
            if (format == 1) {  // Include seconds
                buffer.append(':');
                int rem = (int) ((seconds - (hours * 3600)) - (minutes * 60));
                if (rem < 10) {
                    buffer.append('0');
                }
                buffer.append(rem);
            }
            if (format == 2) {  // Append suffix string
                buffer.append(' ');
                buffer.append(Strings.getString(330));
            }
            char[] result = new char[buffer.length()];
            buffer.getChars(0, result.length, result, 0);
            return result;
        }
    }

    /**
     * Format hours and minutes as H:MM.
     *
     * @param hours   hour component
     * @param minutes minute component
     * @return char array with formatted time
     */
    public static char[] formatHourMinute(int hours, int minutes) {
        // Hours are not zero-padded but minutes are: (7, 5) gives "7:05".
        buffer.setLength(0);
        buffer.append(hours);
        buffer.append(':');
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        char[] result = new char[buffer.length()];
        buffer.getChars(0, result.length, result, 0);
        return result;
    }

    /**
     * Format coordinate in degrees-minutes-seconds.
     *
     * @param coordinate coordinate in microdegrees
     * @param coordType  selects the direction strings (0 or 1)
     * @return char array with formatted coordinate
     */
    public static char[] formatDms(int coordinate, byte coordType) {
        buffer.setLength(0);

        // Get absolute value
        int remainder = coordinate;
        if (remainder < 0) {
            remainder = -remainder;
        }

        // Calculate degrees, minutes, seconds
        int degrees = remainder / 1000000;
        remainder -= degrees * 1000000;

        // remainder is below 1000000 before each multiply by 60, so the product stays under
        // 60000000 and fits in int. Example: 48123456 gives 48 degrees, then 123456 * 60 = 7407360
        // gives 7 minutes, then 407360 * 60 = 24441600 gives 24 seconds, shown as 48 07'24".
        // Seconds are truncated.
        remainder *= 60;
        int minutes = remainder / 1000000;
        remainder -= minutes * 1000000;

        remainder *= 60;
        int seconds = remainder / 1000000;

        // Format the coordinate
        buffer.append(degrees);
        buffer.append(' ');
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        buffer.append('\'');
        if (seconds < 10) {
            buffer.append('0');
        }
        buffer.append(seconds);
        buffer.append('"');

        // Determine direction
        int directionKey = -1;
        // Only strictly positive coordinates take the first key of each pair; zero and negative
        // values take the second. A coordType other than 0 or 1 leaves the key at -1.
        if (coordType == 0) {
            if (coordinate > 0) {
                directionKey = 562;
            } else {
                directionKey = 563;
            }
        } else if (coordType == 1) {
            if (coordinate > 0) {
                directionKey = 564;
            } else {
                directionKey = 565;
            }
        }

        // Build final string with direction
        return Strings.getStringWith(directionKey, "<coord>", buffer.toString());
    }

    /**
     * Keep only digits, '+' and '*' of a string.
     */
    public static String stripNonDialChars(String text) {
        char[] src = text.toCharArray();
        StringBuffer buf = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            char c = src[i];
            // Everything else is dropped, spaces included: "12-34 *5#" gives "1234*5". text must
            // not be null.
            if ((c >= '0' && c <= '9') || '+' == c || '*' == c) {
                buf.append(c);
            }
        }
        return buf.toString();
    }
}
