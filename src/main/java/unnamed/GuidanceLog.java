package unnamed;

/*
 * Map matching (GameNavigationThread.navigator, NavigationState.navigator): puts each GPS fix onto the
 * loaded route and fills the matched position (Location):
 *   mode 1 on the route; 4 just left it (the last matched values are kept); 3 off the route (three fixes
 *   in a row farther than 40 m: recalculation); 2 not yet on the route (posY = metres to its start,
 *   posX = bearing to it); 6 no GPS fix; 0 no route.
 *   level = segment, score = metres along it, angle = metres left to the destination, health = seconds
 *   left, speed = heading of the fix (degrees), energy = speed (0.1 m/s), height = the segment's record.
 */
public final class GuidanceLog {
   // farther than this from the route counts as off it (m)
   private static final int NEAR = 40;
   private DataAccess route;
   private final PathBuffer path = new PathBuffer();
   private final int[] local = new int[2];
   private boolean running;
   private boolean matched;
   private int offCount;
   private int lastSegment;

   public final void start(DataAccess route) {
      this.route = route;
      this.reset();
   }

   public final void reset() {
      this.matched = false;
      this.offCount = 0;
      this.lastSegment = 0;
   }

   public final void clear() {
      this.running = false;
      this.reset();
   }

   public final void stop() {
      this.clear();
   }

   // guidance on a new route that starts at lat/lon
   public final void begin(int lat, int lon, int delay, int interval, int duration, DataAccess route) {
      this.route = route;
      this.reset();
      this.running = true;
   }

   public final void update(Waypoint fix, Location target) {
      if (fix.flags != 1) {
         target.mode = 6;
         return;
      }
      target.speed = fix.distance;
      target.energy = fix.lon;
      if (!this.running || this.route == null || !this.route.isReady()) {
         target.mode = 0;
         return;
      }
      PolylineUtil.locate(fix.id, fix.routeId, this.local);
      int px = this.local[0];
      int py = this.local[1];
      int bestDist = Integer.MAX_VALUE;
      int bestSegment = -1;
      int bestOffset = 0;
      int n = this.route.getCount();
      // segments from the last matched one on are tried first, so that a route crossing itself holds
      for (int pass = 0; pass < 2 && (bestSegment == -1 || bestDist > NEAR); ++pass) {
         int from = pass == 0 ? this.lastSegment : 0;
         int to = pass == 0 ? n : this.lastSegment;
         for (int s = from; s < to; ++s) {
            if (this.route.readPath(s, this.path) != 1) {
               continue;
            }
            int along = 0;
            for (int i = 1; i < this.path.count; ++i) {
               int ax = this.path.xs[i - 1];
               int ay = this.path.ys[i - 1];
               int bx = this.path.xs[i];
               int by = this.path.ys[i];
               int d = TrigMath.isqrtLong((long)VersionedRecordStore.segmentDistanceSq(px, py, ax, ay, bx, by));
               if (d < bestDist) {
                  bestDist = d;
                  bestSegment = s;
                  int len = VersionedRecordStore.distance(ax, ay, bx, by);
                  int proj = VersionedRecordStore.projectionDistance(px, py, ax, ay, bx, by);
                  if (proj < 0) {
                     proj = 0;
                  } else if (proj > len) {
                     proj = len;
                  }
                  bestOffset = along + proj;
               }
               along += VersionedRecordStore.distance(ax, ay, bx, by);
            }
         }
      }
      if (bestSegment != -1 && bestDist <= NEAR) {
         this.matched = true;
         this.offCount = 0;
         this.lastSegment = bestSegment;
         StateRecord2 node = new StateRecord2();
         this.route.writeState(bestSegment, node);
         target.mode = 1;
         target.level = bestSegment;
         target.score = bestOffset;
         target.angle = node.depth - bestOffset;
         if (target.angle < 0) {
            target.angle = 0;
         }
         target.health = node.depth > 0 ? (int)((long)node.extent * target.angle / node.depth) : 0;
         target.height = bestSegment;
         target.posY = bestDist;
         this.route.setPosition(bestSegment);
         this.route.setLength(bestOffset);
      } else if (!this.matched) {
         // before the route: how far and where its start is
         target.mode = 2;
         if (this.route.readPath(0, this.path) == 1) {
            target.posY = VersionedRecordStore.distance(px, py, this.path.xs[0], this.path.ys[0]);
            target.posX = VersionedRecordStore.bearing(px, py, this.path.xs[0], this.path.ys[0]);
         }
      } else if (++this.offCount >= 3) {
         target.mode = 3;
         target.height = 0;
         target.posY = bestDist;
      } else {
         target.mode = 4;
      }
   }
}
