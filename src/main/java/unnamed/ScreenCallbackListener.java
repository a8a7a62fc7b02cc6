/*
 * Timer callback. On action it exits the app through exitApp(false) and prints any exception's
 * stack trace instead of propagating it. Back pops one screen.
 */
package unnamed;

final class ScreenCallbackListener implements TimerCallback
{
    private final AppController controller;

    ScreenCallbackListener(AppController appController)
    {
        controller = appController;
    }

    public final void onAction()
    {
        try
        {
            controller.exitApp(false);
        }
        catch (Exception er)
        {
            er.printStackTrace();
        }
    }

    public final void onBack()
    {
        controller.popAndShow(1);
    }
}
