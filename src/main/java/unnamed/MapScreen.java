/*
 * Manages a map screen that asks a server for map pages and shows them. Each request is built by
 * overwriting one shared ItemRangeMessage (defaultRequest), and dispatchRequest submits it. A type
 * 9 reply is read into the slot that dispatchRequest chose, then setVisibleSlot positions the map
 * view on it. The field step records which kind of request is in flight, result records the
 * outcome (-1 failed, 0 done, 1 submitted), and mode decides whether a finished reply pushes the
 * listener screen or flushes screens. onEnter must run before any method that touches the slots,
 * because they are created there rather than in the constructor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class MapScreen extends RecordBase implements Listener, Callback, TimerCallback, Routable, BoolListener, KeyListener {
   /**
    * Integer arithmetic, so a density of 160 gives 20 * 160 / 100 = 32, and any density below 5
    * gives 0. handleTap uses it as the nearness tolerance when deciding whether to reuse lastItem.
    */
   private static final int CACHE_PERCENT = 20 * DisplayMetrics.density / 100;
   /**
    * Thirteen sizes, each double the one before. An index into this table is the zoom level
    * returned by getZoomLevel and accepted by prepareTarget, so such an index must stay within
    * 0..12.
    */
   private static final int[] cacheSizes = new int[]{200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200, 102400, 204800, 409600, 819200};
   /**
    * Outcome of the last request attempt: -1 failed, 0 finished or nothing to send, 1 submitted or
    * still waiting. onChanged and endOfResponse read the value left here by earlier calls.
    */
   public int result;
   /**
    * Id handed to TimerUtil.schedule. handleKey acts only when it receives this same id, and
    * onFinished clears it to 0 so a late callback does nothing.
    */
   private int pendingAction = 0;
   /**
    * Kind of request in flight, with 0 meaning idle. dispatchRequest picks the target slot from it
    * and stores it in that slot's delay, so the reply handler knows which request it answers.
    */
   protected int step = 0;
   /**
    * Two pages used in turn. Requests outside steps 1, 2, 3 and 10 load into the page that is not
    * on screen, so the visible page stays intact until the reply arrives.
    */
   private ActorRecord[] slots;
   /**
    * Page filled by step 1 requests. processState reuses it when its route mode and level still
    * match.
    */
   protected ActorRecord primarySlot = null;
   /**
    * Page filled by steps 2, 3 and 10. It is also passed to resolveText when a reply is read.
    */
   protected ActorRecord fallbackSlot = null;
   protected ActorRecord queuedSlot;
   /**
    * Slot that the next type 9 reply is read into. It is chosen in dispatchRequest.
    */
   private ActorRecord activeSlot;
   /**
    * Page the screen currently shows. The getters read its attributes without a null check, so it
    * must be set by onEnter before they are called.
    */
   protected ActorRecord visibleSlot;
   /**
    * Copy of selectedItem taken after each successful page reply. handleTap reuses it for taps
    * close to it.
    */
   private DataValue lastItem = null;
   /**
    * Request submitted and not yet answered. It is cleared on reply, error or cancel, and it is
    * the one errorReceived retries.
    */
   protected ItemRangeMessage pendingRequest = null;
   protected String errorText = null;
   private Projection mapView;
   /**
    * The single message reused for every submitted request. Each path overwrites its target, size,
    * zoom and flag fields before dispatch, so values left from an earlier request can leak into
    * the next one unless overwritten.
    */
   private ItemRangeMessage defaultRequest = null;
   private DataValue selectedItem = null;
   protected int originX;
   protected int originY;
   protected View listener;
   private Waypoint locationResult;
   /**
    * Request flag byte built by startAction and startWithType. Only the bits in mask 23 (1, 2, 4
    * and 16) reach the request.
    */
   private byte flags;
   /**
    * Only bit 0 is copied into the request's extraFlags.
    */
   private byte subFlags;
   private boolean paused = false;
   private View resumeScreen;
   private long timestamp;
   /**
    * Passed as the last argument of every setup call. Step 1 also compares it with
    * primarySlot.level to decide whether the cached page can be reused.
    */
   private byte pendingType = -1;
   /**
    * Set to 1 by updateDistance before it opens its page. onAction and onBack branch on it.
    */
   protected int phase = 2;
   private int savedIndex = -1;
   private boolean awaitingReply = false;

   /**
    * Sets default search parameters only: range 100, and kind 7 or 3 depending on Colors.compact.
    * Slots and the map view are created later in onEnter.
    */
   public MapScreen(int id, AppController config) {
      super(id, config);
      this.defaultRequest = new ItemRangeMessage();
      this.defaultRequest.range = 100;
      if (Colors.compact) {
         this.defaultRequest.kind = 7;
      } else {
         this.defaultRequest.kind = 3;
      }

      this.flags = 0;
      this.subFlags = 0;
   }

   /**
    * Creates the two alternating pages (types 1 and 2), the fallback page (type 0) and the primary
    * page (type -1), and starts by showing slots[0]. The resume screen is looked up only when
    * traffic is enabled and this screen's id is not 500.
    */
   public void onEnter() {
      this.slots = new ActorRecord[2];
      this.slots[0] = new ActorRecord(this, 1, true);
      this.slots[1] = new ActorRecord(this, 2, true);
      this.fallbackSlot = new ActorRecord(this, 0, true);
      this.primarySlot = new ActorRecord(this, -1, true);
      this.visibleSlot = this.slots[0];
      this.mapView = new Projection(this);
      this.mode = 0;
      if (Colors.trafficEnabled && this.screenId != 500) {
         this.resumeScreen = this.parent.lookupScreenWith(801, this);
      }

   }

   public final void setListener(View listener) {
      this.listener = listener;
   }

   /**
    * Resets the primary page before changing the flag. Every later request gets flag bit 1 while
    * paused is true.
    */
   public final void setPaused(boolean paused) {
      this.primarySlot.reset();
      this.paused = paused;
   }

   /**
    * Combines bits 1, 2 (hints), 16 (auto scroll) and 4 (GPS); with all options on this gives
    * 1|2|16|4 = 23. The request is prepared but not submitted. A new page is returned only when
    * prepareRequest finds a target; otherwise the result is null.
    */
   public final ActorRecord startRequest(ItemRangeMessage request, DataValue item) {
      byte requestFlags = 1;
      if (GameConstants.showHints) {
         requestFlags = 3;
      }

      byte scrollFlags = requestFlags;
      if (GameConstants.autoScroll) {
         scrollFlags = (byte)(requestFlags | 16);
      }

      requestFlags = scrollFlags;
      if (GameConstants.useGps) {
         requestFlags = (byte)(scrollFlags | 4);
      }

      // The listener is looked up lazily the first time it is needed. The same lookup is repeated
      // in activateSlot and processState.
      if (this.listener == null) {
         this.listener = this.parent.lookupScreenWith(499, this);
      }

      ActorRecord page = null;
      if (this.prepareRequest(request, item)) {
         // Type is one below the primary page's type, so -2 for the type -1 page made in onEnter.
         // Delay 2 marks the page so activateSlot keeps the item with it.
         page = new ActorRecord(this, this.primarySlot.type - 1, true);
         page.delay = 2;
         this.step = 2;
         page.resolveText(item, null);
         request.flags = requestFlags;
         request.extraFlags = 1;
         request.retries = 0;
         // Overrides the colour depth that prepareRequest copied from defaultRequest.
         request.colorDepth = ServerConfig.colorDepth;
      }

      return page;
   }

   /**
    * Runs the scheduled step only when the key matches pendingAction. An outcome of 1 means a
    * request was submitted, so the screen waits for the reply; -1 dismisses the prompt and shows
    * an error; 0 dismisses it and shows the listener. The method always returns false.
    */
   public final boolean handleKey(int key) {
      if (this.pendingAction == key) {
         int outcome = this.processState(this.pendingAction);
         this.pendingAction = 0;
         if (outcome == -1 || outcome == 0) {
            this.parent.dismissIfCurrent(false);
            if (outcome == -1) {
               this.showError(null, 0);
            } else {
               this.parent.pushScreen(this.listener);
            }
         }
      }

      return false;
   }

   /**
    * Builds flags from paused (bit 1), hints (2), auto scroll (16) and GPS (4); for example,
    * paused with only hints on gives 1|2 = 3. Kind 12 items use mode 4 instead of 1. After about
    * 100 the timer fires id 2, and processState(2) then prepares a request from selectedItem.
    */
   public final void startAction(DataValue item) {
      this.subFlags = 0;
      byte baseFlags;
      if (this.paused) {
         baseFlags = 1;
      } else {
         baseFlags = 0;
      }

      byte hintFlags = baseFlags;
      if (GameConstants.showHints) {
         hintFlags = (byte)(baseFlags | 2);
      }

      baseFlags = hintFlags;
      if (GameConstants.autoScroll) {
         baseFlags = (byte)(hintFlags | 16);
      }

      this.flags = baseFlags;
      hintFlags = baseFlags;
      if (GameConstants.useGps) {
         hintFlags = (byte)(baseFlags | 4);
      }

      this.flags = hintFlags;
      this.parent.showPrompt(this, Strings.get(143));
      this.selectedItem = item;
      this.mode = 1;
      if (item.kind == 12) {
         this.mode = 4;
      }

      this.pendingAction = 2;
      TimerUtil.schedule(this.pendingAction, this, 100);
   }

   /**
    * Unlike startAction, bit 1 is always set here and subFlags bit 0 is 1, so extraFlags bit 0 is
    * set too. Timer id 1 leads to processState(1), which builds a primary page request for this
    * type.
    */
   public final void startWithType(byte type) {
      this.pendingType = type;
      this.flags = 1;
      this.subFlags = 1;
      if (GameConstants.showHints) {
         this.flags |= 2;
      }

      if (GameConstants.autoScroll) {
         this.flags |= 16;
      }

      if (GameConstants.useGps) {
         this.flags |= 4;
      }

      this.parent.showPrompt(this, Strings.get(143));
      this.selectedItem = null;
      this.lastItem = null;
      this.mode = 1;
      this.pendingAction = 1;
      TimerUtil.schedule(this.pendingAction, this, 100);
   }

   /**
    * Shows a page without a server round trip. The item is kept only for pages marked with delay 2
    * by startRequest. The listener is pushed even when setVisibleSlot ignores a page with negative
    * status.
    */
   public final void activateSlot(ActorRecord page, DataValue item) {
      if (this.listener == null) {
         this.listener = this.parent.lookupScreenWith(499, this);
      }

      DataValue selected = item;
      if (page.delay != 2) {
         selected = null;
      }

      this.selectedItem = selected;
      this.setVisibleSlot(page);
      this.step = 0;
      this.mode = 1;
      this.parent.pushScreen(this.listener);
   }

   /**
    * A null request means defaultRequest. A caller's request instead gets colour depth, range and
    * kind copied from the defaults. A null item falls back to selectedItem; with neither, it
    * returns false and nothing is changed. When the target has a non-empty bounding box, the map
    * view measures it and its x and y times 10 become the maximum size. Otherwise the size is 5000
    * by 5000.
    */
   private boolean prepareRequest(ItemRangeMessage request, DataValue item) {
      DataValue target = item;
      if (request == null) {
         request = this.defaultRequest;
      } else {
         request.colorDepth = this.defaultRequest.colorDepth;
         request.range = this.defaultRequest.range;
         request.kind = this.defaultRequest.kind;
      }

      if (item == null) {
         target = this.selectedItem;
      }

      if (target == null) {
         return false;
      } else {
         request.setup(this.originX, this.originY, GameConstants.routeMode, target.x, target.y, this.pendingType);
         request.centre.rank = target.rank;
         if (target.left < target.right && target.top < target.bottom) {
            Projection view = this.mapView;
            int left = target.left;
            int top = target.top;
            int y = target.y;
            view.setViewport(left, top, y);
            this.mapView.setPosition(target.right, target.bottom);
            request.maxWidth = this.mapView.x * 10;
            request.maxHeight = this.mapView.y * 10;
            view = this.mapView;
            // Calls setViewport again with the view's own centre and zoom after the measuring step
            // above.
            view.setViewport(view.centerX, view.centerY, view.zoom);
         } else {
            request.maxWidth = 5000;
            request.maxHeight = 5000;
         }

         return true;
      }
   }

   /**
    * Values are cut to 16 bits, so 40000 is stored as 40000 - 65536 = -25536. tryMoveTo and
    * moveAndStart halve these values to find the screen centre.
    */
   public final void setOrigin(int x, int y) {
      this.originX = (short)x;
      this.originY = (short)y;
   }

   /**
    * The image exists only after setVisibleSlot has positioned the page (status above 0).
    */
   public final Image getSlotImage() {
      return this.visibleSlot.status > 0 ? this.visibleSlot.attributes.toImage() : null;
   }

   public final NamedItem[] getSlotItems() {
      return this.visibleSlot.entries;
   }

   /**
    * Runs only with traffic enabled, and only when the route is ready or the stage is 0. When
    * paused, it pops one screen and shows layer 800 on the registered route controller, and skips
    * pushing the resume screen.
    */
   public final void handleResume() {
      if (Colors.trafficEnabled) {
         boolean hasScreenType = this.getScreenType() != 0;
         boolean routeReady = this.parent.gameState.routeReady;
         if (routeReady || !hasScreenType) {
            if (this.paused) {
               RouteController player = (RouteController)this.parent.getRegistered(400);
               if (player != null && player.progress != null) {
                  this.parent.popScreen(1);
                  player.progress.showLayer(800);
               }
               return;
            }

            if (this.resumeScreen != null) {
               this.parent.pushScreen(this.resumeScreen);
            }
         }
      }

   }

   /**
    * Stricter than handleResume: it needs both a non-zero stage and a ready route. It then runs
    * step 9, which requests a page centred on the visible page's stored centre.
    */
   public final void handlePause() {
      if (Colors.trafficEnabled) {
         boolean hasScreenType;
         if (this.getScreenType() != 0) {
            hasScreenType = true;
         } else {
            hasScreenType = false;
         }

         boolean routeReady = this.parent.gameState.routeReady;
         if (hasScreenType && routeReady) {
            if (this.paused) {
               RouteController player = (RouteController)this.parent.getRegistered(400);
               if (player != null && player.progress != null) {
                  player.progress.cancelRoute();
               }
            }

            this.processState(9);
         }
      }

   }

   public final Projection getMapView() {
      return this.mapView;
   }

   public final String getSlotLabel() {
      return this.visibleSlot.status >= 0 ? this.visibleSlot.text : null;
   }

   public final String getTitle() {
      return null;
   }

   public final DataValue getSelectedItem() {
      return this.selectedItem;
   }

   public final String getErrorText() {
      return this.errorText;
   }

   /**
    * Returns 1 for a live fix inside the view, 0 for a saved position inside it, -2 for a live fix
    * outside it, and -1 for a saved position outside it or when no positioned page is shown. The
    * waypoint chosen is kept in locationResult.
    */
   public final int checkAvailability(Projection view) {
      int availability = -1;
      if (this.visibleSlot.status > 0) {
         AppController context = this.parent;
         this.locationResult = context.gameState.state;
         int x = this.locationResult.latitude;
         int y = this.locationResult.longitude;
         // Only status 1 counts as a live fix; any other status falls back to the saved state
         // below.
         if (this.locationResult.status == 1) {
            availability = 1;
         }

         if (availability < 0) {
            this.locationResult = context.gameState.savedState;
            x = this.locationResult.latitude;
            y = this.locationResult.longitude;
            availability = 0;
         }

         if (!view.isNear(x, y, 0)) {
            if (availability == 0) {
               availability = -1;
            } else {
               availability = -2;
            }
         }
      }

      return availability;
   }

   /**
    * Resets both alternating pages and the fallback page but not the primary page, so a cached
    * step 1 page survives. The map state becomes 11 only on request.
    */
   public void reset(boolean resetState) {
      this.slots[0].reset();
      this.slots[1].reset();
      this.fallbackSlot.reset();
      this.visibleSlot = this.slots[0];
      if (resetState) {
         this.parent.gameState.mapState = 11;
      }

   }

   /**
    * When no message is given, the last errorText is used, and string 87 with the app name if that
    * is null too. The message is shown with a duration argument of 7000.
    */
   public final void showError(String message, int code) {
      String text = message;
      if (message == null) {
         text = this.errorText;
         if (text == null) {
            text = Strings.get(87, "<app_name>", ServerConfig.appName);
         }
      }

      this.parent.showMessageTimed(null, text, 4, 7000);
   }

   /**
    * The field is cleared before the abort call, and step returns to idle. Returns true only when
    * a request was actually aborted.
    */
   public boolean cancelPending() {
      if (this.pendingRequest != null) {
         ItemRangeMessage request = this.pendingRequest;
         this.pendingRequest = null;
         this.parent.getSession().abortRequest(request);
         this.step = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Switches to the queued page only when it exists and its status is not negative.
    */
   public final boolean startQueued() {
      if (this.queuedSlot != null && this.queuedSlot.status >= 0) {
         this.setVisibleSlot(this.queuedSlot);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Passes the result of copy() rather than the caller's item.
    */
   public final void showItemMessage(DataValue item, String message) {
      DataValue copy = item.copy();
      this.parent.sendPlaceBySms(message, null, copy);
   }

   public final void openItem(DataValue item) {
      DataValue copy = item.copy();
      this.parent.savePlace(copy, this.screenId);
   }

   public final void showItemImage(DataValue item, Image image, String text) {
      this.parent.sendPacketWithImage(item, text, image, null, null, this);
   }

   /**
    * Returns false when the point misses the map. A tap within CACHE_PERCENT of the last shown
    * item reuses a copy of that item; any other tap creates a kind 11 marker at the map
    * coordinates computed by hitTest. The item is then handed to openRequest under the name
    * "main".
    */
   public final boolean handleTap(int x, int y) {
      if (this.mapView.hitTest(x, y)) {
         int hitX = this.mapView.hitX;
         int hitY = this.mapView.hitY;
         DataValue item = null;
         // reuse the previous item when the tap lands close to it
         if (this.lastItem != null && this.mapView.isNear(this.lastItem.x, this.lastItem.y, CACHE_PERCENT)) {
            item = this.lastItem.copy();
         }

         if (item == null) {
            item = new MapMarker((byte)11);
            item.x = hitX;
            item.y = hitY;
         }

         AppController context = this.parent;
         context.openRequest(this, "main", item);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Stores the item in the shared game state, where the screen opened with id 300 can read it.
    */
   public final void setPendingItem(DataValue item) {
      this.parent.gameState.selectedAction = item;
      this.parent.navigateTo(300);
   }

   /**
    * Takes the smaller of the page's width and height divided by 10, capped at the largest table
    * entry so the loop stops inside the array. It returns the first level whose size is at least
    * that value. Example: recordId 50000 and startX 30000 give 3000, and 3200 is the first size at
    * or above it, so the level is 4.
    */
   public final int getZoomLevel() {
      int size = this.visibleSlot.attributes.recordId / 10;
      if (this.visibleSlot.attributes.startX < this.visibleSlot.attributes.recordId) {
         size = this.visibleSlot.attributes.startX / 10;
      }

      if (size > cacheSizes[12]) {
         size = cacheSizes[12];
      }

      int level;
      for(level = 0; cacheSizes[level] < size; ++level) {
      }

      return level;
   }

   /**
    * For the example above this returns 3200.
    */
   public final int getZoomScale() {
      return cacheSizes[this.getZoomLevel()];
   }

   /**
    * A newStep of -1 keeps the current step, and step 0 returns 0 at once. Each case either
    * prepares defaultRequest and sets result to 1, or leaves -1; unknown steps fail. Steps 5 and 6
    * use the stored start and end places and fail with string 89 when these are missing.
    */
   public final int processState(int newStep) {
      int extraBits = 0;
      if (this.listener == null) {
         this.listener = this.parent.lookupScreenWith(499, this);
      }

      this.result = 0;
      if (newStep != -1) {
         this.step = newStep;
      }

      if (this.step == 0) {
         return this.result;
      }

      this.result = -1;
      this.errorText = null;
      AppController context = this.parent;
      switch(this.step) {
      case 1:
         // A cached primary page is shown directly, with no request, when its route mode and level
         // still match.
         if (this.primarySlot.status >= 0 && this.defaultRequest != null && this.defaultRequest.routeMode == GameConstants.routeMode && this.primarySlot.level == this.pendingType) {
            this.setVisibleSlot(this.primarySlot);
            this.pageChanged = true;
            this.result = 0;
            break;
         }

         this.primarySlot.reset();
         ItemRangeMessage request = this.defaultRequest;
         request.setup(this.originX, this.originY, GameConstants.routeMode);
         request.flags = (byte)(request.flags | 1);
         request.type = 3;
         request.subtype = this.pendingType;
         this.result = 1;
         break;
      case 2:
      case 3:
      case 10:
         if (this.prepareRequest(null, null)) {
            this.result = 1;
         }
         break;
      case 5:
         extraBits = 4;
         DataValue startItem = context.gameState.currentFrom;
         if (startItem == null) {
            this.errorText = Strings.get(89);
            break;
         }

         if (this.prepareRequest(null, startItem)) {
            this.result = 1;
         }
         break;
      case 6:
         extraBits = 8;
         DataValue endItem = context.gameState.currentTo;
         if (endItem == null) {
            this.errorText = Strings.get(89);
            break;
         }

         if (this.prepareRequest(null, endItem)) {
            this.result = 1;
         }
         break;
      case 9:
         extraBits = 2;
         if (this.prepareTarget(-1, true)) {
            this.result = 1;
         }
         break;
      default:
         break;
      }

      // The request's flags become the stored flags masked by 23, plus 1 when paused, plus 8 at
      // stage 5 or 0 with offset 0. extraFlags is subFlags bit 0 plus the step's extra bits.
      // Example: stored flags 23, not paused, stage 0, offset 0 gives 23|8 = 31; step 5 with
      // subFlags 1 gives extraFlags 1|4 = 5.
      if (this.result == 1) {
         this.defaultRequest.flags = (byte)(this.flags & 23);
         this.defaultRequest.flags = (byte)(this.defaultRequest.flags | (this.paused ? 1 : 0));
         this.defaultRequest.extraFlags = (byte)(this.subFlags & 1);
         this.defaultRequest.extraFlags = (byte)(this.defaultRequest.extraFlags | extraBits);
         if ((context.gameState.stage == 5 || context.gameState.stage == 0) && context.gameState.offset == 0) {
            this.defaultRequest.flags = (byte)(this.defaultRequest.flags | 8);
         }

         this.dispatchRequest(this.step);
      } else if (this.result == -1) {
         if (this.errorText == null) {
            this.errorText = Strings.get(88, "<app_name>", ServerConfig.appName);
         }

         this.step = 0;
      }

      return this.result;
   }

   /**
    * The centre is half the origin minus the offset; for example, originX 240 and offsetX 20 give
    * 120 - 20 = 100. hitTest converts this point to map coordinates, which become the target. Size
    * and zoom come from the visible page, and the request is sent as step 7, whose reply leaves
    * pageChanged as it was.
    */
   public final int tryMoveTo(int zoomIndex, int offsetX, int offsetY) {
      CachedImageData attributes;
      if (this.visibleSlot.status > 0) {
         attributes = this.visibleSlot.attributes;
      } else {
         attributes = null;
      }

      this.result = -1;
      if (attributes == null) {
         this.errorText = Strings.get(90, "<app_name>", ServerConfig.appName);
         return this.result;
      }

      int centerX = (this.originX >> 1) - offsetX;
      int centerY = (this.originY >> 1) - offsetY;
      this.mapView.hitTest(centerX, centerY);
      this.defaultRequest.setup(this.originX, this.originY, GameConstants.routeMode, this.mapView.y, this.mapView.x, this.pendingType);
      this.result = 1;
      this.defaultRequest.maxWidth = attributes.recordId;
      this.defaultRequest.maxHeight = attributes.startX;
      this.defaultRequest.zoom = attributes.format;
      AppController context = this.parent;
      if (this.result == 1) {
         this.defaultRequest.flags = (byte)(this.flags & 23);
         this.defaultRequest.flags = (byte)(this.defaultRequest.flags | (this.paused ? 1 : 0));
         this.defaultRequest.extraFlags = (byte)(this.subFlags & 1);
         this.defaultRequest.extraFlags = (byte)(this.defaultRequest.extraFlags | 2);
         if ((context.gameState.stage == 5 || context.gameState.stage == 0) && context.gameState.offset == 0) {
            this.defaultRequest.flags = (byte)(this.defaultRequest.flags | 8);
         }

         this.step = 7;
         this.dispatchRequest(this.step);
      } else {
         this.step = 0;
      }

      return this.result;
   }

   /**
    * A live fix read through readWaypoint with argument 60 becomes a kind 11 marker and is sent as
    * step 3. Without a fix, stored valid coordinates become a kind 16 marker sent as step 10.
    * Otherwise a session is started and result stays 1, so that onChanged(true) calls this method
    * again. If searching is not possible, it shows a network error and returns 0.
    */
   public final int requestLocation() {
      CachedImageData attributes;
      if (this.visibleSlot.status > 0) {
         attributes = this.visibleSlot.attributes;
      } else {
         attributes = null;
      }

      this.result = -1;
      if (attributes == null) {
         this.errorText = Strings.get(90, "<app_name>", ServerConfig.appName);
         return this.result;
      } else {
         Waypoint location = new Waypoint();
         AppController context = this.parent;
         NavigationState state = context.gameState;
         state.readWaypoint(location, 60);
         if (location.status == 1) {
            this.result = 1;
            DataValue item = new MapMarker((byte)11);
            item.y = location.longitude;
            item.x = location.latitude;
            this.showResult(attributes, item);
         } else if (GameConstants.canSearch) {
            this.result = 1;
            if (context.gameState.coordinates.isValid()) {
               DataValue item = new MapMarker((byte)16);
               Coordinates coordinates = new Coordinates();
               coordinates.copyFrom(context.gameState.coordinates);
               item.y = coordinates.y;
               item.x = coordinates.x;
               this.showResult(attributes, item);
            } else {
               context.startSession(this, false, 50, false);
            }
         } else {
            context.showNetworkError();
            this.result = 0;
         }

         return this.result;
      }
   }

   /**
    * Setting mode to 0 makes the reply handler flush screens instead of pushing the listener. Kind
    * 16 markers use step 10 and all others step 3; both load into the fallback page.
    */
   private void showResult(CachedImageData attributes, DataValue item) {
      AppController context = this.parent;
      this.defaultRequest.setup(this.originX, this.originY, GameConstants.routeMode, item.x, item.y, this.pendingType);
      this.defaultRequest.maxWidth = attributes.recordId;
      this.defaultRequest.maxHeight = attributes.startX;
      this.defaultRequest.zoom = attributes.format;
      if (this.result == 1) {
         this.defaultRequest.flags = (byte)(this.flags & 23);
         this.defaultRequest.flags = (byte)(this.defaultRequest.flags | (this.paused ? 1 : 0));
         this.defaultRequest.extraFlags = (byte)(this.subFlags & 1);
         this.defaultRequest.extraFlags = (byte)(this.defaultRequest.extraFlags | 2);
         if ((context.gameState.stage == 5 || context.gameState.stage == 0) && context.gameState.offset == 0) {
            this.defaultRequest.flags = (byte)(this.defaultRequest.flags | 8);
         }

         this.mode = 0;
         if (item.kind == 16) {
            this.step = 10;
         } else {
            this.step = 3;
         }

         this.dispatchRequest(this.step);
      } else {
         this.step = 0;
      }
   }

   /**
    * Same centre calculation as tryMoveTo, but the size comes from prepareTarget. A zoomIndex of 2
    * gives 800 * 10 = 8000 in both directions, and -1 keeps the visible page's size. The request
    * is sent as step 4.
    */
   public final int moveAndStart(int zoomIndex, int offsetX, int offsetY) {
      CachedImageData attributes;
      if (this.visibleSlot.status > 0) {
         attributes = this.visibleSlot.attributes;
      } else {
         attributes = null;
      }

      this.result = -1;
      if (attributes == null) {
         this.errorText = Strings.get(90, "<app_name>", ServerConfig.appName);
         return this.result;
      }

      int centerX = (this.originX >> 1) - offsetX;
      int centerY = (this.originY >> 1) - offsetY;
      this.mapView.hitTest(centerX, centerY);
      this.defaultRequest.setup(this.originX, this.originY, GameConstants.routeMode, this.mapView.y, this.mapView.x, this.pendingType);
      if (this.prepareTarget(zoomIndex, false)) {
         this.result = 1;
      }

      AppController context = this.parent;
      if (this.result == 1) {
         this.defaultRequest.flags = (byte)(this.flags & 23);
         this.defaultRequest.flags = (byte)(this.defaultRequest.flags | (this.paused ? 1 : 0));
         this.defaultRequest.extraFlags = (byte)(this.subFlags & 1);
         this.defaultRequest.extraFlags = (byte)(this.defaultRequest.extraFlags | 2);
         if ((context.gameState.stage == 5 || context.gameState.stage == 0) && context.gameState.offset == 0) {
            this.defaultRequest.flags = (byte)(this.defaultRequest.flags | 8);
         }

         this.step = 4;
         this.dispatchRequest(this.step);
      } else {
         this.step = 0;
      }

      return this.result;
   }

   public final byte getScreenType() {
      return this.parent.gameState.stage;
   }

   /**
    * Fails with string 90 when no positioned page is shown. With setup true, the request is
    * centred on the page's stored centre (endY, extra); with false, the target set earlier by the
    * caller is kept. zoomIndex must be -1 or a valid table index.
    */
   private boolean prepareTarget(int zoomIndex, boolean setup) {
      CachedImageData attributes;
      if (this.visibleSlot.status > 0) {
         attributes = this.visibleSlot.attributes;
      } else {
         attributes = null;
      }

      if (attributes == null) {
         this.errorText = Strings.get(90, "<app_name>", ServerConfig.appName);
         return false;
      } else {
         if (setup) {
            this.defaultRequest.setup(this.originX, this.originY, GameConstants.routeMode, attributes.endY, attributes.extra, this.pendingType);
         }

         if (zoomIndex != -1) {
            this.defaultRequest.maxWidth = cacheSizes[zoomIndex] * 10;
            this.defaultRequest.maxHeight = cacheSizes[zoomIndex] * 10;
         } else {
            this.defaultRequest.maxWidth = attributes.recordId;
            this.defaultRequest.maxHeight = attributes.startX;
         }

         this.defaultRequest.zoom = attributes.format;
         return true;
      }
   }

   /**
    * Pages with negative status are ignored. A page is wide when either dimension reaches
    * 10000000. On first display (status 0), the view is centred on the page and shifted back by a
    * tenth of half its size; for example, recordId 40000 shifts by 40000 / 2 / 10 = 2000. The
    * resulting corner is stored in startY and endX, and status becomes 1 so later calls skip this
    * step.
    */
   protected final void setVisibleSlot(ActorRecord page) {
      if (page.status < 0) {
         return;
      }

      CachedImageData attributes = page.attributes;
      if (attributes.startX < 10000000 && attributes.recordId < 10000000) {
         this.mapView.wide = false;
      } else {
         this.mapView.wide = true;
      }

      if (page.status == 0) {
         int halfWidth = attributes.recordId / 2 / 10;
         int halfHeight = attributes.startX / 2 / 10;
         if (this.mapView.wide) {
            this.mapView.moveTo(attributes.endY, attributes.extra);
            this.mapView.moveBy((long)(this.mapView.x - halfWidth), (long)(this.mapView.y - halfHeight));
         } else {
            this.mapView.setViewport(attributes.endY, attributes.extra, attributes.extra);
            this.mapView.offsetBy((long)(-halfWidth), (long)(-halfHeight));
         }

         attributes.startY = this.mapView.y;
         attributes.endX = this.mapView.x;
         page.status = 1;
      }

      this.mapView.applySlot(attributes.startY, attributes.endX, attributes.extra, attributes.recordId, attributes.startX, attributes.format, attributes.endY, attributes.extra);
      this.visibleSlot = page;
      this.visibleSlot.status = page.status;
   }

   /**
    * Cancelling first keeps at most one request pending. Steps 1, 2, 3 and 10 load into their own
    * pages. Any other step loads into the alternating page that is not shown: with slots[0] (type
    * 1) visible it uses slots[1], and with the primary page (type -1) visible it uses slots[0].
    */
   private void dispatchRequest(int requestStep) {
      this.cancelPending();
      switch(requestStep) {
      case 1:
         this.activeSlot = this.primarySlot;
         break;
      case 2:
      case 3:
      case 10:
         this.activeSlot = this.fallbackSlot;
         break;
      default:
         if (this.visibleSlot.type == this.slots[0].type) {
            this.activeSlot = this.slots[1];
         } else {
            this.activeSlot = this.slots[0];
         }
      }

      this.activeSlot.delay = requestStep;
      // Resetting retries gives each new request exactly one retry on error -61.
      this.defaultRequest.retries = 0;
      this.defaultRequest.colorDepth = ServerConfig.colorDepth;
      this.pendingRequest = this.defaultRequest;
      AppController context = this.parent;
      context.getSession().submit(this.defaultRequest, this, 50);
      context.gameState.mapState = 1;
   }

   /**
    * Type 7 adds entries to the primary, fallback or visible page, matched by index in that order,
    * and refreshes the listener only when the visible page gained entries. Type 9 reads a whole
    * page into activeSlot. A read result of 0 or more shows that page and sets result 0; a
    * negative read result sets -1.
    */
   public void responseReceived(ServerRequest connection, byte type, byte[] data) {
      this.pendingRequest = null;
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

      try {
         switch(type) {
         case 7: {
            int slotIndex = stream.readInt();
            ActorRecord page = null;
            if (slotIndex == this.primarySlot.index) {
               page = this.primarySlot;
            } else if (slotIndex == this.fallbackSlot.index) {
               page = this.fallbackSlot;
            } else if (slotIndex == this.visibleSlot.index) {
               page = this.visibleSlot;
            }

            if (page != null) {
               page.readEntries(stream);
               if (slotIndex == this.visibleSlot.index && page.entries.length > 0) {
                  this.flagged = true;
                  this.listener.refresh();
               }
            }
            break;
         }
         case 9:
            if (this.activeSlot.read(stream) >= 0) {
               this.activeSlot.resolveText(this.selectedItem, this.fallbackSlot);
               if (this.selectedItem != null) {
                  this.lastItem = this.selectedItem.copy();
               }

               this.setVisibleSlot(this.activeSlot);
               // Step 1 replies mark the page as changed, steps 4, 7 and 8 leave the flag as it
               // was, and any other step clears it.
               switch(this.activeSlot.delay) {
               case 1:
                  this.pageChanged = true;
                  break;
               case 4:
               case 7:
               case 8:
                  break;
               default:
                  this.pageChanged = false;
                  break;
               }

               this.result = 0;
            } else {
               this.result = -1;
            }

            this.step = 0;
            // Modes 1 and 4 come from a user prompt, so the prompt is dismissed and the listener
            // shown; other modes only flush screens.
            if (this.mode != 1 && this.mode != 4) {
               this.parent.flushScreens();
               break;
            }

            this.parent.dismissIfCurrent(false);
            this.parent.pushScreen(this.listener);
            break;
         default:
            break;
         }
      } catch (Exception e) {
         // a malformed reply is dropped
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
         }
      }
   }

   /**
    * For -61, the condition retries++ < 1 holds only while retries is 0, so the first error is
    * handed to MenuDispatcher and a second one fails with string 88. For -4, MenuDispatcher may
    * handle the error completely. All other codes, and unhandled ones, take their text from
    * lookupLabel; the screen then goes idle and shows the text when a prompt was open.
    */
   public void errorReceived(ServerRequest connection, byte code, String message) {
      if (code == -61) {
         boolean retried = false;
         if (this.pendingRequest != null && this.pendingRequest.retries++ < 1) {
            MenuDispatcher.handleCommand(-61, this.pendingRequest, this);
            if (this.mode == 1 || this.mode == 4) {
               this.parent.updatePrompt(3, Strings.get(144));
            }

            retried = true;
         }

         if (retried) {
            return;
         }

         this.errorText = Strings.get(88, "<app_name>", ServerConfig.appName);
      } else if (code == -4) {
         if (MenuDispatcher.handleCommand(code, this.pendingRequest, this)) {
            return;
         }

         this.errorText = MenuDispatcher.lookupLabel(code, message);
      } else {
         this.errorText = MenuDispatcher.lookupLabel(code, message);
      }

      this.result = -1;
      this.pendingRequest = null;
      this.step = 0;
      if (this.mode != 1 && this.mode != 4) {
         this.parent.flushScreens();
         return;
      }

      this.parent.dismissIfCurrent(false);
      this.parent.showMessage(null, this.errorText, 4);
   }

   public final void requestCancelled() {
   }

   /**
    * Flushes screens only when result was not already 0. A failed result of -1, or a result of 1
    * still waiting, causes a flush; a successful reply does not.
    */
   public void endOfResponse(ServerRequest connection) {
      int previousResult = this.result;
      this.result = 0;
      this.step = 0;
      if (previousResult != this.result) {
         this.parent.flushScreens();
      }

   }

   /**
    * Clearing pendingAction makes a late timer callback a no-op in handleKey. Both the session and
    * any submitted request are cancelled before the screen is dismissed.
    */
   public void onFinished(boolean resumed) {
      this.result = 0;
      this.pendingAction = 0;
      this.parent.cancelSession();
      this.cancelPending();
      this.parent.dismissIfCurrent(true);
   }

   public final int getType() {
      return 5;
   }

   public final int getKind() {
      return 5;
   }

   public final int getLayer() {
      return 2;
   }

   public final void handleItem(DataValue item) {
   }

   /**
    * Mode 2 marks that the items came from this callback rather than from a prompt.
    */
   public void onItemsChanged(DataValue[] items, int count) {
      this.pageCount = count;
      this.items = items;
      this.mode = 2;
      this.updateDistance();
   }

   /**
    * Set by type 9 replies according to the step that produced the page.
    */
   public boolean pageChanged = false;
   public int mode;
   public int pageCount;
   public DataValue[] items;
   public boolean flagged = false;
   /**
    * Zoom steps computed by updateDistance, used when no item lies in the visible area.
    */
   public int pageIndex;

   /**
    * With no items, it shows a message with Integer.MAX_VALUE as its duration. Otherwise it
    * returns early if any item lies strictly inside the visible area. If none does, it computes
    * how many halvings reach the first item and its distance from the page centre, then opens a
    * page with that distance.
    */
   protected final void updateDistance() {
      this.pageIndex = 0;
      if (this.pageCount == 0) {
         this.parent.showMessageTimed(Strings.get(329), Strings.get(115), 0, Integer.MAX_VALUE);
      } else {
         this.parent.popToAndShow(499);
         CachedImageData attributes = this.visibleSlot.attributes;
         int minX = attributes.startY;
         int minY = attributes.endX;
         // Subtraction binds tighter than the shift, so startY 1000 and endY 1500 give (1500 -
         // 1000) << 1 = 1000 and maxX 2000.
         int width = attributes.endY - minX << 1;
         int height = attributes.extra - minY << 1;
         int maxX = minX + width;
         int maxY = minY + height;

         // nothing to report when an item already lies inside the visible area
         for(int index = 0; index < this.pageCount; ++index) {
            if (this.items[index].x > minX && this.items[index].y > minY && this.items[index].x < maxX && this.items[index].y < maxY) {
               return;
            }
         }

         int slotWidth = attributes.recordId / 10;
         int slotHeight = attributes.startX / 10;
         // Pages smaller than the first table size are scaled up by the integer ratio; for
         // example, slotWidth 50 and slotHeight 80 give 200 / 50 = 4.
         if (slotWidth < cacheSizes[0] || slotHeight < cacheSizes[0]) {
            int scale = cacheSizes[0] / (slotWidth < slotHeight ? slotWidth : slotHeight);
            width *= scale;
            height *= scale;
         }

         // Only the first item is measured. pageIndex takes the larger of the horizontal and
         // vertical halving counts.
         int levelX = countHalvings(width >> 1, attributes.endY, this.items[0].x);
         int levelY = countHalvings(height >> 1, attributes.extra, this.items[0].y);
         if (levelX > levelY) {
            this.pageIndex = levelX;
         } else {
            this.pageIndex = levelY;
         }

         this.mapView.setPosition(attributes.endY, attributes.extra);
         int fromX = this.mapView.x;
         int fromY = this.mapView.y;
         this.mapView.setPosition(this.items[0].x, this.items[0].y);
         int toX = this.mapView.x;
         int toY = this.mapView.y;
         // Both points are projected through the map view first, so the distance is measured in
         // view coordinates and rounded down by the integer square root.
         int distance = TrigMath.isqrtInt((fromX - toX) * (fromX - toX) + (fromY - toY) * (fromY - toY));
         String message = Strings.get(72, "<DISTANCE>", DisplayUtil.formatDistance(GameConstants.isMetric(), distance, (byte)1, (char)26, false));
         this.phase = 1;
         this.parent.openPage(message, this);
      }
   }

   // counts how often the distance between both values must be halved to drop below the limit
   private static int countHalvings(int limit, int from, int to) {
      // limit must be positive for the loop to end. Example: limit 100 and a distance of 450
      // shrink to 225, 112 and then 56, giving 3.
      int count = 0;
      int distance = from - to;
      if (distance < 0) {
         distance = -distance;
      }

      for(; distance >= limit; ++count) {
         distance >>= 1;
      }

      return count;
   }

   public final void onClose() {
   }

   public final void onStart() {
   }

   public final void execute() {
   }

   public final boolean isValid() {
      return true;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final TrafficEvent[] getItems() {
      // Records the page's timestamp as a side effect, so that getTimestamp matches the entries
      // just returned.
      this.timestamp = this.visibleSlot.attributes.timestamp;
      return this.visibleSlot.attributes.entries;
   }

   public final int getCount() {
      return 185;
   }

   /**
    * Label 313 is used for route controller modes 3 and 4, label 312 for mode 5, and label 314
    * otherwise or when no controller with progress is registered.
    */
   public final String getLabel() {
      String label = Strings.get(314);
      RouteController player = (RouteController)this.parent.getRegistered(400);
      if (player != null && player.progress != null) {
         switch(player.progress.mode) {
         case 3:
         case 4:
            label = Strings.get(313);
            break;
         case 5:
            label = Strings.get(312);
            break;
         default:
            label = Strings.get(314);
            break;
         }
      }

      return label;
   }

   public final String getDescription() {
      return null;
   }

   /**
    * In phase 1 (set by updateDistance), mode becomes 3 and one screen is popped. In phase 3, the
    * saved index is handed to setMode.
    */
   public void onAction() {
      switch(this.phase) {
      case 1:
         this.mode = 3;
         this.parent.popAndShow(1);
         return;
      case 3:
         this.parent.setMode(this.savedIndex, false, false);
         break;
      default:
         break;
      }
   }

   /**
    * In phase 3 the saved index and the reply flag are cleared. One screen is always popped.
    */
   public void onBack() {
      if (this.phase == 3) {
         this.savedIndex = -1;
         this.awaitingReply = false;
      }

      this.parent.popAndShow(1);
   }

   /**
    * Accepting repeats requestLocation only while result is still 1, as requestLocation leaves it
    * when it starts a session. Rejecting shows a network error and marks the attempt as finished.
    */
   public final void onChanged(boolean accepted) {
      if (accepted) {
         if (this.result == 1) {
            this.requestLocation();
         }
      } else {
         this.parent.showNetworkError();
         this.result = 0;
      }

   }
}
