/*
 * Decodes position records, each a sequence of UTF strings, into one shared Waypoint and lets
 * readers copy the latest fix. A subclass calls parseRecord with a received buffer. It converts
 * coordinates, heading, speed, satellites, status and time, then, under the lock, updates lastFix,
 * increments updateCount and sets count to 1. apply copies the fix under the same lock and returns
 * the update count, so a caller can compare counts to tell whether a new record arrived since its
 * last copy.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class LocationDecoder implements Navigable {
   private Waypoint lastFix;
   protected int count = 0;
   private Object lock = new Object();
   private int updateCount;

   public LocationDecoder() {
      this.lastFix = new Waypoint();
      this.updateCount = 0;
   }

   /**
    * Stays 0 until the first record has been parsed.
    */
   public final int getPosition() {
      return this.count;
   }

   /**
    * The copy and the returned count are taken under one lock, so they always belong to the same
    * record.
    */
   public final int apply(Waypoint target) {
      synchronized(this.lock) {
         target.copyFrom(this.lastFix);
         return this.updateCount;
      }
   }

   public final int getValue() {
      return this.updateCount;
   }

   protected final void parseRecord(byte[] data, int length) throws IOException {
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data, 0, length));
      String latitudeText = stream.readUTF();
      String longitudeText = stream.readUTF();
      String headingText = stream.readUTF();
      String speedText = stream.readUTF();
      String timeText = stream.readUTF();
      String satellitesText = stream.readUTF();
      // The seventh to ninth strings are read only to advance the stream to the status string.
      stream.readUTF();
      stream.readUTF();
      stream.readUTF();
      String statusText = stream.readUTF();
      stream.close();
      int latitude = parseCoordinate(latitudeText);
      int longitude = parseCoordinate(longitudeText);
      int heading = Short.parseShort(headingText);
      // Negative headings are wrapped into 0..359, for example -90 becomes 270.
      if(heading < 0) {
         heading += 360;
      }

      // The speed text is scaled to hundredths and then divided by 36, so "36.00" gives 3600 / 36
      // = 100.
      int speed = this.parseFixed(speedText, 2) / 36;
      byte satellites = Byte.parseByte(satellitesText);
      // no position, or a status other than 1, gives flag 2
      int flags = latitude == 0 && longitude == 0 || Integer.parseInt(statusText) != 1 ? 2 : 1;

      // time of day as hhmmss with three decimals, turned into milliseconds
      int time = this.parseFixed(timeText, 3);
      // For "123456.789", time is 123456789: hours 12, minutes 34, seconds 56, and 789 ms remain,
      // giving (43200 + 2040 + 56) * 1000 + 789 = 45296789.
      int hours = time / 10000000;
      int rest = time - hours * 10000000;
      int minutes = rest / 100000;
      rest -= minutes * 100000;
      int seconds = rest / 1000;
      int millis = (hours * 3600 + minutes * 60 + seconds) * 1000 + (rest - seconds * 1000);
      synchronized(this.lock) {
         // A time of zero clears the fix, but the timestamp, update count and count are still
         // refreshed below.
         if(millis == 0) {
            this.lastFix.reset();
         } else {
            this.lastFix.status = flags;
            this.lastFix.satellites = satellites;
            this.lastFix.latitude = latitude;
            this.lastFix.longitude = longitude;
            this.lastFix.heading = heading;
            this.lastFix.speed = speed;
            this.lastFix.timeOfDay = millis;
         }

         this.lastFix.timestamp = System.currentTimeMillis();
         ++this.updateCount;
         // the source runs (getPosition 1) once it hands on records, not while it only listens
         this.count = 1;
      }
   }

   private static int parseCoordinate(String text) {
      return TextLayout.parse(text.toCharArray(), (short)text.length(), 0, 6);
   }

   /**
    * Reads an optional minus sign and the integer digits up to '.', then multiplies them by
    * 10^decimals. It then adds up to decimals fraction digits, stopping at ',' or at the end and
    * treating missing digits as zero. For example, "12.5" with 2 decimals gives 1200 + 50 = 1250.
    * The text must not be empty, because the first character is read unconditionally.
    */
   private int parseFixed(String text, int decimals) {
      int length = text.length();
      int value = 0;
      boolean negative;
      if(text.charAt(0) == 45) {
         negative = true;
      } else {
         negative = false;
      }
      int pos = negative ? 1 : 0;

      while(pos < length && text.charAt(pos) != 46) {
         value = value * 10 + (text.charAt(pos++) - 48);
      }

      // Scaling is skipped when the integer part is 0, which leaves the same result.
      if(value > 0 && decimals > 0) {
         int scale;
         if(decimals == 0) {
            scale = 1;
         } else if(decimals == 1) {
            scale = 10;
         } else {
            scale = 10;

            for(int i = 1; i < decimals; ++i) {
               scale *= 10;
            }
         }

         value *= scale;
      }

      if(pos < length && text.charAt(pos++) == 46) {
         int fraction = 0;

         for(int i = 0; i < decimals; ++i) {
            fraction *= 10;
            if(pos < length && text.charAt(pos) != 44) {
               fraction += text.charAt(pos++) - 48;
            }
         }

         value += fraction;
      }

      if(negative) {
         value = -value;
      }

      return value;
   }
}
