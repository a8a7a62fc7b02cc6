package unnamed;

// Told by the moving-map renderer when its state changes.
public interface StatusListener {
   void onStateChanged(int state);
}
