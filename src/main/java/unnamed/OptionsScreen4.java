package unnamed;

public final class OptionsScreen4 extends ScreenBase implements TimerCallback {
    public OptionsScreen4(int id, AppController parent) {
        super(id, parent);
    }

    public final void setOption(boolean enabled) {
        Settings.autoRoute = enabled;
        super.parent.flushScreens();
    }

    public final void toggleOptions(int val) {
        Settings.routeFlags ^= val;
        super.parent.flushScreens();
    }

    public final void toggleFlags(int val) {
        Settings.hintFlags ^= val;
        super.parent.flushScreens();
    }

    public final void onAction() {
        ((ScreenState) ((AppController) super.parent).getRegistered(-1)).refresh();
        ((AppController) super.parent).popAndShow(1);
    }

    public final void onBack() {
        ((AppController) super.parent).popAndShow(1);
    }
}
