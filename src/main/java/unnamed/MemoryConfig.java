package unnamed;

/** Memory the bitmap fonts may use (JAD Font-MaxMemory), in bytes. */
public final class MemoryConfig {
    public static int maxMemory = 0;
}
