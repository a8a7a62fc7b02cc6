/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * My places sync: request 15 (RouteMessage: u8 n; n x {u8 entry type, i32 value}; then 7 fixed bytes).
 * Entry type 1: value = the client's sync stamp (0: never synced, all places are sent).
 * Entry type 2: value = the number of messages in the client's inbox; this server has no places for inboxes.
 * Reply: one chunk 15 an entry: u8 entry type; i32 value (type 1: the book's version, the new sync stamp);
 *   i32 n; n x i64 stamp deleted since the client's stamp; u16 m; m x {u16 len; SaveRecord bytes}
 *   (places stored since the client's stamp). RouteScreen.readSync reads it.
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PlacesSyncHandler implements Handler {

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        int n = in.readUnsignedByte();
        PlaceBook book = PlaceBook.of(request);
        for (int i = 0; i < n; i++) {
            int type = in.readByte();
            int value = in.readInt();
            DataOutputStream out = reply.chunk(15);
            out.writeByte(type);
            if (type != 1) {
                out.writeInt(0);
                out.writeInt(0);
                out.writeShort(0);
                continue;
            }
            synchronized (book) {
                int since = value > book.version ? 0 : value;
                Vector gone = new Vector();
                if (since > 0) {
                    for (int j = 0; j < book.deleted.size(); j++) {
                        long[] d = (long[]) book.deleted.elementAt(j);
                        if (d[1] > since) {
                            gone.addElement(d);
                        }
                    }
                }
                Vector fresh = new Vector();
                for (int j = 0; j < book.places.size(); j++) {
                    PlaceBook.Place p = (PlaceBook.Place) book.places.elementAt(j);
                    if (p.version > since) {
                        fresh.addElement(p);
                    }
                }
                out.writeInt(book.version);
                out.writeInt(gone.size());
                for (int j = 0; j < gone.size(); j++) {
                    out.writeLong(((long[]) gone.elementAt(j))[0]);
                }
                out.writeShort(fresh.size());
                for (int j = 0; j < fresh.size(); j++) {
                    byte[] data = ((PlaceBook.Place) fresh.elementAt(j)).data;
                    out.writeShort(data.length);
                    out.write(data);
                }
                System.out.println("NavServer: places sync from stamp " + value + ": stamp " + book.version + ", "
                        + gone.size() + " deleted, " + fresh.size() + " places sent");
            }
        }
    }
}
