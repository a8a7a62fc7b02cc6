package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** POIs by category and text around the search centre, results in pages of 20 (612). */
public class PoiSearchTest {

    /** The POI search form 610 as DeckScreen.showScreen opens it when no "main" deck is there, for the route's "To". */
    static PoiListScreen open(final DataValue centre) throws Exception {
        final AppController c = PlacesApp.start();
        PlacesApp.pick(0);
        PlacesApp.await(300);
        final PoiListScreen poi = (PoiListScreen) c.getRegistered(610);
        PlacesApp.run(new Runnable() {
            public void run() {
                poi.multiSource = false;
                poi.setQuery("");
                poi.setPlace(DataCache.getInstance().getPoiData().getRoot());
                poi.setSource((Routable) c.getRegistered(300));
                poi.setLocation(centre);
                poi.callback = (CountryScreen) c.getRegistered(601);
                c.pushScreen(poi.searchScreen);
            }
        });
        PlacesApp.await(610);
        return poi;
    }

    @Test
    public void restaurantsInStockholmInTwoPages() throws Exception {
        DataValue centre = new MapMarker((byte) 16);
        centre.x = 59332000;
        centre.y = 18064000;
        PoiListScreen poi = open(centre);
        PlacesApp.pick(0);          // category tree 611
        PlacesApp.await(611);
        PlacesApp.pick(3);          // Restaurants
        PlacesApp.await(610);
        ((FormField) PlacesApp.screen().getItemAt(2)).setText("rest");
        PlacesApp.pick(3);          // Search
        PlacesApp.await(612);
        PlacesApp.awaitItems();
        assertEquals(24, poi.totalCount);                    // 23 in Stockholm, 1 in Berlin
        assertEquals(21, PlacesApp.screen().getMinHeight());  // 20 and "21-24 >>"
        assertEquals("Restaurant Drottning", PlacesApp.label(0));
        PlacesApp.pick(20);         // next page
        PlacesApp.await(612);
        assertEquals(20, poi.pageStart);
        assertEquals("<< 1-20", PlacesApp.label(0));
        assertEquals("Restaurant Linden", PlacesApp.label(4));
        PlacesApp.pick(0);          // back to the first page
        PlacesApp.await(612);
        assertEquals(0, poi.pageStart);
        assertEquals("Restaurant Drottning", PlacesApp.label(0));
    }

    @Test
    public void restaurantsAroundAPlaceOfMyPlacesInTwoPages() throws Exception {
        AppController c = PlacesApp.start();
        MyPlacesTest.save(c, MyPlacesTest.place("Gate"), "Gate");
        MyPlacesTest.openBook(c);
        PlacesApp.command(463);     // Search nearby
        PlacesApp.await(610);
        PlacesApp.pick(0);
        PlacesApp.await(611);
        PlacesApp.pick(3);          // Restaurants
        PlacesApp.await(610);
        PlacesApp.pick(3);          // Search
        PlacesApp.await(612);
        PlacesApp.awaitItems();
        assertEquals("Restaurant Linden", PlacesApp.label(0));   // the nearest to the place, in Berlin
        Emu.key(-7);                // Cancel: the search form again
        PlacesApp.await(610);
        PlacesApp.pick(3);
        PlacesApp.await(612);
        PlacesApp.awaitItems();
        PlacesApp.pick(20);         // next page
        PlacesApp.await(612);
        assertEquals(20, ((PoiListScreen) c.getRegistered(610)).pageStart);
        String name = PlacesApp.label(1);
        PlacesApp.pick(1);          // a restaurant: its details card
        PlacesApp.await(102);
        assertEquals(name, ((InfoModel) c.getRegistered(102)).header);
    }

    @After
    public void stop() throws Exception {
        Emu.stop(PlacesApp.app);
    }
}
