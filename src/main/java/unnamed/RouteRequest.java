package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/*
 * The traffic request (type 14) RouteTracker sends during guidance: the traffic events on the rest of the
 * route the server gave last. Answered by reply 32 (u8 flags, u8 traffic mode), reply 27 (header: update
 * time, number of events), reply 28 (the event sections), 34 (a new route to fetch) and 33 (alternatives).
 * Fields: u8 requestType (1 asked by the user, 2 periodic refresh), i16 segment (the one the car is on),
 * i16 lives, u8 flags (1 asked by the user, 2 traffic announcements off), u8 timeout (seconds).
 */
public final class RouteRequest extends ServerRequest {
   public byte requestType;
   public short segment;
   public short lives;
   public byte flags;
   public byte timeout;
   // set when the reply ended with an error
   public boolean failed;

   public final byte getType() {
      return 14;
   }

   public final byte getProtocolVersion() {
      return 0;
   }

   public final void writeFields(DataOutputStream out) throws IOException {
      out.writeByte(this.requestType);
      out.writeShort(this.segment);
      out.writeShort(this.lives);
      out.writeByte(this.flags);
      out.writeByte(this.timeout);
   }
}
