package unnamed;

/**
 * Handler 100 (also 205 and 213): what the main menu (ad 100), the preferences (ad 9) and the
 * licence menu (ad 213) lead to.
 */
public final class SecondHandler extends ScreenBase {

    public SecondHandler(int id, AppController host) {
        super(id, host);
    }

    // Plan route: the route screen (ad 300, handler ChoiceItem) over the main menu.
    public final void planRoute() {
        super.parent.popToScreen(300);
    }

    // My location: the GPS status screen (ad 101).
    public final void showMyLocation() {
        super.parent.popToScreen(101);
    }

    // POI: the server-driven "main" deck, else the POI search; a place chosen there goes to the route screen (ad 300).
    public final void showPoi() {
        super.parent.openRequest((ChoiceItem) super.parent.getRegistered(300), "main", null);
    }

    // Updates: the update check of the start-up handler.
    public final void showUpdates() {
        ((StartupScreen) super.parent.getRegistered(211)).checkUpdate();
    }

    // Address book: My places (ad 650).
    public final void showAddressBook() {
        super.parent.popToScreen(650);
    }

    // Inbox: the places received by SMS (ad 702).
    public final void showInbox() {
        super.parent.popToScreen(702);
    }

    // The licence / upgrade menu (ad 213) with the server's licence text.
    public final void showLicenceMenu() {
        super.parent.pushScreenById(213, this);
    }

    public final void activate() {
        this.showLicenceMenu();
    }

    // A route mode chosen from the menu without the licence: upgrade link, licence menu or purchase.
    public final void onAction() {
        if (ServerConfig.hasParam((short) 13)) {
            super.parent.midletHost.openUrl(ServerConfig.getParam((short) 13), Strings.get(4));
        } else if (ServerConfig.hasParam((short) 2)) {
            this.activate();
        } else {
            ((StartupScreen) super.parent.getRegistered(211)).proceed();
        }
    }
}
