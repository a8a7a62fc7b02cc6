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

/** A route planned from the GPS position to a place; the same start and end refused (86). */
public class RouteTest {

    static volatile int routes;

    /** Starts the program against the stand-in and goes on where a granted login leads. */
    static AppController launch() throws Exception {
        routes = 0;
        NavServer server = new NavServer(0);
        NavServer.register(4, new Handler() {
            public void handle(Request request, Reply reply) throws java.io.IOException {
                routes++;
                new RouteHandler().handle(request, reply);
            }
        });
        server.start();
        Colors.defaultServerUrl = "http://localhost:" + server.getPort();
        final SonyEr app = (SonyEr) Emu.start(SonyEr.class);
        PlacesApp.welcome(app);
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

    /** A private field (of a view) the test reads. */
    static Object field(Object o, Class c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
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
        to.text = "Dest";
        to.x = lat;
        to.y = lon;
        plan(c, to);
    }

    static void plan(final AppController c, final DataValue to) throws Exception {
        fix(c, 32080000, 34780000, 0, 36);
        waitFor(new Cond() { boolean ok() { return c.gameState.state.status == 1 && c.gameState.state.latitude == 32080000; } });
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
        assertEquals(Strings.getString(86), c.mainHandler.messageLines[0]);
        assertEquals(1, routes);
    }

    /** A POI of the deck as "To" without GPS asks for "From" (menu 600 over the To's); a deck POI there gives the
     *  no-GPS message; once the GPS has a fix, a pick plans the route and leaves the menu (pushed twice, popped twice). */
    @Test
    public void aDeckPoiWithoutGpsAsksForTheStartAndIsPlannedOnceTheGpsHasAFix() throws Exception {
        final AppController c = launch();
        PlacesApp.await(100);
        PlacesApp.pick(0);          // Plan route
        PlacesApp.await(300);
        PlacesApp.pick(3);          // To
        for (int from = 0; from < 2; from++) {
            PlacesApp.await(600);
            PlacesApp.pick(3);      // Points of interest: the deck "Find a place"
            PlacesApp.await(1000);
            DeckTest.fire("poisearch");
            PlacesApp.await(1001 + from);
            PlacesApp.pick(from);
        }
        PlacesApp.await(2);
        assertEquals(Strings.getString(80), PlacesApp.message());
        Emu.key(-6);                // OK
        PlacesApp.await(1002);
        fix(c, 59310000, 18050000, 0, 50);
        waitFor(new Cond() { boolean ok() { return c.gameState.state.status == 1 && c.gameState.state.latitude == 59310000; } });
        PlacesApp.pick(1);
        waitFor(new Cond() { boolean ok() { return c.gameState.stage == 4 && c.screenStack.getCurrentId() == 400; } });
        assertEquals(-1, c.screenStack.stack.indexOf(c.lookupScreen(600)));
    }

    /** A route reply of two segments from (32.0, 34.0): "A St" 100 m north, right turn, "B Rd" 200 m east. */
    static RouteStore store() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[][] seg = {{0, 0, 0, 100, 3, 24}, {0, 100, 200, 100, 12, 26}};
        out.writeInt(32000000);
        out.writeInt(34000000);
        out.writeInt(300);
        out.writeInt(30);
        out.writeShort(2);
        for (int i = 0; i < 2; i++) {
            out.writeByte(5 - i * 3);
            out.writeByte(1);
            out.writeUTF(i == 0 ? "A St" : "B Rd");
            out.writeUTF(i == 0 ? "" : "B1");
            out.writeInt(100 * (i + 1));
            out.writeInt(10 * (i + 1));
            out.writeShort(2);
            for (int k = 0; k < 4; k++) {
                out.writeInt(seg[i][k]);
            }
            out.writeByte(seg[i][4]);
            out.writeByte(0);
            out.writeByte(1);
            out.writeInt(seg[i][5]);
        }
        RouteStore route = new RouteStore();
        route.deliver(1, bytes.toByteArray());
        return route;
    }

    @Test
    public void decodesTheRouteReply() throws Exception {
        RouteStore route = store();
        assertTrue(route.isReady());
        assertEquals(2, route.getCount());
        PathBuffer path = new PathBuffer();
        assertEquals(1, route.readPath(2, path));
        assertEquals(200, path.xs[1]);
        assertEquals(100, path.ys[1]);
        assertEquals(1, route.getRecord(2, path));
        assertEquals(2, path.count);
        assertEquals("B Rd", new String(route.getChars(2)));
        RouteNode node = new RouteNode();
        assertEquals(1, route.writeState(1, node));
        assertEquals(2, node.mode);
        assertEquals(300, node.depth);
        assertEquals(30, node.extent);
        assertEquals(3, route.getManeuver(1));
        assertEquals(2, route.getKind(2));
        assertEquals(0, route.readPath(3, path));
        route.deliver(1, new byte[] {0, 0, 0});
        assertEquals(0, route.getCount());
    }

    @Test
    public void buildsTheInstructionsUpToTheNextManeuver() throws Exception {
        java.io.InputStream in = RouteTest.class.getResourceAsStream("/s/sound.bin");
        ByteArrayOutputStream clips = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            clips.write(b);
        }
        SoundIndex.init(clips.toByteArray());
        MediaPlayback playback = new MediaPlayback();
        playback.setRoute(store(), false, "en");
        Location at = new Location();
        at.segment = 1;
        at.offset = 40;
        InputBuffer list = new InputBuffer();
        assertEquals(1, playback.buildInstructions(at, null, list, true, true, 5));
        assertEquals(260, list.limit);
        assertEquals(200, list.sequence);
        assertEquals(8, list.slots[0].kind);
        assertEquals(3, list.slots[0].param1);
        assertEquals("B Rd", list.slots[1].label);
        assertEquals(2, list.slots[2].kind);
        assertEquals(SoundIndex.lookupCode(24), list.slots[2].values[0]);
        at.segment = 2;
        assertEquals(1, playback.buildInstructions(at, null, list, true, true, 5));
        assertEquals(32, list.slots[list.count - 1].kind);
        at.segment = 0;
        assertEquals(-3, playback.buildInstructions(at, null, list, true, true, 5));
        PathBuffer numbers = new PathBuffer();                  // road numbers that are only the prefix "RT" or "HWY"
        numbers.data = "RT\0HWY\0".getBytes();
        LineBuffer number = new LineBuffer(numbers);
        number.index = 1;
        for (number.stringOffset = 0; number.stringOffset < 6; number.stringOffset += 3) {
            InstructionBuffer voice = new InstructionBuffer();
            RouteInstructionEncoder.encodeInstruction(1, 1, 0, 3, false, voice, number, 0, null, null, 0, false);
            assertEquals(SoundIndex.lookupCode(0), voice.tokens[0]);
        }
    }
}
