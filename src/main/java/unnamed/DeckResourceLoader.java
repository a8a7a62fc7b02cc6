/*
 * Serves resource streams from a record file opened under the name set in the constructor. Its
 * path-to-record index is kept in a Hashtable, and openStream calls load itself if no index exists
 * yet. Paths missing from the index fall back to this class's classpath resources. load also
 * registers the loader with DeckCleaner, and release closes the record file and drops the
 * reference to it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

// Loads resources from the "cdeck" archive, falling back to classpath resources
public final class DeckResourceLoader extends ResourceLoader {
    public RecordFile deckFile;
    Hashtable deckIndex;
    
    public DeckResourceLoader(RecordStoreHelper store) {
        super(store);
        altName = "cdeck";
        resourceName = null;
    }
    
    // Opens the cdeck archive and reads its index
    public final boolean load() {
        deckFile = RecordUtil.open(altName);
        deckIndex = RecordUtil.readIndex(deckFile);
        // A missing index becomes an empty table, so lookups fall through to classpath resources
        // instead of failing on null.
        if (deckIndex == null) {
            deckIndex = new Hashtable(0);
        }
        DeckCleaner.register(this);
        return true;
    }
    
    // Opens a resource stream by path, checking the deck index first before falling back to classpath resource
    public final InputStream openStream(String resourcePath) {
        if (deckIndex == null) {
            load();
        }
        byte[] rawData = null;
        // Example: "img\a.png" becomes "/img/a.png" and is looked up as "/cdeck/img/a.png". A path
        // that already starts with "/" keeps any backslashes.
        if (!resourcePath.startsWith("/")) {
            resourcePath = "/" + resourcePath.replace('\\', '/');
        }
        
        Integer index = (Integer) deckIndex.get("/cdeck" + resourcePath);
        if (index != null) {
            rawData = RecordUtil.readRecord(deckFile, index.intValue());
        }
        
        if (rawData != null) {
            return new ByteArrayInputStream(rawData);
        }
        
        InputStream stream = getClass().getResourceAsStream(resourcePath);
        try {
            // A classpath stream that reports nothing available is treated as missing, and null is
            // returned. An IOException from available() leaves the stream as it was.
            if (stream != null && stream.available() <= 0) {
                stream = null;
            }
        } catch (IOException ex) {}
        return stream;
    }
    
    protected final void readData(DataInputStream input) {}
    
	public final InputStream openStreamById(int id) {
        return null;
    }
    
    public final void release() {
        RecordFile record = deckFile;
        deckFile = null;
        record.close();
    }
}
