/*
 * Timer callback. On action it pops one screen, then opens the URL held in parameter 13, activates
 * the handler registered as 100 when parameter 2 exists, or otherwise has the startup screen
 * registered as 211 check for an update. Parameter 13 wins when both parameters are present. Back
 * pops one screen and sets mode 0.
 */
package unnamed;

final class MainMenuListener implements TimerCallback
{
    private final AppController screen;

    MainMenuListener(AppController appController)
    {
        screen = appController;
    }
    
    public final void onAction()
    {
        if (ServerConfig.hasParam((short) 13))
        {
            screen.popAndShow(1);
            screen.midletHost.openUrl(
                ServerConfig.getParam((short) 13), Strings.get(4));
        }
        else if (ServerConfig.hasParam((short) 2))
        {
            screen.popAndShow(1);
            SecondHandler handler;

            (handler = (SecondHandler) screen
                .getRegistered(100)).activate();
        }
        else
        {
            screen.popAndShow(1);
            StartupScreen startup;

            (startup = (StartupScreen) screen
                .getRegistered(211)).checkUpdate();
        }
    }

    public final void onBack()
    {
        screen.popAndShow(1);
        screen.setMode(0, false, false);
    }
}
