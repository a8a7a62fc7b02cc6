package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import midlet.SonyEr;
import navserver.Request;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Sign-in form on HTTP 401, new login and replay on error -61 (requests as in NetworkTest). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {
    @BeforeClass
    public static void startApp() throws Exception {
        NetworkTest.startApp();
    }

    @Test
    public void signInFormAsksAndTheRequestSucceedsWithTheCredentials() throws Exception {
        NetworkTest.server.signInRequired = true;
        NetworkTest.Answers a = NetworkTest.send(0);
        NetworkTest.until(() -> Emu.current() instanceof Form);
        Form form = (Form) Emu.current();
        assertEquals(Strings.get(362), form.getTitle());
        ((TextField) form.get(2)).setString("tom");
        ((TextField) form.get(3)).setString("secret");
        ok(form);
        a.await();
        assertEquals(null, a.error);
        assertEquals(NetworkTest.ALL, a.chunks.toString());
        Request signedIn = (Request) NetworkTest.seen.lastElement();
        assertEquals("tom:secret", signedIn.user + ":" + signedIn.password);
        NetworkTest.server.signInRequired = false;
    }

    @Test
    public void expiredSessionLogsInAgainAndAGrantedLoginSendsTheRequestAgain() throws Exception {
        NetworkTest.seen.removeAllElements();
        NetworkTest.expire = true;
        NetworkTest.Answers a = NetworkTest.send(0);
        NetworkTest.until(() -> NetworkTest.seen.size() == 2);
        Request login = (Request) NetworkTest.seen.elementAt(1);
        assertEquals(8, login.type);
        assertEquals(1, login.in().readByte());
        // the stand-in refuses; a granted login (command 1) calls the callback's loadData()
        Field callback = StartupScreen.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((LoginListener) callback.get(NetworkTest.app.getRegistered(211))).loadData();
        a.await();
        assertEquals(null, a.error);
        assertEquals(NetworkTest.ALL, a.chunks.toString());
        assertEquals(3, NetworkTest.seen.size());
    }

    /** Chooses the form's OK command. */
    static void ok(Form form) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(form);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getCommandType() == Command.OK) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, form);
            }
        }
    }

    /** Sign-in asked at a start (not the first): the form sent, its message closed, the package list 207 works.
     *  Name order: runs last, it starts the program again. */
    @Test
    public void startWithSignInEndsAtTheWorkingPackageList() throws Exception {
        Emu.stop(PlacesApp.app);
        RequestDispatcher.sendCredentials = false;                  // a new VM: no credentials, no session
        RequestDispatcher.sessionId = -1;
        NetworkTest.server.signInRequired = true;
        PlacesApp.app = (SonyEr) Emu.start(SonyEr.class);
        NetworkTest.until(() -> Emu.current() instanceof Form);
        ok((Form) Emu.current());
        NetworkTest.until(() -> PlacesApp.app.controller.screenStack.stack.size() == 2);   // the reply's 207 under it
        PlacesApp.await(2);                                      // the message (365)
        Emu.key(-6);                                             // OK
        PlacesApp.await(207);
        PlacesApp.command(377);                                  // Details
        PlacesApp.await(208);
    }
}
