package unnamed;

public interface ScreenListener {
    int computeScore(Location location, InputBuffer inputs, InputBuffer movement, boolean firstFlag, boolean secondFlag, int threatLevel);
    void onAction(DataAccess controller, boolean performed, String reason);
    boolean canMove(Location location, InputBuffer inputs);
    void onKey(int key);
}
