package unnamed;

/** Day colours of the map (DisplayTheme): background, route accent, road borders by road class. */
public final class Palette {
    public static int background = 0xf2efe9;
    public static int accent = 0x1e64c8;
    public static int altAccent = 0x56e4fe;
    public static int altTrim = 0x5d46;
    public static int borderLarge = 0xf0a030;
    public static int borderMedium = 0xf6d24a;
    public static int borderMediumAlt = 0xfaf08c;
    public static int borderSmall = 0xffffff;
    public static int borderThin = 0xffffff;
}
