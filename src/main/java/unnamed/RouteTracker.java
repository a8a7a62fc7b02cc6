/*
 * Drives the route screen's layers, a map lookup request and a route update request, and parses
 * the server replies to both. attachOwner builds a six-slot layer array whose order, fixed by
 * layerIndex, drives previous/next paging. start submits a map request and startRoute submits a
 * RouteRequest, each through the shared session with this object as listener. responseReceived,
 * errorReceived and endOfResponse then update mapPage, pendingRequest and the owner's segment data
 * according to the request or reply type. The lock guards only startRoute.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class RouteTracker extends RecordBase implements Listener {
   private MapScreen mapScreen;
   private View mapHandler;
   private DataValue pendingPoint;
   private ActorRecord mapPage;
   private ItemRangeMessage mapRequest;
   /**
    * getItems drops events whose endTime is above this value; reset sets it to Integer.MAX_VALUE
    * so nothing is filtered.
    */
   public int maxDistance;
   public NavigationState routeContext;
   public Location positionHolder;
   public byte mode;
   public Worker turnList;
   public RouteOfferChannel statusChannel;
   public RouteNode segmentState;
   public RouteNode nextSegmentState;
   public PathBuffer segmentPath;
   public boolean positionChanged;
   public boolean stateChanged;
   public boolean alertsEnabled;
   public boolean pendingUpdate;
   public boolean missingImages;
   /**
    * Returned by isValid; attachOwner, reset and each finished route request set it to true.
    */
   private boolean dirty;
   public RouteController owner;
   /**
    * Six screens held in the slot order given by layerIndex; null slots are skipped by showLayer
    * and by paging.
    */
   private View[] layers;
   private RouteRequest pendingRequest;
   /**
    * Position from the last startRoute call, used to build a pin when that route request fails
    * with -61.
    */
   private int centerX;
   private int centerY;
   /**
    * Taken from a type-32 reply; bit values 2 and 4 stop type-27 replies from raising
    * positionChanged or stateChanged.
    */
   private byte lastFlags;
   /**
    * Set from bit 1 of a type-27 reply; when the route request ends, a true value tells the route
    * context a restart is needed.
    */
   private boolean hasExtendedData;
   private Object lock;

   public RouteTracker(int id, AppController config) {
      super(402, config);
      this.hasExtendedData = false;
      this.positionChanged = false;
      this.stateChanged = false;
      this.alertsEnabled = false;
      this.pendingUpdate = false;
      this.missingImages = false;
      this.lastFlags = 0;
      this.lock = new Object();
   }

   /**
    * Must run before any layer or routing call, since it creates the per-route holders and the
    * layers array. The layers and turn list are built only while layers is null, so a later call
    * replaces routeContext and the holders but keeps the screens built for the first owner.
    */
   public final void attachOwner(RouteController owner) {
      super.resetState();
      this.owner = owner;
      this.routeContext = owner.session;
      this.dirty = true;
      this.positionHolder = new Location();
      this.segmentState = new RouteNode();
      this.nextSegmentState = new RouteNode();
      this.segmentPath = new PathBuffer();
      if (this.layers == null) {
         this.layers = new View[6];
         this.layers[layerIndex(401)] = this.parent.lookupScreenWith(401, this.owner);
         this.layers[layerIndex(400)] = this.parent.lookupScreenWith(400, this.owner);
         this.layers[layerIndex(403)] = this.parent.lookupScreenWith(403, this);
         // Layer 800 is filled only when extended mode and traffic are both on.
         if (Flags.extendedMode && Settings.trafficEnabled) {
            this.enabled = true;
            this.layers[layerIndex(800)] = this.parent.lookupScreenWith(800, this);
         }

         this.turnList = new Worker(404, this.parent);
         Worker worker = this.turnList;
         worker.host = this;
         worker.route = new InputBuffer();
         worker.nextRoute = new InputBuffer();
         worker.command = new Location();
         worker.request = new RowView();
         worker.segmentState = new RouteNode();
         worker.segmentPath = new PathBuffer();
         worker.cache = new Hashtable<>(8);
         worker.reset();
         // The turn-list screen is looked up with the worker and then becomes the worker's
         // listener, so each refers to the other.
         this.layers[layerIndex(404)] = this.parent.lookupScreenWith(404, this.turnList);
         this.turnList.listener = this.layers[layerIndex(404)];
         // The registered command screen is pointed back at this tracker before its layer screen
         // is looked up.
         CommandScreen commandScreen = (CommandScreen)this.parent.getRegistered(101);
         commandScreen.list = this;
         this.layers[layerIndex(101)] = this.parent.lookupScreenWith(101, commandScreen);
      }

      if (Flags.extendedMode) {
         this.statusChannel = new RouteOfferChannel(405, this.parent);
      }

   }

   /**
    * Fills or clears slot 800 to match the traffic and tracking settings; a null slot hides the
    * layer from showLayer and paging and makes isPreviewActive false.
    */
   public final void reloadRoute() {
      if (Flags.extendedMode && Settings.trafficEnabled && this.routeContext.tracking) {
         this.enabled = true;
         this.layers[layerIndex(800)] = this.parent.lookupScreenWith(800, this);
      } else {
         this.layers[layerIndex(800)] = null;
      }

   }

   public final boolean isPreviewActive() {
      return this.layers[layerIndex(800)] != null;
   }

   /**
    * Replaces the top screen with the layer for id; an unknown id or an empty slot leaves the
    * screens untouched.
    */
   public final void showLayer(int id) {
      int index;
      if ((index = layerIndex(id)) != -1 && this.layers[index] != null) {
         this.parent.popScreen(1);
         this.parent.pushScreen(this.layers[index]);
      }

   }

   /**
    * Acts only when ServerConfig.soundOn is set. Walks down to the nearest filled slot: from 404
    * (slot 3) with slot 2 empty, it lands on 400 (slot 1). From slot 0 nothing happens.
    */
   public final void showPreviousLayer(int id) {
      if (ServerConfig.soundOn) {
         int index;
         if ((index = layerIndex(id)) < 0) {
            return;
         }

         for(int i = index - 1; i >= 0; --i) {
            if (this.layers[i] != null) {
               this.parent.popScreen(1);
               this.parent.pushScreen(this.layers[i]);
               break;
            }
         }
      }

   }

   /**
    * Same walk upward: from 403 (slot 4) it lands on 101 (slot 5), and from slot 5 nothing
    * happens.
    */
   public final void showNextLayer(int id) {
      if (ServerConfig.soundOn) {
         int index;
         if ((index = layerIndex(id)) < 0) {
            return;
         }

         for(int i = index + 1; i < 6; ++i) {
            if (this.layers[i] != null) {
               this.parent.popScreen(1);
               this.parent.pushScreen(this.layers[i]);
               break;
            }
         }
      }

   }

   /**
    * Slot order is 401, 400, 800, 404, 403, 101; any other id gives -1, which callers treat as no
    * layer.
    */
   private static int layerIndex(int id) {
      byte index = -1;
      switch(id) {
      case 101:
         index = 5;
         break;
      case 400:
         index = 1;
         break;
      case 401:
         index = 0;
         break;
      case 403:
         index = 4;
         break;
      case 404:
         index = 3;
         break;
      case 800:
         index = 2;
      }

      return index;
   }

   /**
    * Aborts an outstanding map request, unpauses the map screen and clears the map state.
    * pendingRequest is left alone; cancelRoute aborts that one.
    */
   public final void reset() {
      if (this.mapRequest != null) {
         this.parent.getSession().abortRequest(this.mapRequest);
         this.mapRequest = null;
      }

      this.pendingPoint = null;
      this.mapPage = null;
      if (this.mapScreen != null) {
         this.mapScreen.setPaused(false);
      }

      this.mapScreen = null;
      this.mapHandler = null;
      if (this.turnList != null) {
         this.turnList.reset();
      }

      // Integer.MAX_VALUE lets getItems keep every event.
      this.maxDistance = Integer.MAX_VALUE;
      this.dirty = true;
      if (Flags.extendedMode) {
         this.statusChannel.reset();
      }

   }

   /**
    * reset runs first so any earlier map request is aborted before a new one starts. The request
    * carries a copy of the current target. If the map screen returns no page, the request is
    * dropped instead of submitted.
    */
   public final void start() {
      this.reset();
      this.ensureSession();
      this.mapScreen.setPaused(true);
      CommandScreen commandScreen = (CommandScreen)this.parent.getRegistered(101);
      commandScreen.list = this;
      this.mapRequest = new ItemRangeMessage();
      this.pendingPoint = this.routeContext.currentTo.copy();
      this.mapPage = this.mapScreen.startRequest(this.mapRequest, this.pendingPoint);
      if (this.mapPage != null) {
         this.parent.getSession().submit(this.mapRequest, this, 10);
      } else {
         this.mapRequest = null;
      }

   }

   /**
    * Fetches screen 499 only on first use and makes its looked-up screen the listener; start and
    * stopTracking both need mapScreen set.
    */
   private void ensureSession() {
      if (this.mapScreen == null) {
         this.mapScreen = (MapScreen)this.parent.getRegistered(499);
         this.mapHandler = this.parent.lookupScreenWith(499, this.mapScreen);
         this.mapScreen.setListener(this.mapHandler);
      }

   }

   public final void stopTracking() {
      AppController app;
      if ((app = this.parent).auditLog != null) {
         app.auditLog.record(5);
      }

      this.ensureSession();
      this.mapScreen.startWithType((byte)-1);
   }

   /**
    * Plays prompt 27, then starts a mode-1 route request unless one of that mode is already
    * pending.
    */
   public final void requestUpdate() {
      if (Flags.extendedMode && Settings.trafficEnabled) {
         this.parent.playPrompt(27);
         if (this.pendingRequest == null || this.pendingRequest.requestType != 1) {
            this.startRoute(this.routeContext.target, (byte)1);
         }

      }
   }

   public final void finishRoute(boolean clear) {
      // Only a page with a non-negative status is activated; clear drops the page so it cannot be
      // activated a second time.
      if (this.mapScreen != null && this.mapPage != null && this.mapPage.status >= 0) {
         this.mapScreen.activateSlot(this.mapPage, this.pendingPoint);
         if (clear) {
            this.mapPage = null;
         }
      }

   }

   public final void onPaused() {
      this.parent.popToAndShow(100);
   }

   public final boolean checkSegment(TrafficEvent event, int index) {
      return this.routeContext.segments.checkEvent(event, index);
   }

   /**
    * Branches on the reply type: 9 and 7 feed the map page, 32 stores flags and mode, 34 forwards
    * an indicator to the owner, 33 loads the status channel in extended mode, and 27 and 28 feed
    * the route segments.
    */
   public final void responseReceived(ServerRequest connection, byte type, byte[] data) {
      int offset = 0;
      if (type == 9) {
         if (this.mapPage != null) {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

            try {
               // A negative result from read means the page is finished, so the map state is
               // dropped.
               if (this.mapPage.read(stream) < 0) {
                  this.pendingPoint = null;
                  this.mapPage = null;
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      } else if (type == 7) {
         if (this.mapPage != null) {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

            try {
               int itemIndex = stream.readInt();
               this.mapPage.readEntries(stream);
               // The view is refreshed only when the entries belong to the slot now shown and at
               // least one entry arrived.
               if (itemIndex == this.mapScreen.visibleSlot.index && this.mapPage.entries.length > 0) {
                  this.mapScreen.flagged = true;
                  this.mapHandler.refresh();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      } else {
         boolean suppressed;
         if (type == 32) {
            if (data.length < 2) {
               return;
            }

            this.lastFlags = data[0];
            this.mode = data[1];
         } else if (type == 34) {
            if (data.length < 2) {
               return;
            }

            byte indicator = data[0];
            // A second byte of 2 maps to code 7; any other value maps to 4.
            int code = data[1] == 2 ? 7 : 4;
            this.owner.updateRequest(indicator, (byte)code, true);
         } else if (Flags.extendedMode && type == 33) {
            try {
               this.statusChannel.load(data);
               this.statusChannel.status = RouteOfferChannel.LOADED;
               this.updateStatus();
            } catch (IOException e) {
               e.printStackTrace();
            }
         } else if (type == 27) {
            // flags byte: bit 0 header, bit 1 extended value, bit 2 attachment
            if (data.length < 1) {
               return;
            }

            byte flags;
            ++offset;
            boolean hasHeader = ((flags = data[0]) & 1) != 0;
            // Length is checked before any indexing: one flags byte, six more bytes if bit 0 is
            // set and two more if bit 1 is set. For example, flags 3 needs at least 9 bytes.
            if (data.length < 1 + (hasHeader ? 6 : 0) + ((flags & 2) != 0 ? 2 : 0)) {
               return;
            }

            this.hasExtendedData = (flags & 2) != 0;
            boolean hasAttachment = (flags & 4) != 0;
            if (hasHeader) {
               ++offset;
               int byte0 = data[1] & 255;
               ++offset;
               int byte1 = data[2] & 255;
               ++offset;
               int byte2 = data[3] & 255;
               ++offset;
               // Bytes 1 to 4 form a big-endian int, so 00 00 01 2C gives 300. Bytes 5 and 6 then
               // give the event count the same way.
               int updateTime = (byte0 << 24) + (byte1 << 16) + (byte2 << 8) + (data[4] & 255);
               this.routeContext.segments.setUpdateTime(updateTime);
               ++offset;
               byte2 = data[5] & 255;
               ++offset;
               int eventCount = (byte2 << 8) + (data[6] & 255);
               this.routeContext.segments.setEventCount(eventCount);
               this.mapScreen.setPaused(true);
            }

            if (this.hasExtendedData) {
               // offset is 7 here when a header was read, and 1 without one.
               int extendedValue = ((data[offset++] & 255) << 8) + (data[offset++] & 255);
               this.routeContext.segments.setExtendedValue(extendedValue);
            }

            if (hasAttachment) {
               this.routeContext.segments.readAttachment(data, offset);
            }

            // If the latest type-32 flags have bit value 2 or 4, neither change flag is raised.
            // Otherwise a header marks a position change, and a headerless reply to a mode-1
            // request marks a state change.
            suppressed = (this.lastFlags & 2) != 0 || (this.lastFlags & 4) != 0;
            if (!suppressed) {
               if (hasHeader) {
                  this.positionChanged = true;
               } else if (((RouteRequest)connection).requestType == 1) {
                  this.stateChanged = true;
               }
            }
         } else if (type == 28) {
            // flags byte selects which length-prefixed sections follow
            if (data.length < 1) {
               return;
            }

            ++offset;
            byte flags;
            boolean hasEvents = ((flags = data[0]) & 1) != 0;
            boolean hasExtended = (flags & 2) != 0;
            boolean hasAttachments = (flags & 4) != 0;
            // Minimum size: one flags byte, four bytes for events, four for extended data and two
            // for attachments, each counted only when its bit is set.
            if (data.length < 1 + (hasEvents ? 4 : 0) + (hasExtended ? 4 : 0) + (hasAttachments ? 2 : 0)) {
               return;
            }

            int eventLength = 0;
            if (hasEvents) {
               // The first two bytes of the four-byte events field are skipped, and only bytes 3
               // and 4 give the length. offset ends at 5.
               ++offset;
               ++offset;
               ++offset;
               int high = data[3] & 255;
               ++offset;
               eventLength = (high << 8) + (data[4] & 255);
            }

            int extendedLength = 0;
            if (hasExtended) {
               ++offset;
               ++offset;
               extendedLength = ((data[offset++] & 255) << 8) + (data[offset++] & 255);
            }

            int attachmentLength = 0;
            if (hasAttachments) {
               attachmentLength = ((data[offset++] & 255) << 8) + (data[offset++] & 255);
            }

            // Rejects the reply if the declared sections run past its end; for example, flags 1
            // with an event length of 10 needs 15 bytes.
            if (offset + eventLength + extendedLength + attachmentLength > data.length) {
               return;
            }

            // The sections follow one another in the order events, extended data, attachments, and
            // offset moves past each section that is read.
            if (eventLength > 0) {
               this.routeContext.segments.readEvents(data, offset, eventLength);
               offset += eventLength;
            }

            if (extendedLength > 0) {
               this.routeContext.segments.readExtended(data, offset, extendedLength);
               offset += extendedLength;
            }

            if (attachmentLength > 0) {
               this.routeContext.segments.readAttachments(data, offset, attachmentLength);
            }
         }
      }

   }

   /**
    * Type 6 is the map request and type 14 the route request. Error -61 on a route request
    * reroutes from a pin built at the last startRoute position; if the conversion throws, marker
    * stays null and nothing is sent.
    */
   public final void errorReceived(ServerRequest connection, byte type, String message) {
      if (connection.getType() == 6) {
         this.pendingPoint = null;
         this.mapPage = null;
         this.mapRequest = null;
      }

      if (connection.getType() == 14) {
         this.pendingRequest = null;
         ((RouteRequest)connection).failed = true;
         if (type == -61) {
            // navigate straight to the point the request was made for
            RouteController controller = this.owner;
            DataValue marker = null;
            int[] coords = new int[2];

            try {
               PolylineUtil.toLatLon(this.centerX, this.centerY, coords);
               (marker = new MapMarker((byte)11)).x = coords[0];
               marker.y = coords[1];
            } catch (Exception e) {
               e.printStackTrace();
            }

            if (marker != null) {
               controller.fromCache = true;
               controller.reroute = true;
               controller.sendRoute(marker, controller.session.currentTo, (byte)5, Settings.offlineMode, true);
               AppController app;
               if ((app = controller.parent).auditLog != null) {
                  app.auditLog.record(13);
               }
            }
         }
      }

   }

   /**
    * For a route request, pendingRequest is always cleared, the view is marked dirty, screen 800
    * is dismissed and the segments are marked complete. onRouteLoaded runs only when the request
    * is not marked failed, which errorReceived does on any route error.
    */
   public final void endOfResponse(ServerRequest connection) {
      if (connection.getType() == 6) {
         this.mapRequest = null;
      }

      if (connection.getType() == 14) {
         if (this.hasExtendedData) {
            this.routeContext.restartNeeded = true;
         }

         this.pendingRequest = null;
         this.dirty = true;
         this.parent.dismissScreen(800);
         this.routeContext.segments.setComplete(true);
         if (!((RouteRequest)connection).failed) {
            this.parent.onRouteLoaded();
         }
      }

   }

   public final void requestCancelled() {
   }

   /**
    * Returns false and sends nothing when pos.segment is 0. Flag bit 0 marks mode 1, and bit 1 is
    * set when traffic is off. The timeout is whole minutes capped at 127: 90000 ms gives 1, and
    * 10000000 ms gives 166, which becomes 127.
    */
   public final boolean startRoute(Location pos, byte mode) {
      synchronized(this.lock) {
         boolean started = false;
         if (pos.segment != 0) {
            this.centerX = pos.posX;
            this.centerY = pos.posY;
            this.pendingRequest = new RouteRequest();
            this.pendingRequest.requestType = mode;
            this.pendingRequest.segment = (short)pos.segment;
            this.pendingRequest.lives = (short)pos.lives;
            byte flags = 0;
            if (mode == 1) {
               flags = 1;
            }

            if (!Settings.trafficOn) {
               flags |= 2;
            }

            this.pendingRequest.flags = flags;
            int timeout = ServerConfig.timeoutMs / 60000;
            this.pendingRequest.timeout = timeout > 127 ? (byte)127 : (byte)timeout;
            this.parent.getSession().submit(this.pendingRequest, this, 50);
            started = true;
            AppController controller;
            if ((controller = this.parent).auditLog != null) {
               controller.auditLog.record(9);
            }
         }

         return started;
      }
   }

   public final void cancelRoute() {
      if (this.pendingRequest != null) {
         this.parent.getSession().abortRequest(this.pendingRequest);
         this.pendingRequest = null;
      }

   }

   public final boolean isValid() {
      return this.dirty;
   }

   public final long getTimestamp() {
      return this.routeContext.segments.getLastUpdate();
   }

   /**
    * Reads events by increasing index until readEvent returns false, keeping those with endTime at
    * most maxDistance. The array grows by 10 when full and is trimmed to the exact count at the
    * end.
    */
   public final TrafficEvent[] getItems() {
      int capacity = 10;
      TrafficEvent[] events = new TrafficEvent[capacity];
      int count = 0;

      for(int index = 0; ; ++index) {
         TrafficEvent event = new TrafficEvent();
         if (!this.routeContext.segments.readEvent(event, index)) {
            break;
         }

         if (event.endTime <= this.maxDistance) {
            if (count >= capacity) {
               capacity += 10;
               TrafficEvent[] grown = new TrafficEvent[capacity];
               System.arraycopy(events, 0, grown, 0, count);
               events = grown;
            }

            events[count++] = event;
         }
      }

      TrafficEvent[] result = new TrafficEvent[count];
      System.arraycopy(events, 0, result, 0, count);
      return result;
   }

   public final int getCount() {
      return 193;
   }

   /**
    * Modes 3 and 4 share one label and mode 5 has its own; every other mode falls back to the
    * default.
    */
   public final String getLabel() {
      String label;
      switch(this.mode) {
      case 3:
      case 4:
         label = Strings.get(313);
         break;
      case 1:
      case 2:
      default:
         label = Strings.get(311);
         break;
      case 5:
         label = Strings.get(312);
      }

      return label;
   }

   public final void updateStatus() {
      if (Flags.extendedMode) {
         // pendingUpdate is set whenever the channel's announce call returns false.
         this.pendingUpdate = !this.statusChannel.announce();
      }

   }

   /**
    * Replays the sound for the current mode.
    */
   public final void onIdle() {
      this.setMode(this.mode);
   }

   /**
    * In extended mode, for any mode other than 2, plays clip 13 followed by a mode-specific clip
    * (24, 25 or 26), each mapped through SoundIndex; an unlisted mode plays clip 13 alone.
    * Otherwise it plays prompt 13. missingImages records whether playback failed.
    */
   protected final void setMode(byte mode) {
      this.mode = mode;
      if (Flags.extendedMode && this.mode != 2) {
         int[] levels = new int[]{13, 0};
         int count = 2;
         switch(this.mode) {
         case 0:
            levels[1] = 24;
            break;
         case 1:
            levels[1] = 25;
            break;
         case 2:
         default:
            count = 1;
            break;
         case 3:
         case 4:
            levels[1] = 26;
         }

         for(int i = 0; i < count; ++i) {
            levels[i] = SoundIndex.lookupCode(levels[i]);
         }

         this.missingImages = !this.parent.playClips(levels, count, 0);
      } else {
         this.missingImages = !this.parent.playPrompt(13);
      }

   }
}
