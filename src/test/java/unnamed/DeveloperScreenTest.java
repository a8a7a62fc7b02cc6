package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;
import com.sun.net.httpserver.*;
import java.net.InetSocketAddress;

/** The developer screen 110, reached by the digits 2356 on the welcome page 205. */
public class DeveloperScreenTest {

    /** The welcome page (the start's, else as a login reply with a server message shows it), then 2356. */
    static AppController open(final AppController c) throws Exception {
        if (c.screenStack.getCurrentId() != 205) {
            PlacesApp.run(new Runnable() { public void run() { c.pushScreenById(205, c.getRegistered(211)); } });
        }
        PlacesApp.await(205);
        Emu.key(50);
        Emu.key(51);
        Emu.key(53);
        Emu.key(54);
        PlacesApp.await(110);
        return c;
    }

    /** Chooses the command of the current screen with this label. */
    static void command(String label) throws Exception {
        final Screen s = PlacesApp.screen();
        Field f = Screen.class.getDeclaredField("commands");
        f.setAccessible(true);
        MenuCommand[] all = (MenuCommand[]) f.get(s);
        MenuCommand found = null;
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null && label.equals(all[i].label)) found = all[i];
        }
        final MenuCommand c = found;
        PlacesApp.run(new Runnable() { public void run() { s.onCommandSelected(c); } });
    }

    @Test
    public void savesTheServerAddressTheNextRequestGoesTo() throws Exception {
        PlacesApp.open();
        PlacesApp.await(205);                    // a new user's first start
        final AppController c = open(PlacesApp.app.controller);
        assertEquals(Colors.defaultServerUrl, ((FormField) PlacesApp.screen().getItemAt(0)).text2);   // the last digit typed nothing
        final int[] hits = new int[1];
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                hits[0]++;
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        other.start();
        String address = "http://localhost:" + other.getAddress().getPort();
        ((FormField) PlacesApp.screen().getItemAt(0)).setText(address);
        ((FormField) PlacesApp.screen().getItemAt(6)).setText("64");   // logger buffer size
        ((FormField) PlacesApp.screen().getItemAt(7)).setText("");     // a number field emptied (was: NumberFormatException, nothing saved)
        PlacesApp.command(380);
        assertEquals(address, Settings.serverAddress);
        PlacesApp.run(new Runnable() { public void run() { c.requestPosition(52516000, 13377000, (LocationScreen) c.getRegistered(650)); } });
        for (int i = 0; i < 100 && hits[0] == 0; i++) Thread.sleep(50);
        other.stop(0);
        assertEquals(1, hits[0]);
        Settings.flush();                                              // as the program's idle time writes them
        Settings.loggerBufferSize = 0;
        Settings.load();                                               // as the next start reads them
        final DeveloperScreen next = new DeveloperScreen(110, c.getRegistered(110));
        PlacesApp.run(new Runnable() { public void run() { next.start(); c.pushScreen(next); } });
        assertEquals("64", ((FormField) next.getItemAt(6)).text2);     // (was: 0, the sizes were not saved)
    }
}
