/*
 * Loads images through a pluggable ResourceLoader and caches results in a static Hashtable keyed
 * by the requested name. A failed load is stored as its name String, and later lookups return null
 * for it without retrying. A successful image is cached only when the caller passes loadFailed as
 * true. Until setLoader is called, every lookup returns null.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image loader with an optional cache. A trailing '*' on the name mirrors the image horizontally.
 */
public final class ImageLoader {
    private static Hashtable cache = new Hashtable();
    private static ResourceLoader loader = null;

    public static void setLoader(ResourceLoader loader) {
        ImageLoader.loader = loader;
    }

    public static Image get(String uri) {
        return get(uri, false);
    }

    public static Image get(String uri, boolean loadFailed) {
        if (uri == null || loader == null) return null;

        // A cached String is an earlier failure, so it yields null at once.
        Object result = cache.get(uri);
        if (result != null) {
            return result instanceof String ? null : (Image) result;
        }

        String key = uri;
        InputStream stream = null;
        try {
            boolean flip = false;
            // The '*' is stripped before opening, but the cache key keeps it, so "a.png*" and
            // "a.png" are cached separately. An empty name throws here and counts as a failed
            // load.
            if (uri.charAt(uri.length() - 1) == '*') {
                flip = true;
                uri = uri.substring(0, uri.length() - 1);
            }
            stream = loader.openStream(uri);
            Image img = Image.createImage(stream);
            if (flip) {
                img = Image.createImage(img, 0, 0,
                        img.getWidth(), img.getHeight(),
                        Sprite.TRANS_MIRROR);
            }
            result = img;
            stream.close();
        } catch (Exception e) {
            try {
                if (stream != null) stream.close();
            } catch (Exception e2) {
            }
        }

        if (result == null) {
            result = uri;
            loadFailed = true;
        }
        // Failures always get here because of the lines above, while a successful image is stored
        // only when the caller asked for it.
        if (loadFailed) {
            cache.put(key, result);
        }

        return result instanceof String ? null : (Image) result;
    }

    public static InputStream openStream(String uri) {
        return (uri != null && loader != null) ? loader.openStream(uri) : null;
    }

    public static void clearCache() {
        cache = new Hashtable();
    }
}
