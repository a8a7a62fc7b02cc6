package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import midlet.SonyEr;
import navserver.Handler;
import navserver.MapPageHandler;
import navserver.NavServer;
import navserver.Reply;
import navserver.Request;
import org.junit.BeforeClass;
import org.junit.Test;

/** J8: map browsing, from the main menu a granted login leads to. */
public class MapTest {
    static SonyEr app;
    /** Centre (latitude, longitude) and span (maxWidth) of each map page request (type 6). */
    static final Vector pages = new Vector();

    @BeforeClass
    public static void login() throws Exception {
        NavServer.register(6, new Handler() {
            public void handle(Request request, Reply reply) throws IOException {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(request.payload));
                in.skipBytes(12);
                pages.addElement(new int[] {in.readInt(), in.readInt(), in.readByte(), in.readInt()});
                new MapPageHandler().handle(request, reply);
            }
        });
        NavServer server = new NavServer(0);
        server.start();
        Colors.defaultAppKey = "http://localhost:" + server.getPort();
        app = (SonyEr) Emu.start(SonyEr.class);
        waitFor(207);
        onUi(new Runnable() {
            public void run() {
                ((StartupScreen) app.controller.getRegistered(211)).loadData();
            }
        });
        waitFor(100);
    }

    static void waitFor(int id) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (app.controller != null && app.controller.screenStack != null && app.controller.screenStack.getCurrentId() == id) {
                Emu.idle();
                return;
            }
        }
        fail("screen " + id + " not shown, but " + app.controller.screenStack.getCurrentId());
    }

    static void onUi(Runnable r) throws Exception {
        Display.getDisplay(app).callSerially(r);
        Emu.idle();
    }

    /** One GPS datagram as GpsFeed sends it (lat, lon, heading, km/h, time, satellites, 3 unused, status). */
    static byte[] fix() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        String[] f = {"52.5163", "13.3805", "90", "36.00", "120000.000", "7", "", "", "", "1"};
        for (int i = 0; i < f.length; i++) {
            out.writeUTF(f[i]);
        }
        return bytes.toByteArray();
    }

    static void dump(String what) throws Exception {
        Thread.sleep(800);
        Emu.idle();
        String s = "PROBE " + what + " " + app.controller.screenStack.getCurrentId() + " pages " + pages.size();
        if (pages.size() > 0) { int[] p = (int[]) pages.lastElement(); s += " last " + p[0] + "," + p[1] + " span " + p[3]; }
        System.out.println(s);
    }

    @Test
    public void probe() throws Exception {
        final MapMarker place = new MapMarker((byte) 11);
        place.x = 52516600;
        place.y = 13378200;
        onUi(new Runnable() {
            public void run() {
                app.controller.enqueue(place);
            }
        });
        dump("enqueue");
        waitFor(499);
        dump("shown");
        Emu.key(-5); dump("fire");
        System.out.println("PROBE cur " + app.controller.screenStack.current + " " + ((Screen) app.controller.screenStack.current).title);
        Emu.key(-7); dump("back");
        System.out.println("PROBE cur " + app.controller.screenStack.current);
        byte[] data = fix();
        ((LocationDecoder) app.controller.gameState.navigable).parseRecord(data, data.length);
        Emu.key(48); dump("0");
        System.out.println("PROBE cur " + app.controller.screenStack.current);
        final MapMarker far = new MapMarker((byte) 11);
        far.x = 86000000;
        onUi(new Runnable() {
            public void run() {
                app.controller.enqueue(far);
            }
        });
        dump("far");
        System.out.println("PROBE cur " + app.controller.screenStack.current + " " + app.controller.imageCache.messageTitle);
    }
}
