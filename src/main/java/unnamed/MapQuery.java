package unnamed;

// A route record asked for by node (LabelLayout): the node and road it belongs to and the record found.
public final class MapQuery extends PathBuffer {
   public int nodeId;
   public int roadId;

   public final LineBuffer result() {
      return this.pickRecord(0);
   }
}
