package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Checks of the POI search (PoiListScreen.checkGpsAndLoad) with the GPS off. */
public class PoiCheckTest {

    @Test
    public void noCentreAsksForOneAndGpsCentreWithoutGpsIsRefused() throws Exception {
        Settings.gpsEnabled = false;
        PoiListScreen poi = PoiSearchTest.open(null);
        PlacesApp.pick(3);          // Search
        PlacesApp.await(2);
        assertEquals(Strings.getString(111), PlacesApp.message());
        assertEquals(6, poi.status);
        Emu.key(-5);
        PlacesApp.await(600);       // the location picker for the centre
        PlacesApp.back();
        PlacesApp.await(610);
        poi.setLocation(poi.navigationState.currentItem);   // centre: my position (DeckScreen, GPS on)
        PlacesApp.pick(3);
        PlacesApp.await(2);
        assertEquals(Strings.getString(110), PlacesApp.message());
        assertEquals(7, poi.status);
    }
}
