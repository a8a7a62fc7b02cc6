/*
 * Builds the main menu: activate creates up to seven option entries and the commands, onStart puts
 * the entries on the form in an order chosen by UserConfig.userMode, and selections are forwarded
 * to the SecondHandler owner. Some entries are created only under certain conditions, so slots in
 * the items array may stay null. updateInbox switches the inbox entry's icon between its new and
 * normal images at start and on refresh.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {

        private SecondHandler owner;
        
        private FormOptionItem[] items;
	private MenuCommand[] buttons;

	public MainMenuScreen(int id, ScreenBase screen){
            super(id, ServerConfig.appName, 2);
            // The given screen is cast, so only a SecondHandler can be passed.
            owner = (SecondHandler) screen;
        }

	public final void activate() {
            super.activate();
            super.clearItems();
                
		// Each entry sits at the array slot equal to the number given to its constructor, the same
		// numbers onItemSelected switches on; slot 3 is filled only in user modes 3 and 4, and
		// slot 5 only when the inbox is enabled.
		items = new FormOptionItem[7];

                // Entry 0 - Plan my trip
                Image icon = ImageLoader.get("/i/general/plan_route.png", false);
                FormOptionItem option =  new FormOptionItem(this,0);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, Strings.get(490), null);
                items[0] = option;
                
                // Entry 1 - My position
                icon = ImageLoader.get("/i/general/my_location.png", true);
                option =  new FormOptionItem(this,1);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, Strings.get(488), null);
                items[1] = option;
                
                // Entry 2 - POI
                icon = ImageLoader.get("/i/general/poi.png", true);
                option =  new FormOptionItem(this,2);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, Strings.get(548), null);
                items[2] = option;
                
                // Entry 4 - Address book
                icon = ImageLoader.get("/i/general/address_book.png", true);
                option =  new FormOptionItem(this,4);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, Strings.get(491), null);
                items[4] = option;
                
                // Entry 5 - Inbox
                if (UserConfig.inboxEnabled) {
                    icon = ImageLoader.get("/i/general/inbox.png", true);
                    option =  new FormOptionItem(this,5);
                    option.setStyle(1, 0, 0, 0);
                    option.setContent(icon, Strings.get(530), null);
                    items[5] = option;
                }
                
                if (UserConfig.userMode == 4 || UserConfig.userMode == 3){
                    // Entry 3 - Updates
                    icon = ImageLoader.get("/i/general/upgrade.png", true);
                    option =  new FormOptionItem(this,3);
                    option.setStyle(1, 0, 0, 0);
                    option.setContent(icon, Strings.get(544), null);
                    items[3] = option;
                }

                // Entry 6 - Settings / Preferences
                icon = ImageLoader.get("/i/general/preferences.png", true);
                option =  new FormOptionItem(this,6);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, Strings.get(549), null);
                items[6] = option;
                
		// -- BUTTONS --
		buttons = new MenuCommand[4];
                
                // Reset
                if (UserConfig.resetAllowed) {
                    // Slot 3 exists only when reset is allowed; handleCommand checks the flag
                    // again before acting.
                    buttons[3] = new MenuCommand((short) 395);
                    addCommand(buttons[3]);
                }
                
                removeCommand(display.menuItems[11]);
                
		buttons[0] = new MenuCommand((short) 595);
		addCommand(buttons[0]);        
                buttons[1] = new MenuCommand((short) 373);
		addCommand(buttons[1]);
                // When exit is allowed, button 2 is added and the method returns early, so
                // display.menuItems[0] stays; otherwise that shared item is removed.
                if (allowsExit()){
                    buttons[2] = new MenuCommand((short) 416, 0, -97); 
                    addCommand(buttons[2]);
                    return;
                }
                
                removeCommand(display.menuItems[0]);
	}

	/**
	 * Needs activate to have filled items first; clears the form and re-adds the entries in a
	 * mode-specific order, and modes not listed leave it empty.
	 */
	protected final void onStart() {
		dirty = true;

    if (UserConfig.userMode == 4
            && items[3] != null) {
        // In mode 4 the updates entry gets flag 4 exactly when no upgrade is available, so
        // upgradeAvailable false sets it to true.
        items[3].setFlag(4, !RuntimeFlags.upgradeAvailable);
    }

    clearItems();

		// -- FORM SET-UP --
		switch (UserConfig.userMode) {

			case 3:
				addItem(items[0]);
				addItem(items[1]);	
				addItem(items[2]);
				addItem(items[3]);
				addItem(items[4]);
				addItem(items[5]);
				addItem(items[6]);
				break;
			case 1:
                            // Mode 1 adds only the entries that exist, in slot order.
                            for (int i = 0; i < 7; i++ )
                                if (items[i] != null)
                                    addItem(items[i]);
				break;
			// Modes 2 and 4 put position and POI before route; mode 4 also adds updates just
			// before settings.
			case 2:
				addItem(items[1]);	// Pos
				addItem(items[2]);    // POI
				addItem(items[0]);	// Route
				addItem(items[4]);	// Address book
                                addItem(items[5]);	// Inbox
				addItem(items[6]);	// Sett
				break;
			case 4:
				addItem(items[1]);	// Pos
				addItem(items[2]);    // POI
				addItem(items[0]);	// Route
				addItem(items[4]);	// Address book
                                addItem(items[5]);	// Inbox
				addItem(items[3]);	// Updates
				addItem(items[6]);	// SETTINGS
				break;
			default:
				break;
		}
                
                // Runs after the entries are added so the inbox icon matches the current alerts.
                updateInbox();
	}

	public final void handleCommand(MenuCommand c) {

		int                     id      = -1;

		// Matches by identity; a command not in buttons leaves id at -1.
		for (int i = 0; i < 4; i++) {
			
			if (c == buttons[i]) {
				
				id = i;
				break;

			}
		}

		// Button 2 has no case here, so it falls to default and reaches super.handleCommand like
		// any unmatched command.
		switch (id) {
                    case 0:
                        controller.showHelp(100, 0);
                        break;
                        
                    case 1:
                        controller.popToScreen(1);
                        break;
                        
                    case 3:
                        if (UserConfig.resetAllowed) {
                            controller.call(null);
                        }
                        break;
                                
		default:
                    super.handleCommand(c);
                    break;
		}
	}

	// the navigation commands
	protected final void onItemSelected(Cell ir) {

		// Cases 0 to 5 call the owner directly; case 6 asks the owner's parent to push screen 9
		// with the owner; any other index does nothing.
		switch (ir.index) {
                    case 0:
                        owner.planRoute();
                        break;
                        
                    case 1:
                        owner.showMyLocation();
                        break;
                        
                    case 2:
                        owner.showPoi();
                        break;
                        
                    case 3:
                        owner.showUpdates();
                        break;
                    
                    case 4:
                        owner.showAddressBook();
                        break;
                        
                    case 5:
                        owner.showInbox();
                        break;
                        
                    case 6:
                        this.owner.parent.pushScreenById(9, this.owner);
                        break;
                }
	}
	
        public final void refresh(){
            // The icon is updated before flush so the flushed state includes it.
            updateInbox();
            this.flush();
        }
        
        /**
         * Loads the inbox icon considering existing alerts
         */
        private void updateInbox(){
            // This is the same flag that guarded creating items[5] in activate, so the slot is
            // filled here as long as the flag has not changed since.
            if(UserConfig.inboxEnabled){
                boolean hasMessages;

                // Any new alerts?
                hasMessages = SmsPanel.hasNew();

                // Icon
                Image icon;
                if (hasMessages){
                    icon = ImageLoader.get("/i/general/inbox_new.png", true);
                }else{
                    icon = ImageLoader.get("/i/general/inbox.png", true);
                }

                // When the image is missing, the entry keeps whatever icon it already has.
                if (icon != null){
                    items[5].setIcon(icon);
                }
            }
        }
        
	protected final void onBack() {
		// Back does not leave the menu; it asks the controller for the exit prompt.
		controller.showExitPrompt();
	}
        
        public final void onKeyPressed(int keyCode){
            super.onKeyPressed(keyCode);
        }
}
