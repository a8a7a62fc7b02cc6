package unnamed;

import midlet.SonyEr;
import navserver.NavServer;
import org.junit.Test;

/** The about page 204 that a granted login puts over the main menu after an update. */
public class AboutTest {
    @Test
    public void aboutPageOverTheMenuAfterAnUpdate() throws Exception {
        NavServer server = new NavServer(0);
        server.start();
        Colors.defaultServerUrl = "http://localhost:" + server.getPort();
        final SonyEr app = (SonyEr) Emu.start(SonyEr.class);
        PlacesApp.welcome(app);
        Flags.autoSkip = true;                   // a build that shows the about page once after an update
        Settings.pendingUpdate = true;
        ServerConfig.firstRun = true;
        PlacesApp.run(new Runnable() {
            public void run() {
                ((StartupScreen) app.controller.getRegistered(211)).loadData();
            }
        });
        PlacesApp.await(204);
        Emu.key(-6);                             // Options: Close, Web site
        Thread.sleep(500);
        Emu.key(-2);
        Emu.key(-5);                             // Web site: back to the main menu under it
        PlacesApp.await(100);
        server.stop();
    }
}
