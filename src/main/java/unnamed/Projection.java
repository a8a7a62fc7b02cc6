package unnamed;

/*
 * The geometry of the map page (MapScreen.mapView, MapView.projector): places (x = latitude, y = longitude,
 * millionths of a degree) to pixels of the map view and back, and the metre arithmetic of the page requests.
 * The page is the one of reply 9: its centre, its span (decimetres) and the view size MapScreen keeps
 * (originX x originY pixels, the size the page image is drawn for). Pages up to 1000 km use the local
 * projection around the page centre, wider ones the pseudo-Mercator of GeoProjector.
 *
 * Outputs: x, y (setPosition / moveTo: metres; offsetBy / moveBy / hitTest: x = longitude, y = latitude),
 * projectedX/Y (project: pixels), hitX/hitY (hitTest: latitude, longitude).
 */
public final class Projection {
   public int x;
   public int y;
   public int projectedX;
   public int projectedY;
   public int hitX;
   public int hitY;
   // the viewport of the shown page: centre latitude, centre longitude, base longitude
   public int centerX;
   public int centerY;
   public int zoom;
   public boolean wide;
   private final MapScreen screen;
   private final GeoProjector geo = new GeoProjector();
   private int spanX = 1;
   private int spanY = 1;
   private int mercatorX;
   private int mercatorY;

   public Projection(MapScreen screen) {
      this.screen = screen;
      this.geo.setOrigin(0, 0, 0);
   }

   // the local projection around (latitude, longitude); baseLongitude is its meridian
   public final void setViewport(int latitude, int longitude, int baseLongitude) {
      this.geo.setOrigin(latitude, longitude, baseLongitude);
   }

   // metres east (x) and north (y) of the viewport origin
   public final void setPosition(int latitude, int longitude) {
      this.geo.toLocalOffset(latitude, longitude);
      this.x = this.geo.x;
      this.y = this.geo.y;
   }

   // the place that lies the given metres east and north of the viewport origin
   public final void offsetBy(long east, long north) {
      this.geo.fromLocalOffset(east, north);
      this.x = this.geo.x;
      this.y = this.geo.y;
   }

   // pseudo-Mercator metres of a place
   public final void moveTo(int latitude, int longitude) {
      this.geo.projectMeters(latitude, longitude);
      this.x = this.geo.x;
      this.y = this.geo.y;
   }

   // the place at the given pseudo-Mercator metres
   public final void moveBy(long east, long north) {
      this.geo.inverseProject(east, north);
      this.x = this.geo.x;
      this.y = this.geo.y;
   }

   // takes the page of reply 9 as the shown one (corner, base longitude, span in decimetres, zoom, centre)
   public final void applySlot(int cornerLat, int cornerLon, int baseLongitude, int width, int height, int format, int centerLat, int centerLon) {
      this.centerX = centerLat;
      this.centerY = centerLon;
      this.zoom = baseLongitude;
      this.spanX = width > 0 ? width : 1;
      this.spanY = height > 0 ? height : 1;
      this.geo.setOrigin(centerLat, centerLon, baseLongitude);
      if (this.wide) {
         this.geo.projectMeters(centerLat, centerLon);
         this.mercatorX = this.geo.x;
         this.mercatorY = this.geo.y;
      }
   }

   // the pixel of a place in the view; true when it lies inside the view widened by margin pixels
   public final boolean project(int latitude, int longitude, int margin) {
      int east;
      int north;
      if (this.wide) {
         this.geo.projectMeters(latitude, longitude);
         east = this.geo.x - this.mercatorX;
         north = this.geo.y - this.mercatorY;
      } else {
         this.geo.toLocalOffset(latitude, longitude);
         east = this.geo.x;
         north = this.geo.y;
      }

      int width = this.screen.originX;
      int height = this.screen.originY;
      this.projectedX = (width >> 1) + (int)((long)east * 10L * (long)width / (long)this.spanX);
      this.projectedY = (height >> 1) - (int)((long)north * 10L * (long)height / (long)this.spanY);
      return this.projectedX >= -margin && this.projectedX <= width + margin && this.projectedY >= -margin && this.projectedY <= height + margin;
   }

   public final boolean isNear(int latitude, int longitude, int margin) {
      return this.project(latitude, longitude, margin);
   }

   // the place under a pixel of the view: hitX latitude, hitY longitude (also y, x); false outside the view
   public final boolean hitTest(int px, int py) {
      int width = this.screen.originX;
      int height = this.screen.originY;
      if (width <= 0 || height <= 0) {
         return false;
      }

      long east = (long)(px - (width >> 1)) * (long)this.spanX / 10L / (long)width;
      long north = (long)((height >> 1) - py) * (long)this.spanY / 10L / (long)height;
      if (this.wide) {
         this.geo.inverseProject((long)this.mercatorX + east, (long)this.mercatorY + north);
      } else {
         this.geo.fromLocalOffset(east, north);
      }

      this.x = this.geo.x;
      this.y = this.geo.y;
      this.hitX = this.y;
      this.hitY = this.x;
      return px >= 0 && px <= width && py >= 0 && py <= height;
   }
}
