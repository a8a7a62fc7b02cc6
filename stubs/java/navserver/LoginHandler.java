/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Login / licence: request 8 (PageParams: u8 mode; u8 stage; i64 last sync time; UTF host; UTF session token;
 * i16 screen width; i16 screen height; u8 font size; UTF device key; UTF language; UTF language (device);
 * u8 n, n x {u8 type, UTF device id}; u8 n, n x {u8 type, UTF audio format}; u8 n, n x {i16 param, UTF value};
 * UTF name (activation code, mode 3); u8 n, n x i32 chosen package ids (mode 4)).
 * This stand-in is a licence server that never grants entry: it answers with reply 11 (analysis B §3.8) whose
 * command is 3 (show the package list: one group of two packages), and refuses every activation code (mode 3),
 * purchase (mode 4) and account request (mode 7) with an error chunk. A new user's first start (last sync time -1)
 * gets the welcome page 205 first (serverCode 2: its button "Continue" and Back run the command).
 * Server params sent: 2 licence text, 3 support number, 4 support link, 18/19 billing base URL and billing id
 * (BillingHandler, answers unpaid).
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LoginHandler implements Handler {

    /** Base URL of the billing stand-in (server param 18); tests on another port set it. */
    public static String billingUrl = "http://localhost:8080/billing/";

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        int mode = in.readByte();
        int stage = in.readByte();
        boolean first = in.readLong() == -1;
        in.readUTF();
        in.readUTF();
        int width = in.readShort();
        int height = in.readShort();
        in.readByte();
        String device = in.readUTF();
        request.session.values.put("device", device);
        String language = in.readUTF();
        in.readUTF();
        for (int n = in.readUnsignedByte(), i = 0; i < n; i++) {
            in.readByte();
            in.readUTF();
        }
        for (int n = in.readUnsignedByte(), i = 0; i < n; i++) {
            in.readByte();
            in.readUTF();
        }
        String version = "";
        for (int n = in.readUnsignedByte(), i = 0; i < n; i++) {
            if (in.readShort() == 24) {
                version = in.readUTF();
            } else {
                in.readUTF();
            }
        }
        String code = in.readUTF();
        int chosen = in.readUnsignedByte();
        System.out.println("NavServer: login mode " + mode + " stage " + stage + " screen " + width + "x" + height
                + " device " + device + " language " + language + " client " + version
                + (mode == 3 ? " code " + code : "") + (mode == 4 ? " packages " + chosen : ""));
        switch (mode) {
            case 3:
                reply.error(1, "The activation code is not valid.");
                return;
            case 4:
                reply.error(1, "The purchase was refused.");
                return;
            case 7:
                reply.error(1, "The account is not available.");
                return;
        }
        DataOutputStream out = reply.chunk(11);
        out.writeByte(3);                           // command: show the package list
        out.writeUTF("FF");                         // session id in the URL
        out.writeLong(System.currentTimeMillis());  // server time
        out.writeInt(0);                            // flags
        out.writeUTF("");                           // transaction id
        out.writeByte(first ? 2 : -1);              // first start: welcome page, else none: run the command
        out.writeUTF("Polaris");                    // welcome title
        out.writeUTF("");
        out.writeUTF(first ? "Welcome to Polaris." : "");   // welcome text
        out.writeUTF(first ? "Continue" : "");      // button labels
        out.writeUTF("");
        out.writeByte(5);                           // default command
        out.writeUTF("");                           // link (commands 6, 21)
        out.writeByte(0);
        out.writeUTF("Account");                    // account status title (203)
        out.writeUTF("");
        out.writeUTF("No active subscription.");    // account status text
        out.writeByte(1);                           // account status commands
        out.writeUTF("Refresh");
        out.writeByte(1);
        out.writeByte(3);                           // package list: display mode, title, subtitle
        out.writeUTF("Packages");
        out.writeUTF("Choose a package");
        out.writeByte(1);                           // one group
        out.writeByte(1);
        out.writeByte(3);                           // check boxes
        out.writeUTF("Navigation");
        out.writeUTF("");
        out.writeByte(2);                           // two packages
        writePackage(out, 101, "Navigation 30 days", "4.99 EUR",
                "Turn-by-turn navigation with voice guidance for 30 days.");
        writePackage(out, 102, "Navigation 1 year", "39.99 EUR",
                "Turn-by-turn navigation with voice guidance for one year.");
        out.writeShort(5);                          // server params
        out.writeShort(2);
        out.writeUTF("No active subscription.");
        out.writeShort(3);
        out.writeUTF("+15550100");
        out.writeShort(4);
        out.writeUTF("http://localhost/support");
        out.writeShort(18);
        out.writeUTF(billingUrl);
        out.writeShort(19);
        out.writeUTF("polaris");
    }

    private static void writePackage(DataOutputStream out, int id, String name, String price, String detail)
            throws IOException {
        out.writeInt(id);
        out.writeUTF(name);
        out.writeUTF("Buy " + name + " for " + price + "?");
        out.writeUTF(price);
        out.writeUTF(detail);
        out.writeInt(2);                            // can be bought, shown; not owned (1), not third-party (8)
        out.writeLong(0);
    }
}
