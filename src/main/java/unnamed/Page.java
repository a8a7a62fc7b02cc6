package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/*
 * One route alternative of route browse (SyncScreen.currentRoute), as reply 31 of the browse route request
 * (PacketWriter, type 21) carries it:
 *   UTF description; u8 transport flags (1, 2, 4, 8: the icons of ItemIconScreen); i32 length m; i32 time s;
 *   i16 n steps; n x {i32 x (latitude), i32 y (longitude), UTF text, i32 icon id, i32 distance m}.
 */
public final class Page {
   /** The step shown on the map. */
   public int selectedIndex;
   /** The number of steps. */
   public int stepCount;
   public Slot[] slots;
   /** Length of the route in metres. */
   public int length;
   /** Travel time in seconds. */
   public int time;
   /** Transport flags (bits 1, 2, 4, 8). */
   public byte transportFlags;
   /** Description of the alternative. */
   public String description;
   /** The row the step list focuses. */
   public int selection;

   /** One step: where it starts (x latitude, y longitude), its text, icon and length. */
   public static final class Slot {
      public int x;
      public int y;
      public String title;
      public int iconId;
      public int distance;
   }

   public static Page read(DataInputStream in) throws IOException {
      Page page = new Page();
      page.description = in.readUTF();
      page.transportFlags = in.readByte();
      page.length = in.readInt();
      page.time = in.readInt();
      page.stepCount = in.readShort();
      page.slots = new Slot[page.stepCount];
      for (int i = 0; i < page.stepCount; i++) {
         Slot slot = new Slot();
         slot.x = in.readInt();
         slot.y = in.readInt();
         slot.title = in.readUTF();
         slot.iconId = in.readInt();
         slot.distance = in.readInt();
         page.slots[i] = slot;
      }
      return page;
   }
}
