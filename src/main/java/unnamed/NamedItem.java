package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// A point of interest (kind 13): the place fields, then its own fields in the order MapMarker.readFrom reads them
// (the first text after the time stamp is the phone number).
public final class NamedItem extends DataValue {
   public static CellSource source;

   public long timestamp;
   public String address;
   public String latitude;
   public String longitude;
   public String countryCode;
   public String region;
   public int accuracy;
   public int categoryId;
   public int altitude;
   public int refId;
   public String phone;
   public byte originalType;

   public NamedItem() {
      super((byte)13);
   }

   public final void reset() {
      super.reset();
      this.timestamp = 0L;
      this.address = "";
      this.latitude = "";
      this.longitude = "";
      this.countryCode = "";
      this.region = "";
      this.accuracy = 0;
      this.categoryId = -1;
      this.altitude = 0;
      this.refId = 0;
      this.phone = "";
      this.originalType = 0;
   }

   public final DataValue copy() {
      NamedItem item = (NamedItem)super.copyInto(new NamedItem());
      item.timestamp = this.timestamp;
      item.address = this.address;
      item.latitude = this.latitude;
      item.longitude = this.longitude;
      item.countryCode = this.countryCode;
      item.region = this.region;
      item.accuracy = this.accuracy;
      item.categoryId = this.categoryId;
      item.altitude = this.altitude;
      item.refId = this.refId;
      item.phone = this.phone;
      item.originalType = this.originalType;
      return item;
   }

   public final String getText(boolean inline) {
      return this.name;
   }

   public final boolean isSameAs(DataValue other) {
      try {
         NamedItem item = (NamedItem)other;
         return this.kind == item.kind && this.refId == item.refId && this.name.equals(item.name) && this.x == item.x && this.y == item.y;
      } catch (Exception e) {
         return false;
      }
   }

   public final Image getIcon(boolean hasFix) {
      return source == null ? null : source.loadPoiImage(this.categoryId, true);
   }

   public final void writeFields(DataOutputStream out, int layout) throws IOException {
      super.writeFields(out, layout);
      out.writeLong(this.timestamp);
      out.writeUTF(this.phone);
      out.writeUTF(this.address);
      out.writeUTF(this.latitude);
      out.writeUTF(this.longitude);
      out.writeUTF(this.countryCode);
      out.writeUTF(this.region);
      out.writeInt(this.accuracy);
      out.writeByte(this.categoryId);
      out.writeInt(this.altitude);
   }

   protected final void readFields(DataInputStream in, int layout) throws IOException {
      super.readFields(in, layout);
      this.timestamp = in.readLong();
      this.phone = in.readUTF();
      this.address = in.readUTF();
      this.latitude = in.readUTF();
      this.longitude = in.readUTF();
      this.countryCode = in.readUTF();
      this.region = in.readUTF();
      this.accuracy = in.readInt();
      this.categoryId = in.readByte();
      this.altitude = in.readInt();
   }
}
