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
        try
        {
            screen.exitApp(false);
        }
        catch (Exception er)
        {
            er.printStackTrace();
        }
    }

    public final void onBack()
    {
        screen.hasScreenById(1);
    }
}
