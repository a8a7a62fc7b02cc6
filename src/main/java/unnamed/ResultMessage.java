package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * My places change sent to the server (request type 16, version 1), through RouteScreen (handler 652):
 * the places to delete (their server stamps) and the places to save; the server's answer (reply 16, read by
 * RouteScreen.readReply) gives the stamps of the saved places in resultStamps, in the order sent.
 * Payload: u8 requestType; u8 deleteOp; u8 saveOp; u8 count; count x i64 stamp;
 *          u8 recordCount; recordCount x {u16 n; n bytes SaveRecord.write(out, true)}.
 * Reply 16: u8 deleteOp; u8 saveOp; u8 n; n x i64 stamp.
 */
public final class ResultMessage extends ServerRequest {
   public static final int MAX = 99;
   /** 1: the start-up upload of the places that have no stamp yet (StartupScreen), 0: from My places. */
   public byte requestType;
   public byte deleteOp;
   public byte saveOp;
   public int count;
   public long[] requestStamps = new long[MAX];
   public byte recordCount;
   public SaveRecord[] records = new SaveRecord[MAX];
   public long[] resultStamps = new long[MAX];

   public final void clear() {
      requestType = 0;
      deleteOp = 0;
      saveOp = 0;
      count = 0;
      recordCount = 0;
      for (int i = 0; i < MAX; i++) {
         requestStamps[i] = 0;
         records[i] = null;
         resultStamps[i] = 0;
      }
   }

   public final byte getType() {
      return 16;
   }

   public final byte getProtocolVersion() {
      return 1;
   }

   public final void writeFields(DataOutputStream out) throws IOException {
      out.writeByte(requestType);
      out.writeByte(deleteOp);
      out.writeByte(saveOp);
      out.writeByte(count);
      for (int i = 0; i < count; i++) {
         out.writeLong(requestStamps[i]);
      }
      out.writeByte(recordCount);
      for (int i = 0; i < recordCount; i++) {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream record = new DataOutputStream(buffer);
         records[i].write(record, true);
         record.close();
         byte[] data = buffer.toByteArray();
         out.writeShort(data.length);
         out.write(data);
      }
   }
}
