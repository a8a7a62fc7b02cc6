package unnamed;

// Lengths of the loaded route for the turn list (Worker).
public final class PathMath {
   // metres of route segment i
   public static int measure(int segment) {
      return PolylineUtil.routeLengthFor(segment);
   }

   // the last point a list can stop at inside the polyline
   public static int lastPointIndex(PathBuffer path) {
      return path.count - 1;
   }
}
