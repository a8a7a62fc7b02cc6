package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

// An open RMS record store (made by RecordStoreHelper.openStore).
public final class RecordFile {
    private RecordStore store;
    private final String name;

    public RecordFile(RecordStore store, String name) {
        this.store = store;
        this.name = name;
    }

    // The record's data, or null when it is absent or empty.
    public final byte[] readRecord(int id) {
        try {
            return store.getRecord(id);
        } catch (Exception e) {
            return null;
        }
    }

    // Replaces record id; 0 ok, -3 store full, -2 other failure.
    public final int setRecord(int id, byte[] data, int offset, int length) {
        try {
            store.setRecord(id, data, offset, length);
            return 0;
        } catch (RecordStoreFullException e) {
            return -3;
        } catch (Exception e) {
            return -2;
        }
    }

    // Adds a record; its id, or -3 store full, -2 other failure.
    public final int addRecord(byte[] data, int offset, int length) {
        try {
            return store.addRecord(data, offset, length);
        } catch (RecordStoreFullException e) {
            return -3;
        } catch (Exception e) {
            return -2;
        }
    }

    public final int getNumRecords() {
        try {
            return store.getNumRecords();
        } catch (Exception e) {
            return 0;
        }
    }

    // Size in bytes of record id, 0 when it cannot be read.
    public final int getRecordSize(int id) {
        try {
            return store.getRecordSize(id);
        } catch (Exception e) {
            return 0;
        }
    }

    public final void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
