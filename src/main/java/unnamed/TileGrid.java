package unnamed;

/*
 * The route segments inside the area the moving map shows (NavigationView): setBounds picks the segments
 * of the route store whose points fall into the rectangle (metres east/north of the route origin);
 * findIndex gives a segment's place in the grid (-1 if it is not there), flags per place.
 */
public final class TileGrid {
   private final RouteStore store;
   public int[] ids = new int[64];
   public int[] flags = new int[64];
   public int count;

   public TileGrid(RouteStore store) {
      this.store = store;
   }

   public final void clear() {
      this.count = 0;
   }

   public final int findIndex(int roadId, int nodeId) {
      int id = roadId < 0 ? -roadId : roadId;
      for (int i = 0; i < this.count; ++i) {
         if (this.ids[i] == id) {
            return i;
         }
      }
      return -1;
   }

   public final void setBounds(int minX, int minY, int maxX, int maxY) {
      this.count = 0;
      PathBuffer path = new PathBuffer();
      int n = this.store.getCount();
      for (int s = 1; s <= n; ++s) {
         if (this.store.readPath(s, path) == 1) {
            for (int p = 0; p < path.count; ++p) {
               if (path.xs[p] >= minX && path.xs[p] <= maxX && path.ys[p] >= minY && path.ys[p] <= maxY) {
                  if (this.count == this.ids.length) {
                     int[] grown = new int[this.count * 2];
                     System.arraycopy(this.ids, 0, grown, 0, this.count);
                     this.ids = grown;
                     this.flags = new int[this.count * 2];
                  }
                  this.ids[this.count] = s;
                  this.flags[this.count++] = 0;
                  break;
               }
            }
         }
      }
   }
}
