package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** My places (650, editor 651) kept on the stand-in server (sync 15, changes 16). */
public class MyPlacesTest {

    static NamedItem place(String name) {
        NamedItem p = new NamedItem();
        p.name = name;
        p.x = 52516000;
        p.y = 13377000;
        return p;
    }

    static void type(String name) {
        ((FormField) PlacesApp.screen().getItemAt(0)).setText(name);
    }

    /** A found place saved from its card (AppController.savePlace), named in the editor 651. */
    static void save(final AppController c, final DataValue p, String name) throws Exception {
        PlacesApp.run(new Runnable() { public void run() { c.savePlace(p, 100); } });
        PlacesApp.await(651);
        type(name);
        PlacesApp.pick(2);
        PlacesApp.await(100);
    }

    static void openBook(final AppController c) throws Exception {
        PlacesApp.run(new Runnable() { public void run() { ((SecondHandler) c.getRegistered(100)).showAddressBook(); } });
        PlacesApp.await(650);
    }

    @After
    public void stop() throws Exception {
        Emu.stop(PlacesApp.app);
    }

    @Test
    public void savesRenamesAndDeletesAFoundPlace() throws Exception {
        AppController c = PlacesApp.start();
        save(c, place("Gate"), "Brandenburg Gate");
        assertTrue(ItemStore.get(0).timestamp > 0);
        openBook(c);
        assertEquals("Brandenburg Gate", PlacesApp.label(0));
        PlacesApp.command(386);
        PlacesApp.await(651);
        type("Gate");
        PlacesApp.command(375);
        PlacesApp.await(650);
        assertEquals("Gate", PlacesApp.label(0));
        assertEquals(1, ItemStore.count());
        PlacesApp.command(387);
        assertEquals(Strings.format(65, "<LOCATION>", "Gate"), c.mainHandler.text);
        Emu.key(-6);
        PlacesApp.await(650);
        assertEquals(0, ItemStore.count());
    }

    @Test
    public void aSavedPlacesCardHasItsNameAndPhone() throws Exception {
        final AppController c = PlacesApp.start();
        PlacesApp.run(new Runnable() { public void run() { c.savePlace(place("Gate"), 100); } });
        PlacesApp.await(651);
        type("Home");
        ((FormField) PlacesApp.screen().getItemAt(1)).setText("5550100");
        PlacesApp.pick(2);
        PlacesApp.await(100);
        openBook(c);
        PlacesApp.command(377);     // Details
        PlacesApp.await(102);
        assertEquals("Home", ((InfoModel) c.getRegistered(102)).header);
        assertEquals("5550100", ((InfoModel) c.getRegistered(102)).phone);   // Call enabled
    }

    @Test
    public void savesAMapPointWithTheAddressOfReverseGeocoding() throws Exception {
        final AppController c = PlacesApp.start();
        openBook(c);
        PlacesApp.command(385);
        PlacesApp.await(600);
        final MapMarker point = new MapMarker((byte) 11);
        point.x = 52516300;
        point.y = 13378000;
        PlacesApp.run(new Runnable() { public void run() { ((LocationScreen) c.getRegistered(650)).handleItem(point); } });
        PlacesApp.await(651);
        assertEquals("Brandenburger Tor Parking", ((LocationScreen) c.getRegistered(650)).record.data.getText(false));
        PlacesApp.command(375);
        PlacesApp.await(650);
        PlacesApp.awaitItems();
        assertEquals("Brandenburger Tor Parking", PlacesApp.label(0));
        assertTrue(ItemStore.get(0).timestamp > 0);
        SaveRecord record = new SaveRecord();
        record.data = point;
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        record.write(new java.io.DataOutputStream(b), false);              // the layout without a record version
        SaveRecord copy = new SaveRecord();
        copy.read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(b.toByteArray())), false);
        assertEquals(record, copy);
    }

    @Test
    public void syncedPlacesComeBackAfterDeleteRms() throws Exception {
        AppController c = PlacesApp.start();
        save(c, place("Gate"), "Home");
        c = DeveloperScreenTest.open(c);
        DeveloperScreenTest.command("Delete RMS");
        assertFalse(new File(Emu.rmsDir, "Inca_book.rs").exists());
        c = restart();
        for (int i = 0; i < 100 && ItemStore.count() == 0; i++) Thread.sleep(50);
        Thread.sleep(300);                             // the rest of the start-up sync
        openBook(c);
        assertEquals("Home", PlacesApp.label(0));
    }

    /** A new start of the program past a granted login (a new VM forgets the places read before). */
    static AppController restart() throws Exception {
        Emu.stop(PlacesApp.app);
        forget();
        return startAgain();
    }

    static AppController startAgain() throws Exception {
        PlacesApp.app = (midlet.SonyEr) Emu.start(midlet.SonyEr.class);
        PlacesApp.await(207);
        PlacesApp.run(new Runnable() {
            public void run() {
                ((StartupScreen) PlacesApp.app.controller.getRegistered(211)).loadData();
            }
        });
        PlacesApp.await(100);
        return PlacesApp.app.controller;
    }

    static void forget() throws Exception {
        java.lang.reflect.Field f = ItemStore.class.getDeclaredField("loaded");
        f.setAccessible(true);
        f.set(null, Boolean.FALSE);
    }

    @Before
    public void fresh() throws Exception {
        navserver.PlaceBook.clearAll();
        File[] rs = Emu.rmsDir == null ? new File[0] : Emu.rmsDir.listFiles();
        for (int i = 0; i < rs.length; i++) rs[i].delete();
        forget();
    }

    @Test
    public void keepsAtMost99Places() throws Exception {
        final AppController c = PlacesApp.start();
        for (int i = 0; i < 99; i++) {
            save(c, place("P" + i), "P" + i);
        }
        assertEquals(99, ItemStore.count());
        PlacesApp.run(new Runnable() { public void run() { c.savePlace(place("Gate"), 100); } });
        assertEquals(Strings.get(78), PlacesApp.message());
        openBook(c);
        PlacesApp.command(385);
        assertEquals(Strings.get(78), PlacesApp.message());
        assertEquals(99, ItemStore.count());
    }
}
