/*
 * Finds a point a given distance along a MapQuery polyline, walking from the first node or the
 * last one, and stores that point with the direction of its segment. advanceAlong adds up integer
 * segment lengths until the distance is used up, interpolates inside the final segment, and writes
 * the result to curX/curY with the direction scaled to ±100 in dirPctX/dirPctY. reset and copyFrom
 * prepare the state for reuse. copyFrom sets the target to -1 instead of copying it, and only
 * setTarget assigns one.
 */
package unnamed;

final class PathWalker {
   int segIndex;
   int leftover;
   int angle;
   int offset;
   int count;
   int targetX;
   int targetY;
   int curX;
   int curY;
   int speed;
   int dirPctX;
   int dirPctY;
   int pathLength;
   int flags;
   int startIndex;
   int endIndex;
   int lastSeg;
   int mode;
   private int savedLength;

   final void reset() {
      this.speed = 0;
      this.segIndex = 0;
      this.leftover = 0;
      this.angle = -1;
      this.flags = 0;
      this.lastSeg = -1;
   }

   final void copyFrom(PathWalker other) {
      this.speed = other.speed;
      this.segIndex = other.segIndex;
      this.leftover = other.leftover;
      this.angle = other.angle;
      this.curX = other.curX;
      this.curY = other.curY;
      this.flags = other.flags;
      this.targetY = -1;
      this.targetX = -1;
      this.pathLength = other.pathLength;
      this.savedLength = other.savedLength;
      this.startIndex = other.startIndex;
      this.endIndex = other.endIndex;
      this.lastSeg = other.lastSeg;
      this.dirPctX = other.dirPctX;
      this.dirPctY = other.dirPctY;
   }

   final void advanceAlong(int distance, int limit, int direction, MapQuery path) {
      int offsetX = 0;
      int offsetY = 0;
      // The sign of direction picks the starting end: negative walks from the last node back to
      // the first.
      this.speed = direction;
      this.segIndex = 0;
      this.leftover = 0;
      this.flags = 0;
      // angle is max(limit, 0) minus max(distance, 0); for example, limit 100 and distance 30 give
      // 70.
      this.angle = limit > 0 ? limit : 0;
      this.angle -= distance > 0 ? distance : 0;
      // The path must hold at least one node, because xs[startNode] is read before the loop runs.
      int remaining = path.count - 1;
      int startNode;
      int nodeStep;
      if (direction < 0) {
         startNode = remaining;
         nodeStep = -1;
      } else {
         startNode = 0;
         nodeStep = 1;
      }

      int remainingDistance = 0;
      this.curX = path.xs[startNode];
      this.curY = path.ys[startNode];
      this.targetY = -1;
      this.targetX = -1;
      int currentX = this.curX;
      int currentY = this.curY;
      int segmentDx = 0;
      int segmentDy = 0;
      int segmentLength = 1;
      int accumulated = distance;

      while (remaining-- > 0) {
         startNode += nodeStep;
         int nextX = path.xs[startNode];
         int nextY = path.ys[startNode];
         segmentDx = nextX - currentX;
         segmentDy = nextY - currentY;
         segmentLength = TrigMath.isqrtInt(segmentDx * segmentDx + segmentDy * segmentDy);
         // On the last segment the loop stops even when distance is still left, so the offset then
         // reaches past the last node instead of being clamped.
         if ((accumulated -= segmentLength) > 0 && remaining != 0) {
            currentX = nextX;
            currentY = nextY;
            ++this.segIndex;
            continue;
         }

         // the target distance ends inside this segment
         if ((remainingDistance = segmentLength + accumulated) > 0 && segmentLength > 0) {
            // Example: a segment from (0,0) to (30,40) has length 50; a distance of 20 leaves
            // accumulated at -30 and remainingDistance at 20, which gives an offset of (12,16).
            offsetX = remainingDistance * segmentDx / segmentLength;
            offsetY = remainingDistance * segmentDy / segmentLength;
         }
         break;
      }

      // remaining has already been decremented when the loop exits, so this flag is set when the
      // walk ends in the final segment, or on a single-node path, with neither offset positive.
      if (remaining <= 0 && offsetX <= 0 && offsetY <= 0) {
         this.flags |= 268435456;
      }

      this.leftover = remainingDistance;
      int finalX = currentX + offsetX;
      int finalY = currentY + offsetY;
      // A zero-length segment is treated as pointing along +y, which keeps the direction defined.
      if (segmentDx == 0 && segmentDy == 0) {
         segmentDy = 1;
      }

      this.curX = finalX;
      this.curY = finalY;
      if (segmentDy == 0) {
         this.dirPctX = segmentDx > 0 ? 100 : -100;
         this.dirPctY = 0;
      } else if (segmentDx == 0) {
         this.dirPctX = 0;
         this.dirPctY = segmentDy > 0 ? 100 : -100;
      } else {
         // Example: dx 30 and dy 40 over length 50 give 60 and 80; the integer square root and the
         // integer division both truncate.
         this.dirPctX = segmentDx * 100 / segmentLength;
         this.dirPctY = segmentDy * 100 / segmentLength;
      }
   }

   final void setTarget(int x, int y) {
      this.targetX = x;
      this.targetY = y;
   }
}
