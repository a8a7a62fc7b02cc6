package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/*
 * The status channel (handler 405, RouteTracker.statusChannel): the server's offer of route alternatives,
 * reply 33 of the route request (RouteController shows it at once) or of the traffic request (guidance shows
 * a sign: key 0 opens the offer, key # drops it). View 405 is OptionsScreen: the two alternatives with a
 * preview map each; choosing one asks the route again with the alternative's id as the request status.
 * Reply 33: i32 offer id, i16 0, i32 0, i32 seconds the offer stands (-1 no limit), u8 n, n x MenuOption.
 */
public final class RouteOfferChannel extends ScreenBase implements Listener {
   public static final byte LOADED = 1;
   // announced to the driver
   public static final byte ANNOUNCED = 2;
   // route request mode of a choice made during guidance (a choice at a new route request goes with mode 0)
   public static int guidanceMode = 6;
   // route request mode of the offer shown (0: made at a new route request)
   public int requestMode;
   public byte status;
   public int offerId;
   // labels of the offered routes; null while nothing is offered
   public String[] headers;
   public long expiry;
   public MenuOption[] options;
   public int previewWidth;
   public int previewHeight;
   // no preview request is running any more
   public boolean done;
   private ItemRangeMessage[] requests;

   public RouteOfferChannel(int id, AppController parent) {
      super(id, parent);
      this.reset();
   }

   public final void load(byte[] data) throws IOException {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      this.cancelImages();
      this.offerId = in.readInt();
      in.readShort();
      in.readInt();
      int seconds = in.readInt();
      this.expiry = seconds < 0 ? -1L : System.currentTimeMillis() + (long)seconds * 1000L;
      int count = in.readUnsignedByte();
      MenuOption[] list = new MenuOption[count];
      String[] labels = new String[count];
      for(int i = 0; i < count; ++i) {
         list[i] = new MenuOption();
         list[i].read(in);
         labels[i] = list[i].label;
      }

      this.options = list;
      this.headers = labels;
      this.done = false;
   }

   public final void reset() {
      this.stop();
      this.requestMode = guidanceMode;
   }

   // announces a new offer (the prompt the route request's offer plays); false while the sound is busy
   public final boolean announce() {
      if (this.status != LOADED || this.headers == null) {
         return true;
      }

      if (!this.parent.playPrompt(23)) {
         return false;
      }

      this.status = ANNOUNCED;
      return true;
   }

   // opens the offer
   public final void start() {
      this.parent.pushScreenById(405, this);
   }

   // drops the offer
   public final void stop() {
      this.cancelImages();
      this.status = 0;
      this.headers = null;
      this.options = null;
      this.expiry = -1L;
   }

   public final void trace(int segment) {
      System.out.println(new StringBuffer().append("status channel: segment ").append(segment).append(" offer ").append(this.offerId).append(this.headers != null ? " open" : " none").toString());
   }

   // asks for the preview map of each alternative
   public final void loadImages() {
      if (this.options == null || this.requests != null) {
         return;
      }

      this.done = false;
      this.requests = new ItemRangeMessage[this.options.length];
      for(int i = 0; i < this.options.length; ++i) {
         ItemRangeMessage request = new ItemRangeMessage();
         request.setup(this.previewWidth, this.previewHeight, GameConstants.routeMode);
         request.type = 3;
         request.subtype = this.options[i].id;
         request.flags = 1;
         request.colorDepth = ServerConfig.colorDepth;
         this.options[i].image = new CachedImageData();
         this.requests[i] = request;
         this.parent.getSession().submit(request, this, 10);
      }

   }

   private void cancelImages() {
      if (this.requests != null) {
         for(int i = 0; i < this.requests.length; ++i) {
            if (this.requests[i] != null) {
               this.parent.getSession().abortRequest(this.requests[i]);
            }
         }

         this.requests = null;
      }

      this.done = true;
   }

   // the user chose alternative row: the route is asked again with its id
   public final void select(int row) {
      MenuOption option = this.options[row];
      byte mode = (byte)this.requestMode;
      this.stop();
      this.parent.popAndShow(1);
      ((RouteController)this.parent.getRegistered(400)).updateRequest(option.id, mode, false);
   }

   // the offer screen was left without a choice; an offer made instead of a new route ends that request
   public final void close() {
      this.cancelImages();
      if (this.requestMode == 0) {
         RouteController owner = (RouteController)this.parent.getRegistered(400);
         owner.cancelRequest();
         if (owner.session.stage == 1) {
            owner.session.stage = owner.previousMode;
         }

         this.stop();
      }

   }

   private int indexOf(ServerRequest connection) {
      if (this.requests != null) {
         for(int i = 0; i < this.requests.length; ++i) {
            if (this.requests[i] == connection) {
               return i;
            }
         }
      }

      return -1;
   }

   public final void responseReceived(ServerRequest connection, byte type, byte[] data) {
      int index = this.indexOf(connection);
      if (index != -1 && type == 9) {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

         try {
            in.readInt();
            in.readByte();
            in.readShort();
            this.options[index].image.readFrom(in, false);
            this.notifyView();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public final void endOfResponse(ServerRequest connection) {
      this.finishRequest(connection);
   }

   public final void errorReceived(ServerRequest connection, byte type, String message) {
      this.finishRequest(connection);
   }

   public final void requestCancelled() {
   }

   private void finishRequest(ServerRequest connection) {
      int index = this.indexOf(connection);
      if (index != -1) {
         this.requests[index] = null;
         boolean running = false;
         for(int i = 0; i < this.requests.length; ++i) {
            running |= this.requests[i] != null;
         }

         if (!running) {
            this.done = true;
            this.notifyView();
         }
      }

   }

   private void notifyView() {
      View view = this.parent.screenStack.current;
      if (view instanceof OptionsScreen) {
         ((OptionsScreen)view).onImagesLoaded();
      }

   }
}
