package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import org.junit.Test;

/** J7: "My location" shows the GPS status screen (ad 101) with the fix the GPS source (UdpListener) hands on. */
public class GpsStatusTest {

    /** One datagram as GpsFeed sends it: lat, lon, heading, km/h, time, satellites, 3 unused, status. */
    static byte[] fix() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] f = {"52.5163", "13.3805", "90", "36.00", "120000.000", "7", "", "", "", "1"};
        for (int i = 0; i < f.length; i++) {
            out.writeUTF(f[i]);
        }
        return bytes.toByteArray();
    }

    static String text(Object screen, String field) throws Exception {
        Field f = PoiDetailScreen.class.getDeclaredField(field);
        f.setAccessible(true);
        return new String((char[]) f.get(screen));
    }

    @Test
    public void myLocationShowsTheFedPosition() throws Exception {
        AppController c = PlacesApp.start();
        PlacesApp.pick(1);
        PlacesApp.await(101);
        CommandScreen owner = (CommandScreen) c.getRegistered(101);
        byte[] data = fix();
        for (int i = 0; i < 50 && text(c.screenStack.current, "latitudeText").equals("----"); i++) {
            ((LocationDecoder) c.gameState.navigable).parseRecord(data, data.length);   // as UdpListener does with a datagram
            Thread.sleep(200);
        }
        Object screen = c.screenStack.current;
        assertEquals(1, owner.menu.flags);
        assertEquals("36 km/h", text(screen, "speedText"));
        assertEquals("7 " + Strings.getAlternate(283), text(screen, "statusText"));
        assertEquals(new String(DisplayUtil.formatDms(52516300, (byte) 0)), text(screen, "latitudeText"));
    }
}
