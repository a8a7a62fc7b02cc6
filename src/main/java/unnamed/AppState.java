package unnamed;

// Counts the routes loaded (RouteStore.deliver): the turn list (Worker) builds again after a new route.
public final class AppState {
   public static int stateChangedCode;
}
