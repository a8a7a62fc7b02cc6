/*
 * Serialises one saved entry: a timestamp, three UTF strings and a polymorphic DataValue payload.
 * With stored=true, write prefixes a format int of 2 and leaves everything about the payload to
 * data.write. With stored=false, it writes the payload's kind and version bytes itself. read
 * chooses the DataValue subclass from the kind byte and then delegates the payload to it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Saved entry with a timestamp, three text fields and serializable item data
public final class SaveRecord {
    public long timestamp;
    public String name;
    public String address;
    public String phone;
    public DataValue data;
    
    /**
     * The constructor starts with a MapMarker payload and calls reset, so every string field is
     * non-empty-safe ("" rather than null) before any read.
     */
    public SaveRecord() {
        data = new MapMarker();
        reset();
    }
    
    public final void reset() {
        data.reset();
        timestamp = 0;
        name = "";
        address = "";
        phone = "";
    }
    
    public final void write(DataOutputStream output, boolean stored) throws IOException {
        if (stored) {
            output.writeInt(2);
        }
        
        output.writeLong(timestamp);
        output.writeUTF(name);
        output.writeUTF(address);
        output.writeUTF(phone);
        
        if (!stored) {
            output.writeByte(data.kind);
            output.writeByte(data.version);
        }
        data.write(output, stored);
    }
    
    public final void read(DataInputStream input, boolean stored) throws IOException {
        boolean readTimestamp = true;
        
        // A stored format of 1 carries no timestamp, so the field keeps its current value. Any
        // other format reads the long.
        if (stored) {
            int version = input.readInt();
            if (version == 1) {
                readTimestamp = false;
            }
        }
        
        if (readTimestamp) {
            timestamp = input.readLong();
        }
        
        name = input.readUTF();
        address = input.readUTF();
        phone = input.readUTF();
        
        byte kindByte = input.readByte();
        // Kind 13 builds a NamedItem and 15 a LabelItem. Any other byte is passed to MapMarker as
        // its kind.
        if (kindByte == 13) {
            data = new NamedItem();
        } else if (kindByte == 15) {
            data = new LabelItem();
        } else {
            data = new MapMarker(kindByte);
        }
        
        if (!stored) {
            data.version = input.readByte();
        }
        data.read(input, stored, 1);
    }
    
    public final String toString() {
        return name;
    }
    
    /**
     * A null argument passes the cast and then fails the null check. A non-SaveRecord throws
     * ClassCastException, which is caught and returns false.
     */
    public final boolean equals(Object other) {
        try {
            SaveRecord record = (SaveRecord) other;
            return record != null && timestamp == record.timestamp
                && name.equals(record.name)
                && address.equals(record.address)
                && phone.equals(record.phone)
                && data.isSameAs(record.data);
        } catch (ClassCastException ex) {
            return false;
        }
    }
}
