package unnamed;

public class RouteNode {

    public  int     row;
    public  boolean flagged;
    public  int     id;
    public  int     size;       // number of values in use
    public  int     index;
    public  int     length;

    public int[]    values;
    public boolean[] checked;
    public boolean[] marked;

    public int      mode;   
    private byte    kind;
    public int      depth;
    public int      extent;
    public boolean  done;
    public boolean  selected;
    public boolean  hidden;
    public boolean  locked;
    public boolean  active;

    public RouteNode() {
        reset();
        values   =  new int[4];
        checked    =  new boolean[4];
        marked   =  new boolean[4];
    }

    /**
     * Copy of the content of the current object to another object of this class
     * @param c Register that will receive the data
     */
    public final void copyTo(RouteNode c) {
        if (c != null) {
            c.row       = this.row;
            c.flagged   = this.flagged;
            c.id        = this.id;
            c.size      = this.size;
            c.index     = this.index;
            c.length    = this.length;

            if (this.size > c.values.length) {
                c.values = new int[size];
                c.checked  = new boolean[size];
                c.marked = new boolean[size];
            }

            // copies the values
            for (int i = 0; i < size; i++) {
                c.values[i]      = this.values[i];
                c.checked[i]     = this.checked[i];
                c.marked[i]    = this.marked[i];
            }

            c.mode          = this.mode;
            c.kind          = this.kind;

            c.depth        = this.depth;
            c.extent       = this.extent;
            c.done          = this.done;
            c.selected      = this.selected;
            c.hidden        = this.hidden;
            c.locked        = this.locked;
            c.active        = this.active;
        }
    }

    /**
     * Indicates if two StateRecords have the same id
     *
     * @param ev Another StateRecord
     * 
     * @return true if the two objects have the same id
     */
    public boolean equals(Object ev) {
        boolean result = false;

        if (ev != null && ev instanceof RouteNode && this.id == ((RouteNode) ev).id) {
            result = true;
        }

        return result;
    }

    /**
     * Resets the fields of the record
     */
    public final void reset() {
        row         = 0;
        flagged     = false;
        id          = 0;

        mode  = 0;
        selected    = false;
        hidden      = false;
        done        = false;
        locked      = false;
    }
}
