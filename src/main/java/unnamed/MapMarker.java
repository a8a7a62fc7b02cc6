/*
 * Describes a place whose kind code picks both its display text and its icon, and reads place
 * records back from a versioned stream. readFrom reads a version int and a kind byte. It builds a
 * MapMarker for the listed kinds, or a NamedItem for kind 13, then fills the shared fields in a
 * fixed order and finally the NamedItem-only fields. getText and getIcon switch on the same kind
 * codes, and kinds 11 and 12 are shown as formatted coordinates.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MapMarker extends DataValue {
   public MapMarker() {
      // The no-argument form, which copy uses, passes kind -1 and sets priority 3. The byte form
      // leaves priority to the superclass.
      super((byte)-1);
      this.priority = 3;
   }

   public MapMarker(byte type) {
      super(type);
   }

   public final DataValue copy() {
      return super.copyInto(new MapMarker());
   }

   public final String getText(boolean inline) {
      String text;
      switch(this.kind) {
      case 1:
      case 3:
      case 4:
      case 8:
      case 10:
         text = this.text;
         break;
      case 11:
      case 12:
         // builder is reused between calls, so it is emptied first and its contents are copied out
         // with toString.
         builder.setLength(0);
         builder.append(DisplayUtil.formatDms(this.x, (byte)0));
         // When inline is set, both coordinates share one line, separated by a comma; otherwise
         // each gets its own line.
         if (inline) {
            builder.append(',');
         } else {
            builder.append('\n');
         }

         builder.append(DisplayUtil.formatDms(this.y, (byte)1));
         text = builder.toString();
         break;
      case 16:
         text = Strings.get(327);
         break;
      default:
         text = Strings.get(269);
      }

      return text;
   }

   public final boolean isSameAs(DataValue other) {
      try {
         MapMarker marker;
         // Compares the kind, the six text fields and both coordinates. The cast and the equals
         // calls sit inside the try, so a non-MapMarker argument or a null field gives false
         // instead of throwing.
         if (this.kind == (marker = (MapMarker)other).kind && this.name.equals(marker.name) && this.subtitle.equals(marker.subtitle) && this.street.equals(marker.street) && this.city.equals(marker.city) && this.postCode.equals(marker.postCode) && this.country.equals(marker.country) && this.x == marker.x && this.y == marker.y) {
            return true;
         }

         return false;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * hasFix only matters for kind 12. Kind 16 always gets the off icon, and kinds without a case
    * return null.
    */
   public final Image getIcon(boolean hasFix) {
      Image image = null;
      switch(this.kind) {
      case 1:
         image = ImageLoader.get("/i/general/house.png", true);
         break;
      case 2:
      case 5:
      case 6:
      case 7:
      case 9:
      case 14:
      case 15:
      default:
         break;
      case 3:
         image = ImageLoader.get("/i/general/city.png", true);
         break;
      case 4:
         image = ImageLoader.get("/i/general/intersection.png", true);
         break;
      case 8:
         image = ImageLoader.get("/i/general/street.png", true);
         break;
      case 10:
         image = ImageLoader.get("/i/general/post_code.png", true);
         break;
      case 11:
         image = ImageLoader.get("/i/general/pin.png", true);
         break;
      case 12:
         if (hasFix) {
            image = ImageLoader.get("/i/general/gps_fix.png", true);
         } else {
            image = ImageLoader.get("/i/general/gps_off.png", true);
         }
         break;
      case 16:
         image = ImageLoader.get("/i/general/gps_off.png", true);
      }

      return image;
   }

   public static DataValue readFrom(DataInputStream in) throws IOException {
      // The leading version decides whether the enabled flag is present: it is read only when the
      // version is above 1, so a version-1 record is one boolean shorter.
      int version = in.readInt();
      byte kind;
      DataValue value;
      switch(kind = in.readByte()) {
      case -1:
      case 1:
      case 3:
      case 4:
      case 8:
      case 10:
      case 11:
      case 12:
      case 16:
         value = new MapMarker(kind);
         break;
      case 13:
         value = new NamedItem();
         break;
      // Any kind code not listed above, for example 2 or 5, makes the whole record unreadable.
      default:
         throw new IOException();
      }

      value.name = in.readUTF();
      value.subtitle = in.readUTF();
      value.street = in.readUTF();
      value.city = in.readUTF();
      value.postCode = in.readUTF();
      value.country = in.readUTF();
      value.text = in.readUTF();
      value.x = in.readInt();
      value.y = in.readInt();
      value.notes = in.readUTF();
      value.left = in.readInt();
      value.top = in.readInt();
      value.right = in.readInt();
      value.bottom = in.readInt();
      value.rank = in.readByte();
      if (version > 1) {
         value.enabledFlag = in.readBoolean();
      }

      // NamedItem records carry these extra fields after the common ones, in this fixed order.
      if (kind == 13) {
         NamedItem item;
         (item = (NamedItem)value).timestamp = in.readLong();
         item.phone = in.readUTF();
         item.address = in.readUTF();
         item.latitude = in.readUTF();
         item.longitude = in.readUTF();
         item.countryCode = in.readUTF();
         item.region = in.readUTF();
         item.accuracy = in.readInt();
         item.categoryId = in.readByte();
         item.altitude = in.readInt();
      }

      return value;
   }
}
