package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/*
 * A GPS fix, with the field meanings LocationDecoder and NetworkRequest give them:
 * id = latitude and routeId = longitude (millionths of a degree), lon = speed (0.1 m/s),
 * distance = heading (degrees), lat = altitude (m), stopIndex = accuracy (m) (-1: unknown),
 * flags = 1 fix / 2 no fix (0: nothing received), duration = satellites,
 * speed = time of day of the fix (ms), timestamp = when it arrived (System time),
 * kind = 0 for a fix of the receiver.
 */
public final class Waypoint {
   public int id;
   public int routeId;
   public int lon;
   public int distance;
   public int lat;
   public int stopIndex;
   public int flags;
   public int duration;
   public int speed;
   public long timestamp;
   public int kind;

   public Waypoint() {
      this.reset();
   }

   public final void reset() {
      this.id = 0;
      this.routeId = 0;
      this.lon = -1;
      this.distance = -1;
      this.lat = -1;
      this.stopIndex = -1;
      this.flags = 0;
      this.duration = 0;
      this.speed = 0;
      this.timestamp = 0L;
      this.kind = 0;
   }

   public final void copyFrom(Waypoint other) {
      this.id = other.id;
      this.routeId = other.routeId;
      this.lon = other.lon;
      this.distance = other.distance;
      this.lat = other.lat;
      this.stopIndex = other.stopIndex;
      this.flags = other.flags;
      this.duration = other.duration;
      this.speed = other.speed;
      this.timestamp = other.timestamp;
      this.kind = other.kind;
   }

   // the layout Settings stores (key 26)
   public final void readFrom(DataInputStream in) throws IOException {
      this.id = in.readInt();
      this.routeId = in.readInt();
      this.lat = in.readInt();
      this.distance = in.readInt();
      this.lon = in.readInt();
      this.stopIndex = in.readInt();
      this.timestamp = in.readLong();
      this.flags = in.readInt();
   }
}
