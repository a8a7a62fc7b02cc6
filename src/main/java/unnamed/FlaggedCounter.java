package unnamed;

final class FlaggedCounter extends StateRecord2 {
  boolean free;
  
  int index;
  
  private FlaggedCounter(ObjectPool pool, int index, byte marker) {
    this.index = index;
    this.free = true;
  }
  
  FlaggedCounter(ObjectPool pool, int index) {
    this(pool, index, (byte)0);
  }
}
