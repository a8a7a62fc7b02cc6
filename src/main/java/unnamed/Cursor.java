/*
 * Holds a count, an offset and a marker. reset zeroes the first two and sets the marker to -1.
 */
package unnamed;

public class Cursor extends AbstractState {
    public int count;
    public int offset;
    public int marker;
    
    public final void reset() {
        offset = 0;
        count = 0;
        marker = -1;
    }
}
