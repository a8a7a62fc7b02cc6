/*
 * Thin wrapper over the MIDP RecordStore API that turns exceptions into status codes or null: 0
 * for success, -1 when the store is missing, -2 for other failures.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStoreHelper {
    public int checkStore(String storeName) {
        int result = 0;
        try {
            // Opens without creating, only to test whether the store exists, and closes it at
            // once.
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            result = -1;
        } catch (Exception e) {
            result = -2;
        }
        return result;
    }

    public RecordFile openStore(String storeName, boolean create) {
        // Stays null when opening fails, including a missing store when create is false.
        RecordFile rb = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, create);
            rb = new RecordFile(rs, storeName);
        } catch (Exception e) {
        }
        return rb;
    }

    public int deleteStore(String storeName) {
        int result = 0;
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            // Unlike checkStore, a missing store also yields -2 here.
            result = -2;
        }
        return result;
    }

    public String[] listStores() {
        return RecordStore.listRecordStores();
    }
}
