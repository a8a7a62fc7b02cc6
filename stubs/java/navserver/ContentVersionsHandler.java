/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Content versions: request 11 (ExportPacket: u8 2; UTF language; UTF app name; UTF client version; UTF host;
 * i32 format version; i16 n; n x {UTF store name; UTF version; i16 0 when the first byte is 2}).
 * The stand-in has no newer content than the client's, so it keeps the versions in the session
 * (value "versions": store name → version) and acknowledges (end chunk only).
 */
package navserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class ContentVersionsHandler implements Handler {
    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        int version = in.readByte();
        String language = in.readUTF();
        in.readUTF();
        in.readUTF();
        in.readUTF();
        in.readInt();
        int n = in.readShort();
        Hashtable versions = new Hashtable();
        for (int i = 0; i < n; i++) {
            String name = in.readUTF();
            versions.put(name, in.readUTF());
            if (version == 2) {
                in.readShort();
            }
        }
        request.session.values.put("versions", versions);
        System.out.println("NavServer: content versions " + versions + " language " + language);
    }
}
