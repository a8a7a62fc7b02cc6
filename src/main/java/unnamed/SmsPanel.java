package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/*
 * Handler 702: the inbox of places other people sent (by SMS, SmsSession's receive loop, or given by the
 * server in the start-up sync: RouteMessage entry type 2), newest first, shown by MessageActionsScreen (ad 702).
 * Kept in the record store "Inca_inbox" (record 1), written when the application is idle (saveIfChanged):
 * i16 n; n x {UTF address; bool read; UTF subject; UTF text; place: u8 kind, u8 version, fields}.
 * A place picker (CountryScreen, "Inbox") may hand its page in pickPlace: the place opened then goes to it.
 */
public final class SmsPanel extends ScreenBase {
   private static final String STORE_NAME = "Inca_inbox";
   private static RecordStoreHelper store;
   private static final Vector entries = new Vector();
   private static boolean dirty;
   private Routable handler;

   public SmsPanel(int id, AppController parent) {
      super(id, parent);
   }

   public static void init(RecordStoreHelper recordStore) {
      store = recordStore;
      load();
   }

   /** Some message has not been read yet. */
   public static boolean hasNew() {
      for (int i = 0; i < entries.size(); i++) {
         if (!((MessageEntry)entries.elementAt(i)).read) {
            return true;
         }
      }
      return false;
   }

   public static int countRecords() {
      return entries.size();
   }

   /** Idle time: writes the inbox when it changed; true when it did. */
   public static boolean saveIfChanged() {
      if (!dirty) {
         return false;
      }
      save();
      return true;
   }

   /** A place picker's page wants a place from the inbox: shows the inbox. */
   public final void pickPlace(Routable current) {
      this.handler = current;
      parent.pushScreenById(702, this);
   }

   /** The start-up sync answer: places the server has for this inbox (entry type 2). */
   public final void onMessage(ServerRequest message) {
      if (message.getType() == 15) {
         RouteMessage sync = (RouteMessage)message;
         for (int i = 0; i < sync.count; i++) {
            if (sync.types[i] == 2 && sync.itemsB != null) {
               for (int j = 0; j < sync.itemsB.length; j++) {
                  SaveRecord record = sync.itemsB[j];
                  if (record != null) {
                     MessageEntry entry = new MessageEntry();
                     entry.address = record.phone;
                     entry.subject = record.name;
                     entry.text = record.address;
                     entry.place = record.data;
                     entries.insertElementAt(entry, 0);
                     dirty = true;
                  }
               }
            }
         }
         updateView();
      }
   }

   /** Places that arrived by SMS. */
   public final void addRecords(SmsRecord[] records) {
      for (int i = 0; i < records.length; i++) {
         MessageEntry entry = new MessageEntry();
         entry.address = records[i].sender;
         entry.subject = records[i].subject;
         entry.text = records[i].text;
         entry.place = records[i].place;
         entries.insertElementAt(entry, 0);
      }
      dirty = true;
      updateView();
   }

   /** "Show it now" for a message that arrived: the inbox, with the message at index opened. */
   public final void showEntry(int index) {
      parent.popScreen(1);
      parent.pushScreenById(702, this);
      openEntry(index);
   }

   public final MessageEntry entryAt(int index) {
      if (index < 0 || index >= entries.size()) {
         return null;
      }
      return (MessageEntry)entries.elementAt(index);
   }

   /** The messages, newest first; null when there is none. */
   public final MessageEntry[] entries() {
      synchronized (entries) {
         if (entries.size() == 0) {
            return null;
         }
         MessageEntry[] list = new MessageEntry[entries.size()];
         entries.copyInto(list);
         return list;
      }
   }

