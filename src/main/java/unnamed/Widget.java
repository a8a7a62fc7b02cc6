package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A pop-up drawn over the screen (the Options menu, DropDownMenu). MainCanvas
 * drives it through the public calls here; the subclass does the work.
 */
public abstract class Widget {

    /** Space between the pop-up's frame and its text. */
    public static final int padding = 3 * DisplayMetrics.scale / 100;
    /** Width of the pop-up's frame. */
    public static final int border = 1;
    /** Gap between the title bar and a menu opening downwards. */
    public static final int topInset = 2 * DisplayMetrics.scale / 100;
    /** Space above and below each row's text. */
    public static final int lineGap = 2 * DisplayMetrics.scale / 100;
    /** Widest menu that still uses the whole screen width. */
    public static final int maxWidth = 200 * DisplayMetrics.scale / 100;
    /** Size of the scroll arrows and the frame padding. */
    public static final int pad = 6 * DisplayMetrics.scale / 100;
    public static final int leftPad = 2 * DisplayMetrics.scale / 100;
    public static final int rightPad = 4 * DisplayMetrics.scale / 100;
    /** Distance of the sub-menu arrow from the menu edge. */
    public static final int highlight = 10 * DisplayMetrics.scale / 100;
    /** Offset of a separator line from the row edge. */
    public static final int markerGap = 1 * DisplayMetrics.scale / 100;

    /** Drawn alone over everything (the screen is not painted under it). */
    public boolean covering;
    public boolean visible;
    /** May be opened (false while a busy box is up). */
    public boolean enabled = true;
    public int left;
    public int right;
    public int top;
    public int bottom;
    /** Measured for the current items. */
    public boolean prepared;
    public boolean loaded;
    /** Opening animation running. */
    public boolean scrolling;
    public int itemCount;

    public final void paint(Graphics g) {
        drawMenu(g);
    }

    /** Opens it. */
    public final void show() {
        visible = true;
        prepareDisplay();
    }

    public final void collapse() {
        openSubMenu();
    }

    public final void attachTimer(RepeatTimer timer) {
        setHandler(timer);
    }

    public final MenuCommand getSelected() {
        return currentItem();
    }

    /**
     * Takes the screen's commands.
     *
     * @return whether there is something to show
     */
    public final boolean setItems(int count, MenuCommand[] items, MenuCommand extra, int level) {
        prepared = false;
        return loadItems(count, items, extra, level);
    }

    public abstract void drawMenu(Graphics g);

    /** A key went down; the command to run, or null. */
    protected abstract MenuCommand pressKey(int key);

    /** A key came up; the command to run, or null. */
    protected abstract MenuCommand releaseKey(int key);

    abstract void openSubMenu();

    abstract void setHandler(RepeatTimer timer);

    protected abstract void prepareDisplay();

    protected abstract MenuCommand currentItem();

    protected abstract boolean loadItems(int count, MenuCommand[] items, MenuCommand extra, int level);

    /** Fits it to the screen and the soft-key bar. */
    protected abstract void layout(Screen screen, Placement placement);
}
