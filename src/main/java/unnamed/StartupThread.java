/*
 * Shutdown thread. After short pauses it releases the controller's resources and cancels the
 * timeout node, then sends key code -99 to the controller and exits the MIDlet host. Exceptions in
 * each step are swallowed separately, so a failure in the first step still lets the exit run.
 */
package unnamed;

final class StartupThread extends Thread
{
    private final CacheNode timeout;
    private final AppController engine;

    StartupThread(AppController appController, CacheNode cache)
    {
        engine = appController;
        timeout = cache;
    }

    public final void run()
    {
        try
        {
            Thread.sleep(20L);
            engine.releaseResources();
            TimerUtil.cancel(timeout);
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
