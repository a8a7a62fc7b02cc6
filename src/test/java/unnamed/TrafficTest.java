package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import navserver.Handler;
import navserver.NavServer;
import navserver.Reply;
import navserver.Request;
import navserver.RouteHandler;
import navserver.TrafficHandler;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Traffic in the map page (801), on the route (800) and its refresh (type 14), the route offer (405). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrafficTest {
    static volatile int asked;
    static volatile int status;
    static AppController c;
    static final RouteTest.Cond GUIDING = new RouteTest.Cond() { boolean ok() { return c.gameState.stage == 4 && c.screenStack.getCurrentId() == 400; } };

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Hands reply `type` (head bytes, events as TrafficSegments reads them, tail bytes) to the route's tracker. */
    static void reply(int type, int[] head, TrafficEvent[] events, int[] tail) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        for (int i = 0; i < head.length; i++) {
            out.writeByte(head[i]);
        }
        for (int i = 0; i < events.length; i++) {
            out.writeByte(events[i].routeEnd);
            out.writeByte(0);
            out.writeInt(events[i].startTime);
            out.writeInt(events[i].endTime);
            out.writeShort(events[i].distance);
            out.writeUTF(events[i].description);
        }
        for (int i = 0; i < tail.length; i++) {
            out.writeByte(tail[i]);
        }
        RouteRequest request = new RouteRequest();
        request.requestType = 1;
        c.routeController.progress.responseReceived(request, (byte) type, b.toByteArray());
    }

    static TrafficEvent event(int start, int end) {
        TrafficEvent e = new TrafficEvent();
        e.routeEnd = 4;
        e.startTime = start;
        e.endTime = end;
        e.distance = 7;
        e.description = "Works " + end;
        return e;
    }

    @Test
    public void a_showsTheTrafficOfTheMapPageAndOfTheRouteAndRefreshesIt() throws Exception {
        NavServer.register(14, new Handler() {
            public void handle(Request request, Reply reply) throws java.io.IOException {
                asked++;
                new TrafficHandler().handle(request, reply);
            }
        });
        NavServer.register(4, new Handler() {
            public void handle(Request request, Reply reply) throws java.io.IOException {
                status = request.payload[0];
                new RouteHandler().handle(request, reply);
            }
        });
        c = PlacesApp.start();
        final MapMarker place = new MapMarker((byte) 11);
        place.x = 32080000;
        place.y = 34780000;
        PlacesApp.run(new Runnable() { public void run() { c.showOnMap(place); } });
        PlacesApp.await(499);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return ((MapScreen) c.getRegistered(499)).getItems() != null; } });
        Emu.key(55);
        PlacesApp.await(801);
        assertEquals(3, field(c.screenStack.current, "eventCount"));
        Emu.key(-7);
        RouteTest.plan(c, 32083000, 34783000);
        RouteTest.waitFor(GUIDING);
        RouteTest.fix(c, 32080300, 34780000, 0, 36);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.target.segment == 1; } });
        Emu.key(57);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return asked == 1 && c.gameState.segments.readEvent(new TrafficEvent(), 2); } });
        Emu.key(55);
        PlacesApp.await(800);
        assertEquals(3, field(c.screenStack.current, "eventCount"));
        assertEquals(new String(Strings.formatDefault(332, "<minutes>", "5")), new String((char[]) field(c.screenStack.current, "delayText")));
        PlacesApp.command(460);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return asked == 2; } });
    }

    @Test
    public void b_readsEachBlockOfReplies27And28AndListsOnlyTheEventsAhead() throws Exception {
        RouteTracker t = c.routeController.progress;
        TrafficSegments s = c.gameState.segments;
        int left = t.maxDistance;
        assertTrue("metres left " + left, left > 0 && left < 1000);
        reply(27, new int[] {7, 0, 0, 1, 0, 0, 2, 0, 9}, new TrafficEvent[0], new int[] {1, 2});
        assertEquals(256000L, t.getTimestamp());
        assertEquals(9, field(s, "extendedValue"));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) field(s, "attachment"));
        assertEquals(0, t.getItems().length);
        TrafficEvent[] two = {event(left + 300, left + 100), event(left - 10, left - 50)};
        int n = 28 + two[0].description.length() + two[1].description.length();
        reply(28, new int[] {7, 0, 0, n >> 8, n & 255, 0, 0, 0, 1, 0, 2}, two, new int[] {5, 3, 4});
        assertArrayEquals(new byte[] {5}, (byte[]) field(s, "extended"));
        assertArrayEquals(new byte[] {3, 4}, (byte[]) field(s, "attachment"));
        TrafficEvent[] ahead = t.getItems();
        assertEquals(1, ahead.length);
        assertEquals(two[1].description, ahead[0].description);
        reply(28, new int[] {1, 0, 0, 0, n + 1}, two, new int[0]);
        assertEquals(1, t.getItems().length);
        reply(28, new int[] {1, 0, 0, 0, n}, two, new int[0]);
        assertEquals(2, t.getItems().length);
    }

    @Test
    public void c_offersTwoRoutesAndGuidesAlongTheChosenOne() throws Exception {
        TrafficHandler.offerRoutes = true;
        RouteTest.plan(c, 32083000, 34783000);
        PlacesApp.await(405);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.routeController.progress.statusChannel.done; } });
        MainCanvas.instance.forceRepaint();      // a repaint later the focused row still reads "Route A" (was: empty)
        UiFrameworkTest.painted();
        int white = 0;
        for (int x = 0; x < 60; x++) {
            white += Emu.pixel(x, 33) == 0xffffff ? 1 : 0;
        }
        assertTrue("Route A drawn", white > 0);
        Emu.key(-2);
        Emu.key(-5);
        RouteTest.waitFor(GUIDING);
        assertEquals(1, status);
    }
}
