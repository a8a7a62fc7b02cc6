package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * The zoom slider of the map view (MapView, keys * and #): a bar of 13 rows, one a zoom level of
 * MapScreen (0 = 200 m ... 12 = 819 km), with three captions beside it. MapView lays it out and draws the
 * bar; the slider keeps the cursor row (cursor, -1 when closed) and the level it was opened at (openedLevel).
 * Layout fields (set by MapView): barWidth, y (height of the bar with its two buttons), index (height of a row),
 * rowHeight (top gap inside the view), columnWidth (top of the view), width/height (size of a caption box).
 */
public final class ZoomSlider {
   public static final int LEVELS = 13;

   public final MapScreen screen;
   public boolean focused;
   public int cursor = -1;
   public int openedLevel = -1;
   public int barWidth;
   public int y;
   public int index;
   public int rowHeight;
   public int columnWidth;
   public int width;
   public int height;
   public char[] label;
   public char[] hint;
   public char[] detail;

   public ZoomSlider(MapScreen screen, boolean active) {
      this.screen = screen;
      this.focused = false;
   }

   // one row up (true: closer) or down; false at the end of the bar
   public final boolean moveCursor(boolean up) {
      if (up) {
         if (this.cursor <= 0) {
            return false;
         }

         --this.cursor;
      } else {
         if (this.cursor >= LEVELS - 1) {
            return false;
         }

         ++this.cursor;
      }

      return true;
   }

   public final void clearState() {
      this.focused = false;
      this.cursor = -1;
      this.openedLevel = -1;
   }

   // the caption of a row, right of the bar; the row under the cursor is drawn inverted
   public final void drawLabel(Graphics g, int row, char[] text, int cursor) {
      if (text == null) {
         return;
      }

      int left = this.barWidth + 2 + (this.index >> 1) + 3;
      int top = 15 + this.index * row + (this.index >> 1) - (this.height >> 1);
      boolean current = row == cursor;
      g.setColor(current ? 0 : 16777215);
      g.fillRect(left, top, this.width, this.height);
      g.setColor(0);
      g.drawRect(left, top, this.width, this.height);
      g.setColor(current ? 16777215 : 0);
      ServerConfig.bodyFont.drawChars(text, g, left + 2, top + 1, 20);
   }

   // a filled triangle pointing at x from the right (toLeft) or from the left, between y1 and y2
   public static void drawMarker(Graphics g, int x, int y1, int y2, boolean toLeft) {
      int half = y2 - y1 >> 1;
      if (half <= 0) {
         return;
      }

      int base = toLeft ? x + half : x - half;
      g.fillTriangle(x, y1 + half, base, y1, base, y2);
   }
}
