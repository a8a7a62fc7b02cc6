/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * The answer a handler builds: data chunks (type + payload), then either the end chunk or an error chunk.
 * NavServer frames it as NetworkRequest.readResponse reads it.
 */
package navserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class Reply {
    final Vector types = new Vector();
    final Vector payloads = new Vector();
    boolean failed;
    int errorCode;
    String errorMessage;

    /** Starts a data chunk of the given reply type; write its payload to the returned stream. */
    public DataOutputStream chunk(int type) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        types.addElement(new Integer(type));
        payloads.addElement(bytes);
        return new DataOutputStream(bytes);
    }

    /** Adds a data chunk with a ready payload. */
    public void chunk(int type, byte[] payload) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(payload, 0, payload.length);
        types.addElement(new Integer(type));
        payloads.addElement(bytes);
    }

    /** Ends the reply with an error chunk (u8 code, UTF message) instead of the end chunk. */
    public void error(int code, String message) {
        failed = true;
        errorCode = code;
        errorMessage = message == null ? "" : message;
    }

    int count() {
        return types.size();
    }

    int typeAt(int i) {
        return ((Integer) types.elementAt(i)).intValue();
    }

    byte[] payloadAt(int i) {
        return ((ByteArrayOutputStream) payloads.elementAt(i)).toByteArray();
    }
}
