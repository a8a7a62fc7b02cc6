package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/*
 * Handler 652: the My places synchronisation with the server. send() submits a RouteMessage (type 15: the
 * sync stamps) or a ResultMessage (type 16: places deleted / saved), reads the replies into the request and
 * hands the request back when the reply is complete: to an EntryHandler (LocationScreen: onMessage / onError)
 * or a Refreshable (StartupScreen: startRequest / onAckReceived with the error text).
 * Reply 15, one chunk a requested entry: u8 entry type; i32 value (type 1: the new sync stamp); i32 n;
 *   n x i64 stamp of a place deleted on the server; u16 m; m x {u16 len; SaveRecord.write(out, true)}
 *   (places new or changed on the server); entry type 1 fills longA / itemsA, type 2 longB / itemsB.
 * Reply 16: see ResultMessage.
 */
public final class RouteScreen extends ScreenBase implements Listener, Callback {
   /** The user closed the wait prompt of the last request before its answer came (the answer still comes,
    *  and the handler then goes back to its screen itself). */
   public boolean finished;
   private final Hashtable listeners = new Hashtable();
   private ServerRequest shown;

   public RouteScreen(int id, AppController parent) {
      super(id, parent);
   }

   /** Sends a request; with showWait the "Please wait" prompt stays until the answer. */
   public final void send(ServerRequest request, Object listener, boolean showWait) {
      if (listener != null) {
         listeners.put(request, listener);
      }
      if (showWait) {
         finished = false;
         shown = request;
         parent.showPrompt(this, Strings.get(47));
      }
      parent.getSession().submit(request, this, 50);
   }

   public final void onFinished(boolean cancelled) {
      if (shown != null) {
         shown = null;
         finished = true;
      }
   }

   public final void requestCancelled() {
   }

   public final void responseReceived(ServerRequest request, byte type, byte[] data) {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         if (type == 15 && request instanceof RouteMessage) {
            readSync((RouteMessage)request, in);
         } else if (type == 16 && request instanceof ResultMessage) {
            readReply((ResultMessage)request, in);
         }
      } catch (IOException e) {
      }
   }

   private static void readSync(RouteMessage message, DataInputStream in) throws IOException {
      byte entry = in.readByte();
      int value = in.readInt();
      int n = in.readInt();
      long[] stamps = new long[n];
      for (int i = 0; i < n; i++) {
         stamps[i] = in.readLong();
      }
      int m = in.readUnsignedShort();
      SaveRecord[] records = new SaveRecord[m];
      for (int i = 0; i < m; i++) {
         byte[] data = new byte[in.readUnsignedShort()];
         in.readFully(data);
         records[i] = new SaveRecord();
         records[i].read(new DataInputStream(new ByteArrayInputStream(data)), true);
      }
      for (int i = 0; i < message.count; i++) {
         if (message.types[i] == entry) {
            message.values[i] = value;
            message.sizes[i] = n;
            message.extra[i] = m;
         }
      }
      if (entry == 1) {
         message.longA = stamps;
         message.itemsA = records;
      } else {
         message.longB = stamps;
         message.itemsB = records;
      }
   }

   private static void readReply(ResultMessage message, DataInputStream in) throws IOException {
      message.deleteOp = in.readByte();
      message.saveOp = in.readByte();
      int n = in.readUnsignedByte();
      for (int i = 0; i < n; i++) {
         long stamp = in.readLong();
         if (i < message.resultStamps.length) {
            message.resultStamps[i] = stamp;
         }
      }
   }

   public final void endOfResponse(ServerRequest request) {
      Object listener = listeners.remove(request);
      if (request == shown) {
         shown = null;
         parent.dismissIfCurrent(true);
      }
      if (listener instanceof EntryHandler) {
         ((EntryHandler)listener).onMessage(request);
      } else if (listener instanceof Refreshable) {
         ((Refreshable)listener).startRequest(request);
      }
   }

   public final void errorReceived(ServerRequest request, byte code, String message) {
      Object listener = listeners.remove(request);
      if (request == shown) {
         shown = null;
         parent.dismissIfCurrent(true);
      }
      if (listener instanceof EntryHandler) {
         ((EntryHandler)listener).onError(message);
      } else if (listener instanceof Refreshable) {
         ((Refreshable)listener).onAckReceived(message);
      }
   }
}
