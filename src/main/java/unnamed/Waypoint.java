package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/*
 * A GPS fix: latitude and longitude (millionths of a degree), speed (0.1 m/s), heading (degrees),
 * altitude (m) and accuracy (m) (-1: unknown), status 1 fix / 2 no fix (0: nothing received),
 * satellites, timeOfDay = time of day of the fix (ms), timestamp = when it arrived (System time),
 * kind = 0 for a fix of the receiver.
 */
public final class Waypoint {
   public int latitude;
   public int longitude;
   public int speed;
   public int heading;
   public int altitude;
   public int accuracy;
   public int status;
   public int satellites;
   public int timeOfDay;
   public long timestamp;
   public int kind;

   public Waypoint() {
      this.reset();
   }

   public final void reset() {
      this.latitude = 0;
      this.longitude = 0;
      this.speed = -1;
      this.heading = -1;
      this.altitude = -1;
      this.accuracy = -1;
      this.status = 0;
      this.satellites = 0;
      this.timeOfDay = 0;
      this.timestamp = 0L;
      this.kind = 0;
   }

   public final void copyFrom(Waypoint other) {
      this.latitude = other.latitude;
      this.longitude = other.longitude;
      this.speed = other.speed;
      this.heading = other.heading;
      this.altitude = other.altitude;
      this.accuracy = other.accuracy;
      this.status = other.status;
      this.satellites = other.satellites;
      this.timeOfDay = other.timeOfDay;
      this.timestamp = other.timestamp;
      this.kind = other.kind;
   }

   // the layout Settings stores (key 26)
   public final void readFrom(DataInputStream in) throws IOException {
      this.latitude = in.readInt();
      this.longitude = in.readInt();
      this.altitude = in.readInt();
      this.heading = in.readInt();
      this.speed = in.readInt();
      this.accuracy = in.readInt();
      this.timestamp = in.readLong();
      this.status = in.readInt();
   }
}
