package unnamed;

final class ScreenCallbackListener implements TimerCallback
{
    private final AppController screen;

    ScreenCallbackListener(AppController appController)
    {
        screen = appController;
    }

    public final void onAction()
    {
        Exception ex = null;

        try
        {
            screen.exitApp(false);
            return;
        }
        catch (Exception er)
        {
            Exception exception;
            ex = exception = er;
        }
        ex.printStackTrace();
    }

    public final void onBack()
    {
        screen.popAndShow(1);
    }
}
