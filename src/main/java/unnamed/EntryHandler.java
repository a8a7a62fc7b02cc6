package unnamed;

// The answers of the My places server requests (handler 652) to the My places screen.
public interface EntryHandler {
   void onMessage(ServerRequest message);

   void onError(String message);
}
