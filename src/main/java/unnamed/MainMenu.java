/*
 * Main menu screen with up to four entries: one whose text comes from server parameter 2, a buy
 * entry, a contact entry that exists only when server parameter 3 is present, and a code entry.
 * buildLayout creates and adds them. onPop refreshes the first entry's text and focuses the
 * second. onItemSelected maps each entry's index to an action on the host or the application
 * controller.
 */
package unnamed;

public final class MainMenu
    extends BaseScreen {

    // ===================== Menu items =====================

    private FormOptionItem[] menuItems;
    private SecondHandler host;

    public MainMenu(int id, ScreenBase parent) {
        super(id, Strings.get(195), 2);
        host = (SecondHandler) parent;

        setCaption(Strings.get(199), -1);
    }

    // ===================== UI set-up =====================

    public final void buildLayout() {
        super.buildLayout();
        super.clearItems();

        // Slots are fixed by item index, so slot 2 stays null when parameter 3 is missing, and the
        // add loop below skips it.
        menuItems = new FormOptionItem[4];

        FormOptionItem updateItem = new FormOptionItem(this, 0);

        updateItem.setFlag(16, true);
        updateItem.setFlag(15, true);
        updateItem.setFlag(8, true);

        if(ServerConfig.hasParam((short)2)) {
            updateItem.setText(ServerConfig.getParam((short)2).toCharArray(),
                0);
        }

        menuItems[0] = updateItem;

        FormOptionItem buyItem = new FormOptionItem(this, 1);

        buyItem.setStyle(1, 0, 0, 0);
        buyItem.setContent(ImageLoader.get("/i/general/upgrade.png"),
            Strings.get(545), null);

        menuItems[1] = buyItem;

        if(ServerConfig.hasParam((short)3)) {
            FormOptionItem contactItem = new FormOptionItem(this,
                    2);
            contactItem.setStyle(1, 0, 0, 0);
            contactItem.setContent(ImageLoader.get("/i/general/call_support.png"),
                    Strings.get(534), null);

            menuItems[2] = contactItem;
        }

        FormOptionItem codeItem = new FormOptionItem(this,
            3);
        codeItem.setStyle(1, 0, 0, 0);
        codeItem.setContent(ImageLoader.get("/i/general/use_code.png"),
            Strings.get(533), null);

        menuItems[3] = codeItem;

        // Adds the items
        for(int i = 0; i < menuItems.length; i++)
            if(menuItems[i] != null) addItem(menuItems[i]);

        addSoftKey(12);addSoftKey(5);
    }

    public final void onPop() {
        super.onPop();

        // Updates the first item's text
        if(ServerConfig.hasParam((short)2)) {
            // Relies on buildLayout having filled menuItems[0]; before that, the array is null.
            menuItems[0].setText(
                ServerConfig.getParam((short)2).toCharArray(),
                0);
        }

        refreshLayout();

        // Position 1 holds the buy entry, because the text entry is always added first and the buy
        // entry second; focus therefore skips the text entry.
        moveFocusTo(getItemAt(1), false);
    }

    protected final void onItemSelected(Cell item) {
        // Index 0 has no case, so choosing the first entry does nothing here. Index 2 can only
        // arrive when the contact entry was built, which required parameter 3.
        switch(item.index) {
            case 1:
                StartupScreen.busy = true;
                ((StartupScreen) ((AppController) host.parent)
					.getRegistered(211)).proceed();
                break;

            case 2:
                ((AppController) controller).mainHandler
                    .dial(ServerConfig.getParam((short)3));
                break;

            case 3:
                StartupScreen.busy = true;
                host.parent.popToScreen(206);
                break;
        }
    }

    public final void handleCommand(MenuCommand type) {
        super.handleCommand(type);
    }
}
