/*
 * Builds a preferences menu of settings, an optional upgrade entry, help and about, placed in a
 * five-slot array by their fixed indices. Slot 3 is never filled, so only non-null slots are
 * added, which keeps the cell index equal to the slot number. Selections are routed to the owner
 * handler or the controller by that index.
 */
package unnamed;

public final class PreferencesScreen extends BaseScreen {
   private SecondHandler owner;
   private FormOptionItem[] items;

   public PreferencesScreen(int id, ScreenBase screen) {
      super(id, Strings.getString(198), 2);
      // The screen passed in must be a SecondHandler, or the cast fails.
      this.owner = (SecondHandler)screen;
      super.addSoftKey(12);
   }

   public final void onEnter() {
      super.onEnter();
      super.clearItems();
      this.items = new FormOptionItem[5];
      FormOptionItem settingsItem = new FormOptionItem(this, 0);
      settingsItem.setStyle(1, 4, 0, 0);
      settingsItem.setContent(ImageLoader.get("/i/general/preferences_settings.png"), Strings.get(519), null);
      this.items[0] = settingsItem;
      FormOptionItem item;
      // The upgrade row exists only when Flags.showUpgrade is set, and its label depends on
      // whether server parameter 2 is present.
      if(Flags.showUpgrade) {
         item = new FormOptionItem(this, 1);
         item.setStyle(1, 4, 0, 0);
         if(ServerConfig.hasParam((short)2)) {
            item.setContent(ImageLoader.get("/i/general/preferences_upgradesubscription.png"), Strings.get(544), null);
         } else {
            item.setContent(ImageLoader.get("/i/general/preferences_upgradesubscription.png"), Strings.get(392), null);
         }

         this.items[1] = item;
      }

      item = new FormOptionItem(this, 2);
      item.setStyle(1, 4, 0, 0);
      item.setContent(ImageLoader.get("/i/general/preferences_help.png"), Strings.get(595), null);
      this.items[2] = item;
      FormOptionItem aboutItem = new FormOptionItem(this, 4);
      aboutItem.setStyle(1, 4, 0, 0);
      aboutItem.setContent(ImageLoader.get("/i/general/preferences_about.png"), Strings.get(373), null);
      this.items[4] = aboutItem;

      for(int i = 0; i < 5; ++i) {
         if(this.items[i] != null) {
            this.addItem(this.items[i]);
         }
      }

      super.addSoftKey(6);
   }

   /**
    * Index 1 opens the URL from server parameter 13 if present. Otherwise it shows the licence
    * menu when locked or when parameter 2 is set, and failing both it runs the registered startup
    * screen's update check.
    */
   protected final void onItemSelected(Cell cell) {
      switch(cell.index) {
      case 0:
         this.owner.parent.popToScreen(5);
         return;
      case 1:
         if(ServerConfig.hasParam((short)13)) {
            this.controller.midletHost.openUrl(ServerConfig.getParam((short)13), Strings.getString(4));
            return;
         }

         if(Flags.locked || ServerConfig.hasParam((short)2)) {
            this.owner.showLicenceMenu();
            return;
         }

         StartupScreen startup = (StartupScreen)this.owner.parent.getRegistered(211);
         startup.checkUpdate();
         return;
      case 2:
         this.controller.showHelp(100, 0);
         return;
      case 4:
         this.owner.parent.popToScreen(1);
         break;
      default:
         break;
      }
   }

   public final void refresh() {
      this.refreshLayout();
   }
}
