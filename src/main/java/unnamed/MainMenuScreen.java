package unnamed;

import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {

        private SecondHandler owner;
        
        private FormOptionItem[] items;
	private Command3[] buttons;

	public MainMenuScreen(int id, ScreenBase screen){
            super(id, ServerConfig.serverUrl, 2);
            owner = (SecondHandler) screen;
        }

	public final void init() {
            super.init();
            super.prepareItems();
                
		items = new FormOptionItem[7];

                // Opcion 0 - Planifica Mi viaje
                Image icon = ImageLoader.load("/i/general/plan_route.png", false);
                FormOptionItem option =  new FormOptionItem(this,0);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, 490, 0);
                items[0] = option;
                
                // Opcion 1 - Mi posición
                icon = ImageLoader.load("/i/general/my_location.png", true);
                option =  new FormOptionItem(this,1);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, 488, 0);
                items[1] = option;
                
                // Opcion 2 - POI
                icon = ImageLoader.load("/i/general/poi.png", true);
                option =  new FormOptionItem(this,2);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, 548, 0);
                items[2] = option;
                
                // Opcion 4 - Libreta de direcciones
                icon = ImageLoader.load("/i/general/address_book.png", true);
                option =  new FormOptionItem(this,4);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, 491, 0);
                items[4] = option;
                
                // Opcion 5 - Inbox
                if (UserConfig.inboxEnabled) {
                    icon = ImageLoader.load("/i/general/inbox.png", true);
                    option =  new FormOptionItem(this,5);
                    option.setStyle(1, 0, 0, 0);
                    option.setContent(icon, 530, 0);
                    items[5] = option;
                }
                
                if (UserConfig.userMode == 4 || UserConfig.userMode == 3){
                    // Opcion 3 - Actualizaciones
                    icon = ImageLoader.load("/i/general/upgrade.png", true);
                    option =  new FormOptionItem(this,3);
                    option.setStyle(1, 0, 0, 0);
                    option.setContent(icon, 544, 0);
                    items[3] = option;
                }

                // Opcion 6 - Setting / Preferencias
                icon = ImageLoader.load("/i/general/preferences.png", true);
                option =  new FormOptionItem(this,6);
                option.setStyle(1, 0, 0, 0);
                option.setContent(icon, 549, 0);
                items[6] = option;
                
		// -- BOTONES --
		buttons = new Command3[4];
                
                // Restablecer
                if (UserConfig.resetAllowed) {
                    buttons[3] = new Command3((short) 395);
                    addCommand(buttons[3]);
                }
                
                disableKey(11);
                
		buttons[0] = new Command3((short) 595);
		addCommand(buttons[0]);        
                buttons[1] = new Command3((short) 373);
		addCommand(buttons[1]);
                if (allowsExit()){
                    buttons[2] = new Command3((short) 416, 0, -97); 
                    addCommand(buttons[2]);
                    return;
                }
                
                disableKey(0);
	}

	public final void rebuildItems() {
		dirty = true;

    if (UserConfig.userMode == 4
            && items[3] != null) {
        items[3].setFlag(4, !RuntimeFlags.upgradeAvailable);
    }

    clearItems();

		// -- CONFIGURACION DEL FORMULARIO --
		switch (UserConfig.userMode) {

			case 3:
				addItem(items[0]);
				addItem(items[1]);	
				addItem(items[2]);
				addItem(items[3]);
				addItem(items[4]);
				addItem(items[5]);
				addItem(items[6]);
				// continua con el caso 1
			case 1:
                            for (int i = 0; i < 7; i++ )
                                if (items[i] != null)
                                    addItem(items[i]);
				break;
			case 2:
				addItem(items[1]);	// Pos
				addItem(items[2]);    // POI
				addItem(items[0]);	// Ruta
				addItem(items[4]);	// Direcciones
                                addItem(items[5]);	// Inbox
				addItem(items[6]);	// Sett
				break;
			case 4:
				addItem(items[1]);	// Pos
				addItem(items[2]);    // POI
				addItem(items[0]);	// Ruta
				addItem(items[4]);	// Direcciones
                                addItem(items[5]);	// Inbox
				addItem(items[3]);	// Actualizaciones
				addItem(items[6]);	// SETTINGS
				break;
			default:
				break;
		}
                
                updateInbox();
	}

	public final void onCommand(Command3 c) {

		int                     id      = -1;

		for (int i = 0; i < 4; i++) {
			
			if (c == buttons[i]) {
				
				id = i;
				break;

			}
		}

		switch (id) {
                    case 0:
                        controller.showScreen(100, 0);
                        break;
                        
                    case 1:
                        controller.openList(1);
                        break;
                        
                    case 3:
                        if (UserConfig.resetAllowed) {
                            ((AppController) controller).removeCached(null);
                        }
                        break;
                                
		default:
                    super.onCommand(c);
                    break;
		}
	}

	// implementar los comandos de navegacion
	protected final void onItemSelected(Cell ir) {

		switch (ir.itemId) {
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
                        ((AppController) this.owner.parent).pushScreenById(9, this.owner);
                        break;
                }
	}
	
        public final void refresh(){
            updateInbox();
            this.redraw();
        }
        
        /**
         * Loads the inbox icon considering existing alerts
         */
        private void updateInbox(){
            if(UserConfig.inboxEnabled){
                boolean hasMessages;

                // Contiene alertas nuevas?
                hasMessages = MessageInbox.hasNew();

                // Icono
                Image icon;
                if (hasMessages){
                    icon = ImageLoader.load("/i/general/inbox_new.png", true);
                }else{
                    icon = ImageLoader.load("/i/general/inbox.png", true);
                }

                if (icon != null){
                    items[5].setIcon(icon, true);
                }
            }
        }
        
	protected final void onBack() {
		controller.goBack();
	}
        
        protected final void handleKey(int keyCode, int gameAction){
            super.handleKey(keyCode, gameAction);
        }
}
