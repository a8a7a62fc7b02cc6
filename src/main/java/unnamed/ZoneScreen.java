package unnamed;

import javax.microedition.lcdui.Image;

/*
 * Ad 650: My places, the list of the saved places of LocationScreen (handler 650).
 * Commands (help page 650): Go (476: navigate to the place; when a place picker handed its page in
 * (AppController.handleDeferred), the place goes to that page), Search nearby (463, when a search radius is
 * set), Details (377), Show on map (394), Add (385: pick a place, then the editor 651), Edit (386), Delete
 * (387, confirm 65), Send by SMS (374), Help (595). Fire is Go.
 */
public final class ZoneScreen extends BaseScreen {
   private final LocationScreen owner;
   private MenuCommand[] buttons;

   public ZoneScreen(int id, ScreenBase handler) {
      super(id, Strings.get(250), 1, false);
      this.owner = (LocationScreen)handler;
   }

   public final void buildLayout() {
      super.buildLayout();
      super.setEmptyNotice(Strings.get(623));
      short[] ids = new short[]{476, Settings.getPlacesLabel(), 377, 394, 385, 386, 387, 374, 595};
      this.buttons = new MenuCommand[ids.length];
      for (int i = 0; i < ids.length; ++i) {
         this.buttons[i] = new MenuCommand(ids[i]);
      }
      if (ids[1] != 463) {
         this.buttons[1] = null;
      }
      if (!Flags.smsFeature) {
         this.buttons[7] = null;
      }
      for (int i = 0; i < this.buttons.length; ++i) {
         this.addCommand(this.buttons[i]);
      }
      this.addSoftKey(5);
   }

   protected final void onStart() {
      this.owner.returnScreenId = 650;
      this.rebuildItems();
      super.onStart();
   }

   protected final void onStop() {
      super.clearItems();
   }

   private void rebuildItems() {
      super.clearItems();
      int count = ItemStore.count();
      this.owner.itemCount = count;
      this.owner.labels = new String[count];
      this.owner.icons = new Image[count];
      Cell[] cells = new Cell[count];
      for (int i = 0; i < count; ++i) {
         SaveRecord record = ItemStore.get(i);
         String label = record.name;
         if (label == null || label.length() == 0) {
            label = record.data.getText(false);
         }
         this.owner.labels[i] = label;
         this.owner.icons[i] = record.data.getIcon(false);
         cells[i] = new Cell(this, i, this.owner.icons[i], label, 0);
      }
      super.setItems(cells);
      if (this.owner.selectedIndex >= 0 && this.owner.selectedIndex < count) {
         super.moveFocusTo(super.getItemAt(this.owner.selectedIndex), false);
      }
      for (int i = 0; i < this.buttons.length; ++i) {
         if (this.buttons[i] != null) {
            this.buttons[i].enabled = count > 0 || i == 4 || i == 8;
         }
      }
      this.refreshCommands();
   }

   public final void handleCommand(MenuCommand command) {
      int index = -1;
      for (int i = 0; i < this.buttons.length; ++i) {
         if (command == this.buttons[i]) {
            index = i;
            break;
         }
      }
      Cell cell = super.getSelectedItem();
      int selected = cell == null ? -1 : cell.index;
      if (index != 4 && index != 8 && index >= 0 && selected < 0) {
         return;
      }
      switch (index) {
      case 0:
         this.go(selected);
         return;
      case 1:
         this.searchNearby(selected);
         return;
      case 2:
         this.owner.selectedIndex = selected;
         this.controller.sendPacketWithImage(ItemStore.get(selected).data, this.owner.labels[selected], null, null, ItemStore.get(selected).phone, this.owner);
         return;
      case 3:
         this.owner.selectedIndex = selected;
         this.controller.showOnMap(ItemStore.get(selected).data);
         return;
      case 4:
         if (!this.owner.hasTooManyItems()) {
            this.owner.awaitingResult = true;
            this.controller.bindHandler(this.owner);
         }
         return;
      case 5:
         this.owner.openEditor(selected);
         return;
      case 6:
         this.owner.requestDelete(selected);
         return;
      case 7:
         this.owner.selectedIndex = selected;
         this.controller.sendPlaceBySms(ItemStore.get(selected).name, null, ItemStore.get(selected).data);
         return;
      case 8:
         this.controller.showHelp(650, 0);
         return;
      default:
         super.handleCommand(command);
      }
   }

   protected final void onItemSelected(Cell cell) {
      this.go(cell.index);
   }

   /** The place to the page that asked for one, or the route to it. */
   private void go(int index) {
      this.owner.selectedIndex = index;
      Routable page = this.owner.delegate;
      if (page != null && !this.owner.loaded) {
         DataValue item = ItemStore.get(index).data.copy();
         if (page.getKind() == 1) {
            this.controller.sendPacket(item, page);
         } else {
            page.handleItem(item);
         }
      } else {
         this.owner.openDetail(index);
      }
   }

   /** Points of interest around the place (handed on as DeckScreen hands on a search without a start item). */
   private void searchNearby(int index) {
      this.owner.selectedIndex = index;
      PoiListScreen poi = (PoiListScreen)this.controller.getRegistered(610);
      poi.multiSource = false;
      poi.setQuery("");
      poi.setPlace(DataCache.getInstance().getPoiData().getRoot());
      poi.setSource(this.owner.delegate != null && !this.owner.loaded ? this.owner.delegate : this.owner);
      poi.setLocation(ItemStore.get(index).data);
      poi.callback = (CountryScreen)this.controller.getRegistered(601);
      this.controller.pushScreen(poi.searchScreen);
   }
}
