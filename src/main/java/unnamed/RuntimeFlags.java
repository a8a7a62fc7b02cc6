package unnamed;

/** States learnt while running: the POI search starts on the area field; an upgrade is offered. */
public final class RuntimeFlags {
    public static boolean areaSearch = false;
    public static boolean upgradeAvailable = false;
}
