package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import midlet.SonyEr;
import navserver.Handler;
import navserver.LoginHandler;
import navserver.NavServer;
import navserver.Reply;
import navserver.Request;
import org.junit.Test;

/** J1: the start up to the stand-in licence server's answer. */
public class StartupTest {

    static volatile Request login;

    @Test
    public void startSendsLoginAndShowsTheServersPackageList() throws Exception {
        NavServer server = new NavServer(0);
        NavServer.register(8, new Handler() {
            public void handle(Request request, Reply reply) throws IOException {
                login = request;
                new LoginHandler().handle(request, reply);
            }
        });
        server.start();
        Colors.defaultAppKey = "http://localhost:" + server.getPort();
        SonyEr app = (SonyEr) Emu.start(SonyEr.class);
        long end = System.currentTimeMillis() + 20000;
        while ((login == null || app.controller == null || app.controller.screenStack.getCurrentId() != 207)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        System.out.println("current screen " + (app.controller == null ? -2 : app.controller.screenStack.getCurrentId()));
        assertTrue("no login request reached the server", login != null);
        assertEquals(8, login.type);
        assertEquals(207, app.controller.screenStack.getCurrentId());
        server.stop();
    }
}
