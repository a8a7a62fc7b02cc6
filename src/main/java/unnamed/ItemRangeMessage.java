package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/*
 * The map page request (type 6), answered by reply 9 (the page: span, centre, image, traffic events) and
 * reply 7 (the places on the page). MapScreen and RouteTracker fill it.
 * Fields (version 1): u8 type (0 around the position, 1 around centre.x/y, 3 the route), u8 subtype,
 * u8 routeMode, u8 flags, u8 extraFlags, u8 kind, u8 range, u8 colorDepth, i16 view width, i16 view height,
 * i32 latitude, i32 longitude (centre.x/y), u8 rank, i32 maxWidth, i32 maxHeight (the page span in
 * decimetres), i16 zoom (the format of the page it follows, -1 none).
 */
public final class ItemRangeMessage extends ServerRequest {
   public int range;
   public byte kind;
   public byte flags;
   public byte extraFlags;
   // retries of this request after error -61
   public int retries;
   public byte colorDepth;
   public byte routeMode;
   public byte type;
   public byte subtype;
   public int maxWidth;
   public int maxHeight;
   public short zoom = -1;
   // the place the page is centred on
   public final DataValue centre = new MapMarker((byte)11);
   private short viewWidth;
   private short viewHeight;

   public final void setup(int width, int height, byte routeMode) {
      this.viewWidth = (short)width;
      this.viewHeight = (short)height;
      this.routeMode = routeMode;
      this.type = 0;
      this.subtype = 0;
      this.centre.x = 0;
      this.centre.y = 0;
      this.centre.rank = 0;
      this.maxWidth = 0;
      this.maxHeight = 0;
      this.zoom = -1;
   }

   public final void setup(int width, int height, byte routeMode, int latitude, int longitude, byte subtype) {
      this.setup(width, height, routeMode);
      this.type = 1;
      this.subtype = subtype;
      this.centre.x = latitude;
      this.centre.y = longitude;
   }

   public final byte getType() {
      return 6;
   }

   public final byte getProtocolVersion() {
      return 1;
   }

   public final void writeFields(DataOutputStream out) throws IOException {
      out.writeByte(this.type);
      out.writeByte(this.subtype);
      out.writeByte(this.routeMode);
      out.writeByte(this.flags);
      out.writeByte(this.extraFlags);
      out.writeByte(this.kind);
      out.writeByte(this.range);
      out.writeByte(this.colorDepth);
      out.writeShort(this.viewWidth);
      out.writeShort(this.viewHeight);
      out.writeInt(this.centre.x);
      out.writeInt(this.centre.y);
      out.writeByte(this.centre.rank);
      out.writeInt(this.maxWidth);
      out.writeInt(this.maxHeight);
      out.writeShort(this.zoom);
   }
}
