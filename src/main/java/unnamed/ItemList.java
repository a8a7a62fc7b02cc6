/*
 * Growable list of SampleRecord slots with a count, plus selected and hover indices where -1 means
 * none.
 */
package unnamed;

public final class ItemList {
   public SampleRecord[] items = new SampleRecord[10];
   public int count;
   public int selectedIndex;
   public int hoverIndex;

   public ItemList() {
      this.clear();
   }

   /**
    * Resets the existing records in place and keeps them in the array. Only count and the indices
    * go back to empty.
    */
   public final void clear() {
      for(int index = 0; index < this.items.length; ++index) {
         if (this.items[index] != null) {
            this.items[index].reset();
         }
      }

      this.count = 0;
      this.selectedIndex = -1;
      this.hoverIndex = -1;
   }

   public final void add(SampleRecord record) {
      // When full, capacity grows by five, from 10 to 15 and then 20.
      if (this.count == this.items.length) {
         SampleRecord[] grown = new SampleRecord[this.count + 5];
         System.arraycopy(this.items, 0, grown, 0, this.count);
         this.items = grown;
      }

      this.items[this.count] = record;
      ++this.count;
   }
}
