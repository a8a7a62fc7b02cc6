package unnamed;

/**
 * The part of the flat map that the moving map shows (NavigationView): the frame buffer rectangle and, for
 * the 3D view, the half widths of the ground seen at the far and at the near edge (setDepths). RouteSearch
 * asks it whether a road piece can be seen before drawing it.
 */
final class ProjectionState {
    private final NavigationView view;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int viewHeight;
    private int farHalf;
    private int nearHalf;

    ProjectionState(NavigationView view) {
        this.view = view;
    }

    final void initScreen(int x, int y, int w, int h, int viewHeight) {
        left = x;
        top = y;
        right = x + w;
        bottom = y + h;
        this.viewHeight = viewHeight;
    }

    final void setDepths(int far, int near) {
        farHalf = far;
        nearHalf = near;
    }

    /** Whether the flat-map piece from (x0, y0) to (x1, y1), margin pixels wide, may show. */
    final boolean isVisible(int x0, int y0, int x1, int y1, int margin) {
        int minX = x0 < x1 ? x0 : x1;
        int maxX = x0 < x1 ? x1 : x0;
        int minY = y0 < y1 ? y0 : y1;
        int maxY = y0 < y1 ? y1 : y0;
        int reachTop = top;
        int reachLeft = left;
        int reachRight = right;
        if (view.is3dView) {
            // the tilted view also shows the ground beyond the top edge, and wider there
            reachTop = top - viewHeight / 5;
            int spread = farHalf > nearHalf ? farHalf - nearHalf : 0;
            reachLeft = left - spread;
            reachRight = right + spread;
        }
        return maxX >= reachLeft - margin && minX <= reachRight + margin
                && maxY >= reachTop - margin && minY <= bottom + margin;
    }
}
