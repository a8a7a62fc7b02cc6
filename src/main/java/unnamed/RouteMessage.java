/*
 * Serializes a list of byte/int pairs as a request of type 15, protocol version 1. writeFields
 * writes a count byte, one type byte and one int value per entry, and then a fixed trailer.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class RouteMessage extends ServerRequest {
    public byte[] types = new byte[2];
    public int[] values = new int[2];
    public int[] sizes = new int[2];
    public int[] extra = new int[2];
    public long[] longA = null;
    public long[] longB = null;
    public SaveRecord[] itemsA = null;
    public SaveRecord[] itemsB = null;
    public byte count = 0;

    public final byte getType() {
        return 15;
    }

    public final byte getProtocolVersion() {
        return 1;
    }

    public final void writeFields(DataOutputStream stream) throws IOException {
        // count must not exceed the length of types and values, which is 2 as created. A count of
        // 1 writes 1 + 5 + 7 = 13 bytes. Only types and values are written here.
        stream.writeByte(count);
        for (int index = 0; index < count; index++) {
            stream.writeByte(types[index]);
            stream.writeInt(values[index]);
        }
        // fixed trailer bytes
        stream.writeByte(3);
        stream.writeByte(1);
        stream.writeByte(3);
        stream.writeByte(13);
        stream.writeByte(4);
        stream.writeByte(15);
        stream.writeByte(0);
    }
}
