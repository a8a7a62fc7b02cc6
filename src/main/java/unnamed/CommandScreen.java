/*
 * Receives the results of a place request. Data is sent by SMS and text is shown as a message,
 * each after dismissing this screen if it is current. Completion cancels the position request and
 * pops back a screen.
 */
package unnamed;

public final class CommandScreen extends ScreenBase implements Callback, ResultListener {
    public Waypoint fix = new Waypoint();
    public RouteTracker list;
    
    public CommandScreen(int screenId, AppController host) {
        super(screenId, host);
    }
    
    public final void onData(DataValue value) {
        super.parent.dismissIfCurrent(false);
        super.parent.sendPlaceBySms(value.getText(true), null, value);
    }
    
    public final void onText(String message) {
        super.parent.dismissIfCurrent(false);
        super.parent.showMessage(null, message, 4);
    }
    
    public final void onFinished(boolean success) {
        super.parent.cancelPositionRequest();
        super.parent.popAndShow(1);
        super.parent.onIdle();
    }
}
