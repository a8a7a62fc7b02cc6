package unnamed;

final class StartupThread extends Thread
{
    private final CacheNode updateLock;
    private final AppController engine;

    StartupThread(AppController appController, CacheNode cache)
    {
        engine = appController;
        updateLock = cache;
    }

    public final void run()
    {
        try
        {
            Thread.sleep(20L);
            AppController app;
            (app = engine).releaseResources();
            TimerUtil.cancel(updateLock);
            Thread.sleep(20L);
        }
        catch (Exception ex)
        {
        }

        try
        {
            engine.handleKey(-99);

            engine.midletHost.exitHost();
            return;
        }
        catch (Exception ex)
        {
        }
    }
}
