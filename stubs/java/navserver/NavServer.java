/*
 * NavServer: stand-in for the navigation server the MIDlet talks to (plain Java SE, not part of the MIDlet).
 * The real server can't be had; this one speaks the binary protocol of
 * NetworkRequest, so the program and its tests have something to talk to on this machine.
 *
 *   java -cp target/classes navserver.NavServer [port] [--sign-in] [--offer-routes]   (port 8080 by default;
 *   Colors.defaultServerUrl; --offer-routes: new routes that ask for traffic are offered as alternatives, reply 33)
 *
 * HTTP POST to any path on localhost. The body is the request frame (Request); the answer is
 *   u8 0; i32 session id; then chunks: u8 0 (plain) or 1 (compressed: i32 length, i32 raw length, gzip block);
 *   u8 type; i32 length; payload. The reply ends with chunk 1 (end) or chunk 0 (error: u8 code, UTF message).
 * A re-sent request (re-send flag set) gets the chunks after the ones the client already has (resume).
 * Chunks larger than COMPRESS_OVER bytes go compressed (DecodingStream reads them).
 * With the sign-in switch on, a request that carries no credentials, of a session not yet signed in, gets HTTP 401.
 * One Handler a request type, registered in the table below.
 */
package navserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

public final class NavServer {

    /** Request type → Handler. */
    static final Hashtable HANDLERS = new Hashtable();

    /** Request type of the statistics upload (AuditLog). */
    public static final int AUDIT_LOG = 23;

    static {
        // one line a request type
        register(8, new LoginHandler());
        register(11, new ContentVersionsHandler());
        register(2, new AddressSearchHandler());
        register(10, new ReverseGeocodeHandler());
        register(12, new PoiSearchHandler());
        register(19, new CellPositionHandler());
        register(6, new MapPageHandler());
        register(17, new DeckPageHandler());
        register(21, new BrowseRouteHandler());
        register(4, new RouteHandler());
        register(22, new AckHandler());
        register(AUDIT_LOG, new AckHandler());
        register(14, new TrafficHandler());
        register(15, new PlacesSyncHandler());
        register(16, new PlacesChangeHandler());
    }

    public static void register(int type, Handler handler) {
        HANDLERS.put(new Integer(type), handler);
    }

    /** Payloads larger than this many bytes are sent compressed. */
    public static int COMPRESS_OVER = 1024;

    /** Sign-in switch: when on, requests without credentials get HTTP 401 until their session signed in. */
    public volatile boolean signInRequired;
    /** For tests: when >= 0, the next reply is cut off (connection closed) after this many data chunks. */
    public volatile int cutAfterChunks = -1;

    private final Hashtable sessions = new Hashtable();
    private int nextSessionId = 1;
    private final HttpServer http;

    public NavServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/billing/", new BillingHandler());
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        NavServer server = new NavServer(port);
        for (int i = 1; i < args.length; i++) {
            if ("--sign-in".equals(args[i])) {
                server.signInRequired = true;
            }
            if ("--offer-routes".equals(args[i])) {
                TrafficHandler.offerRoutes = true;
            }
        }
        server.start();
        System.out.println("NavServer on http://localhost:" + server.getPort() + (server.signInRequired ? " (sign-in on)" : ""));
    }

    private synchronized Session session(int id) {
        Session s = (Session) sessions.get(new Integer(id));
        if (s == null) {
            s = new Session(nextSessionId++);
            sessions.put(new Integer(s.id), s);
        }
        return s;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Request request = Request.parse(readAll(exchange.getRequestBody()));
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Basic ")) {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8");
                int colon = pair.indexOf(':');
                request.user = colon < 0 ? pair : pair.substring(0, colon);
                request.password = colon < 0 ? "" : pair.substring(colon + 1);
            }
            request.session = session(request.sessionId);
            if (request.user != null) {
                request.session.signedIn = true;
            }
            System.out.println("NavServer: " + request + (request.user != null ? " user " + request.user : ""));
            if (signInRequired && !request.session.signedIn) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"NavServer\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            Reply reply = new Reply();
            Handler handler = (Handler) HANDLERS.get(new Integer(request.type));
            if (handler == null) {
                reply.error(-2, "No handler for request type " + request.type);
            } else {
                try {
                    handler.handle(request, reply);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply.error(-2, "Handler for request type " + request.type + " failed: " + e);
                }
            }
            answer(exchange, request, reply);
        } catch (IOException e) {
            e.printStackTrace();
            if (exchange.getResponseCode() == -1) {
                exchange.sendResponseHeaders(400, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, Request request, Reply reply) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeInt(request.session.id);
        int cut = cutAfterChunks;
        cutAfterChunks = -1;
        int written = 0;
        boolean cutOff = false;
        int first = request.resend ? Math.min(request.chunksReceived, reply.count()) : 0;
        for (int i = first; i < reply.count(); i++) {
            if (written == cut) {
                cutOff = true;
                break;
            }
            writeChunk(out, reply.typeAt(i), reply.payloadAt(i));
            written++;
        }
        if (!cutOff) {
            if (reply.failed) {
                ByteArrayOutputStream error = new ByteArrayOutputStream();
                DataOutputStream e = new DataOutputStream(error);
                e.writeByte(reply.errorCode);
                e.writeUTF(reply.errorMessage);
                writeChunk(out, 0, error.toByteArray());
            } else {
                writeChunk(out, 1, new byte[0]);
            }
        }
        out.flush();
        byte[] body = bytes.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, cutOff ? 0 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.flush();
        if (cutOff) {
            System.out.println("NavServer: reply cut off after " + written + " chunks");
        }
    }

    private static void writeChunk(DataOutputStream out, int type, byte[] payload) throws IOException {
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(chunk);
        c.writeByte(type);
        c.writeInt(payload.length);
        c.write(payload);
        c.flush();
        byte[] raw = chunk.toByteArray();
        if (payload.length > COMPRESS_OVER) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(packed);
            gz.write(raw);
            gz.finish();
            byte[] block = packed.toByteArray();
            out.writeByte(1);
            out.writeInt(block.length);
            out.writeInt(raw.length);
            out.write(block);
        } else {
            out.writeByte(0);
            out.write(raw);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
