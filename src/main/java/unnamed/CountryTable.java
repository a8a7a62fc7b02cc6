/*
 * Loads the country table from the resource /countries.bin or the cached "countries" data, and
 * holds it as rows of CountryEntry, one row per group. ensureLoaded loads on first use, and the
 * lookups call it first, returning null when loading fails. readData fills the rows and sets the
 * loaded flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CountryTable extends ResourceLoader {
   public CountryEntry[][] entries;
   /**
    * Set by readData and by ensureLoaded. A failed load leaves it false, so the next call tries
    * again.
    */
   boolean loaded;

   public CountryTable(RecordStoreHelper helper) {
      super(helper);
      this.altName = "countries";
      this.resourceName = "/countries.bin";
      this.loaded = false;
   }

   public boolean ensureLoaded() {
      if (!this.loaded) {
         this.loaded = this.load();
      }

      return this.loaded;
   }

   /**
    * Returns a copy of the first row whose first entry has the given group, so callers cannot
    * alter the table through it. Each row holds a single group, as readData builds it.
    */
   public final CountryEntry[] getRowByName(String group) {
      CountryEntry[] row = null;
      if (this.ensureLoaded()) {
         for(int index = 0; index < this.entries.length; ++index) {
            CountryEntry first = this.entries[index][0];
            if (first.group.equals(group)) {
               row = new CountryEntry[this.entries[index].length];

               for(int column = 0; column < this.entries[index].length; ++column) {
                  row[column] = this.entries[index][column];
               }

               return row;
            }
         }

         return row;
      }

      return row;
   }

   /**
    * Linear search over all rows that returns the first entry with an equal key, or null.
    */
   public final CountryEntry findEntry(String key) {
      CountryEntry found = null;
      if (this.ensureLoaded()) {
         for(int index = 0; index < this.entries.length; ++index) {
            for(int column = 0; column < this.entries[index].length; ++column) {
               CountryEntry entry = this.entries[index][column];
               if (entry.key.equals(key)) {
                  return this.entries[index][column];
               }
            }
         }
      }

      return found;
   }

   /**
    * Format: a short image count, then for each image a short length and its bytes, then a byte
    * group count. Each group has a UTF name, a short entry count, and for each entry three UTF
    * strings and a short index into the images, so entries can share one image array.
    */
   protected final void readData(DataInputStream stream) throws IOException {
      byte[][] images = new byte[stream.readShort()][];

      for(int index = 0; index < images.length; ++index) {
         images[index] = new byte[stream.readShort()];
         stream.readFully(images[index]);
      }

      byte groupCount = stream.readByte();
      this.entries = new CountryEntry[groupCount][];

      for(int index = 0; index < groupCount; ++index) {
         String group = stream.readUTF();
         short entryCount = stream.readShort();
         this.entries[index] = new CountryEntry[entryCount];

         for(int column = 0; column < entryCount; ++column) {
            String first = stream.readUTF();
            String second = stream.readUTF();
            String third = stream.readUTF();
            byte[] imageData = images[stream.readShort()];
            this.entries[index][column] = new CountryEntry(this, group, first, second, third, imageData);
         }
      }

      this.loaded = true;
   }

   public final InputStream openStream(String name) {
      return DataCache.getInstance().openResource(this.altName, name);
   }

   public final InputStream openStreamById(int id) {
      return null;
   }
}
