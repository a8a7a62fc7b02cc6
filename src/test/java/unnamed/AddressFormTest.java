package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Checks of the address form 601 (CountryScreen.submitForm). */
public class AddressFormTest {

    /** Form checks: with a postcode field (countryFlag) an empty city needs a postcode (104); no country: 102. */
    @Test
    public void formChecksEmptyCityWithoutPostcodeAndNoCountry() throws Exception {
        Flags.countryFlag = 1;
        AddressSearchTest.openForm();
        PlacesApp.pick(6);
        PlacesApp.await(2);
        assertEquals(Strings.get(104), PlacesApp.message());
        java.lang.reflect.Field f = CountryScreen.class.getDeclaredField("currentEntry");
        f.setAccessible(true);
        f.set(null, null);          // as before a country table is there
        Emu.key(-5);
        PlacesApp.await(601);
        AddressSearchTest.type(1, "Berlin");
        PlacesApp.pick(6);
        PlacesApp.await(2);
        assertEquals(Strings.get(102), PlacesApp.message());
    }
}
