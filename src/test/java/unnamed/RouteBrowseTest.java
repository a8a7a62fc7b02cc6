package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Route browse of a walking route (mode 0) between two found places: step list 503, map 500. */
public class RouteBrowseTest {

    static AppController c;
    static SyncScreen s;
    /** How the start is chosen (ChoiceItem type): 10 route mode 0, 9 route mode 1. */
    static int startType = 10;

    /** Until the screen is up and no request is left (a map page reply ends with its places, reply 7). */
    static void waitFor(int id) throws Exception {
        RequestDispatcher net = c.getSession();
        for (long end = System.currentTimeMillis() + 20000; c.screenStack.getCurrentId() != id
                || net.activeCount > 0 || !net.pendingTasks.isEmpty(); Thread.sleep(50)) {
            assertTrue("screen " + c.screenStack.getCurrentId() + ", not " + id, System.currentTimeMillis() < end);
        }
        Emu.idle();
    }

    static MapMarker place(int lat, int lon) {
        MapMarker p = new MapMarker((byte) 1);
        p.name = "Place";
        p.x = lat;
        p.y = lon;
        return p;
    }

    /** From a granted login: the deck's POI search "lin", its one result chosen without GPS fixes (mode 0), a start. */
    @BeforeClass
    public static void browse() throws Exception {
        c = PlacesApp.start();
        PlacesApp.pick(2);                             // "Points of interest": the deck "main"
        waitFor(1000);
        DeckTest.fire("query");
        for (int k : new int[] {53, 53, 53, 52, 52, 52, 54, 54}) {
            Emu.key(k);                                // "lin"
        }
        DeckTest.fire("poisearch");
        waitFor(1001);
        DeckTest.fire("place");                        // action 7: asks for the starting point (600)
        waitFor(600);
        assertEquals("Restaurant Linden", c.gameState.currentTo.name);
        final ChoiceItem choice = (ChoiceItem) c.getRegistered(300);
        PlacesApp.run(new Runnable() {
            public void run() {
                choice.type = startType;
                choice.handleItem(place(52516000, 13380300));
            }
        });
        waitFor(startType == 10 ? 503 : 500);          // route mode 1 opens on the map
        s = (SyncScreen) c.getRegistered(500);
    }

    /** From the step list (back from the map): its summary (key 2), then the first step on the map. */
    static PagedBrowseScreen firstStep() throws Exception {
        if (c.screenStack.getCurrentId() == 500) {
            Emu.key(-7);
        }
        waitFor(503);
        Emu.key(50);                                   // key 2, "Trip summary": the route's summary 502
        waitFor(502);
        Emu.key(-7);
        waitFor(503);
        PlacesApp.pick(0);
        waitFor(500);
        return (PagedBrowseScreen) c.screenStack.current;
    }

    static void assertAtStep(PagedBrowseScreen map, int i) {
        assertEquals(500, c.screenStack.getCurrentId());
        assertEquals(i, s.currentRoute.selectedIndex);
        assertEquals(s.currentRoute.slots[i].x, map.overlays[5].action.x);
        assertEquals(s.currentRoute.slots[i].y, map.overlays[5].action.y);
    }

    @Test
    public void showsTheFirstStepStepsAndSwitchesToTheNextAlternativeInTheList() throws Exception {
        PagedBrowseScreen map = firstStep();
        assertAtStep(map, 0);
        assertEquals(52516000, map.overlays[5].action.x);
        Emu.pixel(120, 10);
        Emu.key(51);
        assertAtStep(map, 1);
        Emu.key(57);
        assertAtStep(map, 0);
        Emu.key(-7);
        waitFor(503);
        assertEquals(3, s.stepRows.length);
        String route = s.currentRoute.description;
        Emu.key(49);
        waitFor(503);
        assertNotEquals(route, s.currentRoute.description);
        assertEquals(s.currentRoute.slots[0].title, s.stepRows[0].label);
    }

    /** Options, "Main menu" (443): the browse ends on the main menu; then the browse is opened again. */
    @Test
    public void mainMenuLeavesTheBrowseForTheMainMenu() throws Exception {
        if (c.screenStack.getCurrentId() == 500) {
            Emu.key(-7);
        }
        waitFor(503);
        PlacesApp.command(443);
        waitFor(100);
        Emu.stop(PlacesApp.app);
        browse();
    }

    /** Views asked for before their handler is there (502, 503 of 500; 206 of 211) get it (was: a null handler). */
    @Test
    public void viewsAskedForBeforeTheirHandlerGetIt() throws Exception {
        HandlerManager fresh = new HandlerManager();
        fresh.init(c);
        assertTrue(fresh.createHandler(502) instanceof SyncScreen);
        assertSame(fresh.getHandler(500), fresh.createHandler(503));
        assertTrue(fresh.createHandler(206) instanceof StartupScreen);
    }

    @Test
    public void stepsNoFurtherThanTheFirstAndTheLastStep() throws Exception {
        PagedBrowseScreen map = firstStep();
        Emu.key(57);
        assertAtStep(map, 0);
        for (int i = 0; i < 3; i++) {
            Emu.key(51);
        }
        assertAtStep(map, 2);
        assertEquals(13391000, map.overlays[5].action.y);
    }

    /** Route mode 1: the step list has only Cancel; Cancel from its menu and the keys 1 and 2 are taken. */
    @Test
    public void stepListOfRouteMode1TakesCancelAndTheKeys1And2() throws Exception {
        Emu.stop(PlacesApp.app);
        startType = 9;
        try {
            browse();
            assertEquals(1, s.mode);
            PlacesApp.command(443);                        // the step list, opened over the map
            waitFor(503);
            final Screen list = PlacesApp.screen();
            PlacesApp.run(() -> { list.onKeyPressed(49); list.onKeyPressed(50); });   // keys 1, 2 (was: NullPointerException)
            PlacesApp.command(383);                        // Cancel chosen from the menu (was: NullPointerException)
            waitFor(503);
        } finally {
            Emu.stop(PlacesApp.app);
            startType = 10;
            browse();
        }
    }
}
