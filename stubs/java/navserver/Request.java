/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * One request frame as NetworkRequest.sendRequest writes it, big-endian:
 *   u8 4; i32 session id; u8 type; i32 chunks already received; bool re-send; u8 version; bool first;
 *   u8 n; n x {i32 key; UTF value} (cell/GPS block); then the payload (ServerRequest.writeFields).
 */
package navserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Request {
    public int framing;
    public int sessionId;
    public int type;
    public int chunksReceived;
    public boolean resend;
    public int version;
    public boolean first;
    /** Cell/GPS block: Integer key (1 LAC, 2 cell id, 3/4 current MCC/MNC, 5/6 home MCC/MNC, 7 unique cell id,
     *  8 signal, 12 lat, 13 lon, 14 speed, 15 heading, 16, 17) → String value. */
    public final Hashtable cellData = new Hashtable();
    public byte[] payload;
    /** HTTP Basic credentials, or null. */
    public String user;
    public String password;
    public Session session;

    static Request parse(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        Request r = new Request();
        r.framing = in.readUnsignedByte();
        if (r.framing != 4) {
            throw new IOException("framing version " + r.framing + " is not supported");
        }
        r.sessionId = in.readInt();
        r.type = in.readByte();
        r.chunksReceived = in.readInt();
        r.resend = in.readBoolean();
        r.version = in.readByte();
        r.first = in.readBoolean();
        int n = in.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            int key = in.readInt();
            r.cellData.put(new Integer(key), in.readUTF());
        }
        r.payload = new byte[in.available()];
        in.readFully(r.payload);
        return r;
    }

    /** The payload written by the request's writeFields. */
    public DataInputStream in() {
        return new DataInputStream(new ByteArrayInputStream(payload));
    }

    public String toString() {
        return "type " + type + " v" + version + " sid " + sessionId + (resend ? " resend after " + chunksReceived : "")
                + " cells " + cellData.size() + " payload " + payload.length + " bytes";
    }
}
