package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The approach bar of the arrow view (ArrowViewScreen, under the maneuver arrow): a road from the bottom
 * of the arrow area up to the arrow, whose lit part is the distance left to the destination
 * (ViewState.distanceLeft, metres; full at 500 m and more), with a mark every 100 m.
 */
final class ArrowIcon {
    private static final int FULL = 500;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final ViewState state;

    ArrowIcon(int x, int y, int width, int height, ViewState state) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.state = state;
    }

    final void paint(Graphics g) {
        int distance = state.distanceLeft;
        if (distance < 0) {
            return;
        }
        int barWidth = width / 8 | 1;
        int left = x + (width - barWidth >> 1);
        int bottom = y + height;
        int top = y + height / 2;
        int full = bottom - top;
        g.setColor(0x808080);
        g.fillRect(left, top, barWidth, full);
        int lit = (distance >= FULL ? FULL : distance) * full / FULL;
        g.setColor(0xFFFFFF);
        g.fillRect(left, bottom - lit, barWidth, lit);
        g.setColor(0x404040);
        for (int m = 100; m < FULL; m += 100) {
            int my = bottom - m * full / FULL;
            g.drawLine(left, my, left + barWidth - 1, my);
        }
    }
}
