package unnamed;

import java.util.Vector;

/*
 * The navigation session shared by the screens, the route handlers and the guidance thread
 * (AppController.gameState).
 * stage: 0 idle, 1 route requested, 2 route loaded, 3 first guidance, 4 guiding, 5 arrived.
 * state is the newest GPS fix (filled by the guidance thread from the Navigable),
 * savedState the last valid one; coordinates the network position (reply 29).
 */
public final class NavigationState {
   public long startMillis = System.currentTimeMillis();
   public long routeStartMillis;
   public int maxSteps;
   public Vector pendingFlags = new Vector();

   // the places of the route: "my position", from, to, and what was last sent or asked for
   public final DataValue currentItem = new MapMarker((byte)12);
   public DataValue currentFrom = this.currentItem;
   public DataValue currentTo = new MapMarker();
   public DataValue sentFrom;
   public DataValue sentTo;
   public DataValue prevFrom;
   public DataValue pendingStart;
   public DataValue pendingEnd;
   public DataValue selectedAction;

   // GPS and network position
   public Navigable navigable;
   public final Waypoint state = new Waypoint();
   public final Waypoint savedState = new Waypoint();
   public final Coordinates coordinates = new Coordinates();
   public boolean resetRequested = true;
   public boolean initialized;
   public int stallTicks;
   public int repeatCount;
   public int countdown;

   // guidance
   public byte stage;
   // the browse route (SyncScreen, route modes 0 and 1): 1 from its request until it is dropped (dropRoute), else 0
   public int depth;
   public byte phase;
   // map browsing (MapScreen): 1 while a map page is asked for, 11 after the map was reset; offset 0 lets the page ask for flag 8
   public int mapState;
   public int offset;
   // the decoded route (RouteController delivers the route replies to it), the map matcher, the test drive,
   // the turn list (Worker)
   public final RouteStore dispatcher = new RouteStore();
   public final GuidanceLog navigator = new GuidanceLog();
   public Engine engine = new Engine(null);
   public Worker queue;
   public DataAccess routeSource = dispatcher;
   public Location target = new Location();
   public Location snapshot = new Location();
   public ViewState viewState = new ViewState();
   public boolean navReady;
   public boolean navigationDirty;
   public boolean pending;
   // a route waiting to be started with the fire key (AppController.setMode(pendingRoute, finished, false))
   public int pendingRoute;
   public boolean finished;
   public boolean routeReady;
   public boolean trafficReady;
   // traffic events on the rest of the route (RouteTracker: replies 27/28 of the traffic request)
   public final TrafficSegments segments = new TrafficSegments();
   public boolean restartNeeded;
   public boolean pathValid;
   public int pathLength;
   public int[] pathBytes = new int[256];
   public String pendingMessage;
   public int routeKind;
   public long timestamp;

   // route request and its reply 18
   public long requestTime;
   public int updateCount;
   public boolean needsSync;
   public boolean tracking;
   public int lastMode;
   public Vector pendingTypes = new Vector();
   public String[] segmentNames;

   // start-up reply: account and offered packages
   public byte resultCode;
   public String playerName;
   public String playerAddress;
   public String title;
   public String subtitle;
   public ItemGroup[] itemGroups;
   public int selectedIndex;

   // Copies the newest GPS fix; a fix older than maxAge seconds counts as no fix (status 2).
   public final int readWaypoint(Waypoint fix, int maxAge) {
      synchronized(this.state) {
         fix.copyFrom(this.state);
      }

      if (fix.status == 1 && System.currentTimeMillis() - fix.timestamp > (long)maxAge * 1000L) {
         fix.status = 2;
      }

      return fix.status;
   }

   // the route guidance runs on
   public final DataAccess getRoute() {
      return this.routeSource;
   }
}
