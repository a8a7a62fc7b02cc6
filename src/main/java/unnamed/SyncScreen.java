package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/*
 * Handler 500 (the views 500, 502-505 ask for it): route browse without turn-by-turn guidance, for the route
 * modes other than 2 (AppController.completeMode -> enterMode). It asks the server for the route with the
 * browse route request (PacketWriter, type 21); reply 31 carries the alternatives:
 *   u8 n; n x Page (see Page.read).
 * The map page of the current alternative comes as for the map handler (MapScreen: request 6, reply 9) and
 * the view 500 (PagedBrowseScreen) marks the current step on it.
 * mode (the route mode): 0 the step list (503) comes first and a step opens the map (mapFirst 0, back returns
 * to the list); otherwise the map comes first (mapFirst 1) and the list (503) is opened from it.
 */
public final class SyncScreen extends ModelBase {
   /** Reply type of the browse route request. */
   public static final byte REPLY_ROUTE = 31;
   /** The route mode the browse was entered with. */
   public int mode;
   /** 1 while the map is the first screen of the browse, 0 while it was opened from the step list. */
   public int mapFirst;
   /** The alternative shown. */
   public Page currentRoute;
   /** The rows of the step list (503), one per step of currentRoute. */
   public RowView[] stepRows;
   /** Step images once loaded. */
   public Hashtable stepImages = new Hashtable();
   /** The current step changed: the view marks it again. */
   public boolean dirty;
   /** The route ends (sentFrom, sentTo) for the summary (502). */
   public NavigationState state;
   private Page[] alternatives;
   private int alternative;
   private PacketWriter request;
   /** The map page of the current alternative has arrived. */
   private boolean pageLoaded;

   public SyncScreen(int id, AppController host) {
      super(500, host);
      this.state = host.gameState;
   }

   public void onEnter() {
      super.onEnter();
      this.setListener(this.parent.lookupScreenWith(500, this));
   }

   /** Asks the server for the route from one place to the other in the given route mode. */
   public final void enterMode(int mode, DataValue from, DataValue to) {
      this.dropRoute(false);
      this.state.depth = 1;
      this.mode = mode;
      this.mapFirst = mode == 0 ? 0 : 1;
      this.state.sentFrom = from;
      this.state.sentTo = to;
      this.request = new PacketWriter();
      this.request.setup(mode, from, to, mode == 0 ? this.parent.buildAvoidItems() : null);
      this.parent.showPrompt(this, Strings.get(152));
      this.parent.getSession().submit(this.request, this, 50);
   }

   public void responseReceived(ServerRequest connection, byte type, byte[] data) {
      if (connection != this.request) {
         super.responseReceived(connection, type, data);
         if (type == 9) {
            this.pageLoaded = this.result == 0;
            this.stepPending = 0;
            this.dirty = this.currentRoute != null;
         }
         return;
      }

      if (type != REPLY_ROUTE) {
         return;
      }

      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      try {
         int count = in.readUnsignedByte();
         Page[] read = new Page[count];
         for (int i = 0; i < count; i++) {
            read[i] = Page.read(in);
         }
         this.alternatives = read;
      } catch (IOException e) {
         this.alternatives = null;
      }
   }

   public void endOfResponse(ServerRequest connection) {
      if (connection != this.request) {
         super.endOfResponse(connection);
         return;
      }

      this.request = null;
      this.parent.dismissIfCurrent(false);
      if (this.alternatives == null || this.alternatives.length == 0) {
         this.setMessage(Strings.get(28, "<app_name>", ServerConfig.appName), 0);
         return;
      }

      this.alternative = 0;
      this.showAlternative();
      if (this.mode == 0) {
         this.parent.pushScreenById(503, this);
      } else {
         this.fetchPage(false);
      }
   }

   public void errorReceived(ServerRequest connection, byte code, String message) {
      if (connection != this.request) {
         super.errorReceived(connection, code, message);
         return;
      }

      if (MenuDispatcher.handleCommand(code, connection, this)) {
         return;
      }

      this.request = null;
      this.parent.dismissIfCurrent(false);
      this.setMessage(MenuDispatcher.lookupLabel(code, message), 0);
   }

   /** The prompt of the route request was cancelled. */
   public void onFinished(boolean cancelled) {
      if (this.request != null) {
         this.parent.getSession().abortRequest(this.request);
         this.request = null;
         this.parent.dismissIfCurrent(true);
         return;
      }

      super.onFinished(cancelled);
   }

   /** Makes alternative number `alternative` the current one and the rows of its steps. */
   private void showAlternative() {
      this.currentRoute = this.alternatives[this.alternative];
      this.currentRoute.selectedIndex = 0;
      this.currentRoute.selection = 0;
      this.stepRows = new RowView[this.currentRoute.stepCount];
      for (int i = 0; i < this.currentRoute.stepCount; i++) {
         Page.Slot slot = this.currentRoute.slots[i];
         RowView row = new RowView();
         row.fromCache = false;
         row.iconId = slot.iconId;
         row.label = slot.title;
         row.detailText = new String(DisplayUtil.formatDistance(Settings.isMetric(), slot.distance, (byte)1, ' ', false));
         this.stepRows[i] = row;
      }

      this.pageLoaded = false;
      this.dirty = true;
   }

