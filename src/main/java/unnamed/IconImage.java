package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image drawn at a fixed place of an item (the input-mode icon of a text field). */
public final class IconImage {

    public Image image;
    public int x;
    public int y;
    public int anchor;

    public IconImage(Image image, int x, int y, int anchor) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.anchor = anchor;
    }

    public final void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }
}
