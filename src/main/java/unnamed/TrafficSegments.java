package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * The traffic on the rest of the route (NavigationState.segments), filled by RouteTracker from the replies
 * of the traffic request (type 14) and read by the traffic list (800), the trip summary and the guidance views.
 * Distances are metres left to the destination (Location.distanceLeft), so an event is still ahead while
 * its end (endTime) is not more than the distance left.
 * Reply 27: u8 flags; flags 1: i32 update time (seconds since 1970) + u16 number of events (a new list
 * begins); flags 2: u16 extended value; flags 4: the rest is an attachment.
 * Reply 28: u8 flags; flags 1: u16 first event index + u16 length of the event section; flags 2: u16 0 +
 * u16 length of the extended section; flags 4: u16 length of the attachment section; then the sections.
 * Event section: events in driving order, each u8 type (1 accident, 2 closed, 3 general, 4 construction,
 * 5 heavy traffic, 6 slow traffic), u8 flags (1 new since the last list), i32 metres left where it begins,
 * i32 metres left where it ends, i16 delay in minutes, UTF text.
 * Extended section and attachments are kept as they came.
 */
public final class TrafficSegments {
   private final Vector events = new Vector();
   private long lastUpdate;
   private int eventCount;
   private int extendedValue;
   private byte[] extended;
   private byte[] attachment;
   private boolean complete = true;

   public final synchronized void setUpdateTime(int seconds) {
      this.lastUpdate = (long)seconds * 1000L;
   }

   public final synchronized long getLastUpdate() {
      return this.lastUpdate;
   }

   // a new list of count events begins
   public final synchronized void setEventCount(int count) {
      this.events.removeAllElements();
      this.eventCount = count;
      this.extended = null;
      this.attachment = null;
      this.complete = false;
   }

   public final synchronized void setExtendedValue(int value) {
      this.extendedValue = value;
   }

   public final synchronized void readAttachment(byte[] data, int offset) {
      this.attachment = copy(data, offset, data.length - offset);
   }

   public final synchronized void readAttachments(byte[] data, int offset, int length) {
      this.attachment = copy(data, offset, length);
   }

   public final synchronized void readExtended(byte[] data, int offset, int length) {
      this.extended = copy(data, offset, length);
   }

   public final synchronized void readEvents(byte[] data, int offset, int length) {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, length));

      try {
         while(in.available() > 0) {
            TrafficEvent event = new TrafficEvent();
            event.routeEnd = in.readUnsignedByte();
            event.flags = (short)in.readUnsignedByte();
            event.startTime = in.readInt();
            event.endTime = in.readInt();
            event.distance = in.readShort();
            event.description = in.readUTF();
            this.events.addElement(event);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final synchronized void setComplete(boolean complete) {
      this.complete = complete;
   }

   // copies event index into event; false past the last one
   public final synchronized boolean readEvent(TrafficEvent event, int index) {
      if (index < 0 || index >= this.events.size()) {
         return false;
      }

      TrafficEvent from = (TrafficEvent)this.events.elementAt(index);
      event.reset();
      event.routeEnd = from.routeEnd;
      event.flags = from.flags;
      event.startTime = from.startTime;
      event.endTime = from.endTime;
      event.distance = from.distance;
      event.description = from.description;
      return true;
   }

   // the next event ahead of a car that has distanceLeft metres to go (or the one it is in)
   public final synchronized boolean checkEvent(TrafficEvent event, int distanceLeft) {
      for(int i = 0; i < this.events.size(); ++i) {
         if (((TrafficEvent)this.events.elementAt(i)).endTime <= distanceLeft) {
            return this.readEvent(event, i);
         }
      }

      return false;
   }

   private static byte[] copy(byte[] data, int offset, int length) {
      byte[] part = new byte[length];
      System.arraycopy(data, offset, part, 0, length);
      return part;
   }
}
