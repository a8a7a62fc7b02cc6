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

    /** The country table from a stream that gives fewer bytes than asked (was: a flag read short, the rest shifted). */
    @Test
    public void countryTableReadFromAStreamGivingOneByteAtATime() throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(b);
        out.writeShort(1);                  // one flag image of 3 bytes
        out.writeShort(3);
        out.write(new byte[] {1, 2, 3});
        out.writeByte(1);                   // one group of one country
        out.writeUTF("Europe");
        out.writeShort(1);
        out.writeUTF("de");
        out.writeUTF("Germany");
        out.writeUTF("DE");
        out.writeShort(0);
        CountryTable table = new CountryTable(null);
        table.readData(new java.io.DataInputStream(new java.io.ByteArrayInputStream(b.toByteArray()) {
            public synchronized int read(byte[] buf, int off, int len) {
                return super.read(buf, off, Math.min(len, 1));
            }
        }));
        assertEquals("Germany", table.findEntry("de").label);
        assertEquals(3, table.findEntry("de").imageData[2]);
    }
}
