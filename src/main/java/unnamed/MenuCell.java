package unnamed;

import javax.microedition.lcdui.Image;

/*
 * A row of the route-browse step list (RouteStepsScreen, ad 503): icon, text and, on a line of its own, a detail
 * (the step's length). The row's number is its place in the list (Cell.order).
 */
public final class MenuCell extends Cell {

   /**
    * @param width     width of the row
    * @param icon      left icon, or null
    * @param offIcon   icon of the row when it is switched off (check rows), or null
    * @param label     text
    * @param detail    second line, or null
    * @param kind      item kind bits (0: a plain row)
    */
   public MenuCell(int width, Image icon, Image offIcon, String label, String detail, int kind) {
      super(null, 0, icon, detail == null ? label : new StringBuffer().append(label).append('\n').append(detail).toString(), kind);
      this.images[1] = offIcon;
      this.width = (short)width;
   }
}
