package unnamed;

// The answers of the My places synchronisation (handler 652) to the screen that started it.
public interface Refreshable {
   void onAckReceived(String message);

   void startRequest(ServerRequest response);
}
