package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

// Content stores in RMS (the VersionedRecordStore layout): record 1 the version, record 2 the entry
// names (one UTF each), entry i in record i + 3.
public final class RecordUtil {
    public static RecordStoreHelper recordStore;

    private RecordUtil() {
    }

    // Opens an existing store, null when there is none.
    public static RecordFile open(String name) {
        return recordStore.openStore(name, false);
    }

    public static boolean storeExists(String name) {
        return recordStore.checkStore(name) == 0;
    }

    public static boolean isValid(RecordFile store) {
        return store != null && store.getNumRecords() >= 2;
    }

    // Gives a new store its version and name records.
    public static void register(VersionedRecordStore versioned) {
        while (versioned.store.getNumRecords() < 2) {
            versioned.store.addRecord(null, 0, 0);
        }
    }

    public static void writeRecord(RecordFile store, byte[] data, int index) {
        int id = index + 3;
        while (store.getNumRecords() < id) {
            store.addRecord(null, 0, 0);
        }
        store.setRecord(id, data, 0, data.length);
    }

    // Entry name -> record id (Integer), null when the store has no name record.
    public static Hashtable readIndex(RecordFile store) {
        byte[] data;
        if (store == null || (data = store.readRecord(2)) == null) {
            return null;
        }
        Hashtable index = new Hashtable();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int i = 0;
            while (in.available() > 0) {
                index.put(in.readUTF(), new Integer(i + 3));
                i++;
            }
            in.close();
        } catch (Exception e) {
        }
        return index;
    }

    public static byte[] readRecord(RecordFile store, int id) {
        return store == null ? null : store.readRecord(id);
    }

    // The bytes of entry path in store storeName, null when it is not there.
    public static byte[] loadBytes(String storeName, String path) {
        byte[] data = null;
        RecordFile store = open(storeName);
        if (store != null) {
            Hashtable index = readIndex(store);
            Integer id;
            if (index != null && (id = (Integer) index.get(path)) != null) {
                data = readRecord(store, id.intValue());
            }
            store.close();
        }
        return data;
    }
}
