/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * My places change: request 16 (ResultMessage: u8 requestType; u8 deleteOp; u8 saveOp; u8 count;
 * count x i64 stamp to delete; u8 recordCount; recordCount x {u16 len; SaveRecord bytes} to store).
 * Each stored place gets a new stamp (the time in ms). Reply chunk 16: u8 deleteOp; u8 saveOp; u8 n;
 * n x i64 the stamps of the stored places, in the order sent.
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlacesChangeHandler implements Handler {

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        int requestType = in.readByte();
        int deleteOp = in.readByte();
        int saveOp = in.readByte();
        int count = in.readUnsignedByte();
        PlaceBook book = PlaceBook.of(request);
        int deleted = 0;
        for (int i = 0; i < count; i++) {
            if (book.delete(in.readLong())) {
                deleted++;
            }
        }
        int records = in.readUnsignedByte();
        long[] stamps = new long[records];
        for (int i = 0; i < records; i++) {
            byte[] data = new byte[in.readUnsignedShort()];
            in.readFully(data);
            stamps[i] = book.add(data);
        }
        DataOutputStream out = reply.chunk(16);
        out.writeByte(deleteOp);
        out.writeByte(saveOp);
        out.writeByte(records);
        for (int i = 0; i < records; i++) {
            out.writeLong(stamps[i]);
        }
        System.out.println("NavServer: places change (type " + requestType + "): " + deleted + " deleted, "
                + records + " stored, stamp " + book.version);
    }
}
