package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/*
 * One route alternative of the server's offer (reply 33, RouteOfferChannel), shown as a row of OptionsScreen (405):
 * u8 id (sent back as the route request's status when chosen), u8 kind, i32 delay in minutes, UTF label,
 * u8 flags (1 the route now followed), i16 n + n x {u8 type, UTF text} traffic events on it.
 * image is its preview map (reply 9 of the map request RouteOfferChannel.loadImages sends).
 */
public final class MenuOption {
   public byte id;
   public byte kind;
   public int delay;
   public String label;
   public byte flags;
   public TrafficEvent[] events;
   public CachedImageData image;

   public final void read(DataInputStream in) throws IOException {
      this.id = in.readByte();
      this.kind = in.readByte();
      this.delay = in.readInt();
      this.label = in.readUTF();
      this.flags = in.readByte();
      short count = in.readShort();
      this.events = new TrafficEvent[count];
      for(int i = 0; i < count; ++i) {
         this.events[i] = new TrafficEvent();
         this.events[i].routeEnd = in.readByte();
         this.events[i].description = in.readUTF();
      }

   }
}
