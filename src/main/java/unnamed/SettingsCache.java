package unnamed;

/** The stored copy of Settings: flush() writes the current values out (RMS "Inca_settings"). */
public final class SettingsCache {
    public static void flush() {
        Settings.dirty = true;
        Settings.flush();
    }
}