   /**
    * Asks for the map page that holds every step of the current alternative; the map view (500) opens when
    * it arrives. fromView: the request comes from the map view, which makes room for its new copy.
    */
   private int fetchPage(boolean fromView) {
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;
      for (int i = 0; i < this.currentRoute.stepCount; i++) {
         Page.Slot slot = this.currentRoute.slots[i];
         if (slot.x < minX) {
            minX = slot.x;
         }

         if (slot.x > maxX) {
            maxX = slot.x;
         }

         if (slot.y < minY) {
            minY = slot.y;
         }

         if (slot.y > maxY) {
            maxY = slot.y;
         }
      }

      if (this.currentRoute.stepCount == 0) {
         this.errorText = Strings.get(88, "<app_name>", ServerConfig.appName);
         return -1;
      }

      // a tenth of the route's extent on every side, so the ends don't sit on the edge
      int marginX = (maxX - minX) / 10 + 1;
      int marginY = (maxY - minY) / 10 + 1;
      DataValue item = new MapMarker((byte)11);
      item.x = (minX + maxX) / 2;
      item.y = (minY + maxY) / 2;
      item.left = minX - marginX;
      item.right = maxX + marginX;
      item.top = minY - marginY;
      item.bottom = maxY + marginY;
      if (fromView) {
         this.parent.popScreen(1);
      }

      this.pageLoaded = false;
      this.startAction(item);
      return 1;
   }

   /** Next alternative (map view, command 511 and key 1). 1: its map page was asked for. */
   public final int selectNext() {
      if (this.alternatives == null || this.alternatives.length < 2) {
         return 0;
      }

      this.alternative = (this.alternative + 1) % this.alternatives.length;
      this.showAlternative();
      return this.fetchPage(true);
   }

   /** One step forward or back (map view, keys 3 and 9). -1 there is none; 1 a map page was asked for. */
   public final int step(boolean forward, boolean fetch) {
      int index = this.currentRoute.selectedIndex + (forward ? 1 : -1);
      if (index < 0 || index >= this.currentRoute.stepCount) {
         this.errorText = Strings.get(92);
         return -1;
      }

      this.currentRoute.selectedIndex = index;
      this.currentRoute.selection = index;
      if (fetch && !this.pageLoaded) {
         return this.fetchPage(true);
      }

      return 0;
   }

   /** Sends the destination of the route by SMS (map view, command 439). */
   public final void sendDestination() {
      this.showItemMessage(this.state.sentTo, this.state.sentTo.getText(true));
   }

   /** Back to the first step on the whole route's map (map view, command 442). */
   public final void showInitial() {
      this.currentRoute.selectedIndex = 0;
      this.currentRoute.selection = 0;
      this.fetchPage(true);
   }

   /** The step list (map view, command 443 and back): back to it, or opened over the map. */
   public final void showStepList() {
      this.currentRoute.selection = this.currentRoute.selectedIndex;
      if (!this.parent.popToAndShow(503)) {
         this.parent.pushScreenById(503, this);
      }
   }

   /** The route alternatives of the last reply (504), or null. */
   public final Page[] getAlternatives() {
      return this.alternatives;
   }

   public final boolean hasSelection() {
      return this.currentRoute != null && this.currentRoute.stepCount > 0;
   }

   /**
    * Makes step `index` the current one (step list). -1 there is no such step; 0 its map page is there;
    * 1 the map page was asked for (fetch) and the map opens when it arrives.
    */
   public final int select(int index, boolean fetch) {
      if (this.currentRoute == null || index < 0 || index >= this.currentRoute.stepCount) {
         this.errorText = Strings.get(92);
         return -1;
      }

      this.currentRoute.selectedIndex = index;
      this.currentRoute.selection = index;
      this.dirty = true;
      // the map view shows its page afresh when it comes back
      super.mode = 1;
      if (fetch && !this.pageLoaded) {
         return this.fetchPage(false);
      }

      return 0;
   }

   /** Opens the map at the selected step (step list, mode 0). */
   public final void submitSelection(boolean fromList) {
      if (fromList) {
         this.mapFirst = 0;
      }

      this.dirty = true;
      super.mode = 1;
      this.parent.pushScreen(this.parent.lookupScreenWith(500, this));
   }

   /** Next alternative (byte -1) or alternative number `number`, in the step list. */
   public final void selectAlternative(byte number) {
      if (this.alternatives == null) {
         return;
      }

      if (number < 0) {
         this.alternative = (this.alternative + 1) % this.alternatives.length;
      } else if (number < this.alternatives.length) {
         this.alternative = number;
      }

      this.showAlternative();
      // the list is made again for the new rows
      this.parent.popScreen(1);
      this.parent.pushScreenById(503, this);
   }

   /** The route's summary 502 (step list, command 437/438 "Trip summary" and key 2, as 437/438 in guidance). */
   public final void showSummary() {
      this.parent.pushScreenById(502, this);
   }

   /** Leaves the browse: back to the main menu (443 "Main menu", as in guidance). */
   public final void cancel() {
      this.dropRoute(true);
      this.parent.popToAndShow(100);
   }

   public final void setMessage(String text, int code) {
      this.showError(text, code);
   }

   /** Drops the route and a request still running (full: the map pages too). */
   public final void dropRoute(boolean full) {
      if (this.request != null) {
         this.parent.getSession().abortRequest(this.request);
         this.request = null;
      }

      this.cancelPending();
      this.alternatives = null;
      this.currentRoute = null;
      this.stepRows = null;
      this.pageLoaded = false;
      this.stepPending = 0;
      this.dirty = false;
      this.state.depth = 0;
      if (full) {
         this.reset(true);
      }
   }
}
