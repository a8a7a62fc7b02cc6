package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/*
 * My places: the saved places (SaveRecord) and the sync stamp the server last gave for them (RouteMessage
 * entry type 1), kept in the record store "Inca_book" (record 1), read once.
 * Layout: i32 sync stamp; i16 n; n x SaveRecord.write(out, true).
 * A record's timestamp is the server's stamp of it (0: not yet sent to the server).
 */
public final class ItemStore {
   private static final String STORE_NAME = "Inca_book";
   /** The server's sync stamp of the saved places (0: never synced). */
   public static int syncStamp;
   private static final Vector records = new Vector();
   private static boolean loaded;

   private ItemStore() {
   }

   /** Reads the saved places the first time; the number of places. */
   public static synchronized int loadAll() {
      if (!loaded) {
         loaded = true;
         records.removeAllElements();
         syncStamp = 0;
         RecordFile store = null;
         try {
            byte[] data = null;
            if (RecordUtil.recordStore != null && (store = RecordUtil.recordStore.openStore(STORE_NAME, false)) != null) {
               data = store.readRecord(1);
            }
            if (data != null) {
               DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
               syncStamp = in.readInt();
               for (int n = in.readShort(); n > 0; --n) {
                  SaveRecord record = new SaveRecord();
                  record.read(in, true);
                  records.addElement(record);
               }
               in.close();
            }
         } catch (Exception e) {
         }
         if (store != null) {
            store.close();
         }
      }
      return records.size();
   }

   public static synchronized int count() {
      return records.size();
   }

   public static synchronized SaveRecord get(int index) {
      if (index < 0 || index >= records.size()) {
         return null;
      }
      return (SaveRecord)records.elementAt(index);
   }

   /**
    * Saves a place: the same record (or one with its server stamp) is replaced where it is, any other is
    * added at the end. Its index.
    */
   public static synchronized int add(SaveRecord record) {
      int index = records.indexOf(record);
      if (index < 0 && record.timestamp > 0) {
         index = indexOf(record.timestamp);
      }
      if (index < 0) {
         records.addElement(record);
         index = records.size() - 1;
      } else {
         records.setElementAt(record, index);
      }
      save();
      return index;
   }

   public static synchronized void remove(int index) {
      if (index >= 0 && index < records.size()) {
         records.removeElementAt(index);
         save();
      }
   }

   /** The server deleted the place with this stamp. */
   public static synchronized void applyChange(long stamp) {
      int index = indexOf(stamp);
      if (index >= 0) {
         records.removeElementAt(index);
      }
      save();
   }

   private static int indexOf(long stamp) {
      for (int i = 0; i < records.size(); i++) {
         if (((SaveRecord)records.elementAt(i)).timestamp == stamp) {
            return i;
         }
      }
      return -1;
   }

   private static void save() {
      RecordFile store = null;
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         out.writeInt(syncStamp);
         out.writeShort(records.size());
         for (int i = 0; i < records.size(); i++) {
            ((SaveRecord)records.elementAt(i)).write(out, true);
         }
         out.close();
         byte[] data = buffer.toByteArray();
         if (RecordUtil.recordStore != null && (store = RecordUtil.recordStore.openStore(STORE_NAME, true)) != null) {
            if (store.readRecord(1) == null && store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         }
      } catch (Exception e) {
      }
      if (store != null) {
         store.close();
      }
   }
}
