package unnamed;

/*
 * One entry of an instruction list (InputBuffer), active while the distance left to the destination lies
 * between startDist and endDist (startDist >= endDist). kind: 1 label (the next road's name),
 * 2 voice tokens (values, length; factor = how long they play, ms), 4 named sound, 8 maneuver ids
 * (param1 arrow, param2 exit or -1), 32 arrival, 64 signpost image (recordId, lineIndex).
 */
public final class RouteSegment {
   public boolean active;
   public int kind;
   public int startDist;
   public int endDist;
   public int factor;
   public int track;
   public int priority;
   public boolean skip;
   public int[] values = new int[32];
   public int length;
   public String label;
   public String soundName;
   public int param1;
   public int param2;
   public int recordId;
   public int lineIndex;
   public int baseCost;
   public int limit;
   public int offset;

   public RouteSegment() {
      this.reset();
   }

   public final void reset() {
      this.active = false;
      this.kind = 0;
      this.startDist = Integer.MAX_VALUE;
      this.endDist = Integer.MIN_VALUE;
      this.factor = -1;
      this.track = 0;
      this.priority = 0;
      this.skip = false;
      this.length = 0;
      this.label = null;
      this.soundName = null;
      this.param1 = -1;
      this.param2 = -1;
      this.recordId = 0;
      this.lineIndex = -1;
      this.baseCost = 0;
      this.limit = -1;
      this.offset = 0;
   }
}
