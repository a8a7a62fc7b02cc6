package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ServerRequest {
    public boolean offline;

    public abstract byte getType();

    public abstract byte getProtocolVersion();

    public abstract void writeFields(DataOutputStream out) throws IOException;

    public boolean writeOfflineResponse(DataOutputStream out) throws IOException {
        return false;
    }
}
