package unnamed;

/*
 * Route planning (ad 300, handler ChoiceItem 300): the start ("From", 247) and the destination ("To", 248)
 * with their place texts. Choosing one opens the place picker (CountryScreen 601) for that end
 * (ChoiceItem type 2 start, 3 destination; the picked place comes back in ChoiceItem.handleItem);
 * "Navigate" (452) plans the route for turn-by-turn guidance (AppController.setMode(2)).
 */
public final class RoutePlanScreen extends BaseScreen {
   private final ChoiceItem choice;
   private MenuCommand navigateCommand;

   public RoutePlanScreen(int id, ScreenBase parent) {
      super(id, Strings.get(168), 1);
      this.choice = (ChoiceItem)parent;
   }

   public final void buildLayout() {
      super.buildLayout();
      this.clearItems();
      this.addItem(new Cell(this, 2, null, this.describe(247, this.choice.dataHolder.currentFrom), 1));
      this.addItem(new Cell(this, 3, null, this.describe(248, this.choice.dataHolder.currentTo), 1));
      if (this.navigateCommand == null) {
         this.navigateCommand = new MenuCommand((short)452, 9);
         this.addCommand(this.navigateCommand);
         this.addSoftKey(6);
      }
   }

   // "From: <place>"
   private String describe(int label, DataValue place) {
      String text = place != null && place.kind != -1 ? (place.kind == 12 ? Strings.get(327) : place.getText(false)) : null;
      return text != null ? Strings.get(label) + ": " + text : Strings.get(label);
   }

   public final void onStart() {
      super.onStart();
      this.buildLayout();
      this.refreshLayout();
   }

   public final void handleCommand(MenuCommand command) {
      if (command == this.navigateCommand) {
         this.choice.navigate(2, false, false);
      } else {
         super.handleCommand(command);
      }
   }

   protected final void onItemSelected(Cell cell) {
      this.choice.type = cell.index;
      this.choice.locked = false;
      ((CountryScreen)this.choice.parent.getRegistered(601)).pushScreen(this.choice);
   }
}
