package unnamed;

/**
 * Place coordinates taken from a position (PoiListScreen: the search centre "here"):
 * lat becomes a place's x and lon its y, both in millionths of a degree as Coordinates holds them.
 */
public final class ItemFactory {
    public int lat;
    public int lon;

    public final void setFrom(Coordinates position) {
        synchronized(position) {
            this.lat = position.x;
            this.lon = position.y;
        }
    }
}
