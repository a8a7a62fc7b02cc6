package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import midlet.SonyEr;
import navserver.Handler;
import navserver.LoginHandler;
import navserver.NavServer;
import navserver.Reply;
import navserver.Request;
import org.junit.Test;

/** The start up to the stand-in licence server's answer. */
public class StartupTest {

    static volatile Request login;

    /** A new user's first start: the welcome page 205 (serverCode 2), whose Continue runs the reply's command: 207. */
    @Test
    public void firstStartSendsLoginShowsTheWelcomePageThenThePackageList() throws Exception {
        NavServer.register(8, new Handler() {
            public void handle(Request request, Reply reply) throws IOException {
                login = request;
                new LoginHandler().handle(request, reply);
            }
        });
        SonyEr app = PlacesApp.open();
        PlacesApp.await(205);
        assertEquals(8, login.type);
        assertEquals("Welcome to Polaris.", ((StartupScreen) app.controller.getRegistered(211)).subtitle);
        Emu.key(-6);                             // Continue
        PlacesApp.await(207);
    }
}
