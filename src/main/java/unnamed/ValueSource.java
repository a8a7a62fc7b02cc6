/*
 * Interface for a sized, indexed int sequence whose entries can be selected.
 */
package unnamed;

public interface ValueSource {
   int valueAt(int index);

   int size();

   void select(int index);
}
