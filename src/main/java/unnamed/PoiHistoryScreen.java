/*
 * Lists the stored query strings from CountryStore, and selecting one writes it into the owning
 * SearchScreen through setQueryText and goes back. The calls must come in order: construct, then
 * open to set the owner and soft key, then loadItems to fill the list and push the screen.
 * onItemSelected depends on owner having been set by open.
 */
package unnamed;

final class PoiHistoryScreen extends BaseScreen {
   private final SearchScreen listener;
   private String[] items;
   private SearchScreen owner;

   private PoiHistoryScreen(SearchScreen listener, byte unused) {
      super(2001, (String)null, 1);
      this.listener = listener;
   }

   void open(SearchScreen owner) {
      super.onEnter();
      super.clearItems();
      super.setTitleId(304);
      this.owner = owner;
      this.addSoftKey(5);
   }

   protected final void onItemSelected(Cell cell) {
      String item = this.items[cell.index];
      this.owner.setQueryText(item);
      super.onBack();
   }

   protected final void onStop() {
      super.clearItems();
   }

   PoiHistoryScreen(SearchScreen listener) {
      this(listener, (byte)0);
   }

   static void loadItems(PoiHistoryScreen screen) {
      screen.items = CountryStore.getQueries();
      screen.showHeader(Strings.get(186), -1);
      // When CountryStore returns null, the screen is still pushed, with only the header set.
      if (screen.items != null) {
         Cell[] cells = new Cell[screen.items.length];

         for(int i = 0; i < screen.items.length; ++i) {
            cells[i] = new Cell(screen, i, null, screen.items[i], 1);
         }

         screen.setItems(cells);
      }

      screen.controller.pushScreen(screen);
   }
}
