/*
 * Lists the owner CountryScreen's items as cells with icon and text, and maps seven menu commands
 * to owner actions by their array index. onEnter creates the commands, and onStart builds the menu
 * and then fills the list. refresh rebuilds the cells and enables every present command when items
 * exist, disabling them otherwise. Selecting a cell or pressing command 0 both call useItem with
 * the selected index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SearchResultsScreen extends BaseScreen {
   private CountryScreen owner;
   private MenuCommand[] menuButtons;

   public SearchResultsScreen(int id, ScreenBase screen) {
      super(id, ServerConfig.appName, 1, false);
      this.owner = (CountryScreen)screen;
      // The extra height is 2% of the display width, for example 4 for a width of 240.
      this.extraHeight = (short)(2 * DisplayMetrics.width / 100);
   }

   public final void onEnter() {
      super.onEnter();
      super.clearItems();
      short[] labelIds = new short[]{(short)476, (short)394, (short)452, (short)377, (short)374, (short)375, (short)387};
      this.menuButtons = new MenuCommand[7];

      for(int i = 0; i < 7; ++i) {
         this.menuButtons[i] = new MenuCommand(labelIds[i]);
      }

      // Command 4 is kept only when both premium and sortable are set; otherwise it is nulled, and
      // every loop skips it.
      if(Flags.premium && Flags.sortable) {
         this.menuButtons[4].position = 1;
      } else {
         this.menuButtons[4] = null;
      }

   }

   public final void onStart() {
      this.onUpdateMenu();
      this.refresh();
   }

   protected final void onStop() {
      super.clearItems();
   }

   public final void refresh() {
      super.clearItems();
      super.showHeader(this.owner.title, -1);
      super.setTitleId(this.owner.titleId);
      DataValue[] results = this.owner.getItems();
      int i;
      if(results != null) {
         // Only when the title equals string 169 does the header show the result count, with
         // <ADDRS_FOUND> replaced by, for example, "3".
         if(this.owner.title.equals(Strings.getString(169))) {
            char[] header = Strings.getFormatted(167, "<ADDRS_FOUND>", String.valueOf(results.length));
            this.showHeader(new String(header), -1);
         }

         Cell[] cells = new Cell[results.length];

         for(i = 0; i < results.length; ++i) {
            DataValue result = results[i];
            String label = result.getText(false);
            Image icon = result.getIcon(true);
            cells[i] = new Cell(this, i, icon, label, 0);
         }

         this.setItems(cells);

         for(i = 0; i < 7; ++i) {
            if(this.menuButtons[i] != null) {
               this.menuButtons[i].enabled = true;
            }
         }
      } else {
         this.showHeader(Strings.getString(170), -1);

         for(i = 0; i < 7; ++i) {
            if(this.menuButtons[i] != null) {
               this.menuButtons[i].enabled = false;
            }
         }
      }

      this.refreshLayout();
      super.refresh();
   }

   /**
    * The pressed command is matched to its slot by identity. Slot 2 does nothing, and unmatched
    * commands go to the base handler. With no selection, -1 is passed to the owner.
    */
   public final void handleCommand(MenuCommand pressed) {
      Cell selected = this.getSelectedItem();
      int buttonIndex = -1;

      for(int i = 0; i < 7; ++i) {
         if(pressed == this.menuButtons[i]) {
            buttonIndex = i;
            break;
         }
      }

      int cellIndex;
      if(selected != null) {
         cellIndex = selected.index;
      } else {
         cellIndex = -1;
      }

      switch(buttonIndex) {
      case 0:
         this.owner.useItem(cellIndex);
         break;
      case 1:
         this.owner.showOnMap(cellIndex);
         break;
      case 2:
         break;
      case 3:
         this.owner.showDetails(cellIndex);
         break;
      case 4:
         this.owner.sendBySms(cellIndex);
         break;
      case 5:
         this.owner.saveToMyPlaces(cellIndex);
         break;
      case 6:
         this.owner.confirmRemove(cellIndex);
         break;
      default:
         super.handleCommand(pressed);
      }

   }

   /**
    * Command 0 is added as a list item, not a menu command. Slot 2 is never added, and slot 6 is
    * added only while recent places are open.
    */
   protected final void onUpdateMenu() {
      super.clearCommands();

      for(int i = 0; i < 7; ++i) {
         if(i == 0) {
            this.addItem(this.menuButtons[i]);
         } else if(i != 2 && i != 6 && this.menuButtons[i] != null) {
            this.addCommand(this.menuButtons[i]);
         } else if(i == 6 && this.owner.recentPlacesOpen) {
            this.addCommand(this.menuButtons[i]);
         }
      }

      super.addSoftKey(11);
      super.addSoftKey(0);
      super.addSoftKey(6);
      // A pending change to recent places forces a rebuild, after which the flag is cleared.
      if(this.owner.recentPlacesChanged) {
         this.refresh();
         this.owner.recentPlacesChanged = false;
      }

   }

   protected final void onBack() {
      this.controller.popAndShow(1);
   }

   protected final void onItemSelected(Cell cell) {
      this.owner.useItem(cell.index);
   }
}
