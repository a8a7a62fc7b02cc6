package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// A place described by the server (kind 15): the place fields, then
// UTF phone, UTF tag, i16 n, n x {UTF key, UTF value} (its attributes, e.g. "url").
public final class LabelItem extends DataValue {
   public String phone;
   public String tag;
   public Hashtable attributes;

   public LabelItem() {
      super((byte)15);
   }

   public final void reset() {
      super.reset();
      this.phone = "";
      this.tag = "";
      this.attributes = new Hashtable();
   }

   public final void setTag(String tag) {
      this.tag = tag;
   }

   public final DataValue copy() {
      LabelItem item = (LabelItem)super.copyInto(new LabelItem());
      item.phone = this.phone;
      item.tag = this.tag;
      Enumeration keys = this.attributes.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         item.attributes.put(key, this.attributes.get(key));
      }

      return item;
   }

   public final String getText(boolean inline) {
      return this.name;
   }

   public final boolean isSameAs(DataValue other) {
      try {
         LabelItem item = (LabelItem)other;
         return this.kind == item.kind && this.name.equals(item.name) && this.phone.equals(item.phone) && this.x == item.x && this.y == item.y;
      } catch (Exception e) {
         return false;
      }
   }

   public final Image getIcon(boolean hasFix) {
      return null;
   }

   public final void writeFields(DataOutputStream out, int layout) throws IOException {
      super.writeFields(out, layout);
      out.writeUTF(this.phone);
      out.writeUTF(this.tag);
      out.writeShort(this.attributes.size());
      Enumeration keys = this.attributes.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         out.writeUTF(key);
         out.writeUTF((String)this.attributes.get(key));
      }
   }

   protected final void readFields(DataInputStream in, int layout) throws IOException {
      super.readFields(in, layout);
      this.phone = in.readUTF();
      this.tag = in.readUTF();
      this.attributes.clear();

      for(int count = in.readShort(); count > 0; --count) {
         String key = in.readUTF();
         this.attributes.put(key, in.readUTF());
      }
   }
}
