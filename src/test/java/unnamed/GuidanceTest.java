package unnamed;

import static org.junit.Assert.*;

import midlet.SonyEr;
import org.junit.Test;

/** Turn-by-turn guidance along the stand-in's route with GPS fixes. */
public class GuidanceTest {

    static final int[][] PATH = {{32080000, 34780000}, {32081500, 34780000}, {32081500, 34783000}, {32083000, 34783000}};

    static AppController guiding() throws Exception {
        final AppController c = RouteTest.launch();
        RouteTest.plan(c, 32083000, 34783000);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.stage == 4 && c.screenStack.getCurrentId() == 400; } });
        return c;
    }

    /** Drives leg `leg` of PATH in six fixes a second apart; returns the arrow view's maneuver on it. */
    static int drive(AppController c, int leg) throws Exception {
        int last = Integer.MAX_VALUE;
        for (int k = 0; k < 6; k++) {
            RouteTest.fix(c, PATH[leg][0] + (PATH[leg + 1][0] - PATH[leg][0]) * k / 6,
                    PATH[leg][1] + (PATH[leg + 1][1] - PATH[leg][1]) * k / 6, leg == 1 ? 90 : 0, 36);
            Thread.sleep(1100);
            ViewState v = c.gameState.viewState;
            assertTrue("distance to the turn counts down: " + last + " -> " + v.turnDistance + " leg " + leg, k < 2 || v.turnDistance < last);
            last = v.turnDistance;
        }
        return c.gameState.viewState.getArrowId();
    }

    @Test
    public void guidesAlongTheRouteToArrival() throws Exception {
        final AppController c = guiding();
        assertEquals(400, c.screenStack.getCurrentId());
        Emu.key(50);
        assertEquals(403, c.screenStack.getCurrentId());
        assertEquals("Dest", RouteTest.field(c.screenStack.current, ArrivalTimeScreen.class, "subtitle"));
        Emu.key(-7);
        assertEquals(400, c.screenStack.getCurrentId());
        Emu.key(53);
        final LogViewScreen list = (LogViewScreen) c.screenStack.current;
        final String[] rows = new String[3];
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() {    // the list's worker adds its rows one by one
            for (int i = 0; i < 3; i++) {
                Cell row = list.getItemAt(i);
                rows[i] = row == null ? null : new String(row.textBuffer.getChars(true));
            }
            return rows[2] != null && list.getItemAt(3) == null && "170 m  Middle Road".equals(rows[0])
                    && "280 m  Last Street".equals(rows[1]); } });
        Emu.key(-7);
        menuEntriesDoWhatTheySay(c);
        assertEquals(3, drive(c, 0));
        assertEquals(7, drive(c, 1));
        assertTrue("voice prompt handed to the player", c.gameState.pathValid && c.gameState.pathLength > 0);
        assertEquals(12, drive(c, 2));
        RouteTest.fix(c, 32083000, 34783000, 0, 36);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.stage == 5; } });
        RouteTest.plan(c, 32083000, 34783000);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.stage == 4; } });
        drive(c, 0);
        for (int k = 0; k < 12 && RouteTest.routes == 3; k++) {
            RouteTest.fix(c, 32080000 + k * 270, 34785000, 0, 36);
            Thread.sleep(1100);
        }
        assertEquals(4, RouteTest.routes);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.screenStack.getCurrentId() == 400; } });
        PlacesApp.command(443);                                 // Main menu
        PlacesApp.await(100);
    }

    /** The map view's guidance menu: each entry, chosen by its label, does what the label says. */
    static void menuEntriesDoWhatTheySay(AppController c) throws Exception {
        PlacesApp.app = (SonyEr) c.midletHost;
        int[][] opens = {{437, 403}, {440, 404}, {371, 101}, {539, 401}, {540, 400}};   // trip summary, turn list, GPS status, arrow view, map view
        for (int i = 0; i < opens.length; i++) {
            PlacesApp.command(opens[i][0]);
            PlacesApp.await(opens[i][1]);
            if (i < 3) {
                Emu.key(-7);
                PlacesApp.await(400);
            }
        }
        PlacesApp.command(522);                                 // Sound off, then Sound on: the right soft key
        assertTrue(Settings.soundMuted);
        PlacesApp.command(524);
        assertFalse(Settings.soundMuted);
        boolean shown = Settings.showTraffic;
        PlacesApp.command(shown ? 542 : 541);                   // Hide traffic / Show traffic
        assertEquals(!shown, Settings.showTraffic);
        RouteTest.fix(c, 32080000, 34780000, 0, 36);            // a fresh fix: a route from my position
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.state.status == 1; } });
        PlacesApp.command(513);                                 // Recalculate route
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return RouteTest.routes == 2; } });
    }

    /** Key 1 while guiding: the route's map page (type 3), around the position the server keeps from the route request. */
    @Test
    public void keyOneShowsTheMapAroundTheRoutesStart() throws Exception {
        final AppController c = guiding();
        Emu.key(49);
        final MapScreen map = (MapScreen) c.getRegistered(499);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.screenStack.getCurrentId() == 499 && map.getSlotImage() != null; } });
    }

    /** A road 120 km long: the matcher's distances to it and along it, forwards and backwards. */
    @Test
    public void measuresAlongALongRoad() throws Exception {
        PathBuffer road = new PathBuffer();
        road.ys[0] = -60000;
        road.ys[1] = 60000;
        road.ys[2] = 60100;
        road.count = 3;
        assertEquals(100, VersionedRecordStore.segmentDistanceSq(10, 0, 0, -60000, 0, 60000));
        assertTrue(VersionedRecordStore.segmentDistanceSq(10, 0, 0, 60000, 0, 60100) > 70 * 70);
        int[] at = new int[3];
        PolylineUtil.projectOntoRoute(10, 0, road, true, at);
        assertEquals(60000, at[2]);
        PolylineUtil.projectOntoRoute(10, 0, road, false, at);
        assertEquals(60100, at[2]);
    }

    /** The clip streams of each play, as the player hands them on. */
    public static class Clips extends ChainedInputStream {
        static final java.util.Vector made = new java.util.Vector();
        public Clips() { made.addElement(this); }
    }

    static java.io.InputStream[] played(int n) throws Exception {
        for (int i = 0; i < 250 && (Clips.made.size() < n || RouteTest.field(Clips.made.elementAt(n - 1), ChainedInputStream.class, "streams") == null); i++) Thread.sleep(20);
        assertTrue("play " + n + " started", Clips.made.size() >= n);
        return (java.io.InputStream[]) RouteTest.field(Clips.made.elementAt(n - 1), ChainedInputStream.class, "streams");
    }

    /** Voice clips from the jar (type 3): the closing clip of the variant player is its own (was: type 1 always, shared). */
    @Test
    public void playersOpenTheirOwnClips() throws Exception {
        SoundIndex.setBasePath("/s/");
        SoundIndex.setFileExtension(".mp3");
        java.io.DataInputStream in = new java.io.DataInputStream(GuidanceTest.class.getResourceAsStream("/s/sound.bin"));
        byte[] bin = new byte[in.available()];
        in.readFully(bin);
        SoundIndex.init(bin);
        SoundPlayer plain = new SoundPlayer(null, 3, "audio/mpeg", Clips.class, false);
        SoundPlayer variant = new SoundPlayer(null, 3, "audio/mpeg", Clips.class, true);
        assertTrue(variant.play(new int[] {SoundIndex.lookupCode(13)}, 1));
        assertEquals(2, played(1).length);
        assertTrue(plain.play(new int[] {SoundIndex.lookupCode(13)}, 1));
        assertEquals(1, played(2).length);
        plain.stop();
        variant.stop();
    }

    /** The GPS panel narrower than its screen: its header tab and its distance lie inside the panel. */
    @Test
    public void gpsPanelNarrowerThanItsScreenIsDrawnInItsPlace() throws Exception {
        AppController c = guiding();
        Screen host = (Screen) c.screenStack.current;
        GpsStatusBar bar = new GpsStatusBar(c.gameState, host, host.width - 40);
        bar.state = 1;
        bar.update();
        bar.state = 2;
        bar.refresh(65535);
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(host.width, host.height + 200);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, host.width, host.height + 200);
        bar.paint(g);
        int top = host.height - GpsStatusBar.HEADER_HEIGHT;
        int[] px = new int[1];
        img.getRGB(px, 0, 1, host.width - 20 - GpsStatusBar.HEADER_HEIGHT - 6, top + 3, 1, 1);
        assertEquals("the header tab's right end", 16185336, px[0] & 0xffffff);
        int rowY = top + GpsStatusBar.HEADER_HEIGHT + 11;
        int min = host.width, max = 0;
        for (int y = rowY + 1; y < rowY + ServerConfig.bodyFont.height + 6; y++) {
            for (int x = 25; x < host.width / 2 - 2; x++) {
                img.getRGB(px, 0, 1, x, y, 1, 1);
                if ((px[0] & 0xffffff) == 1914697) {
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
            }
        }
        assertEquals("the distance centred in the left half", 20 + (host.width - 40) / 4, (min + max) / 2, 4);
    }

    static void match(GuidanceLog log, Location at, int north, int east, int heading) {
        Waypoint fix = new Waypoint();
        fix.status = 1;
        fix.latitude = 32000000 + north * 1000000 / 111316;
        fix.longitude = 34000000 + east * 1000000 / 94403;
        fix.heading = heading;
        fix.speed = 100;
        log.update(fix, at);
    }

    @Test
    public void matchesFixesOntoTheRoute() throws Exception {
        RouteStore route = RouteTest.store();
        PolylineUtil.init(route);
        PolylineUtil.updateLocator();
        GuidanceLog log = new GuidanceLog();
        Location at = new Location();
        log.begin(0, 0, 0, 0, 0, route);
        match(log, at, 0, -300, 0);
        assertEquals(2, at.mode);
        match(log, at, 50, 5, 0);
        assertEquals(1, at.mode);
        assertEquals(1, at.segment);
        assertEquals(250, at.distanceLeft, 3);
        match(log, at, 105, 150, 90);
        assertEquals(2, at.segment);
        assertEquals(50, at.distanceLeft, 3);
        match(log, at, 500, 150, 90);
        assertEquals(4, at.mode);
        match(log, at, 500, 150, 90);
        match(log, at, 500, 150, 90);
        assertEquals(3, at.mode);
        log.update(new Waypoint(), at);
        assertEquals(6, at.mode);
    }
}
