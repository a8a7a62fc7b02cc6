package unnamed;

// Told when a prompt or busy box is closed; true when the user cancelled it (SliderItem).
public interface Callback {
   void onFinished(boolean cancelled);
}
