package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import midlet.SonyEr;
import navserver.LoginHandler;
import navserver.NavServer;
import navserver.Request;
import org.junit.BeforeClass;
import org.junit.Test;

/** Requests through the running program's RequestDispatcher.submit to NavServer on a free port. */
public class NetworkTest {
    static NavServer server;
    static AppController app;
    /** The login (8) and StatusPacket (22) requests the server got. */
    static final Vector seen = new Vector();
    /** The next StatusPacket gets error -61 (session expired). */
    static volatile boolean expire;

    /** StatusPacket value 0: three chunks (the 2nd one compressed); value 1: one chunk, then an error chunk. */
    @BeforeClass
    public static void startApp() throws Exception {
        NavServer.register(22, (request, reply) -> {
            seen.addElement(request);
            if (expire) {
                expire = false;
                reply.error(-61, "Session expired");
                return;
            }
            reply.chunk(40, "a".getBytes());
            if (request.in().readByte() == 1) {
                reply.error(-12, "No route found");
                return;
            }
            reply.chunk(41, new byte[NavServer.COMPRESS_OVER + 1]);
            reply.chunk(42, "c".getBytes());
        });
        NavServer.register(8, (request, reply) -> {
            seen.addElement(request);
            new LoginHandler().handle(request, reply);
        });
        server = new NavServer(0);
        server.start();
        Colors.defaultServerUrl = "http://localhost:" + server.getPort();
        SonyEr midlet = (SonyEr) Emu.start(SonyEr.class);
        PlacesApp.welcome(midlet);
        app = midlet.controller;
        seen.removeAllElements();
    }

    /** A listener as the program's: errors go to MenuDispatcher.handleCommand first. */
    static final class Answers implements Listener {
        final Vector chunks = new Vector();
        final Vector errors = new Vector();
        volatile String error;
        volatile boolean ended;

        public void requestCancelled() {
        }

        public void responseReceived(ServerRequest request, byte type, byte[] data) {
            chunks.addElement(type + ":" + data.length);
        }

        public void endOfResponse(ServerRequest request) {
            ended = true;
        }

        public void errorReceived(ServerRequest request, byte code, String text) {
            errors.addElement(new Integer(code));
            if (!MenuDispatcher.handleCommand(code, request, this)) {
                error = code + " " + text;
            }
        }

        void await() throws Exception {
            until(() -> ended || error != null);
        }
    }

    static Answers send(int value) {
        StatusPacket packet = new StatusPacket();
        packet.value = (byte) value;
        Answers answers = new Answers();
        app.getSession().submit(packet, answers, 50);
        return answers;
    }

    static void until(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static final String ALL = "[40:1, 41:" + (NavServer.COMPRESS_OVER + 1) + ", 42:1]";

    @Test
    public void chunksReachTheListener() throws Exception {
        Answers a = send(0);
        a.await();
        assertEquals(null, a.error);
        assertEquals(ALL, a.chunks.toString());
    }

    @Test
    public void errorChunkReachesErrorReceived() throws Exception {
        Answers a = send(1);
        a.await();
        assertEquals("-12 No route found", a.error);
        assertEquals("[40:1]", a.chunks.toString());
    }

    @Test
    public void cutReplyIsResumed() throws Exception {
        server.cutAfterChunks = 2;
        Answers a = send(0);
        a.await();
        assertEquals(null, a.error);
        assertEquals(ALL, a.chunks.toString());
        Request resent = (Request) seen.lastElement();
        assertTrue(resent.resend);
        assertEquals(2, resent.chunksReceived);
    }

    /** HTTP 403 and 506 end the request with one error each (-13, -14); it is not sent again. */
    @Test
    public void refusedRequestEndsWithOneError() throws Exception {
        int[] status = new int[1], hits = new int[1];
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        refusing.createContext("/", exchange -> { hits[0]++; exchange.sendResponseHeaders(status[0], -1); exchange.close(); });
        refusing.start();
        String url = NetworkRequest.baseUrl;
        NetworkRequest.baseUrl = "http://localhost:" + refusing.getAddress().getPort();
        try {
            status[0] = 403;
            Answers a = send(0);
            a.await();
            status[0] = 506;
            Answers b = send(0);
            b.await();
            Thread.sleep(4000);                  // a request sent again would come after 3 s
            assertEquals("[-13]", a.errors.toString());
            assertEquals("[-14]", b.errors.toString());
            assertEquals(2, hits[0]);
        } finally {
            NetworkRequest.baseUrl = url;
            refusing.stop(0);
        }
    }
}
