package unnamed;

/*
 * One row of a list of route steps: the turn list Worker builds (handler 404) and the browse route's steps
 * (SyncScreen): label = the road after the maneuver, iconId = the maneuver (arrow image id; -1 for the
 * "calculating" row), detailText = a text under it, advance = metres of this step, remaining = metres left
 * to the destination at its maneuver, sequence = the row's number; fromCache: the image comes from the
 * canvas (CellSource.loadPoiImage) instead of ScreenState.loadImage.
 */
public final class RowView {
   public String label;
   public int iconId;
   public String detailText;
   public int advance;
   public int remaining;
   public short sequence;
   public boolean complete;
   public boolean fromCache;

   public final void clear() {
      this.label = null;
      this.iconId = -1;
      this.detailText = null;
      this.advance = 0;
      this.remaining = 0;
      this.sequence = -1;
      this.complete = false;
      this.fromCache = false;
   }
}
