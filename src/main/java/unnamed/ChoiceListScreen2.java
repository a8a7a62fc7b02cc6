package unnamed;

final class ChoiceListScreen2 extends BaseScreen {
   private final SearchScreen listener;
   private String[] items;
   private SearchScreen owner;

   private ChoiceListScreen2(SearchScreen listener, byte unused) {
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

   ChoiceListScreen2(SearchScreen listener) {
      this(listener, (byte)0);
   }

   static void loadItems(ChoiceListScreen2 screen) {
      screen.items = CountryStore.getQueries();
      screen.showHeader(Strings.get(186), -1);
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
