/*
 * Plain data holder for one record, with no behaviour, tied to the SyncScreen passed to its
 * constructor.
 */
package unnamed;

public final class RecordEntry {
   public byte kind;
   public byte level;
   public String name;
   public String code;
   public int minCount;
   public int maxCount;
   public int count;
   public Reward[] images;
   short rarity;
   ActorRecord[] effects;
   byte[] data;
   public short weight;
   final SyncScreen owner;

   public RecordEntry(SyncScreen owner) {
      this.owner = owner;
   }
}
