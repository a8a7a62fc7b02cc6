/*
 * Serialises a route-browse request of type 21 in protocol version 0. setup must run before
 * writeFields, because writeFields dereferences the start and end places. The mode chosen in setup
 * decides which item list is written.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The browse route request (type 21), answered by reply 31 (route alternatives, Page): u8 mode; the start and
 * destination places; u8 flags marker; mode 0: u8 items marker, i16 n route options (StateRecord); mode 1:
 * i16 n (code, label) pairs; then i32 -1.
 */
public final class PacketWriter extends ServerRequest {
    private Vector options;
    private Vector labels;
    private int lastId = -1;
    private DataValue start;
    private DataValue end;
    private byte type;

    /**
     * Mode 1 stores the items as label pairs, and any other mode stores them as route options. The
     * list that is not replaced keeps whatever an earlier setup put there, but writeFields only
     * reads the list that matches the current mode.
     */
    public final void setup(int mode, DataValue from, DataValue to, Vector items) {
        this.start = from;
        this.end = to;
        this.lastId = -1;
        this.type = (byte) mode;
        if (1 == mode) {
            this.labels = items;
        } else {
            this.options = items;
        }
    }

    public final byte getType() {
        return (byte) 21;
    }

    public final byte getProtocolVersion() {
        return (byte) 0;
    }

    /**
     * A null list is written as a count of 0. Otherwise the size is cast to short and that many
     * entries follow; for example, three options write 3 and then three records. A mode other than
     * 0 or 1 writes no list at all.
     */
    public final void writeFields(DataOutputStream stream) throws IOException {
        stream.writeByte(this.type);
        this.start.write(stream, false, true);
        this.end.write(stream, false, true);
        stream.writeByte(Settings.flagsMarker);
        if (this.type == (byte) 0) {
            stream.writeByte(Settings.itemsMarker);
            short size = this.options != null ? (short) this.options.size() : (short) 0;
            stream.writeShort(size);
            for (int i = 0; i < size; i++) {
                ((StateRecord) this.options.elementAt(i)).write(stream);
            }
        }
        if (this.type == (byte) 1) {
            short count = this.labels != null ? (short) this.labels.size() : (short) 0;
            stream.writeShort(count);
            for (int j = 0; j < count; j++) {
                LabelCode entry = (LabelCode) this.labels.elementAt(j);
                stream.writeShort(entry.code);
                stream.writeUTF(entry.label);
            }
        }
        // lastId is reset to -1 in setup, so every request sent through setup ends with -1.
        stream.writeInt(this.lastId);
    }
}
