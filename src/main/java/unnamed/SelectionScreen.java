package unnamed;

/*
 * Ad 504 of route browse (handler SyncScreen): the route alternatives, each with its description, length and
 * time; choosing one makes it the current alternative and opens its step list (503).
 */
public final class SelectionScreen extends BaseScreen {
   private SyncScreen owner;

   public SelectionScreen(int id, ScreenBase owner) {
      super(id, Strings.get(205), 1);
      this.owner = (SyncScreen)owner;
   }

   /** Made when pushed: one row an alternative. */
   public final void onPush() {
      Page[] alternatives = this.owner.getAlternatives();
      int count = alternatives == null ? 0 : alternatives.length;
      Cell[] cells = new Cell[count];
      int width = this.getAvailableWidth(false);
      for (int i = 0; i < count; i++) {
         Page page = alternatives[i];
         String detail = new StringBuffer().append(DisplayUtil.formatDistance(Settings.isMetric(), page.length, (byte)1, ' ', false))
               .append(", ").append(DisplayUtil.formatTime(page.time, false, (byte)2)).toString();
         cells[i] = new MenuCell(width, null, null, page.description, detail, 0);
      }

      this.setItems(cells);
      this.clearCommands();
      this.addSoftKey(6);
   }

   protected final void onItemSelected(Cell cell) {
      this.owner.selectAlternative((byte)cell.order);
   }

   /** Taken down when popped. */
   protected final void onPop() {
      this.clearItems();
   }
}
