package unnamed;

// Shared state of the map-matching search over PathNode trees: the node pool, the best candidates,
// the position (origin) and heading being matched, and the scoring limits.
public final class SearchContext {
   public static final PathNode[] nodePool = new PathNode[256];
   public static int poolCount;
   public static final PathNode[] bestList = new PathNode[256];
   public static int bestCount;
   public static DataAccess reader;
   public static final int[] origin = new int[2];
   public static int heading = -1;
   public static int penalty;
   public static int nearRange;
   public static int maxDistance = 1;
}
