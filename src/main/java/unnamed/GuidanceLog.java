package unnamed;

/*
 * Map matching (GameNavigationThread.navigator, NavigationState.navigator): puts each GPS fix onto the
 * loaded route and fills the matched position (Location). The candidates are the route's segments, scored
 * by PathNode (SearchContext: distance of the fix, heading, and a bonus for the stretch just ahead of the
 * last matched place); the best one within PathNode's 70 m wins.
 *   mode 1 on the route; 4 just left it (the last matched values are kept); 3 off the route (three fixes
 *   in a row without a candidate: recalculation); 2 not yet on the route (posY = metres to its start,
 *   posX = bearing to it); 6 no GPS fix; 0 no route.
 *   segment, offset = metres along it, distanceLeft = metres left to the destination, timeLeft = seconds
 *   left, heading = heading of the fix (degrees), speed = speed (0.1 m/s), lastSegment = the matched
 *   segment (0 when off the route), posY = metres from the route.
 */
public final class GuidanceLog {
   // the stretch ahead of the last matched place that gets the bonus (m)
   private static final int AHEAD = 150;
   // below this speed (0.1 m/s) the heading of the fix is not used
   private static final int SLOW = 20;
   private DataAccess route;
   private final PathBuffer path = new PathBuffer();
   private final RouteNode node = new RouteNode();
   private final int[] local = new int[2];
   private boolean running;
   private boolean matched;
   private int offCount;
   private int lastSegment;
   private int lastLeft;

   public final void start(DataAccess route) {
      this.route = route;
      this.reset();
   }

   public final void reset() {
      this.matched = false;
      this.offCount = 0;
      this.lastSegment = 1;
      this.lastLeft = Integer.MAX_VALUE;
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
      if (fix.status != 1) {
         target.mode = 6;
         return;
      }
      target.heading = fix.heading;
      target.speed = fix.speed;
      if (!this.running || this.route == null || !this.route.isReady()) {
         target.mode = 0;
         return;
      }
      PolylineUtil.toLocal(fix.latitude, fix.longitude, this.local);
      int px = this.local[0];
      int py = this.local[1];
      SearchContext.reader = this.route;
      SearchContext.origin[0] = px;
      SearchContext.origin[1] = py;
      SearchContext.heading = fix.speed >= SLOW && fix.heading >= 0 ? fix.heading : -1;
      SearchContext.maxDistance = 70 * 70;
      SearchContext.nearRange = AHEAD;
      SearchContext.penalty = 0;
      int bestScore = -1;
      int bestSegment = 0;
      int bestLeg = 0;
      int n = this.route.getCount();
      for (int s = 1; s <= n; ++s) {
         PathNode candidate = PathNode.obtain(s);
         if (candidate == null) {
            continue;
         }
         candidate.onRoad = true;
         // metres from the last matched place to the segment's start, along the route
         candidate.dist = this.matched ? this.lastLeft - candidate.state.depth : 0;
         candidate.chooseBest();
         if (candidate.bestScore > bestScore) {
            bestScore = candidate.bestScore;
            bestSegment = s;
            bestLeg = candidate.bestIndex;
         }
         candidate.release();
      }
      if (bestScore >= 0 && this.route.readPath(bestSegment, this.path) == 1 && this.route.writeState(bestSegment, this.node) == 1) {
         int along = 0;
         for (int i = 0; i < bestLeg; ++i) {
            along += VersionedRecordStore.distance(this.path.xs[i], this.path.ys[i], this.path.xs[i + 1], this.path.ys[i + 1]);
         }
         int ax = this.path.xs[bestLeg];
         int ay = this.path.ys[bestLeg];
         int bx = this.path.xs[bestLeg + 1];
         int by = this.path.ys[bestLeg + 1];
         int len = VersionedRecordStore.distance(ax, ay, bx, by);
         int proj = VersionedRecordStore.projectionDistance(px, py, ax, ay, bx, by);
         along += proj < 0 ? 0 : proj > len ? len : proj;
         this.matched = true;
         this.offCount = 0;
         this.lastSegment = bestSegment;
         target.mode = 1;
         target.segment = bestSegment;
         target.offset = along;
         target.distanceLeft = this.node.depth - along;
         if (target.distanceLeft < 0) {
            target.distanceLeft = 0;
         }
         this.lastLeft = target.distanceLeft;
         target.timeLeft = this.node.depth > 0 ? (int)((long)this.node.extent * target.distanceLeft / this.node.depth) : 0;
         target.lastSegment = bestSegment;
         target.posY = TrigMath.isqrtLong((long)VersionedRecordStore.segmentDistanceSq(px, py, ax, ay, bx, by));
         this.route.setPosition(bestSegment);
         this.route.setLength(along);
      } else if (!this.matched) {
         // before the route: how far and where its start is
         target.mode = 2;
         if (this.route.readPath(1, this.path) == 1) {
            target.posY = VersionedRecordStore.distance(px, py, this.path.xs[0], this.path.ys[0]);
            target.posX = VersionedRecordStore.bearing(px, py, this.path.xs[0], this.path.ys[0]);
         }
      } else if (++this.offCount >= 3) {
         target.mode = 3;
         target.lastSegment = 0;
      } else {
         target.mode = 4;
      }
   }
}
