package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.util.Hashtable;
import navserver.Handler;
import navserver.NavServer;
import navserver.Reply;
import navserver.Request;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Exit on the main menu, its confirm page, the statistics saved in audit_data and sent at the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {
    static volatile Request audit;

    @Test
    public void exitSavesStatisticsAndTheNextStartSendsThem() throws Exception {
        NavServer.register(NavServer.AUDIT_LOG, new Handler() {
            public void handle(Request request, Reply reply) {
                audit = request;
            }
        });
        System.setProperty("http.keepAlive", "false");   // no connection of the first run is reused by the second
        AppController c = PlacesApp.start();
        for (long end = System.currentTimeMillis() + 20000; !new File(Emu.rmsDir, "images.rs").exists()
                && System.currentTimeMillis() < end;) {
            Thread.sleep(50);                    // the start's downloads are done (the last one writes images)
        }
        Emu.key(-7);                             // Exit
        PlacesApp.await(4);
        assertEquals(Strings.get(69, "<app_name>", ServerConfig.appName), c.mainHandler.text);
        Emu.key(-7);                             // Cancel: the program stays
        PlacesApp.await(100);
        Emu.key(-7);
        PlacesApp.await(4);
        Emu.key(-6);                             // leave: exitApp -> StartupThread -> notifyDestroyed
        for (long end = System.currentTimeMillis() + 10000; MIDletBridge.getMIDletAccess() != null
                && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        assertTrue(c.shutdownStarted && MIDletBridge.getMIDletAccess() == null);
        assertTrue(new File(Emu.rmsDir, "audit_data.rs").exists());
        assertEquals(null, audit);
        PlacesApp.start();                       // the next start uploads the saved record (type 23)
        for (long end = System.currentTimeMillis() + 20000; audit == null && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        DataInputStream in = audit.in();
        assertEquals(1, in.readByte());          // slot 1: the session
        assertEquals(Colors.defaultLocale, in.readUTF());
        in.readUTF();
        in.readUTF();
        Hashtable values = new Hashtable();
        for (int n = in.readShort(); n > 0; n--) {
            values.put(new Integer(in.readShort()), new Integer(in.readInt()));
        }
        assertEquals(new Integer(0), values.get(new Integer(102)));   // 0: left from the menu (1: a route ended)
        assertTrue(values.containsKey(new Integer(100)));             // seconds of the session
    }

    /** Exit on the package list 207 of the start (the licence refused) ends the program, as on the main menu. */
    @Test
    public void packageListExitEndsTheProgram() throws Exception {
        if (PlacesApp.app != null) {
            Emu.stop(PlacesApp.app);             // the program exitSaves... (name order: before this) started again
        }
        PlacesApp.welcome(PlacesApp.open());
        AppController c = PlacesApp.app.controller;
        Emu.key(-7);                             // Exit
        for (long end = System.currentTimeMillis() + 10000; MIDletBridge.getMIDletAccess() != null
                && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
        }
        assertTrue(c.shutdownStarted && MIDletBridge.getMIDletAccess() == null);
    }

    /** A start right after an exit, before the timer thread has ended, has timers that fire. */
    @Test
    public void timersFireAfterAnExitAndAStart() throws Exception {
        int[] fired = new int[1];
        TimerUtil.start(5);
        TimerUtil.clearAll();                    // exit
        TimerUtil.start(5);                   // the next start
        TimerUtil.schedule(0, key -> { fired[0]++; return false; }, 10);
        for (long end = System.currentTimeMillis() + 2000; fired[0] == 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        assertEquals(1, fired[0]);
    }
}
