package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// Deck resources (server UI decks and their images) over the registered loader, the "cdeck" store.
public final class DeckCleaner {
    private static Hashtable cache = new Hashtable();
    private static ResourceLoader loader = null;

    private DeckCleaner() {
    }

    public static void register(ResourceLoader loader) {
        DeckCleaner.loader = loader;
    }

    public static InputStream openResource(String name) {
        return (name != null && loader != null) ? loader.openStream(name) : null;
    }

    public static Image load(String name) {
        if (name == null || loader == null) {
            return null;
        }
        Image image = (Image) cache.get(name);
        if (image == null) {
            InputStream stream = null;
            try {
                stream = loader.openStream(name);
                if (stream != null) {
                    image = Image.createImage(stream);
                    stream.close();
                    cache.put(name, image);
                }
            } catch (Exception e) {
                try {
                    if (stream != null) stream.close();
                } catch (Exception e2) {
                }
            }
        }
        return image;
    }

    public static void clear() {
        cache = new Hashtable();
    }
}
