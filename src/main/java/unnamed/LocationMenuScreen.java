/*
 * Builds a menu of location sources for its CountryScreen host and passes each choice back to it.
 * onEnter creates nine items: slot 0 is a flagged description row and slots 1–8 are icon rows
 * taken from the two static tables. onStart refreshes the title, labels and enabled states from
 * the host on every start, and hides the description row on the first start after each push.
 * onItemSelected routes each item index to a host action.
 */
package unnamed;

/**
 * Menu screen listing the location sources (near me, address, POI, recent locations and others) as icon entries.
 */
public final class LocationMenuScreen extends BaseScreen {
    private CountryScreen host;
    private FormOptionItem[] items;
    private boolean needsRefresh;
    
    /**
     * Parallel to labelIds; item i + 1 uses entry i of both tables.
     */
    private static final String[] iconPaths = {
        "/i/general/near_me.png", "/i/general/address.png", "/i/general/poi.png",
        "/i/general/recent_locations.png", "/i/general/address_book.png",
        "/i/general/inbox.png", "/i/general/contacts.png", "/i/general/call_in_address.png"
    };
    private static int[] labelIds = {
        0x213, 0x1f2, 0x1f3, 0x1f4, 0x1eb, 0x212, 0x1ec, 0x229
    };
    
    public LocationMenuScreen(int id, ScreenBase parent) {
        super(id, ServerConfig.appName, 2);
        host = (CountryScreen) parent;
        labelIds[2] = 0x1f3;
    }
    
    public final void onEnter() {
        super.onEnter();
        super.resetLayout();
        
        m_scrollIndex = 0;
        // Slot 0 is the description row; slots 1–8 hold the icon entries.
        items = new FormOptionItem[9];

        FormOptionItem item = new FormOptionItem(this, 0);
        item.setFlag(0x10, true);
        item.setFlag(0x0f, true);
        item.setFlag(8, true);
        item.setFlag(4, true);
        items[0] = item;
        
        for (int i = 0; i < 8; i++) {
            item = new FormOptionItem(this, i + 1);
            item.setStyle(1, 0, 0, 0);
            item.setContent(ImageLoader.get(iconPaths[i]), Strings.get(labelIds[i]), null);
            items[i + 1] = item;
        }
        
        // The call-in entry is added first; items[7] is never added, and items[6] only when the
        // flag is set.
        addItem(items[8]);
        addItem(items[0]);
        addItem(items[1]);
        addItem(items[2]);

        // The third icon row's table label is replaced by a different string.
        items[3].setLabel(Strings.getString(0x224));
        addItem(items[3]);
        addItem(items[4]);
        addItem(items[5]);

        if (Flags.showOptionalItem) {
            addItem(items[6]);
        }
        
        addSoftKey(12);
        addSoftKey(5);
    }
    
    public final void onPush() {
        super.onPush();
        // Consumed by the next onStart, so the hiding below happens once per push.
        needsRefresh = true;
    }
    
    public final void onStart() {
        setTitle(host.getCurrentName(), -1);
        items[1].setLabel(host.getActionLabel());
        // Enable indexes match the item ids; item 7 is always disabled.
        setItemEnabled(2, host.canSearchAddress());
        setItemEnabled(3, host.canSearchPoi());
        setItemEnabled(1, host.canUseCurrentLocation());
        setItemEnabled(4, host.canOpenRecentPlaces());
        setItemEnabled(5, host.canOpenMyPlaces());
        setItemEnabled(6, host.canOpenInbox());
        setItemEnabled(7, false);
        setItemEnabled(8, host.hasCallInAddress());
        
        String description = host.getCurrentDescription();
        // A description relabels row 0 and clears its flag 4; without one, the row is disabled.
        if (description != null) {
            FormOptionItem item = items[0];
            item.setLabel(description);
            item.setFlag(4, false);
        } else {
            setItemEnabled(0, false);
        }
        
        if (needsRefresh) {
            setItemVisible(0, false);
            Cell item = getItemAt(items[0].order);
            // The cell at row 0's order is hidden as well, unless parameter 0x14 is configured.
            if (item != null && !ServerConfig.hasParam((short) 0x14)) {
                setItemVisible(item.index, false);
            }
            needsRefresh = false;
        }
    }
    
    public final void onPop() {
        super.onPop();
        host.popLevel();
    }
    
    protected final void onItemSelected(Cell item) {
        // Cleared on every selection; only the recent-places case sets it back to true.
        host.recentPlacesOpen = false;
        switch (item.index) {
            default:
                break;
            case 1:
                host.useCurrentLocation();
                return;
            case 2:
                host.openAddressForm();
                return;
            case 3:
                host.openPoiSearch();
                return;
            case 4:
                host.recentPlacesOpen = true;
                host.openRecentPlaces();
                return;
            case 5:
                host.openMyPlaces();
                return;
            case 6:
                host.openInbox();
                return;
            case 7:
                return;
            case 8:
                // The call is made only when parameter 0x14 exists; otherwise the selection does
                // nothing.
                if (ServerConfig.hasParam((short) 0x14)) {
                    AppController appController = controller;
                    appController.mainHandler.call(ServerConfig.getParam((short) 0x14));
                }
                break;
        }
    }
    
    public final void onCommandSelected(MenuCommand cmd) {
        // A null command opens help rather than the default handling.
        if (cmd == null) {
            controller.showHelp(0x258, 0);
            return;
        }
        super.onCommandSelected(cmd);
    }
    
    public final void onBack() {
        // The host cancels its pending pick before the normal back handling runs.
        host.cancelPick();
        super.onBack();
    }
}
