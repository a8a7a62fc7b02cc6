package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import navserver.ContentVersionsHandler;
import navserver.Handler;
import navserver.NavServer;
import navserver.Reply;
import navserver.Request;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu 100 and the preferences 9, from where a granted login leads; each entry and Back. */
public class MainMenuTest {
    static AppController c;
    static final CountDownLatch download = new CountDownLatch(1), asked = new CountDownLatch(1);

    @BeforeClass
    public static void start() throws Exception {
        NavServer.register(11, new Handler() {   // the start's content downloads wait until the test lets them go
            public void handle(Request request, Reply reply) throws java.io.IOException {
                asked.countDown();
                try {
                    download.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                new ContentVersionsHandler().handle(request, reply);
            }
        });
        c = PlacesApp.start();
    }

    @Before
    public void home() throws Exception {
        PlacesApp.run(new Runnable() {
            public void run() {
                c.showHome(false, false);
            }
        });
        PlacesApp.await(100);
    }

    /** Picks entry (item id) of the current list, waits for screen id, goes back to screen back. */
    static void visit(int item, int id, int back) throws Exception {
        PlacesApp.pick(item);
        PlacesApp.await(id);
        Emu.key(-7);
        PlacesApp.await(back);
    }

    @Test
    public void entriesLeadToTheirScreens() throws Exception {
        assertEquals(Strings.get(490), PlacesApp.label(0));
        asked.await(10, TimeUnit.SECONDS);
        PlacesApp.pick(2);                       // Points of interest while the decks download: "Loading the page..."
        PlacesApp.await(3);
        download.countDown();
        PlacesApp.await(1000);                   // then deck "main" (was: the prompt stayed up)
        Emu.key(-7);
        PlacesApp.await(100);
        visit(0, 300, 100);                      // Plan route
        visit(1, 101, 100);                      // My location: GPS status
        visit(4, 650, 100);                      // Address book: My places
        visit(5, 702, 100);                      // Inbox
        visit(6, 9, 100);                        // Preferences
    }

    @Test
    public void preferencesLeadToSettingsHelpAndAbout() throws Exception {
        PlacesApp.pick(6);
        PlacesApp.await(9);
        visit(0, 5, 9);                          // Settings
        visit(2, 6, 9);                          // Help
        assertEquals(100, c.mainHandler.helpSection);
        visit(4, 1, 9);                          // About, Back returns (was: left the program)
    }

    /** User mode 3 lists each entry once. */
    @Test
    public void userMode3ListsEachEntryOnce() throws Exception {
        UserConfig.userMode = 3;
        home();
        int n = 0;
        while (PlacesApp.screen().getItemAt(n) != null) {
            n++;
        }
        UserConfig.userMode = 1;
        home();
        assertEquals(6, n);                      // (was: 12, the entries again after them)
    }
}
