/*
 * Holds one point drawn on a map: a centre position, a size, an optional image and the action
 * returned when it is tapped. setImage fixes the size, and setPosition places the marker and marks
 * it placed. draw, onTap and isNear all work from that stored centre.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Marker {

    byte type;

    /**
     * Stays 0 until the marker is placed; setPosition raises it to 1, and isNear ignores markers
     * still at 0. draw adds a question mark for type 3 markers in state 2.
     */
    public byte state;

    short x, y;

    short width, height;

    Image image;

    DataValue action;

    private final MapView mapView;

    Marker(MapView mapView, int i) {
        this.mapView = mapView;
        this.type = (byte) i;
        this.state = (byte) 0;
    }

    /**
     * The size comes from the image or, without one, is 10 percent of DisplayMetrics.scale: a
     * scale of 150 gives 15 by 15. state becomes 1 only when flag is false and an action is given,
     * otherwise 0.
     */
    final void setImage(int i, Image image, DataValue action, boolean flag) {
        this.image = image;
        this.action = action;
        if (this.image == null) {
            this.width = (short) (10 * DisplayMetrics.scale / 100);
            this.height = (short) (10 * DisplayMetrics.scale / 100);
        } else {
            this.width = (short) this.image.getWidth();
            this.height = (short) this.image.getHeight();
        }
        this.state = (!flag && this.action != null) ? (byte) 1 : (byte) 0;
    }

    final void draw(Graphics g, int delta, int deltaY, int viewWidth, int scaleY) {
        // x and y are the centre, so subtracting half the size gives the top-left corner. The
        // marker is skipped when it lies wholly left of or above the view, or starts more than one
        // marker size past its right or bottom edge.
        int startX = this.x - (this.width >> 1), startY = this.y - (this.height >> 1);

        if (startX >= viewWidth + this.width || startX + this.width <= 0 || startY >= scaleY + this.height
                || startY + this.height <= 0)
            return;

        startX = startX + delta;
        startY = startY + deltaY;

        if (this.image == null) {
            int color = 0;
            if (this.type == 0) {
                color = 0x4444aa;
                g.setColor(color);
                startX++;
                startY--;
                int finalX = startX + this.width, finalY = startY + this.height;
                g.drawLine(startX, startY, finalX, finalY);
                g.drawLine(startX + 1, startY, finalX + 1, finalY);
                g.drawLine(startX - 1, startY, finalX - 1, finalY);
                g.drawLine(startX, finalY, finalX, startY);
                g.drawLine(startX + 1, finalY, finalX + 1, startY);
                g.drawLine(startX - 1, finalY, finalX - 1, startY);
            } else {
                color = 0xfa;
                // The low two type bits pick the fill colour: both set gives 0xfa0000, bit 1 alone
                // gives 0xfa00, and anything else gives 0xfa.
                if ((this.type & 0x3) == 0x3)
                    color = 0xfa0000;
                else if ((this.type & 0x2) == 0x2)
                    color = 0xfa00;
                g.setColor(color);
                g.fillRect(startX, startY, this.width, this.height);
            }

        } else {
            // Types 2 and 4 move the image right by half its width less 2 and up by half its
            // height less 2.
            switch (this.type) {
                case 2:
                case 4:
                    startX = startX + (this.width >> 1) - 2;
                    startY = startY - ((this.height >> 1) - 2);
                    break;
            }
            g.drawImage(this.image, startX, startY, 0);
        }
        if (this.type == 3 && this.state == 2) {
            g.setColor(0);
            int screenX = this.x + delta;
            int screenY = this.y + deltaY;

            ServerConfig.boldFont.drawChar('?', g, screenX, screenY, 33);
        }
    }

    /**
     * When the bounds test passes, replaces action with a type 11 MapMarker carrying the point the
     * projector reports for the marker's centre. Otherwise it returns the current action, which
     * may be null.
     */
    final DataValue onTap(int x, int y) {
        int startX = this.x - (this.width >> 1);
        int startY = this.y - (this.height >> 1);

        boolean inView = (startX < x + this.width && startX + this.width > 0 && startY < y + this.height
                && startY + this.height > 0);

        if (inView) {
            this.mapView.projector.hitTest(this.x, this.y);
            this.action = new MapMarker((byte) 11);
            this.action.y = this.mapView.projector.hitY;
            this.action.x = this.mapView.projector.hitX;
        }
        return this.action;
    }

    /**
     * Coordinates are cast to short, so values outside -32768 to 32767 wrap.
     */
    final void setPosition(int x, int y, boolean flag1) {
        this.action = null;
        this.x = (short) x;
        this.y = (short) y;
        if (this.state == 0)
            this.state = (byte) 1;
        this.action = null;
    }

    /**
     * An inclusive square test: with the marker at (100, 50) and dist 5, (105, 55) is near but
     * (106, 50) is not.
     */
    final boolean isNear(int x, int y, int dist) {
        if (this.state == 0)
            return false;
        int x1 = this.x - dist, x2 = this.x + dist, y1 = this.y - dist, y2 = this.y + dist;
        return (x >= x1 && x <= x2 && y >= y1 && y <= y2);
    }
}
