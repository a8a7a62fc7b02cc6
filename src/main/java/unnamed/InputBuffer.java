package unnamed;

/*
 * The instruction list for the stretch of route up to one maneuver (built by MediaPlayback).
 * slots[0..count): the entries; history[0..historyCount): the route segments the list covers;
 * limit = distance left to the destination where the stretch starts, sequence = where the maneuver is;
 * markIndex = the point of the last segment the list ends at (-1: its end); hidden = no maneuver to show.
 */
public final class InputBuffer {
   public int count;
   public final RouteSegment[] slots = new RouteSegment[12];
   public int[] history = new int[64];
   public int historyCount;
   public int sequence;
   public int limit;
   public boolean hidden;
   public int markIndex;

   public InputBuffer() {
      for (int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new RouteSegment();
      }
      this.reset();
   }

   public final void reset() {
      this.count = 0;
      this.historyCount = 0;
      this.sequence = 0;
      this.limit = 0;
      this.hidden = false;
      this.markIndex = -1;
   }

   // the next free entry, reset
   final RouteSegment add(int kind) {
      RouteSegment s = this.slots[this.count++];
      s.reset();
      s.kind = kind;
      s.active = true;
      return s;
   }
}
