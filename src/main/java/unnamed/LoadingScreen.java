package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Ad 1: the loading screen, the background with the running busy bar while
 * the program loads; cancelling it leaves the program.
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
            controller.exitApp(false);
        }
    }

    protected final void paintBody(Graphics g) {
        paintBackground(g);
    }
}
