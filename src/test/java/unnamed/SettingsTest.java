package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import navserver.ContentVersionsHandler;
import navserver.Handler;
import navserver.NavServer;
import navserver.Places;
import navserver.Reply;
import navserver.Request;
import navserver.RouteHandler;
import org.junit.After;
import org.junit.Test;

/** The settings form 5 (main menu, preferences 9, settings), kept in the settings record. */
public class SettingsTest {

    static volatile int category = -1, avoid = -1;
    static final Vector contentLanguages = new Vector();

    static AppController open() throws Exception {
        AppController c = PlacesApp.start();
        PlacesApp.pick(6);
        PlacesApp.await(9);
        PlacesApp.pick(0);
        PlacesApp.await(5);
        return c;
    }

    static Cell row(int index) {
        for (int i = 0; PlacesApp.screen().getItemAt(i) != null; i++) {
            if (PlacesApp.screen().getItemAt(i).index == index) return PlacesApp.screen().getItemAt(i);
        }
        return null;
    }

    static String shown(int index) {
        return row(index).getLabel() + " " + row(index).icon;
    }

    static String settings() {
        return Settings.routeIndex + " " + Settings.unitSystem + " " + Settings.routeFlags + " " + Settings.notifications + " "
                + Settings.showTraffic + " " + Settings.showIncidents + " " + Settings.autoRoute + " " + Settings.vibrate + " "
                + Settings.hintFlags + " " + Settings.displayMode;
    }

    @After
    public void stop() throws Exception {
        Emu.stop(PlacesApp.app);
    }

    @Test
    public void eachRowTogglesWhatItShowsAndItsSetting() throws Exception {
        open();
        for (int i = 0; i < 16; i++) {
            String before = shown(i), was = settings();
            assertTrue("row " + i + " laid out " + row(i).width + " px wide", row(i).width > Emu.WIDTH / 2);
            PlacesApp.pick(i);
            assertFalse("row " + i, before.equals(shown(i)));
            assertFalse("row " + i, was.equals(settings()));
            PlacesApp.pick(i);
            assertEquals(before, shown(i));
            assertEquals(was, settings());
        }
    }

    @Test
    public void routeTypeUnitsAndAvoidOptionsAreKeptAndGoIntoTheNextRouteRequest() throws Exception {
        NavServer.register(4, new Handler() {
            public void handle(Request request, Reply reply) throws IOException {
                DataInputStream in = request.in();
                in.readByte();
                Places.readPosition(in);
                Places.readPosition(in);
                in.readInt();
                category = in.readByte();
                in.readInt();
                in.readInt();
                in.readInt();
                avoid = 0;
                for (int n = in.readShort(); n > 0; n--) {
                    avoid |= in.readByte() == 0 ? 1 : 0;
                    in.readShort();
                    in.readBoolean();
                }
                new RouteHandler().handle(request, reply);
            }
        });
        open();
        assertEquals("1.5 km", new String(DisplayUtil.formatDistance(Settings.isMetric(), 1500, (byte) 1, ' ', false)));
        PlacesApp.pick(0);
        PlacesApp.pick(1);
        PlacesApp.pick(4);
        String chosen = settings();
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return !Settings.dirty; } });   // written in idle time
        Emu.stop(PlacesApp.app);
        Settings.routeIndex = 0;                       // a new VM starts from the defaults
        Settings.unitSystem = 0;
        Settings.routeFlags = 0;
        final AppController c = MyPlacesTest.startAgain();
        assertEquals(chosen, settings());
        assertEquals("0.9 mi", new String(DisplayUtil.formatDistance(Settings.isMetric(), 1500, (byte) 1, ' ', false)));
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.navigable != null; } });
        RouteTest.plan(c, 32083000, 34783000);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return avoid >= 0; } });
        assertEquals(1, category);
        assertEquals(1, avoid);
    }

    /** The language row (languages of /customization.bin), the content asked for again in the chosen one, kept. */
    @Test
    public void theChosenLanguagesContentIsAskedForAndTheChoiceIsKept() throws Exception {
        NavServer.register(11, new Handler() {
            public void handle(Request request, Reply reply) throws IOException {
                DataInputStream in = request.in();
                in.readByte();
                contentLanguages.addElement(in.readUTF());
                new ContentVersionsHandler().handle(request, reply);
            }
        });
        open();
        PlacesApp.pick(16);
        PlacesApp.await(214);
        assertEquals("en Deutsch", PlacesApp.label(0) + " " + PlacesApp.label(1));
        PlacesApp.pick(1);
        PlacesApp.await(2);                            // after the download: the new language needs a new start
        assertEquals(Strings.get(117, "<app_name>", ServerConfig.appName), PlacesApp.message());
        assertTrue(contentLanguages.toString(), contentLanguages.contains("de"));
        Emu.key(-6);                                   // OK: back to the language list, the program runs on
        PlacesApp.await(214);
        Emu.key(-7);                                   // Back: the settings
        PlacesApp.await(5);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return !Settings.dirty; } });   // the idle flush
        Emu.stop(PlacesApp.app);
        contentLanguages.removeAllElements();
        MyPlacesTest.startAgain();
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return contentLanguages.size() > 0; } });
        assertEquals("de", contentLanguages.elementAt(0));   // the next start asks in the kept language
        PlacesApp.pick(6);
        PlacesApp.await(9);
        PlacesApp.pick(0);
        PlacesApp.await(5);
        assertEquals("Deutsch", row(16).getLabel());   // the Language row names it
    }

    /** The Bluetooth GPS search (SonyEr.searchBluetoothGps, screen 111) on a machine without an adapter. */
    @Test
    public void bluetoothSearchEndsInItsNoAdapterMessage() throws Exception {
        open();
        PlacesApp.run(new Runnable() { public void run() { PlacesApp.app.searchBluetoothGps(); } });
        for (int i = 0; i < 100 && !Strings.get(130).equals(PlacesApp.message()); i++) Thread.sleep(50);
        assertEquals(Strings.get(130), PlacesApp.message());
        assertEquals(2, PlacesApp.app.controller.screenStack.getCurrentId());
    }

    /** The access point list 220 as the settings' access point row opens it; confirm page 62. */
    @Test
    public void anAccessPointIsChosenAfterItsConfirmPage() throws Exception {
        final AppController c = open();
        PlacesApp.run(new Runnable() {
            public void run() {
                ((ApnSettings) c.getRegistered(220)).autoExit = true;
                c.popToScreen(220);
            }
        });
        PlacesApp.await(220);
        assertEquals("Internet", PlacesApp.label(2));
        PlacesApp.pick(2);
        assertEquals(Strings.get(62, "<APN-name>", "Internet"), c.mainHandler.text);
        Emu.key(-6);
        assertEquals(";deviceside=true", RequestDispatcher.connectionSuffix);
        assertEquals(";deviceside=true", Settings.lastMessage);
        PlacesApp.await(5);
    }
}
