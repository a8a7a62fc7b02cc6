package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * What the place search remembers, kept in the record store "Inca_places" (record 1):
 * the selected country key, the recent places (newest first) and the typed-in history
 * of cities, streets and POI queries.
 * Layout: UTF selected country ("" = none); i16 n, n x {i32 version, u8 kind, place fields}
 * (as MapMarker.readFrom reads them); then cities, streets, queries: each i16 n, n x UTF.
 * Changes are written when the application is idle (isPending) or on save().
 */
public final class CountryStore {
   private static final String STORE_NAME = "Inca_places";
   private static final int MAX_ITEMS = 10;
   private static final int MAX_NAMES = 10;
   private static RecordStoreHelper store;
   private static String selectedCountry;
   private static final Vector items = new Vector();
   private static final Vector cities = new Vector();
   private static final Vector streets = new Vector();
   private static final Vector queries = new Vector();
   private static boolean dirty;

   public static void init(RecordStoreHelper recordStore) {
      store = recordStore;
      load();
   }

   public static String getSelectedCountry() {
      return selectedCountry;
   }

   public static void setSelectedCountry(String name) {
      if (name == null ? selectedCountry != null : !name.equals(selectedCountry)) {
         selectedCountry = name;
         dirty = true;
      }
   }

   // a place the user chose: it becomes the newest recent place
   public static boolean handleSelect(DataValue item) {
      return cache(item);
   }

   public static boolean cache(DataValue item) {
      if (item == null || item.kind == -1 || item.kind == 12 || item.kind == 16) {
         return false;
      }

      for(int index = 0; index < items.size(); ++index) {
         if (((DataValue)items.elementAt(index)).isSameAs(item)) {
            if (index == 0) {
               return false;
            }

            items.removeElementAt(index);
            break;
         }
      }

      items.insertElementAt(item.copy(), 0);
      if (items.size() > MAX_ITEMS) {
         items.setSize(MAX_ITEMS);
      }

      dirty = true;
      return true;
   }

   public static DataValue[] getItems() {
      DataValue[] result = new DataValue[items.size()];
      items.copyInto(result);
      return result;
   }

   public static void remove(int index) {
      if (index >= 0 && index < items.size()) {
         items.removeElementAt(index);
         dirty = true;
      }
   }

   // the last city searched for
   public static void addCity(String city) {
      addName(cities, city);
   }

   // the last street searched for
   public static void addStreet(String street) {
      addName(streets, street);
   }

   public static void addQuery(String query) {
      addName(queries, query);
   }

   // street history, null when empty
   public static String[] getStreets() {
      return toArray(streets);
   }

   // city history, null when empty
   public static String[] getCities() {
      return toArray(cities);
   }

   // POI query history, null when empty
   public static String[] getQueries() {
      return toArray(queries);
   }

   public static void clear() {
      selectedCountry = null;
      items.removeAllElements();
      cities.removeAllElements();
      streets.removeAllElements();
      queries.removeAllElements();
      dirty = true;
      save();
   }

   // writes pending changes; true when there were any
   public static boolean isPending() {
      if (!dirty) {
         return false;
      }

      save();
      return true;
   }

   public static void save() {
      dirty = false;
      if (store == null) {
         return;
      }

      RecordFile record = null;

      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         out.writeUTF(selectedCountry == null ? "" : selectedCountry);
         int count = 0;

         for(int index = 0; index < items.size(); ++index) {
            if (((DataValue)items.elementAt(index)).kind != 15) {
               ++count;
            }
         }

         out.writeShort(count);

         for(int index = 0; index < items.size(); ++index) {
            DataValue item = (DataValue)items.elementAt(index);
            // MapMarker.readFrom reads no kind 15
            if (item.kind != 15) {
               out.writeInt(2);
               out.writeByte(item.kind);
               item.writeFields(out, 2);
            }
         }

         writeNames(out, cities);
         writeNames(out, streets);
         writeNames(out, queries);
         out.close();
         if ((record = store.openStore(STORE_NAME, true)) != null) {
            byte[] data = buffer.toByteArray();
            if (record.readRecord(1) == null) {
               record.addRecord(data, 0, data.length);
            } else {
               record.setRecord(1, data, 0, data.length);
            }
         }
      } catch (Exception e) {
      }

      if (record != null) {
         record.close();
      }
   }

   private static void load() {
      selectedCountry = null;
      items.removeAllElements();
      cities.removeAllElements();
      streets.removeAllElements();
      queries.removeAllElements();
      dirty = false;
      RecordFile record = null;

      try {
         byte[] data = null;
         if ((record = store.openStore(STORE_NAME, false)) != null) {
            data = record.readRecord(1);
         }

         if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String name = in.readUTF();
            selectedCountry = name.length() == 0 ? null : name;

            for(int count = in.readShort(); count > 0; --count) {
               items.addElement(MapMarker.readFrom(in));
            }

            readNames(in, cities);
            readNames(in, streets);
            readNames(in, queries);
            in.close();
         }
      } catch (Exception e) {
      }

      if (record != null) {
         record.close();
      }
   }

   private static void addName(Vector names, String name) {
      if (name == null || name.length() == 0) {
         return;
      }

      int index = names.indexOf(name);
      if (index == 0) {
         return;
      }

      if (index > 0) {
         names.removeElementAt(index);
      }

      names.insertElementAt(name, 0);
      if (names.size() > MAX_NAMES) {
         names.setSize(MAX_NAMES);
      }

      dirty = true;
   }

   private static String[] toArray(Vector names) {
      if (names.size() == 0) {
         return null;
      }

      String[] result = new String[names.size()];
      names.copyInto(result);
      return result;
   }

   private static void writeNames(DataOutputStream out, Vector names) throws IOException {
      out.writeShort(names.size());

      for(int index = 0; index < names.size(); ++index) {
         out.writeUTF((String)names.elementAt(index));
      }
   }

   private static void readNames(DataInputStream in, Vector names) throws IOException {
      for(int count = in.readShort(); count > 0; --count) {
         names.addElement(in.readUTF());
      }
   }
}
