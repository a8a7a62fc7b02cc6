/*
 * Holds one of two colour palettes and a set of element sizes, both derived from
 * DisplayMetrics.unit. The constructor flag picks between two fixed colour sets; the four gradient
 * entries are the same for both. computeLayout recalculates heights, spacing and six border
 * widths, calls setSizes, and then, if a size step applies, shifts everything by that step and
 * calls setSizes again. Border colours, shades and widths are parallel six-entry arrays that share
 * an index.
 */
package unnamed;

/**
 * UI color scheme and size configuration with two color variants.
 */
public final class DisplayTheme extends Vehicle {
    public int accentColor;
    public int highlightColor;
    public int activeColor;
    public int focusColor;
    public int shadowColor;
    /**
     * Six entries each; borderColors, borderShades and borderWidths describe the same border at
     * the same index.
     */
    public int borderColors[];
    public int borderShades[];
    public int borderWidths[];
    /**
     * Four entries each, assigned after the palette branch, so they do not depend on the
     * constructor flag.
     */
    private int gradientTop[];
    private int gradientMiddle[];
    private int gradientBottom[];
    public int lightColor;
    public int selectedColor;
    public int trimColor;
    public int alpha;    

    public FontRef textStyle;

    public int minSize;

    public int spacing;

    public DisplayTheme(boolean day) {
        super((short) 0);
        minSize = 40;
        borderColors = new int[6];
        borderShades = new int[6];
        borderWidths = new int[6];
        gradientTop = new int[4];
        gradientMiddle = new int[4];
        gradientBottom = new int[4];

        baseWidth = 80;
        // The "| 1" forces an odd result, e.g. unit 240 gives 26 | 1 = 27.
        baseHeight = (short) (DisplayMetrics.unit * 11 / 100 | 1);
        // A true flag selects the first colour set; false selects the second.
        if (day) {
            this.darkMode = true;
            baseColor = Palette.background;
            textColor = 0;
            accentColor = Palette.accent;
            primaryColor = 0x1F3FF;
            secondaryColor = 0x5F99A6;
            highlightColor = 0xFFDD00;
            activeColor = 0xF49A13;
            focusColor = 0xFF3131;
            shadowColor = 0xFF000000;
            borderColors[0] = Palette.borderLarge;
            borderShades[0] = 0x343434;
            borderColors[1] = Palette.borderLarge;
            borderShades[1] = 0x343434;
            borderColors[2] = Palette.borderMedium;
            borderShades[2] = 0x343434;
            borderColors[3] = Palette.borderMediumAlt;
            borderShades[3] = 0x343434;
            borderColors[4] = Palette.borderSmall;
            borderShades[4] = 0x343434;
            borderColors[5] = Palette.borderThin;
            borderShades[5] = 0xFF000000;
            lightColor = 0;
            selectedColor = 0xFF3131;
            trimColor = 0xF6F7F8;
            alpha = 220;
        } else {
            this.darkMode = false;
            baseColor = 0x202020;
            textColor = 0xffffff;
            accentColor = Palette.altAccent;
            primaryColor = 0xFCED6B;
            secondaryColor = 0x7D7434;
            highlightColor = 0x56E4FE;
            activeColor = 0;
            focusColor = 0x2FFE0A;
            shadowColor = 0x406040;
            borderColors[0] = 0x5d46;
            borderShades[0] = 0x2FFE0A;
            borderColors[1] = 0x5d46;
            borderShades[1] = 0x2FFE0A;
            borderColors[2] = 0x5d46;
            borderShades[2] = 0x6AFE50;
            borderColors[3] = 0x5d46;
            borderShades[3] = 0x2FFE0A;
            borderColors[4] = 0x5d46;
            borderShades[4] = 0x92FE7E;
            borderColors[5] = 0x5d46;
            borderShades[5] = 0x92FE7E;
            lightColor = 0xffffff;
            selectedColor = 0xFCED6B;
            trimColor = Palette.altTrim;
            alpha = 167;
        }
        gradientTop[0] = 0x1E90FF;
        gradientMiddle[0] = 0xFF000000;
        gradientBottom[0] = 0xFF000000;
        gradientTop[1] = 0x98FB98;
        gradientMiddle[1] = 0xFF000000;
        gradientBottom[1] = 0x7CFC00;
        gradientTop[2] = 0xDCDADA;
        gradientMiddle[2] = 0x777777;
        gradientBottom[2] = 0xD0D0D0;
        gradientTop[3] = 0x1E90FF;
        gradientMiddle[3] = 0xFF000000;
        gradientBottom[3] = 0xFF000000;
    }

    public final void computeLayout(boolean compact, int screenWidth, int maxSize) {
        int baseOffset = 0;
        // Each size is a percentage of unit forced odd; unit 240 gives innerHeight 41, outerHeight
        // 55 and spacing 21.
        innerHeight = DisplayMetrics.unit * 17 / 100 | 1;
        outerHeight = DisplayMetrics.unit * 23 / 100 | 1;
        trackHeight = outerHeight;
        baseHeight = DisplayMetrics.unit * 11 / 100 | 1;
        spacing = DisplayMetrics.unit * 9 / 100 | 1;
        
        // Example with baseHeight 27: width 480 gives ratio 17, which is in range, so compact sets
        // −1. Width 540 gives 20, and with maxSize 240 it reaches 480, so the step is 2.
        int ratio = screenWidth / baseHeight;
        if (ratio <= 0 || ratio >= 18) {
            if (screenWidth >= maxSize << 1) {
                baseOffset = 2;
            } else if (screenWidth >= maxSize * 3 >> 1) {
                baseOffset = 1;
            }
        } else if (compact) {
            baseOffset = -1;
        }
        
        // Non-compact layouts go one step larger, e.g. an in-range ratio with compact false ends
        // at 1.
        if (!compact) {
            baseOffset++;
        }
        
        borderWidths[0] = baseHeight;
        borderWidths[1] = baseHeight;
        borderWidths[2] = spacing;
        borderWidths[3] = spacing;
        borderWidths[4] = DisplayMetrics.unit * 5 / 100 | 1;
        // The thinnest border is not forced odd and can be 0 for small units.
        borderWidths[5] = DisplayMetrics.unit * 2 / 100;
        // Applies the unscaled sizes; when the step is 0 nothing further changes.
        setSizes();
        
        if (baseOffset == 0) {
            return;
        }
        
        // Step size is 2% of unit above 100, else 2; unit 240 gives 4.
        int scaleUnit = DisplayMetrics.unit > 100 ? DisplayMetrics.unit * 2 / 100 : 2;
        int delta = baseOffset * scaleUnit;
        innerHeight += delta;
        outerHeight += delta;
        // Shrinking takes an extra step off the inner and outer heights only, e.g. step −1 at 4
        // turns 41 into 33.
        if (delta < 0) {
            outerHeight -= scaleUnit;
            innerHeight -= scaleUnit;
        }
        trackHeight += delta;
        baseHeight += delta;
        spacing += delta;
        for (int i = 0; i < 6; i++) {
            borderWidths[i] += delta;
            // No border width may drop below one step.
            if (borderWidths[i] < scaleUnit) {
                borderWidths[i] = scaleUnit;
            }
        }
        setSizes();
    }
}
