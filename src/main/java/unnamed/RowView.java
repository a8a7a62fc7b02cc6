package unnamed;

/*
 * One row of the turn list as Worker builds it (handler 404): label = the road after the maneuver,
 * index = the maneuver (arrow image id; -1 for the "calculating" row), advance = metres of this step,
 * remaining = metres left to the destination at its maneuver, sequence = the row's number;
 * fromCache: the arrow image comes from the canvas (CellSource.getImage) instead of ScreenState.loadImage.
 */
public final class RowView {
   public String label;
   public int index;
   public int advance;
   public int remaining;
   public short sequence;
   public boolean complete;
   public boolean fromCache;

   public final void clear() {
      this.label = null;
      this.index = -1;
      this.advance = 0;
      this.remaining = 0;
      this.sequence = -1;
      this.complete = false;
      this.fromCache = false;
   }
}
