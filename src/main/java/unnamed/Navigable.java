/*
 * Operations of a navigable list: mode, position, count, waypoint application.
 */
package unnamed;

public interface Navigable {
  void setMode(int mode);

  void activate();

  int getPosition();

  int apply(Waypoint waypoint);

  int getValue();

  int getCount();

  void clear();
}
