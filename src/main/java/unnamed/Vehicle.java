package unnamed;

/**
 * Sizes and colours of the moving map (base of DisplayTheme, the day and night styles). The sizes are
 * pixels unless said; setSizes() derives the ones NavigationView reads from DisplayTheme's layout.
 */
class Vehicle {
    public boolean darkMode;
    public int baseColor;
    public int textColor;
    public int primaryColor;
    public int secondaryColor;
    public int baseWidth;
    public int baseHeight;
    public int innerHeight;
    public int outerHeight;
    public int trackHeight;
    /** Extra camera distance of the 3D view. */
    public short offset;
    /** Background colour and dither tint of the frame buffer. */
    public int color;
    public int style;
    /** Sideways distance of the destination balloon from its road. */
    public int level;
    /** Size of the car arrow. */
    public int bodyHeight;
    /** Least distance of the 3D camera beyond the screen height. */
    public int minHeight;
    /** Metres of map across the screen. */
    public int width;
    /** Pointer sizes of the street labels. */
    public int labelWidth;
    public int labelHeight;

    Vehicle(short offset) {
        this.offset = offset;
        this.minHeight = 20;
        this.width = 400;
    }

    final void setSizes() {
        color = baseColor;
        style = textColor;
        level = baseHeight;
        bodyHeight = innerHeight;
        labelWidth = baseWidth * DisplayMetrics.scale / 100;
        labelHeight = outerHeight;
    }
}
