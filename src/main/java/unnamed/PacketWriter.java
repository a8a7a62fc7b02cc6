package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketWriter extends Connection2 {
    private Vector itemsType0;
    private Vector itemsType1;
    private int lastId = -1;
    private DataValue start;
    private DataValue end;
    private byte type;

    public final void setup(int modeType, DataValue startTime, DataValue endTime, Vector itemList) {
        this.start = startTime;
        this.end = endTime;
        this.lastId = -1;
        this.type = (byte) modeType;
        if (1 == modeType) {
            this.itemsType1 = itemList;
        } else {
            this.itemsType0 = itemList;
        }
    }

    public final byte getType() {
        return (byte) 21;
    }

    public final byte getProtocolVersion() {
        return (byte) 0;
    }

    public final void writeFields(DataOutputStream stream) throws IOException {
        stream.writeByte(this.type);
        this.start.write(stream, false, true);
        this.end.write(stream, false, true);
        stream.writeByte(Settings.flagsMarker);
        if (this.type == (byte) 0) {
            stream.writeByte(Settings.itemsMarker);
            short size = this.itemsType0 != null ? (short) this.itemsType0.size() : (short) 0;
            stream.writeShort(size);
            for (int i = 0; i < size; i++) {
                ((StateRecord) this.itemsType0.elementAt(i)).write(stream);
            }
        }
        if (this.type == (byte) 1) {
            short size2 = this.itemsType1 != null ? (short) this.itemsType1.size() : (short) 0;
            stream.writeShort(size2);
            for (int j = 0; j < size2; j++) {
                LabelCode stat = (LabelCode) this.itemsType1.elementAt(j);
                stream.writeShort(stat.code);
                stream.writeUTF(stat.label);
            }
        }
        stream.writeInt(this.lastId);
    }
}
