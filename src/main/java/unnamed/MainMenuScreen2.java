package unnamed;

/**
 * Menu screen listing the location sources (near me, address, POI, recent locations and others) as icon entries.
 */
public final class MainMenuScreen2 extends BaseScreen {
    private CountryScreen host;
    private FormOptionItem[] items;
    private boolean needsRefresh;
    
    private static final String[] iconPaths = {
        "/i/general/near_me.png", "/i/general/address.png", "/i/general/poi.png",
        "/i/general/recent_locations.png", "/i/general/address_book.png",
        "/i/general/inbox.png", "/i/general/contacts.png", "/i/general/call_in_address.png"
    };
    private static int[] iconIds = {
        0x213, 0x1f2, 0x1f3, 0x1f4, 0x1eb, 0x212, 0x1ec, 0x229
    };
    
    public MainMenuScreen2(int id, ScreenBase parent) {
        super(id, ServerConfig.serverUrl, 2);
        host = (CountryScreen) parent;
        iconIds[2] = 0x1f3;
    }
    
    public final void onEnter() {
        super.onEnter();
        super.resetLayout();
        
        m_scrollIndex = 0;
        m_scrollIndex = 0;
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
            item.setContent(ImageLoader.get(iconPaths[i]), Strings.get(iconIds[i]), null);
            items[i + 1] = item;
        }
        
        addItem(items[8]);
        addItem(items[0]);
        addItem(items[1]);
        addItem(items[2]);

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
        needsRefresh = true;
    }
    
    public final void onStart() {
        setTitle(host.getCurrentName(), -1);
        items[1].setLabel(host.getActionLabel());
        setItemEnabled(2, host.canEdit());
        setItemEnabled(3, host.isConsumable());
        setItemEnabled(1, host.canShowMenu());
        setItemEnabled(4, host.canDelete());
        setItemEnabled(5, host.canBuy());
        setItemEnabled(6, host.canMove());
        setItemEnabled(7, false);
        setItemEnabled(8, host.isSpecial());
        
        String description = host.getCurrentDescription();
        if (description != null) {
            FormOptionItem item = (FormOptionItem) items[0];
            item.setLabel(description);
            item.setFlag(4, false);
        } else {
            setItemEnabled(0, false);
        }
        
        if (needsRefresh) {
            setItemVisible(0, false);
            Cell item = getItemAt(items[0].order);
            if (item != null && !ServerConfig.hasParam((short) 0x14)) {
                setItemVisible(item.index, false);
            }
            needsRefresh = false;
        }
    }
    
    public final void onPop() {
        super.onPop();
        host.popScreen();
    }
    
    protected final void onItemSelected(Cell item) {
        host.itemListOpen = false;
        switch (item.index) {
            default:
                break;
            case 1:
                host.useCurrentLocation();
                return;
            case 2:
                host.enterState();
                return;
            case 3:
                host.openMainMenu();
                return;
            case 4:
                host.itemListOpen = true;
                host.loadItems();
                return;
            case 5:
                host.openAlternate();
                return;
            case 6:
                host.openDetails();
                return;
            case 7:
                return;
            case 8:
                if (ServerConfig.hasParam((short) 0x14)) {
                    AppController appController = (AppController)controller;
                    appController.imageCache.removeRecord(ServerConfig.getParam((short) 0x14));
                }
                break;
        }
    }
    
    public final void onCommandSelected(Command3 cmd) {
        if (cmd == null) {
            controller.showScreenIndex(0x258, 0);
            return;
        }
        super.onCommandSelected(cmd);
    }
    
    public final void onBack() {
        host.disposeCurrent();
        super.onBack();
    }
}
