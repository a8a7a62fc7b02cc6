/*
 * Three empty public Hashtables and a version counter starting at zero, filled and read directly
 * by callers.
 */
package unnamed;

import java.util.Hashtable;

// Holds three hashtables and a counter
public final class TableSet {
    public Hashtable primaryTable;
    public Hashtable secondaryTable;
    public Hashtable tertiaryTable;
    public int version;
    
    public TableSet(DeckScreen deckScreen) {
        primaryTable = new Hashtable();
        secondaryTable = new Hashtable();
        tertiaryTable = new Hashtable();
        version = 0;
    }
}
