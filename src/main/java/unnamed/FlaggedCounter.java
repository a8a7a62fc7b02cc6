package unnamed;

final class FlaggedCounter extends StateRecord2 {
  boolean free;
  
  int count;
  
  private FlaggedCounter(ObjectPool pool, int count, byte marker) {
    this.count = count;
    this.free = true;
  }
  
  FlaggedCounter(ObjectPool pool, int count) {
    this(pool, count, (byte)0);
  }
}
