package unnamed;

final class FlaggedCounter extends PointList {
  boolean enabled;
  
  int count;
  
  private FlaggedCounter(ObjectPool pool, int count, byte marker) {
    this.count = count;
    this.enabled = true;
  }
  
  FlaggedCounter(ObjectPool pool, int count) {
    this(pool, count, (byte)0);
  }
}
