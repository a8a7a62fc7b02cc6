package unnamed;

/*
 * One record of the decoded route, filled by the route store (RouteStore, the DataAccess of the route):
 * either the polyline of a route segment (readPath: xs/ys in metres east/north of the route origin, count
 * points), or the road record of a segment (getRecord: count LineBuffers, laneCount, the name bytes in data,
 * the signpost image bytes in imageData, recorded voice clips through loader; posX: metres, 0 here).
 */
public class PathBuffer extends AbstractState {
   public int[] xs = new int[16];
   public int[] ys = new int[16];
   public int count;
   public LineBuffer[] records = new LineBuffer[0];
   public int laneCount;
   public byte[] data;
   public byte[] imageData;
   public RouteStore loader;

   public final void clear() {
      this.count = 0;
      this.laneCount = 0;
      this.data = null;
      this.imageData = null;
      this.loader = null;
      this.posX = 0;
   }

   public final void reset() {
      this.clear();
   }

   // room for n points
   final void ensurePoints(int n) {
      if (this.xs.length < n) {
         this.xs = new int[n];
         this.ys = new int[n];
      }
   }

   // room for n records
   final void ensureRecords(int n) {
      if (this.records.length < n) {
         LineBuffer[] grown = new LineBuffer[n];
         System.arraycopy(this.records, 0, grown, 0, this.records.length);
         for (int i = this.records.length; i < n; ++i) {
            grown[i] = new LineBuffer(this);
         }
         this.records = grown;
      }
   }

   // the record at position i (the kinds of RouteStore: 0 road name, 1 road number, 2 name after the turn)
   public final LineBuffer getLine(int i) {
      return i >= 0 && i < this.count ? this.records[i] : null;
   }

   // the first record of the given kind (LineBuffer.index)
   public final LineBuffer pickRecord(int kind) {
      for (int i = 0; i < this.count; ++i) {
         if (this.records[i].index == kind) {
            return this.records[i];
         }
      }
      return null;
   }
}
