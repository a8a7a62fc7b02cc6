package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import navserver.BillingHandler;
import navserver.LoginHandler;
import navserver.Request;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Each command of StartupScreen.handleCommand, fed as the network layer hands a login reply 11 on
 * (the stand-in itself never grants entry). Name order: the exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupCommandsTest {
    static AppController c;

    @BeforeClass
    public static void startApp() throws Exception {
        LicenceTest.startApp();
        c = LicenceTest.c;
    }

    @Before
    public void notFromTheMenu() {
        StartupScreen.busy = false;
    }

    static StartupScreen startup() {
        return (StartupScreen) c.getRegistered(211);
    }

    /** Reply 11: command, welcome page code, transaction id, flags; one group: packages 101 of
     *  the third-party billing ("nav30", flag 8) and of the server; server params as key, value pairs. */
    static void feed(int command, int page, String transactionId, int flags, String... params) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(command);
        out.writeUTF("FF");
        out.writeLong(1000);
        out.writeInt(flags);
        out.writeUTF(transactionId);
        out.writeByte(page);
        for (String s : new String[] {"Welcome", "", "Your trial has ended.", "Buy", "Later"}) {
            out.writeUTF(s);
        }
        out.writeByte(7);                                        // default command: account status
        out.writeUTF("http://localhost/upgrade");                // link of commands 6 and 21
        out.writeByte(0);
        for (String s : new String[] {"Account", "", "Paid until 2027."}) {
            out.writeUTF(s);
        }
        out.writeByte(1);
        out.writeUTF("Refresh");
        out.writeByte(1);
        out.writeByte(3);
        out.writeUTF("Packages");
        out.writeUTF("");
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(3);
        out.writeUTF("Navigation");
        out.writeUTF("");
        out.writeByte(2);
        for (int i = 0; i < 2; i++) {
            out.writeInt(101);
            out.writeUTF(i == 0 ? "nav30" : "Navigation 30 days");
            out.writeUTF("Buy it for (PKG_RATE)?");
            out.writeUTF("4.99 EUR");
            out.writeUTF("30 days.");
            out.writeInt(i == 0 ? 10 : 2);
            out.writeLong(0);
        }
        String[] all = (String[]) concat(params, "2", "Licence text", "3", "+15550100", "4", "http://localhost/support",
                "18", LoginHandler.billingUrl, "19", "polaris");
        out.writeShort(all.length / 2);
        for (int i = 0; i < all.length; i += 2) {
            out.writeShort(Integer.parseInt(all[i]));
            out.writeUTF(all[i + 1]);
        }
        PlacesApp.run(() -> startup().responseReceived(new PageParams(), (byte) 11, bytes.toByteArray()));
    }

    static Object concat(String[] a, String... b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static int lastLoginMode() throws Exception {
        return ((Request) LicenceTest.logins.lastElement()).in().readByte();
    }

    @Test
    public void command01EntersTheMainMenu() throws Exception {
        feed(1, -1, "", 0);
        PlacesApp.await(100);
    }

    @Test
    public void command02OpensTheActivationCodeEntry() throws Exception {
        feed(2, -1, "", 0);
        PlacesApp.await(206);
    }

    @Test
    public void command03ShowsThePackages() throws Exception {
        feed(3, -1, "", 0);
        PlacesApp.await(207);
        assertEquals("Navigation 30 days", PlacesApp.label(1));
    }

    @Test
    public void command04ShowsTheTransactionId() throws Exception {
        feed(4, -1, "T-42", 0);
        NetworkTest.until(() -> Strings.get(105, "<TRANZ_ID>", "T-42").equals(PlacesApp.message()));
        assertEquals(-1, c.mainHandler.messageKind);              // closing it ends the program: taken off without it
        PlacesApp.run(() -> c.trySendScreen(true));
    }

    @Test
    public void command06And21OpenTheLink() throws Exception {
        feed(6, -1, "", 0);
        feed(21, -1, "", 0);
        NetworkTest.until(() -> LicenceTest.urls.size() == 2);
        assertEquals("[http://localhost/upgrade, http://localhost/upgrade]", LicenceTest.urls.toString());
        LicenceTest.urls.removeAllElements();
    }

    @Test
    public void command07ShowsTheAccountStatus() throws Exception {
        feed(7, -1, "", 0);
        PlacesApp.await(203);
        assertEquals("Paid until 2027.", Settings.statusMessage);
    }

    @Test
    public void command08UnpaidBillingAsksTheServerForItsPackages() throws Exception {
        int sent = LicenceTest.logins.size();
        feed(8, -1, "", 8);                                      // flag 8: no purchase without the billing's yes
        NetworkTest.until(() -> c.screenStack.getCurrentId() == 207 && LicenceTest.logins.size() > sent);
        assertEquals(2, lastLoginMode());
    }

    @Test
    public void command08bPaidBillingBuysAndTheServerRefuses() throws Exception {
        Field billing = StartupScreen.class.getDeclaredField("downloader");
        billing.setAccessible(true);
        billing.set(startup(), null);                            // a new billing client asks the billing server again
        BillingHandler.paid = true;                              // the test's own switch
        try {
            feed(8, -1, "", 0);
            NetworkTest.until(() -> "The purchase was refused.".equals(PlacesApp.message()));
            assertEquals(4, lastLoginMode());
        } finally {
            BillingHandler.paid = false;
        }
        PlacesApp.run(() -> c.trySendScreen(true));              // the message without its close (that ends the program)
    }

    @Test
    public void command12OpensTheLicenceMenuOverTheSupportPages() throws Exception {
        StartupScreen.busy = true;                               // the app runs already (command 1): a flow from inside it
        feed(12, -1, "", 0);
        PlacesApp.await(213);
        PlacesApp.back();
        NetworkTest.until(() -> c.screenStack.getCurrentId() == 216);
        PlacesApp.command(534);                                  // Contact support
        PlacesApp.await(217);
        PlacesApp.command(480);                                  // Call
        PlacesApp.command(481);                                  // Web site
        NetworkTest.until(() -> LicenceTest.urls.size() == 2);
        assertEquals("[tel:+15550100, http://localhost/support]", LicenceTest.urls.toString());
        LicenceTest.urls.removeAllElements();
    }

    @Test
    public void command14SendsTheRegistrationSms() throws Exception {
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                seen.write(b);
            }
        }, true));
        try {
            feed(14, -1, "", 0, "16", "+15550199");
            NetworkTest.until(() -> seen.toString().contains("SMS to +15550199:16792: 1000"));
        } finally {
            System.setOut(out);
        }
        assertTrue(startup().cancelled);
    }

    @Test
    public void command20WelcomePageButtonRunsTheCommand() throws Exception {
        feed(7, 1, "", 0);
        PlacesApp.await(205);
        PlacesApp.command(545);                                  // "Buy": the primary button runs command 7 again
        PlacesApp.await(203);
    }

    @Test
    public void command99WithoutTransactionIdExits() throws Exception {
        feed(4, -1, "", 0);
        assertTrue(c.isShuttingDown());
    }
}
