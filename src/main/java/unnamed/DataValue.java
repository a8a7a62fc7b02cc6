package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/*
 * A place: an address, a point on the map, a POI (NamedItem, kind 13) or a
 * server described place (LabelItem, kind 15). Coordinates x (latitude) and
 * y (longitude) are in millionths of a degree; left/top/right/bottom is the
 * area of the place (empty when left >= right).
 *
 * Layout (the one MapMarker.readFrom reads after its version and kind):
 *   UTF name, subtitle, street, city, postCode, country, text; i32 x, y;
 *   UTF notes; i32 left, top, right, bottom; u8 rank;
 *   bool enabledFlag (only when the layout version is above 1);
 *   then the fields of the subclass.
 * Sent to the server as u8 kind + fields (version 1); stored on the phone as
 * u8 kind + u8 version + fields.
 */
public abstract class DataValue {
   public static final StringBuffer builder = new StringBuffer();

   public byte kind;
   public byte version = 2;
   public byte priority;
   public String name;
   public String subtitle;
   public String street;
   public String city;
   public String postCode;
   public String country;
   public String text;
   public String notes;
   public int x;
   public int y;
   public int left;
   public int top;
   public int right;
   public int bottom;
   public byte rank;
   public boolean enabledFlag;

   public DataValue(byte kind) {
      this.kind = kind;
      this.reset();
   }

   public abstract DataValue copy();

   public abstract String getText(boolean inline);

   public abstract boolean isSameAs(DataValue other);

   public abstract Image getIcon(boolean hasFix);

   public void reset() {
      this.name = "";
      this.subtitle = "";
      this.street = "";
      this.city = "";
      this.postCode = "";
      this.country = "";
      this.text = "";
      this.notes = "";
      this.x = 0;
      this.y = 0;
      this.left = 0;
      this.top = 0;
      this.right = 0;
      this.bottom = 0;
      this.rank = 0;
      this.enabledFlag = false;
   }

   protected final DataValue copyInto(DataValue target) {
      target.kind = this.kind;
      target.version = this.version;
      target.priority = this.priority;
      target.name = this.name;
      target.subtitle = this.subtitle;
      target.street = this.street;
      target.city = this.city;
      target.postCode = this.postCode;
      target.country = this.country;
      target.text = this.text;
      target.notes = this.notes;
      target.x = this.x;
      target.y = this.y;
      target.left = this.left;
      target.top = this.top;
      target.right = this.right;
      target.bottom = this.bottom;
      target.rank = this.rank;
      target.enabledFlag = this.enabledFlag;
      return target;
   }

   public final void write(DataOutputStream out, boolean stored) throws IOException {
      this.write(out, stored, stored);
   }

   public final void write(DataOutputStream out, boolean stored, boolean withKind) throws IOException {
      if (withKind) {
         out.writeByte(this.kind);
      }

      if (stored) {
         out.writeByte(this.version);
      }

      this.writeFields(out, stored ? this.version : 1);
   }

   public final void read(DataInputStream in, boolean stored, int layout) throws IOException {
      if (stored) {
         this.version = in.readByte();
         layout = this.version;
      }

      this.readFields(in, layout);
   }

   public void writeFields(DataOutputStream out, int layout) throws IOException {
      out.writeUTF(this.name);
      out.writeUTF(this.subtitle);
      out.writeUTF(this.street);
      out.writeUTF(this.city);
      out.writeUTF(this.postCode);
      out.writeUTF(this.country);
      out.writeUTF(this.text);
      out.writeInt(this.x);
      out.writeInt(this.y);
      out.writeUTF(this.notes);
      out.writeInt(this.left);
      out.writeInt(this.top);
      out.writeInt(this.right);
      out.writeInt(this.bottom);
      out.writeByte(this.rank);
      if (layout > 1) {
         out.writeBoolean(this.enabledFlag);
      }
   }

   protected void readFields(DataInputStream in, int layout) throws IOException {
      this.name = in.readUTF();
      this.subtitle = in.readUTF();
      this.street = in.readUTF();
      this.city = in.readUTF();
      this.postCode = in.readUTF();
      this.country = in.readUTF();
      this.text = in.readUTF();
      this.x = in.readInt();
      this.y = in.readInt();
      this.notes = in.readUTF();
      this.left = in.readInt();
      this.top = in.readInt();
      this.right = in.readInt();
      this.bottom = in.readInt();
      this.rank = in.readByte();
      if (layout > 1) {
         this.enabledFlag = in.readBoolean();
      }
   }
}
