package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// The language strings: /strings_<locale>.txt, else the English /strings.txt ("strings" store first, then the JAR),
// in the format Strings.load reads.
public final class GzStore extends ResourceLoader {
    private final String locale;

    public GzStore(RecordStoreHelper store, String locale) {
        super(store);
        this.locale = locale;
        altName = "strings";
        resourceName = null;
    }

    public final boolean load() {
        boolean loaded = false;
        if (locale != null && locale.length() > 0) {
            resourceName = "/strings_" + locale + ".txt";
            loaded = super.load();
        }
        if (!loaded) {
            resourceName = Strings.RESOURCE;
            loaded = super.load();
        }
        return loaded;
    }

    public final InputStream openStream(String name) {
        return DataCache.getInstance().openResource(altName, name);
    }

    protected final void readData(DataInputStream in) throws IOException {
        Strings.load(in);
    }

    public final InputStream openStreamById(int id) {
        return null;
    }
}
