package unnamed;

import javax.microedition.lcdui.Graphics;

// The moving-map renderer as guidance drives it (RouteInfo implements it); the names are RouteInfo's.
public interface Result2 {
   // the map view: 0 flat (2D), otherwise tilted (3D)
   void setLevel(int level);

   // map size, label font and destination balloon image
   void start(int width, int height, FontRef font, String destinationIcon);

   // metres of map across the screen (0: default)
   void setVolume(int volume);

   boolean init(DataAccess route, CellSource canvas);

   // day (true) or night colours
   void setDayTheme(boolean day);

   void setStatusListener(StatusListener listener);

   void clear(String text);

   void reset();

   void updateLocation(Location position, boolean first, boolean redraw);

   void playSound(String name);

   void setTrafficVisible(boolean visible);

   void paint(Graphics g, int x, int y);
}
