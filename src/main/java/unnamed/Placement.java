package unnamed;

/**
 * Where the soft-key bar is: its state (mode 2 = a menu is open above it)
 * and the room it takes at the bottom of the screen (offset).
 */
public class Placement {

    /** 0 off, 1 soft keys, 2 menu open, 3 busy box (modal). */
    public int mode;
    /** Pixels the bar takes at the screen edge. */
    public int offset;
}
