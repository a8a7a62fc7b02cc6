/*
 * Converts integer coordinates to and from meter values with fixed-point arithmetic and TrigMath.
 * setOrigin must run first; until then every conversion returns false and leaves x and y
 * unchanged. projectMeters and inverseProject work on absolute values. toLocalOffset and
 * fromLocalOffset work relative to the stored origin. Each conversion writes its result to x and y
 * for the caller to read after a true return.
 */
package unnamed;

public class GeoProjector {
   public int x;
   public int y;
   private int originLatitude;
   private int offsetY;
   private int offsetX;
   private boolean initialized = false;

   public final void setOrigin(int latitude, int longitude, int baseLongitude) {
      this.offsetX = baseLongitude;
      this.originLatitude = latitude;
      // offsetY first holds the origin's longitude relative to the base. It then becomes that
      // delta times the cosine of the origin latitude, divided by 100000000. toLocalOffset
      // subtracts it, so the origin point itself maps to x = 0.
      this.offsetY = longitude - this.offsetX;
      long scaled = (long)this.offsetY * (long)TrigMath.cosine(this.originLatitude);
      // Adding half the divisor with the numerator's sign makes the division round half away from
      // zero instead of truncating. The same pattern recurs in every conversion below.
      int rounding = 50000000;
      if (scaled < 0L) {
         rounding = -rounding;
      }

      this.offsetY = (int)((scaled + (long)rounding) / 100000000L);
      this.initialized = true;
   }

   public final boolean projectMeters(int latitude, int longitude) {
      if (!this.initialized) {
         return false;
      } else {
         // Worked example: longitude -5 gives -556580, minus 500000 is -1056580, and dividing by
         // 1000000 gives -1, where plain truncation would give 0.
         int rounding = 500000;
         if (longitude < 0) {
            rounding = -rounding;
         }

         // 111316 meters per degree at the equator
         this.x = (int)(((long)longitude * 111316L + (long)rounding) / 1000000L);
         int latRounding = 500000;
         if (latitude < 0) {
            latRounding = -latRounding;
         }

         // The 17453 and 57295779 per-million factors multiply to about 0.99998, so the next line
         // returns the angle to its input scale before the tangent is taken.
         int angle = ((int)((long)latitude * 17453L / 1000000L) << 2) / 10 + 785398;
         int tangent = TrigMath.tan((int)((long)angle * 57295779L / 1000000L));
         int projected = (int)(5 * (TrigMath.logScaled(tangent / 10000) + 2) / 4 * 100L * 57295779L / 1000000L);
         this.y = (int)(((long)projected * 111316L + (long)latRounding) / 1000000L);
         return true;
      }
   }

   public final boolean inverseProject(long meterX, long meterY) {
      if (!this.initialized) {
         return false;
      } else {
         long scaledX = meterX * 1000000L;
         int rounding = 55658;
         if (scaledX < 0L) {
            rounding = -rounding;
         }

         // 55658 is half of 111316, so this rounds to nearest; for example, meterX 111316 gives
         // (111316000000 + 55658) / 111316 = 1000000.
         this.x = (int)((scaledX + (long)rounding) / 111316L);
         long scaledY = meterY * 1000000L;
         int yRounding = 55658;
         if (scaledY < 0L) {
            yRounding = -yRounding;
         }

         int units = (int)((scaledY + (long)yRounding) / 111316L);
         // Runs the projectMeters latitude steps backwards with exp and arctan, then removes the
         // 785398 offset that projectMeters added.
         int angle = TrigMath.arctan(TrigMath.exp(((int)((long)units * 17453L / 1000000L) << 2) / 5));
         this.y = (int)((long)(angle - 785398) * 25L / 10L * 57295779L / 1000000L);
         return true;
      }
   }

   public final boolean toLocalOffset(int latitude, int longitude) {
      if (!this.initialized) {
         return false;
      } else {
         int lonDelta = longitude - this.offsetX;
         // The cosine is taken at the point's own latitude; for the origin point itself the scaled
         // value equals offsetY, giving x = y = 0.
         long scaled = (long)lonDelta * (long)TrigMath.cosine(latitude);
         int rounding = 50000000;
         if (scaled < 0L) {
            rounding = -rounding;
         }

         scaled = scaled + (long)rounding;
         scaled /= 100000000L;
         int projected = (int)scaled;
         int deltaX = projected - this.offsetY;
         int deltaY = latitude - this.originLatitude;
         rounding = 500000;
         if (deltaX < 0) {
            rounding = -rounding;
         }

         this.x = (int)(((long)deltaX * 111316L + (long)rounding) / 1000000L);
         rounding = 500000;
         if (deltaY < 0) {
            rounding = -rounding;
         }

         this.y = (int)(((long)deltaY * 111316L + (long)rounding) / 1000000L);
         return true;
      }
   }

   public final boolean fromLocalOffset(long localX, long localY) {
      if (!this.initialized) {
         return false;
      } else {
         long scaledY = localY * 1000000L;
         int rounding = 55658;
         if (scaledY < 0L) {
            rounding = -rounding;
         }

         int northUnits = (int)((scaledY + (long)rounding) / 111316L);
         long scaledX = localX * 1000000L;
         int xRounding = 55658;
         if (scaledX < 0L) {
            xRounding = -xRounding;
         }

         int eastUnits = (int)((scaledX + (long)xRounding) / 111316L);
         int latitude = northUnits + this.originLatitude;
         int projected = eastUnits + this.offsetY;
         // Dividing by the cosine at the recovered latitude undoes toLocalOffset's scaling. half
         // is factor / 2, signed like projected, so this division rounds too, and a zero factor
         // would throw ArithmeticException.
         int factor = TrigMath.cosine(latitude);
         int half = factor >> 1;
         if (projected < 0) {
            half = -half;
         }

         int longitude = (int)(((long)projected * 100000000L + (long)half) / (long)factor);
         this.x = longitude + this.offsetX;
         this.y = latitude;
         return true;
      }
   }
}
