package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Ad 1: the loading screen, the background with the running busy bar (the
 * About command of the main menu and the preferences); cancelling it goes back.
 */
public final class LoadingScreen extends Screen implements Callback {

    public LoadingScreen(int id) {
        super(id, null);
    }

    public final void onStart() {
        showMessage(this, null, null, 0);
    }

    public final void onFinished(boolean cancelled) {
        if (cancelled) {
            controller.popAndShow(1);
        }
    }

    protected final void paintBody(Graphics g) {
        paintBackground(g);
    }
}
