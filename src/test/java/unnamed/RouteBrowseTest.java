package unnamed;

import static org.junit.Assert.*;

import midlet.SonyEr;
import navserver.NavServer;
import org.junit.Test;

/** J11: route browse of a walking route between two found places (SyncScreen, views 500 and 503). */
public class RouteBrowseTest {

    static AppController c;

    static void onUi(Runnable r) throws Exception {
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(r);
        Emu.idle();
    }

    static int screen() {
        return c.screenStack.getCurrentId();
    }

    static void waitFor(int id) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; screen() != id; Thread.sleep(50)) {
            assertTrue("screen " + screen() + ", not " + id, System.currentTimeMillis() < end);
        }
        Emu.idle();
    }

    /** Program started against the stand-in, on from where a granted login leads; the route asked for in mode 0. */
    static SyncScreen browse() throws Exception {
        NavServer server = new NavServer(0);
        server.start();
        Colors.defaultAppKey = "http://localhost:" + server.getPort();
        SonyEr app = (SonyEr) Emu.start(SonyEr.class);
        for (long end = System.currentTimeMillis() + 20000; app.controller == null || app.controller.screenStack == null; Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        c = app.controller;
        waitFor(207);
        final ChoiceItem choice = (ChoiceItem) c.getRegistered(300);
        onUi(new Runnable() { public void run() {
            ((StartupScreen) c.getRegistered(211)).loadData();
            choice.type = 2;
            choice.handleItem(place("Hotel Adlon", 52516000, 13380300));
            choice.type = 3;
            choice.handleItem(place("Restaurant Linden", 52516900, 13391000));
            choice.navigate(0, false, false);
        } });
        waitFor(503);
        return (SyncScreen) c.getRegistered(500);
    }

    static MapMarker place(String name, int lat, int lon) {
        MapMarker p = new MapMarker((byte) 1);
        p.name = name;
        p.x = lat;
        p.y = lon;
        return p;
    }

    @Test
    public void walkingRouteStepsOnTheMapAndSwitchesAlternatives() throws Exception {
        SyncScreen s = browse();
        System.out.println("rows " + s.pages.length + " " + s.pages[0].label + " / " + s.currentPage.code);
        Emu.key(-5);
        waitFor(500);
        PagedBrowseScreen map = (PagedBrowseScreen) c.screenStack.current;
        System.out.println("step " + s.currentPage.selectedIndex + " marker " + map.overlays[5].action.x + "," + map.overlays[5].action.y + " px " + Integer.toHexString(Emu.pixel(120, 200)));
        for (int i = 0; i < 4; i++) { Emu.key(51); Thread.sleep(1000); System.out.println("now " + screen() + " " + (c.imageCache.messageLines == null ? null : c.imageCache.messageLines[0]) + " " + c.screenStack.stack);
        System.out.println("step " + s.currentPage.selectedIndex + " screen " + screen() + " marker " + map.overlays[5].action.x+","+map.overlays[5].action.y); }
        for (int i = 0; i < 4; i++) { Emu.key(57); Thread.sleep(1000); System.out.println("now " + screen() + " " + (c.imageCache.messageLines == null ? null : c.imageCache.messageLines[0]) + " " + c.screenStack.stack);
        System.out.println("step " + s.currentPage.selectedIndex + " screen " + screen() + " marker " + map.overlays[5].action.x+","+map.overlays[5].action.y); }
        Emu.key(-7);
        System.out.println("screen " + screen());
        Emu.key(-6);
        System.out.println("screen " + screen());
        Emu.key(49);
        System.out.println("screen " + screen() + " " + s.currentPage.code + " " + s.pages[0].label);
    }
}
