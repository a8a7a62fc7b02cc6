package unnamed;

// The moving-map renderer as guidance drives it (RouteInfo implements it).
public interface Result2 {
   void setLevel(int level);

   void setImage(int width, int height, FontRef font, String destinationIcon);

   void setVolume(int volume);

   boolean init(DataAccess route, CellSource canvas);

   void setEnabled(boolean enabled);

   void setListener(StatusListener listener);

   void showText(String text);

   void stop();

   void updateRoute(Location position, boolean first, boolean redraw);

   void playSound(String name);

   void setTrafficVisible(boolean visible);

   void setPaused(boolean paused);
}
