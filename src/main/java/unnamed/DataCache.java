/*
 * Keeps one shared set of data loaders, built once by init over a single RecordStoreHelper, and
 * reports which parts are usable. loadAll tries each part whose flag is still false and records
 * the result, and the getters hand out a loader only after its flag is set. releaseAll drops the
 * loaded data of several parts but keeps the loader objects. getInstance returns null until init
 * has run.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class DataCache
{

    /**
     * Each loader is paired with a flag that records whether its last load returned true.
     */
    private CountryTable countryData;
    private boolean countriesLoaded;
    private PoiLoader poiData;
    private boolean poiLoaded;
    private SoundLoader soundData;
    private boolean soundLoaded;
    private GzStore store;
    private boolean storeLoaded;
    private ImageStoreLoader imageData;
    private boolean imageLoaded;
    private DeckResourceLoader deckData;
    private boolean deckLoaded;
    /**
     * Null until init runs, so callers of getInstance get null before that.
     */
    private static DataCache instance = null;

    private DataCache(RecordStoreHelper recordstorehelper, String s)
    {
        countryData = new CountryTable(recordstorehelper);
        poiData = new PoiLoader(recordstorehelper);
        soundData = new SoundLoader(recordstorehelper);
        store = new GzStore(recordstorehelper, s);
        imageData = new ImageStoreLoader(recordstorehelper);
        deckData = new DeckResourceLoader(recordstorehelper);
        // This runs during construction, so only the first init triggers it.
        new CustomizationLoader().load();
        storeLoaded = false;
        countriesLoaded = false;
        poiLoaded = false;
        soundLoaded = false;
        imageLoaded = false;
        deckLoaded = false;
    }

    /**
     * A second call is ignored along with its arguments, so the first helper and string stay in
     * use.
     */
    public static void init(RecordStoreHelper recordstorehelper, String s)
    {
        if (instance == null)
        {
            instance = new DataCache(recordstorehelper, s);
        }
    }

    public static DataCache getInstance()
    {
        return instance;
    }

    /**
     * Bytes saved under storeName and path take precedence. When RecordUtil returns null, the same
     * path is looked up as a class resource, which gives null if that is absent too.
     */
    final InputStream openResource(String storeName, String path)
    {
        byte abyte0[];
        InputStream inputstream;
        if ((abyte0 = RecordUtil.loadBytes(storeName, path)) != null)
        {
            inputstream = new ByteArrayInputStream(abyte0);
        } else
        {
            inputstream = getClass().getResourceAsStream(path);
        }
        return inputstream;
    }

    /**
     * Only parts whose flag is still false are attempted, so a part that failed is tried again on
     * the next call and loaded parts are not reloaded. The store is loaded first.
     */
    public final boolean loadAll()
    {
        if (!storeLoaded)
        {
            loadStore();
        }
        if (!countriesLoaded)
        {
            countriesLoaded = countryData.load();
        }
        if (!poiLoaded)
        {
            poiLoaded = poiData.load();
        }
        if (!imageLoaded)
        {
            imageLoaded = imageData.load();
        }
        if (!soundLoaded)
        {
            loadSounds();
        }
        if (!deckLoaded)
        {
            loadDecks();
        }
        boolean flag3;
        // Decks are not part of this check, so a failed deck load still lets loadAll return true.
        if (storeLoaded && countriesLoaded && poiLoaded && imageLoaded && soundLoaded)
        {
            flag3 = true;
        } else
        {
            flag3 = false;
        }
        return flag3;
    }

    /**
     * Unlike loadAll, this reloads every time and overwrites the flag with the new result.
     */
    public final boolean loadSounds()
    {
        soundLoaded = soundData.load();
        return soundLoaded;
    }

    public final boolean loadStore()
    {
        if (!storeLoaded)
        {
            storeLoaded = store.load();
        }
        return storeLoaded;
    }

    public final boolean loadDecks()
    {
        deckLoaded = deckData.load();
        return deckLoaded;
    }

    public final CountryTable getCountryData()
    {
        CountryTable countrytable;
        if (countriesLoaded)
        {
            countrytable = countryData;
        } else
        {
            countrytable = null;
        }
        return countrytable;
    }

    public final PoiLoader getPoiData()
    {
        PoiLoader poiloader;
        if (poiLoaded)
        {
            poiloader = poiData;
        } else
        {
            poiloader = null;
        }
        return poiloader;
    }

    public final SoundLoader getSoundData()
    {
        SoundLoader soundloader;
        if (soundLoaded)
        {
            soundloader = soundData;
        } else
        {
            soundloader = null;
        }
        return soundloader;
    }

    public final ImageStoreLoader getImageData()
    {
        ImageStoreLoader imageloader;
        if (imageLoaded)
        {
            imageloader = imageData;
        } else
        {
            imageloader = null;
        }
        return imageloader;
    }

    public final DeckResourceLoader getDeckData()
    {
        DeckResourceLoader deckresourceloader;
        if (deckLoaded)
        {
            deckresourceloader = deckData;
        } else
        {
            deckresourceloader = null;
        }
        return deckresourceloader;
    }

    /**
     * Clears the loaded data of countries, points, images and decks, plus the image and deck
     * caches. Sounds and the store are left alone, and this class's own loaded flags keep their
     * values.
     */
    public final void releaseAll()
    {
        if (countriesLoaded && countryData != null)
        {
            CountryTable countrytable;
            (countrytable = countryData).entries = null;
            countrytable.loaded = false;
        }
        if (poiLoaded && poiData != null)
        {
            PoiLoader poiloader;
            (poiloader = poiData).root = null;
            poiloader.strings = null;
        }
        if (imageLoaded && imageData != null)
        {
            ImageStoreLoader imageloader2;
            (imageloader2 = imageData).index = null;
            ImageLoader.clearCache();
        }
        if (deckLoaded && deckData != null)
        {
            DeckResourceLoader deckresourceloader;
            (deckresourceloader = deckData).deckIndex = null;
            DeckCleaner.clear();
        }
    }
    
}
