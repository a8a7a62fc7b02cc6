/*
 * Writes user choices into static Settings fields and flushes the screens after each change. The
 * toggles use XOR, so passing the same bit twice restores the original value. onAction refreshes
 * the screen registered as -1 before popping back.
 */
package unnamed;

public final class SettingsHandler extends ScreenBase implements TimerCallback {
    public SettingsHandler(int id, AppController parent) {
        super(id, parent);
    }

    public final void setAutoRoute(boolean enabled) {
        Settings.autoRoute = enabled;
        super.parent.flushScreens();
    }

    public final void toggleRouteFlag(int val) {
        Settings.routeFlags ^= val;
        super.parent.flushScreens();
    }

    public final void toggleHintFlag(int val) {
        Settings.hintFlags ^= val;
        super.parent.flushScreens();
    }

    public final void onAction() {
        ((ScreenState) super.parent.getRegistered(-1)).refresh();
        super.parent.popAndShow(1);
    }

    public final void onBack() {
        super.parent.popAndShow(1);
    }
}
