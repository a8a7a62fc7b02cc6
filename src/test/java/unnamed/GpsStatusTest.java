package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.lang.reflect.Field;
import org.junit.Test;

/** "My location" shows the GPS status screen (ad 101) with the fix the GPS source (UdpListener) hands on. */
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
        final AppController c = PlacesApp.start();
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.navigable != null; } });
        PlacesApp.pick(1);
        PlacesApp.await(101);
        CommandScreen owner = (CommandScreen) c.getRegistered(101);
        byte[] data = fix();
        for (int i = 0; i < 50 && text(c.screenStack.current, "latitudeText").equals("----"); i++) {
            ((LocationDecoder) c.gameState.navigable).parseRecord(data, data.length);   // as UdpListener does with a datagram
            Thread.sleep(200);
        }
        Object screen = c.screenStack.current;
        assertEquals(1, owner.fix.status);
        assertEquals("36 km/h", text(screen, "speedText"));
        assertEquals("7 " + Strings.getAlternate(283), text(screen, "statusText"));
        assertEquals(new String(DisplayUtil.formatDms(52516300, (byte) 0)), text(screen, "latitudeText"));
    }

    /** The GPS source stopped and at once started again: the stopped thread ends and the new one reads port 5002. */
    @Test
    public void gpsSourceStoppedAndStartedAgainKeepsOneReader() throws Exception {
        if (PlacesApp.app != null) {
            PlacesApp.app.controller.gameState.navigable.activate();   // an earlier case's program frees the port
        }
        final AppController c = PlacesApp.start();
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() throws Exception { return c.gameState.navigable != null
                && RouteTest.field(c.gameState.navigable, UdpListener.class, "activeSocket") != null; } });
        UdpListener gps = (UdpListener) c.gameState.navigable;
        Thread stopped = (Thread) RouteTest.field(gps, UdpListener.class, "thread");
        gps.activate();
        gps.setMode(5);
        stopped.join(2000);
        assertFalse(stopped.isAlive());
        int before = gps.getValue();
        byte[] data = fix();
        DatagramSocket feed = new DatagramSocket();
        for (int i = 0; i < 50 && gps.getValue() == before; i++) {
            feed.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 5002));
            Thread.sleep(100);
        }
        feed.close();
        assertTrue(gps.getValue() > before);
    }
}
