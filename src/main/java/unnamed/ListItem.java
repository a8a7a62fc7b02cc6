package unnamed;

/**
 * A row of a list screen: its id and the data the screen keeps with it.
 * Cell (the form item) is one.
 */
public class ListItem {

    /** The id the row was made with. */
    public short index;
    /** What the screen shows in this row (a result entry, a place ...). */
    public Object data;

    public ListItem(int index) {
        this.index = (short) index;
    }
}
