package unnamed;

import javax.microedition.lcdui.Image;

// One country of /countries.bin: its region (group), key (e.g. "DE--"), shown name, map code and flag.
public final class CountryEntry {
   public final CountryTable table;
   public final String group;
   public final String key;
   public final String label;
   public final String code;
   public final byte[] imageData;
   public Image image;

   public CountryEntry(CountryTable table, String group, String key, String label, String code, byte[] imageData) {
      this.table = table;
      this.group = group;
      this.key = key;
      this.label = label;
      this.code = code;
      this.imageData = imageData;
   }
}
