/*
 * Declares four callbacks: build instructions, set a route and locale, test position coverage, and
 * set a delay.
 */
package unnamed;

public interface ScreenListener {
    int buildInstructions(Location location, InputBuffer current, InputBuffer out, boolean first, boolean voiced, int priority);
    void setRoute(DataAccess route, boolean performed, String locale);
    boolean coversPosition(Location location, InputBuffer list);
    void setDelay(int delay);
}
