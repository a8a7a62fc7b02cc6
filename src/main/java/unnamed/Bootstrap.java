package unnamed;

/** Loads the saved settings (RMS "Inca_settings") from the program's record store at start-up. */
public final class Bootstrap {

    public static void init(RecordStoreHelper store) {
        Settings.setStore(store);
        Settings.load();
    }
}
