package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/*
 * A named value of a deck page (screen parameter, or a field's value kept in the page history).
 * type: 0 Integer, 1 Boolean, 2 Short, 3 Byte, 4 String, 5 DataValue.
 * Layout: UTF key, u8 type, the value (a DataValue as u8 kind [+ u8 version when stored] + its fields).
 */
public final class SavedValue {
   public String key;
   public byte type = 4;
   public Object value;

   // <screenparameter id="..." value="..."/>
   public final void readAttributes(Hashtable attributes) {
      this.key = (String)attributes.get("id");
      this.value = attributes.get("value");
      this.type = 4;
   }

   public final void write(DataOutputStream out, boolean stored) throws IOException {
      out.writeUTF(this.key);
      out.writeByte(this.type);
      switch(this.type) {
      case 0:
         out.writeInt(((Integer)this.value).intValue());
         break;
      case 1:
         out.writeBoolean(((Boolean)this.value).booleanValue());
         break;
      case 2:
         out.writeShort(((Short)this.value).shortValue());
         break;
      case 3:
         out.writeByte(((Byte)this.value).byteValue());
         break;
      case 5:
         ((DataValue)this.value).write(out, stored, true);
         break;
      case 4:
      default:
         out.writeUTF(this.value.toString());
      }
   }
}
