package unnamed;

// The two answers of a confirm page: accept (onAction) or go back (onBack).
public interface TimerCallback {
   void onAction();

   void onBack();
}
