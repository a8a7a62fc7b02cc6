package unnamed;

public final class MainMenu
    extends BaseScreen {

    // ===================== Itens do menu =====================

    private FormOptionItem[] menuItems;
    private SecondHandler host;

    public MainMenu(int id, ScreenBase parent) {
        super(id, Strings.get(195), 2);
        host = (SecondHandler) parent;

        setCaption(Strings.get(199), -1);
    }

    // ===================== Montagem da UI =====================

    public final void buildItems() {
        super.buildItems();
        super.clearItems();

        menuItems = new FormOptionItem[4];

        FormOptionItem updateItem = new FormOptionItem(this, 0);

        updateItem.setFlag(16, true);
        updateItem.setFlag(15, true);
        updateItem.setFlag(8, true);

        if(ServerConfig.hasParam((short)2)) {
            updateItem.setText(ServerConfig.getParam((short)2),
                20, 0);
        }

        menuItems[0] = updateItem;

        FormOptionItem buyItem = new FormOptionItem(this, 1);

        buyItem.setPadding(1,0,0,0);
        buyItem.setIconText(ImageLoader.get("/i/general/upgrade.png"),
            Strings.get(545), 0);

        menuItems[1] = buyItem;

        if(ServerConfig.hasParam((short)3)) {
            FormOptionItem contactItem = new FormOptionItem(this,
                    2);
            contactItem.setPadding(1, 0, 0, 0);
            contactItem.setIconText(ImageLoader.get("/i/general/call_support.png"),
                    Strings.get(534), 0);

            menuItems[2] = contactItem;
        }

        FormOptionItem codeItem = new FormOptionItem(this,
            3);
        codeItem.setPadding(1,0,0,0);
        codeItem.setIconText(ImageLoader.get("/i/general/use_code.png"),
            Strings.get(533), 0);

        menuItems[3] = codeItem;

        // Adiciona itens
        for(int i = 0; i < menuItems.length; i++)
            if(menuItems[i] != null) addItem(menuItems[i]);

        addCommand(12);addCommand(5);
    }

    public final void onShow() {
        super.onShow();

        // Atualiza o texto do primeiro item
        menuItems[0].setText(
            ServerConfig.getParam((short)2),
            20, 0);

        invalidate(true);

        selectItem(1, false);
    }

    protected final void handleCommand(ListItem item) {
        switch(item.id) {
            case 1:
                StartupScreen.busy = true;
                ((StartupScreen) ((AppController) host.parent)
					.getRegistered(211)).proceed();
                break;

            case 2:
                ((AppController) controller).imageCache
                    .request(ServerConfig.getParam((short)3));
                break;

            case 3:
                StartupScreen.busy = true;
                host.parent.popToScreen(206);
                break;
        }
    }

    public final void onEvent(Command3 type) {
        super.onEvent(type);
    }
}
