/*
 * Shows a list of history strings for one field of an AddressFormScreen and writes the picked
 * string back into that field. showChoices records which field is being filled, loads the history,
 * builds one cell per entry and pushes the screen. Picking a cell passes its text and the field
 * number to setItemText, then goes back. show must have set the listener before any pick.
 */
package unnamed;

/**
 * Screen that shows a list of selectable choices.
 */
final class ChoiceListScreen extends BaseScreen {
   private AddressFormScreen listener;
   private int choice;
   private String[] choices;

   private ChoiceListScreen(AddressFormScreen owner, byte unused) {
      super(2003, (String)null, 1);
      this.addSoftKey(12);
   }

   void show(AddressFormScreen listener) {
      super.onEnter();
      super.clearItems();
      super.setTitleId(304);
      this.listener = listener;
      this.addSoftKey(5);
   }

   protected final void onItemSelected(Cell cell) {
      String text = this.choices[cell.index];
      this.listener.setItemText(text, this.choice);
      super.onBack();
   }

   protected final void onStop() {
      super.clearItems();
   }

   ChoiceListScreen(AddressFormScreen owner) {
      this(owner, (byte)0);
   }

    static void showChoices(ChoiceListScreen screen, int choice) {
        screen.choice = choice;
        // Fields 2 and 3 ask getHistory for its true variant, and every other field asks for
        // false.
        boolean streets = choice == 2 || choice == 3;
        screen.choices = CountryScreen.getHistory(streets);
        screen.showHeader(Strings.getString(186), -1);
        // With no history, no cells are set, but the screen is still pushed with only its header.
        if (screen.choices != null) {
            Cell[] cells = new Cell[screen.choices.length];

            for(int i = 0; i < screen.choices.length; ++i) {
                cells[i] = new Cell(screen, i, null, screen.choices[i], 1);
            }

            screen.setItems(cells);
        }

        screen.controller.pushScreen(screen);
    }
}
