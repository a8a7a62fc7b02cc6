package unnamed;

import javax.microedition.lcdui.Graphics;

// The moving-map renderer as guidance drives it (RouteInfo implements it).
public interface GuidanceMap {
   // the map view: 0 flat (2D), otherwise tilted (3D)
   void setViewMode(int mode);

   // map size, label font and destination balloon image
   void start(int width, int height, FontRef font, String destinationIcon);

   // metres of map across the screen (0: default)
   void setSpan(int metres);

   boolean init(DataAccess route, CellSource canvas);

   // day (true) or night colours
   void setDayTheme(boolean day);

   void setStatusListener(StatusListener listener);

   void clear(String text);

   void reset();

   void updateLocation(Location position, boolean first, boolean redraw);

   void playSound(String name);

   // speed cameras on the map
   void setCamerasVisible(boolean visible);

   void paint(Graphics g, int x, int y);
}
