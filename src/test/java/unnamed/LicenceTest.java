package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;
import midlet.SonyEr;
import navserver.LoginHandler;
import navserver.NavServer;
import navserver.Request;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Package list, details, buy, licence menu and code entry against the stand-in licence server (never grants). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenceTest {
    static NavServer server;
    static AppController c;
    /** The login requests (type 8) the server got. */
    static final Vector logins = new Vector();
    /** The URLs the program handed to MIDlet.platformRequest. */
    static final Vector urls = new Vector();

    @BeforeClass
    public static void startApp() throws Exception {
        NavServer.register(8, (request, reply) -> {
            logins.addElement(request);
            new LoginHandler().handle(request, reply);
        });
        server = new NavServer(0);
        server.start();
        Colors.defaultServerUrl = "http://localhost:" + server.getPort();
        LoginHandler.billingUrl = Colors.defaultServerUrl + "/billing/";
        Emu.init();
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(LicenceTest.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        urls.addElement(args[0]);
                    }
                    return method.invoke(real, args);
                }));
        PlacesApp.welcome((SonyEr) Emu.start(SonyEr.class));
        c = PlacesApp.app.controller;
    }

    /** Waits for the message text and returns the login mode of the server's last request. */
    static int refused(String text) throws Exception {
        NetworkTest.until(() -> text.equals(PlacesApp.message()) && c.screenStack.getCurrentId() == 2);
        return ((Request) logins.lastElement()).in().readByte();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Runs after licenceMenu... (name order); the flow is the start's again (not opened from the app). */
    @Test
    public void packageListDetailsAndBuyEndInTheServersRefusal() throws Exception {
        StartupScreen.busy = false;
        PlacesApp.await(207);
        assertEquals(2, PlacesApp.screen().getMinHeight());
        assertEquals("Navigation 30 days", PlacesApp.label(0));
        PlacesApp.command(377);                                  // Details
        PlacesApp.await(208);
        assertEquals("Turn-by-turn navigation with voice guidance for 30 days.", field(c.screenStack.current, "text"));
        Emu.key(-7);
        PlacesApp.await(207);
        Emu.key(-5);                                             // tick the package
        PlacesApp.command(477);                                  // Buy
        assertEquals(4, refused("The purchase was refused."));
        assertEquals(-1, c.mainHandler.messageKind);              // at the start, closing the refusal ends the program
    }

    /** Runs after licenceMenuCode... (name order): leaving the licence menu when the server sent no text (param 2). */
    @Test
    public void licenceMenuKeepsItsTextWithoutTheServersParam2() throws Exception {
        short[] keys = ServerConfig.paramKeys;
        ServerConfig.paramKeys = (short[]) keys.clone();
        for (int i = 0; i < keys.length; i++) {
            ServerConfig.paramKeys[i] = keys[i] == 2 ? -1 : keys[i];
        }
        PlacesApp.run(() -> ((SecondHandler) c.getRegistered(213)).showLicenceMenu());
        PlacesApp.await(213);
        FormOptionItem item = (FormOptionItem) PlacesApp.screen().getItemAt(0);
        String text = new String(item.text);
        PlacesApp.back();
        PlacesApp.await(207);
        ServerConfig.paramKeys = keys;
        assertEquals(text, new String(item.text));               // (was: "*** Server param + 2 ***")
    }

    @Test
    public void licenceMenuCodeEntryIsRefusedSupportIsCalledBuyShowsThePackages() throws Exception {
        PlacesApp.run(() -> ((SecondHandler) c.getRegistered(213)).showLicenceMenu());
        PlacesApp.await(213);
        PlacesApp.pick(3);                                       // Use a code
        PlacesApp.await(206);
        Emu.key(50);
        Emu.key(51);
        PlacesApp.command(380);
        assertEquals(3, refused("The activation code is not valid."));
        assertEquals("ad", ((StartupScreen) c.getRegistered(211)).appName);   // keys 2, 3: multi-tap text
        assertEquals(4, c.mainHandler.messageKind);               // opened from the app: closing returns
        Emu.key(-6);
        PlacesApp.await(206);
        Emu.key(-7);                                             // Cancel
        PlacesApp.await(213);
        PlacesApp.pick(2);                                       // Contact support
        NetworkTest.until(() -> urls.contains("tel:+15550100"));
        PlacesApp.pick(1);                                       // Buy
        PlacesApp.await(207);
    }
}
