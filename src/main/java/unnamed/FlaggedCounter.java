/*
 * Pooled route node that records its pool slot and whether it is free; new instances start free.
 */
package unnamed;

final class FlaggedCounter extends RouteNode {
  boolean free;
  
  int slot;
  
  private FlaggedCounter(ObjectPool pool, int slot, byte marker) {
    this.slot = slot;
    this.free = true;
  }
  
  FlaggedCounter(ObjectPool pool, int slot) {
    this(pool, slot, (byte)0);
  }
}
