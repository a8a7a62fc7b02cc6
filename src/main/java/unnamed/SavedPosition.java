/*
 * Request of type 10 and protocol version 0 that carries a last position; both coordinates start
 * at Integer.MIN_VALUE and are written as two big-endian ints, x then y.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class SavedPosition extends ServerRequest {

    public int lastX;
    public int lastY;

    public SavedPosition() {
        this.lastX = Integer.MIN_VALUE;
        this.lastY = Integer.MIN_VALUE;
    }

    @Override
    public final void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(lastX);
        out.writeInt(lastY);
    }

    @Override
    public final byte getType() {
        return 10;
    }

    @Override
    public final byte getProtocolVersion() {
        return 0;
    }
}
