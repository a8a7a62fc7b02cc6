package unnamed;

// The network position (reply 29): x = latitude, y = longitude (millionths of a degree),
// radius = its accuracy (m), valid until expiresAt (System time).
public final class Coordinates {
   public int x;
   public int y;
   public int radius;
   public long expiresAt;

   public final boolean isValid() {
      return System.currentTimeMillis() < this.expiresAt;
   }

   public final void copyFrom(Coordinates other) {
      synchronized(other) {
         this.x = other.x;
         this.y = other.y;
         this.radius = other.radius;
         this.expiresAt = other.expiresAt;
      }
   }
}
