package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import midlet.SonyEr;
import navserver.Handler;
import navserver.NavServer;
import navserver.Reply;
import navserver.Request;
import navserver.RouteHandler;
import org.junit.Test;

/** J9: a route planned from the GPS position to a place; the same start and end refused (86). */
public class RouteTest {

    static volatile int routes;

    /** Starts the program against the stand-in and goes on where a granted login leads. */
    static AppController launch() throws Exception {
        NavServer server = new NavServer(0);
        NavServer.register(4, new Handler() {
            public void handle(Request request, Reply reply) throws java.io.IOException {
                routes++;
                new RouteHandler().handle(request, reply);
            }
        });
        server.start();
        Colors.defaultAppKey = "http://localhost:" + server.getPort();
        final SonyEr app = (SonyEr) Emu.start(SonyEr.class);
        waitFor(new Cond() { boolean ok() { return app.controller != null && app.controller.screenStack != null && app.controller.screenStack.getCurrentId() == 207; } });
        final AppController c = app.controller;
        onUi(new Runnable() { public void run() { ((StartupScreen) c.getRegistered(211)).loadData(); } });
        waitFor(new Cond() { boolean ok() { return c.gameState.navigable != null; } });
        return c;
    }

    /** A GPS fix handed on as the emulator's GPS source (UdpListener) reads a datagram of port 5002. */
    static void fix(AppController c, int lat, int lon, int heading, int kmh) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] f = {lat / 1000000 + "." + (lat % 1000000 + 1000000 + "").substring(1),
                lon / 1000000 + "." + (lon % 1000000 + 1000000 + "").substring(1), "" + heading, kmh + ".00",
                "120000." + (System.currentTimeMillis() % 1000 + 1000 + "").substring(1), "8", "", "", "", "1"};
        for (int i = 0; i < f.length; i++) {
            out.writeUTF(f[i]);
        }
        ((LocationDecoder) c.gameState.navigable).parseRecord(bytes.toByteArray(), bytes.size());
    }

    static void onUi(Runnable r) throws Exception {
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(r);
        Emu.idle();
    }

    abstract static class Cond { abstract boolean ok() throws Exception; }

    static void waitFor(Cond cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** A GPS fix at the route's start, the place as destination, "Navigate" of ad 300; waits for guidance. */
    static void plan(AppController c, int lat, int lon) throws Exception {
        MapMarker to = new MapMarker((byte) 1);
        to.name = "Dest";
        to.x = lat;
        to.y = lon;
        plan(c, to);
    }

    static void plan(final AppController c, final DataValue to) throws Exception {
        fix(c, 32080000, 34780000, 0, 36);
        waitFor(new Cond() { boolean ok() { return c.gameState.state.flags == 1 && c.gameState.state.id == 32080000; } });
        final ChoiceItem choice = (ChoiceItem) c.getRegistered(300);
        onUi(new Runnable() { public void run() { choice.type = 3; choice.handleItem(to); choice.navigate(2, false, false); } });
    }

    @Test
    public void plansARouteFromTheGpsPositionAndRefusesTheSameStartAndEnd() throws Exception {
        final AppController c = launch();
        plan(c, 32083000, 34783000);
        waitFor(new Cond() { boolean ok() { return c.gameState.stage == 4 && c.screenStack.getCurrentId() == 400; } });
        assertEquals(1, routes);
        assertEquals(3, c.gameState.dispatcher.getCount());
        assertEquals(617, c.gameState.dispatcher.distanceLeft(1));
        assertEquals(400, c.screenStack.getCurrentId());
        plan(c, c.gameState.currentFrom);
        assertEquals(2, c.screenStack.getCurrentId());
        assertEquals(Strings.getString(86), c.imageCache.messageLines[0]);
        assertEquals(1, routes);
    }
}
