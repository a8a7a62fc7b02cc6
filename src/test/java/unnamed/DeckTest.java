package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import midlet.SonyEr;
import navserver.ContentVersionsHandler;
import navserver.Handler;
import navserver.NavServer;
import navserver.Reply;
import navserver.Request;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The C-Deck pages, from the main menu a granted login leads to. */
public class DeckTest {
    static SonyEr app;
    static volatile int versionRequests;
    static DeckScreen deck;

    @BeforeClass
    public static void login() throws Exception {
        NavServer.register(11, new Handler() {
            public void handle(Request request, Reply reply) throws IOException {
                new ContentVersionsHandler().handle(request, reply);
                versionRequests++;
            }
        });
        PlacesApp.start();
        app = PlacesApp.app;
        while (versionRequests < 2) {
            Thread.sleep(50);                          // the "cdeck" download is over (AppController.setConnectionState)
        }
        deck = (DeckScreen) app.controller.getRegistered(1000);
    }

    static void waitFor(int id) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (app.controller != null && app.controller.screenStack != null && app.controller.screenStack.getCurrentId() == id) {
                Emu.idle();
                return;
            }
        }
        fail("screen " + id + " not shown");
    }

    static void waitFor(String title) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (app.controller.screenStack.current instanceof BaseScreen && title.equals(PlacesApp.screen().title)) {
                Emu.idle();
                return;
            }
        }
        fail(title + " not shown");
    }

    /** Moves the focus with up/down to the item of that key and presses fire. */
    static void fire(String key) throws Exception {
        int at = 0;
        while (!key.equals(PlacesApp.screen().getItemAt(at).key)) {
            at++;
        }
        for (int i = 0; i < 10 && PlacesApp.screen().getSelectedItem() != PlacesApp.screen().getItemAt(at); i++) {
            Emu.key(PlacesApp.screen().getSelectedItem().order < at ? -2 : -1);
        }
        Emu.key(-5);
    }

    /** Main menu, item "Points of interest" (index 2) → the "main" deck. */
    static void openMain() throws Exception {
        for (int i = 0; i < 8 && PlacesApp.screen().getSelectedItem().index != 2; i++) {
            Emu.key(-2);
        }
        Emu.key(-5);
        waitFor("Find a place");
    }

    static String label(String key) {
        for (int i = 0; PlacesApp.screen().getItemAt(i) != null; i++) {
            if (key.equals(PlacesApp.screen().getItemAt(i).key)) {
                return PlacesApp.screen().getItemAt(i).getLabel();
            }
        }
        return null;
    }

    static void parse(String name, final String xml) throws Exception {
        deck.currentName = name;
        PlacesApp.run(new Runnable() {
            public void run() {
                try {
                    ScreenManager.parse(deck, new DataInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @After
    public void home() throws Exception {
        PlacesApp.run(new Runnable() {
            public void run() {
                app.controller.showHome(false, false);
            }
        });
        waitFor(100);
    }

    @Test
    public void mainDeckSearchItemShowsTheServersPage() throws Exception {
        openMain();
        fire("query");
        Emu.key(50);
        Emu.key(51);                                   // "ad"
        fire("category");                              // the select opens its options
        fire("2");                                     // Parking
        fire("poisearch");                             // action 4: request 17 → reply 26 "poiresults"
        waitFor("1 place");
        assertEquals("Broadway Parking, Broadway 200, New York", label("place"));
        Emu.key(-7);
        waitFor("Find a place");
        fire("home");                                  // action 3
        assertEquals(100, app.controller.screenStack.getCurrentId());
    }

    /** With the GPS source handing on fixes, choosing a result row (action 7) starts guidance to that place. */
    @Test
    public void resultRowStartsGuidanceWhileTheGpsSourceRuns() throws Exception {
        final AppController c = app.controller;
        RouteTest.fix(c, 59330000, 18060000, 0, 36);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.state.latitude == 59330000; } });
        openMain();
        final Cell query = PlacesApp.screen().getItemAt(0);
        PlacesApp.run(new Runnable() {
            public void run() {
                query.setLabel("");                    // whatever another test left in the history
            }
        });
        fire("category");
        fire("2");                                     // Parking: the nearest is Central Parking
        fire("poisearch");
        waitFor("3 places");
        fire("place");
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.stage == 4 && c.screenStack.getCurrentId() == 400; } });
        assertEquals("Central Parking", c.gameState.currentTo.name);
        assertEquals(59330600, c.gameState.currentTo.x);
    }

    @Test
    public void textBoxAndSelectKeepTheirValuesInTheDeckHistory() throws Exception {
        openMain();
        fire("query");
        Emu.key(53);                                   // "j"
        fire("category");
        fire("4");                                     // Hotels
        String query = label("query");
        Emu.key(-7);                                   // back to the main menu: the history is saved
        waitFor(100);
        openMain();
        assertEquals(query, label("query"));
        assertEquals("Hotels", label("category"));
    }

    @Test
    public void deckXmlGivesEachItemKind() throws Exception {
        parse("kinds", "<screen bgColor='ff0000'><!-- c --><screenparameters>"
                + "<screenparameter id='t' value='A &amp; B'/><screenparameter id='p' value='row'/></screenparameters><title>t</title>"
                + "<items><item type='textbox' id='tb' label='x'/><item type='select' id='se' default='b'>"
                + "<selectoption id='a' label='A'/><selectoption id='b' label='B'/></item>"
                + "<item type='checkbox' id='cb' label='C'/><item type='toggle' id='tg' label='T'>"
                + "<toggleoption id='on'/><toggleoption id='off'/></item>"
                + "<item type='radiobutton' id='rb' default='y'><radioitem id='x' label='X'/><radioitem id='y' label='Y'/></item>"
                + "<item id='li' label='L'><action type='4' parameter='poisearch' message='m'/></item>"
                + "<item id='tp' hidden='true' keyattr='p'/><item type='text' id='tx' label='note'/>"
                + "<item type='locationitem' id='lo'/><item type='button' id='bt' label='Go'/></items>"
                + "<menucommands><command label='Do'><action type='3'/></command></menucommands></screen>");
        assertEquals("A & B", PlacesApp.screen().title);
        assertEquals(0xff0000, PlacesApp.screen().backColor);
        String[] keys = {"tb", "se", "cb", "tg", "rb", "x", "y", "li", "tp", "tx", "lo", "bt"};
        int[] kinds = {3, 17, 22, 20, 4, 23, 23, 1, 1, 21, 19, 2};
        for (int i = 0; i < keys.length; i++) {
            Cell c = PlacesApp.screen().getItemAt(i);
            assertEquals(keys[i], c.key);
            assertTrue(keys[i], c.isType(kinds[i]));
        }
        Cell select = PlacesApp.screen().getItemAt(1);
        assertEquals("B", select.getLabel());
        assertEquals("a", select.firstChild.key);
        assertTrue(PlacesApp.screen().getItemAt(6).isExpanded());          // the default radio item
        assertEquals("on", PlacesApp.screen().getItemAt(3).ids[0]);
        ActionCommand a = PlacesApp.screen().getItemAt(7).action;
        assertEquals(4, a.type);
        assertEquals("poisearch", a.parameter);
        assertEquals("m", a.message);
        assertEquals("row", PlacesApp.screen().getItemAt(8).getLabel());  // hidden template shows its parameter
        assertEquals("note", PlacesApp.screen().getItemAt(9).getLabel());
    }

    /** Right-to-left (ltrLayout off): the text of a label keeps the alignment its element gave (stored swapped). */
    @Test
    public void labelTextKeepsItsAlignmentRightToLeft() throws Exception {
        boolean ltrLayout = ServerConfig.ltrLayout;
        ServerConfig.ltrLayout = false;
        try {
            parse("rtl", "<screen><title>r</title><items><item type='checkbox' id='cb' label='C'>"
                    + "<label alignment='right'>A</label></item></items></screen>");
        } finally {
            ServerConfig.ltrLayout = ltrLayout;
        }
        assertEquals(0, ((Byte) RouteTest.field(PlacesApp.screen().getItemAt(0), FormOptionItem.class, "textAlign")).intValue());  // (was: -2)
    }

    /** A menu command of action 25 (a text item's page) with no item focused does nothing. */
    @Test
    public void textPageCommandWithoutAFocusedItem() throws Exception {
        parse("empty", "<screen><title>e</title><items></items>"
                + "<menucommands><command label='Text'><action type='25'/></command></menucommands></screen>");
        Screen page = PlacesApp.screen();
        DeveloperScreenTest.command("Text");                    // (was: NullPointerException)
        assertTrue(page == PlacesApp.screen());
    }

    @Test
    public void xmlParserRulesAndErrors() throws Exception {
        final StringBuffer seen = new StringBuffer();
        ElementHandler h = new ElementHandler() {
            public void onElement(String tag, Hashtable a) {
                seen.append("<" + tag + a + ">");
            }
            public void onElementEnd(String tag) {
                seen.append("</" + tag + ">");
            }
            public void onText(String tag, String text) {
                seen.append(tag + "=" + text + ";");
            }
            public void onDocumentEnd() {
                seen.append("end");
            }
        };
        String xml = "\ufeff<?xml version='1.0'?><!DOCTYPE x><A B=\"&lt;&#65;&#x42;&quot;\"><!-- <no/> -->"
                + "<e/> t &amp; u <![CDATA[<v>]]></a>";
        ScreenManager.parse(h, new DataInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        assertEquals("<a{b=<AB\"}><e{}></e>a=t & u <v>;</a>end", seen.toString());
        String[] bad = {"<a></b>", "<a>", "<a b=c/>", "<a b/>", "<a b='c/>", "<!-- x", "<a/ >"};
        for (int i = 0; i < bad.length; i++) {
            try {
                ScreenManager.parse(h, new DataInputStream(new ByteArrayInputStream(bad[i].getBytes("UTF-8"))));
                fail(bad[i]);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void historyRecordRestoresEachKindAndDropsAnotherVersion() throws Exception {
        String xml = "<screen><title>h</title><items><item type='textbox' id='tb' persistent='true'/>"
                + "<item type='select' id='se' persistent='true'><selectoption id='a' label='A'/><selectoption id='b' label='B'/></item>"
                + "<item type='checkbox' id='cb' label='C' persistent='true'/>"
                + "<item type='locationitem' id='lo' persistent='true'/></items></screen>";
        Hashtable h = new Hashtable();
        put(h, "tb", 4, "typed");
        put(h, "se", 4, "b");
        put(h, "cb", 1, Boolean.FALSE);
        LabelItem place = new LabelItem();
        place.name = "Home";
        put(h, "lo", 5, place);
        DeckScreen.saveHistory("hist", h);
        parse("hist", xml);
        assertEquals("typed", label("tb"));
        assertEquals("B", label("se"));
        assertTrue(!PlacesApp.screen().getItemAt(2).isExpanded());
        assertEquals("Home", PlacesApp.screen().getItemAt(3).dataValue.getText(false));
        RecordFile store = DeckScreen.recordStore.openStore("cdeck_history_hist", false);
        byte[] record = store.readRecord(1);
        record[3] = 1;                                        // version 1: not this program's record
        store.setRecord(1, record, 0, record.length);
        store.close();
        parse("hist", xml);
        assertNull(label("tb"));
        assertEquals("A", label("se"));
    }

    static void put(Hashtable h, String key, int type, Object value) {
        SavedValue v = new SavedValue();
        v.key = key;
        v.type = (byte) type;
        v.value = value;
        h.put(key, v);
    }
}
