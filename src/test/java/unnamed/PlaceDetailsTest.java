package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A found address's details card (ad 102): shown on the map, sent by SMS; recent places listed and one deleted. */
public class PlaceDetailsTest {

    @Test
    public void detailsMapSmsAndRecentPlaces() throws Exception {
        Colors.enabled = true;      // SMS offered
        Colors.dark = true;
        AddressSearchTest.openForm();
        PlacesApp.pick(0);
        PlacesApp.await(2001);
        PlacesApp.pick(0);
        PlacesApp.pick(3);          // Germany
        PlacesApp.await(601);
        AddressSearchTest.type(1, "Berlin");
        AddressSearchTest.type(2, "Friedrich");
        PlacesApp.pick(6);
        PlacesApp.await(602);
        PlacesApp.awaitItems();
        PlacesApp.command(375);     // save: the My places editor, then back to the list (not to a copy over the editor)
        PlacesApp.await(651);
        MyPlacesTest.type("Friedrich");
        PlacesApp.pick(2);
        PlacesApp.await(602);
        PlacesApp.command(377);     // details
        PlacesApp.await(102);
        assertEquals("Friedrichstrasse, Berlin", ((InfoModel) PlacesApp.app.controller.getRegistered(102)).header);
        PlacesApp.command(394);     // map
        PlacesApp.await(499);
        PlacesApp.back();
        PlacesApp.await(102);
        PlacesApp.command(374);     // SMS
        PlacesApp.await(701);
        assertEquals("Friedrichstrasse, Berlin", PlacesApp.label(1));
        PlacesApp.back();
        PlacesApp.await(102);
        PlacesApp.command(375);     // save: the My places editor (MyPlacesTest goes on from there)
        PlacesApp.await(651);
        int[] back = {102, 602, 601, 600};
        for (int i = 0; i < back.length; i++) {
            PlacesApp.back();
            PlacesApp.await(back[i]);
        }
        PlacesApp.pick(4);          // recent places
        PlacesApp.await(602);
        assertEquals(1, PlacesApp.screen().getMinHeight());
        assertEquals("Friedrichstrasse, Berlin", PlacesApp.label(0));
        PlacesApp.command(387);     // delete, confirm page 4
        PlacesApp.await(4);
        Emu.key(-5);
        Thread.sleep(300);
        DataValue[] left = CountryStore.getItems();
        assertTrue(left == null || left.length == 0);
    }
}
