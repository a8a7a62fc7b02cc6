package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** J13: My places (650/651) saved on the stand-in server (types 15/16). */
public class MyPlacesTest {

    static NamedItem place(String name) {
        NamedItem p = new NamedItem();
        p.name = name;
        p.x = 52516000;
        p.y = 13377000;
        return p;
    }

    static void type(String name) throws Exception {
        ((FormField) PlacesApp.screen().getItemAt(0)).setText(name);
    }

    @Test
    public void savesRenamesAndDeletesAFoundPlace() throws Exception {
        final AppController c = PlacesApp.start();
        PlacesApp.run(new Runnable() { public void run() { c.sendFrame(place("Gate"), 100); } });
        PlacesApp.await(651);
        System.out.println("P " + PlacesApp.label(0));
        type("Brandenburg Gate");
        PlacesApp.pick(2);
        PlacesApp.await(100);
        assertEquals(1, ItemStore.count());
        assertTrue(ItemStore.get(0).timestamp > 0);
        PlacesApp.run(new Runnable() { public void run() { ((SecondHandler) c.getRegistered(100)).showAddressBook(); } });
        PlacesApp.await(650);
        assertEquals("Brandenburg Gate", PlacesApp.label(0));
        PlacesApp.command(386);
        PlacesApp.await(651);
        type("Gate");
        PlacesApp.command(375);
        PlacesApp.await(650);
        assertEquals("Gate", PlacesApp.label(0));
        PlacesApp.command(387);
        System.out.println("S " + c.screenStack.getCurrentId() + " " + PlacesApp.message());
        Emu.key(-6);
        System.out.println("S " + c.screenStack.getCurrentId() + " " + PlacesApp.message());
        PlacesApp.await(650);
        assertEquals(0, ItemStore.count());
    }
}
