package unnamed;

// The answers of the My places server requests (handler 652) to the My places screen.
public interface EntryHandler {
   void onMessage(Connection2 message);

   void onError(String message);
}
