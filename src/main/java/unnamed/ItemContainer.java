package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen made of framed areas (Bounds): the map and the guidance views
 * draw their content in paintScene and place their panels as children,
 * whose frames are drawn over it.
 */
public abstract class ItemContainer extends Screen {

    private Vector children;

    public ItemContainer(int id, String title) {
        super(id, title);
        children = new Vector();
    }

    /** Forgets the children before they are placed again. */
    protected final void clearChildren() {
        children.removeAllElements();
    }

    protected final void addItem(Bounds child) {
        if (child != null) {
            children.addElement(child);
        }
    }

    protected void paintBody(Graphics g) {
        paintScene(g);
        for (int i = 0; i < children.size(); i++) {
            Bounds child = (Bounds) children.elementAt(i);
            child.paint(g, child.enabled);
        }
    }

    /** The content under the frames. */
    protected void paintScene(Graphics g) {
        paintBackground(g);
    }
}
