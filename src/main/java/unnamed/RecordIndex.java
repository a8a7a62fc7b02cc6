package unnamed;

/**
 * The saved places (My places, ItemStore) as the start-up sync sees them: the sync stamp sent to the server
 * (request entry type 1), all records, and the check of a record's time stamp.
 */
public final class RecordIndex {

    /** Sync stamp of the saved places last given by the server (0 = never synced). */
    public static int LOOKUP_CODE = 0;

    public static SaveRecord[] getRecords() {
        ItemStore.loadAll();
        SaveRecord[] records = new SaveRecord[ItemStore.count()];
        for (int i = 0; i < records.length; i++) {
            records[i] = ItemStore.get(i);
        }
        return records;
    }

    /** Negative when the stamp lies in the future (not valid), 0 when it is now, positive when it is past. */
    public static int compareStamp(long stamp) {
        long now = System.currentTimeMillis();
        return now > stamp ? 1 : (now == stamp ? 0 : -1);
    }
}
