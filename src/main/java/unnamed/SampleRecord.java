/*
 * Holds five public fields; the constructor calls reset(), setting id to 0 and the others to -1.
 */
package unnamed;

public final class SampleRecord {
  public int id;
  public short slot;
  public byte kind;
  public short level;
  public byte flags;

  public SampleRecord() {
    this.reset();
  }

  /** Resets the fields. */
  public final void reset() {
    id = 0;
    slot = -1;
    kind = -1;
    level = -1;
    flags = -1;
  }
}
