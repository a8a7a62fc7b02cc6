package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An address found by country, city and street, from the route screen's "To" through the location menu 600. */
public class AddressSearchTest {

    /** From the main menu: Plan route, To, Address: the address form 601. */
    static void openForm() throws Exception {
        PlacesApp.start();
        PlacesApp.pick(0);
        PlacesApp.await(300);
        PlacesApp.pick(3);
        PlacesApp.await(600);
        PlacesApp.pick(2);
        PlacesApp.await(601);
    }

    /** Types text into field i of the address form. */
    static void type(int i, String text) {
        ((FormField) PlacesApp.screen().getItemAt(i)).setText(text);
    }

    @Test
    public void findsAStreetInBerlinAfterTheEmptyCityMessage() throws Exception {
        openForm();
        PlacesApp.pick(6);
        PlacesApp.await(2);
        assertEquals(Strings.get(103), PlacesApp.message());
        Emu.key(-5);
        PlacesApp.await(601);
        PlacesApp.pick(0);
        PlacesApp.await(2001);
        PlacesApp.pick(0);          // region "Europe..."
        PlacesApp.pick(3);          // Germany
        PlacesApp.await(601);
        assertEquals("Germany", PlacesApp.label(0));
        type(1, "berlin");
        type(2, "linden");
        PlacesApp.pick(6);
        PlacesApp.await(602);
        PlacesApp.awaitItems();
        assertEquals(1, PlacesApp.screen().getMinHeight());
        assertTrue(PlacesApp.label(0), PlacesApp.label(0).indexOf("Unter den Linden") >= 0);
    }

    /** A reply with fewer places than it announces: the error is shown, no list with empty rows. */
    @Test
    public void shortReplyShowsAnErrorAndNoList() throws Exception {
        navserver.NavServer.register(2, (request, reply) -> {
            java.io.DataOutputStream out = reply.chunk(4);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(2);                    // two places announced, none sent
        });
        try {
            openForm();
            PlacesApp.pick(0);
            PlacesApp.await(2001);
            PlacesApp.pick(0);
            PlacesApp.pick(3);                  // Germany
            PlacesApp.await(601);
            type(1, "berlin");
            PlacesApp.pick(6);
            PlacesApp.await(2);                 // (was: the list 602 with two empty rows)
            assertEquals(Strings.get(57), PlacesApp.message());
        } finally {
            navserver.NavServer.register(2, new navserver.AddressSearchHandler());
        }
    }
}
