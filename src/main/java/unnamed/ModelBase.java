package unnamed;

/*
 * Base of the route-browse handler (SyncScreen, handler 500): the map handler (MapScreen) and the state the
 * step list (RouteStepsScreen, ad 503) leaves in it.
 */
public abstract class ModelBase extends MapScreen {
   /** 1 while a step chosen in the list waits for the map page of its route (the list sets it), else 0. */
   public int stepPending;

   public ModelBase(int id, AppController host) {
      super(id, host);
   }
}