   /** Opens the place: to the waiting picker page, or on the map. */
   public final void openEntry(int index) {
      MessageEntry entry = entryAt(index);
      if (entry == null) {
         return;
      }
      if (!entry.read) {
         entry.read = true;
         dirty = true;
      }
      Routable page = handler;
      if (page != null) {
         handler = null;
         if (page.getKind() == 1) {
            parent.sendPacket(entry.place, page);
         } else {
            page.handleItem(entry.place.copy());
         }
      } else {
         parent.showOnMap(entry.place);
      }
   }

   public final void deleteEntry(int index) {
      if (entryAt(index) != null) {
         entries.removeElementAt(index);
         dirty = true;
         updateView();
      }
   }

   /** Sends the place on by SMS. */
   public final void forwardEntry(int index) {
      MessageEntry entry = entryAt(index);
      if (entry != null) {
         parent.sendPlaceBySms(entry.text, null, entry.place);
      }
   }

   /** Saves the place in My places. */
   public final void shareEntry(int index) {
      MessageEntry entry = entryAt(index);
      if (entry != null) {
         parent.savePlace(entry.place, 702);
      }
   }

   /** Answers with my position (the number is asked in the SMS form). */
   public final void replyToEntry(int index) {
      if (entryAt(index) != null) {
         compose(false);
      }
   }

   /** A new message with my position. */
   public final void compose(boolean fromMenu) {
      parent.sendPlaceBySms("", null, parent.gameState.currentItem);
   }

   public final void markUnread(int index) {
      MessageEntry entry = entryAt(index);
      if (entry != null) {
         entry.read = false;
         dirty = true;
         updateView();
      }
   }

   /** The details card of the place. */
   public final void showDetails(int index) {
      MessageEntry entry = entryAt(index);
      if (entry != null) {
         parent.sendPacket(entry.place, null);
      }
   }

   private void updateView() {
      if (parent.getScreenState() == 702) {
         ((MessageActionsScreen)parent.lookupScreenWith(702, this)).reloadAndRepaint();
      }
   }

   private static void load() {
      entries.removeAllElements();
      dirty = false;
      RecordFile record = null;
      try {
         byte[] data = null;
         if (store != null && (record = store.openStore(STORE_NAME, false)) != null) {
            data = record.readRecord(1);
         }
         if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int n = in.readShort(); n > 0; --n) {
               MessageEntry entry = new MessageEntry();
               entry.address = in.readUTF();
               entry.read = in.readBoolean();
               entry.subject = in.readUTF();
               entry.text = in.readUTF();
               byte kind = in.readByte();
               DataValue item;
               if (kind == 13) {
                  item = new NamedItem();
               } else if (kind == 15) {
                  item = new LabelItem();
               } else {
                  item = new MapMarker(kind);
               }
               item.read(in, true, 1);
               entry.place = item;
               entries.addElement(entry);
            }
            in.close();
         }
      } catch (Exception e) {
      }
      if (record != null) {
         record.close();
      }
   }

   private static synchronized void save() {
      dirty = false;
      RecordFile record = null;
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         MessageEntry[] list;
         synchronized (entries) {
            list = new MessageEntry[entries.size()];
            entries.copyInto(list);
         }
         out.writeShort(list.length);
         for (int i = 0; i < list.length; i++) {
            out.writeUTF(list[i].address == null ? "" : list[i].address);
            out.writeBoolean(list[i].read);
            out.writeUTF(list[i].subject == null ? "" : list[i].subject);
            out.writeUTF(list[i].text == null ? "" : list[i].text);
            list[i].place.write(out, true);
         }
         out.close();
         byte[] data = buffer.toByteArray();
         if (store != null && (record = store.openStore(STORE_NAME, true)) != null) {
            if (record.getNumRecords() == 0) {
               dirty |= record.addRecord(data, 0, data.length) < 0;    // a full store: written again at the next idle time
            } else {
               dirty |= record.setRecord(1, data, 0, data.length) < 0;
            }
         }
      } catch (Exception e) {
         dirty = true;    // written again at the next idle time
      }
      if (record != null) {
         record.close();
      }
   }
}
