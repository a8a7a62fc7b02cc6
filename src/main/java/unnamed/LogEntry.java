package unnamed;

import javax.microedition.lcdui.Image;

/*
 * A row of the turn list view (LogViewScreen, ad 404): the maneuver's arrow, the step's distance and the
 * road; position = metres left to the destination at the maneuver (the row of the next maneuver is
 * highlighted).
 */
public final class LogEntry extends Cell {
   public final int id;
   public final int position;
   public final short sequence;

   public LogEntry(int id, Image icon, String distance, String road, int position, short sequence) {
      super(null, id, icon, road != null ? distance + "  " + road : distance, 1);
      this.id = id;
      this.position = position;
      this.sequence = sequence;
   }

   public final void setHighlighted(boolean on) {
      this.setFlag(4, on);
   }
}
