package unnamed;

// What the start-up login reports back: go on loading, or the request failed.
public interface ScreenActions {
   void loadData();

   void showFailure(ServerRequest request, byte code, String message);
}
