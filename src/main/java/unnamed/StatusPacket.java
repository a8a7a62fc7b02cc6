/*
 * A server request of type 22 with protocol version 0. Its body is the single byte in value, which
 * is -1 until set.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class StatusPacket extends ServerRequest
{
    private byte type;
    public byte value;
    
    public StatusPacket() {
        this.type = 22;
        this.value = -1;
    }
    
    @Override
    public final byte getType() {
        return this.type;
    }
    
    @Override
    public final byte getProtocolVersion() {
        return 0;
    }
    
    @Override
    public final void writeFields(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.value);
    }
}
