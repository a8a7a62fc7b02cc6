package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import midlet.SonyEr;
import navserver.Handler;
import navserver.MapPageHandler;
import navserver.NavServer;
import navserver.Reply;
import navserver.Request;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Map browsing, from the main menu a granted login leads to. */
public class MapTest {
    static SonyEr app;
    /** Of each map page request (type 6): centre latitude, longitude, rank, span east (decimetres). */
    static final Vector pages = new Vector();

    @BeforeClass
    public static void login() throws Exception {
        NavServer.register(6, new Handler() {
            public void handle(Request request, Reply reply) throws IOException {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(request.payload));
                in.skipBytes(12);
                pages.addElement(new int[] {in.readInt(), in.readInt(), in.readByte(), in.readInt()});
                new MapPageHandler().handle(request, reply);
            }
        });
        PlacesApp.start();
        app = PlacesApp.app;
    }

    static void waitFor(int id) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (app.controller != null && app.controller.screenStack != null && app.controller.screenStack.getCurrentId() == id) {
                Emu.idle();
                return;
            }
        }
        fail("screen " + id + " not shown, but " + app.controller.screenStack.getCurrentId());
    }

    /** One GPS datagram as GpsFeed sends it (lat, lon, heading, km/h, time, satellites, 3 unused, status). */
    static byte[] fix() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        String[] f = {"52.5163", "13.3805", "90", "36.00", "120000.000", "7", "", "", "", "1"};
        for (int i = 0; i < f.length; i++) {
            out.writeUTF(f[i]);
        }
        return bytes.toByteArray();
    }

    static MapScreen map() {
        return (MapScreen) app.controller.getRegistered(499);
    }

    /** Waits until the n-th page request is answered and the map (ad 499) shows; gives that request. */
    static int[] page(int n) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (pages.size() >= n && map().pendingRequest == null && app.controller.screenStack.getCurrentId() == 499) {
                Thread.sleep(300);                            // reply 7 (POIs) follows reply 9
                Emu.idle();
                return (int[]) pages.elementAt(n - 1);
            }
        }
        fail("page " + n + " not shown");
        return null;
    }

    /** Shows the place on the map as the program does (DeckScreen action 11 → AppController.showOnMap). */
    static int[] show(int lat, int lon) throws Exception {
        final MapMarker place = new MapMarker((byte) 11);
        place.x = lat;
        place.y = lon;
        PlacesApp.run(new Runnable() {
            public void run() {
                app.controller.showOnMap(place);
            }
        });
        return page(pages.size() + 1);
    }

    @Before
    public void home() throws Exception {
        PlacesApp.run(new Runnable() {
            public void run() {
                app.controller.showHome(false, false);
            }
        });
        waitFor(100);
    }

    @Test
    public void placeShownPannedAndZoomed() throws Exception {
        int[] p = show(52516600, 13378200);
        assertEquals(52516600, p[0]);
        assertEquals(13378200, p[1]);
        assertTrue(map().getSlotImage() != null);
        int[] keys = {50, 56, 52, 54};                       // 2 north, 8 back south, 4 west, 6 back east
        int[] dLat = {1, 0, 0, 0};
        int[] dLon = {0, 0, -1, 0};
        for (int i = 0; i < keys.length; i++) {
            int n = pages.size();
            Emu.key(keys[i]);
            int[] q = page(n + 1);
            assertEquals("key " + keys[i], dLat[i], Integer.signum(q[0] - p[0]));
            assertEquals("key " + keys[i], dLon[i], Integer.signum(q[1] - p[1]));
        }
        assertEquals(5000, p[3]);                            // 500 m: zoom step 2 (800 m)
        int[] zoomKeys = {35, 42};                           // # in, * out: the key opens the slider, again: one step
        int[] spans = {4000, 8000};
        for (int i = 0; i < 2; i++) {
            int n = pages.size();
            Emu.key(zoomKeys[i]);
            Emu.key(zoomKeys[i]);
            Emu.key(-5);
            assertEquals(spans[i], page(n + 1)[3]);
        }
    }

    @Test
    public void panPagesTakeTurnsInTheTwoPageSlots() throws Exception {
        show(52516600, 13378200);
        MapScreen m = map();
        assertTrue(m.visibleSlot == m.fallbackSlot);          // a place's page
        ActorRecord[] seen = new ActorRecord[3];
        for (int i = 0; i < 3; i++) {
            int n = pages.size();
            Emu.key(54);
            page(n + 1);
            seen[i] = m.visibleSlot;
        }
        assertTrue(seen[0] != seen[1] && seen[0] == seen[2] && seen[1] != m.fallbackSlot);
        assertTrue(m.getSlotItems() != null);
    }

    @Test
    public void projectionMapsGeoToScreenAndBack() throws Exception {
        MapScreen m = new MapScreen(499, app.controller);
        m.setOrigin(240, 300);
        Projection p = new Projection(m);
        int[][] views = {{52516600, 13378200, 10000}, {0, 0, 200000000}};   // 1 km page; 20000 km page (wide)
        for (int k = 0; k < 2; k++) {
            p.wide = views[k][2] >= 10000000;
            p.applySlot(0, 0, views[k][1], views[k][2], views[k][2], 0, views[k][0], views[k][1]);
            assertTrue(p.project(views[k][0], views[k][1], 0));
            assertEquals(120, p.projectedX);
            assertEquals(150, p.projectedY);
            int[][] px = {{0, 0}, {240, 300}, {30, 200}};
            for (int i = 0; i < px.length; i++) {
                assertTrue(p.hitTest(px[i][0], px[i][1]));
                assertTrue(p.project(p.hitX, p.hitY, 0));
                assertEquals(px[i][0], p.projectedX, 1);
                assertEquals(px[i][1], p.projectedY, 1);
            }
            assertTrue(!p.hitTest(-20, 10) && !p.project(p.hitX, p.hitY, 0) && p.project(p.hitX, p.hitY, 30));
        }
        p.wide = false;
        p.applySlot(0, 0, 13378200, 10000, 10000, 0, 52516600, 13378200);
        p.hitTest(120, 0);                                   // top edge: 500 m north
        assertEquals(52516600 + 4492, p.hitX, 10);
        assertEquals(13378200, p.hitY);
    }

    @Test
    public void fireOpensThePoiMarkersDetails() throws Exception {
        show(52516600, 13378200);                            // Brandenburger Tor Parking lies at the centre
        Emu.key(-5);
        waitFor(102);
        assertEquals("Brandenburger Tor Parking", ((InfoModel) app.controller.getRegistered(102)).header);
    }

    @Test
    public void whereAmICentresOnTheFedGpsPosition() throws Exception {
        show(52516600, 13378200);
        byte[] data = fix();
        for (int i = 0; i < 100 && app.controller.gameState.readWaypoint(new Waypoint(), 60) != 1; i++) {
            ((LocationDecoder) app.controller.gameState.navigable).parseRecord(data, data.length);   // as UdpListener does
            Thread.sleep(50);
        }
        int n = pages.size();
        Emu.key(48);                                         // 0: where am I
        int[] q = page(n + 1);
        assertEquals(52516300, q[0]);
        assertEquals(13380500, q[1]);
    }

    @Test
    public void refusedPageShowsTheServersMessage() throws Exception {
        final MapMarker place = new MapMarker((byte) 11);
        place.x = 86000000;                                  // the stand-in has no map beyond 85 degrees
        PlacesApp.run(new Runnable() {
            public void run() {
                app.controller.showOnMap(place);
            }
        });
        waitFor(2);
        assertEquals("There is no map for this area.", app.controller.mainHandler.messageLines[0]);
    }
}
