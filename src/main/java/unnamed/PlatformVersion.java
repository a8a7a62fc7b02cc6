package unnamed;

/** Major and minor number of the Sony Ericsson Java platform ("JP-8.4" gives 8 and 4). */
public final class PlatformVersion {
    public int major;
    public int minor;
}
