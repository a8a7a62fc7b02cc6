/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Third-party billing (RemoteConfig): HTTP POST <param 18>authorize?bid=<param 19> and
 * <param 18>purchase?bid=..&pkg=..&rate=.., answered with "key=value" lines.
 * The stand-in answers authorization=false and purchased=false, unless a test sets paid.
 */
package navserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

public final class BillingHandler implements HttpHandler {

    /** Set only by a test's own call: then the user is authorized and purchases succeed. */
    public static volatile boolean paid = false;

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String text;
            if (path.endsWith("/authorize")) {
                text = paid ? "authorization=true\npk.count=2\n"
                        + "pk.0.pkg=nav30\npk.0.name=Navigation 30 days\npk.0.desc=\npk.0.rate=4.99\npk.0.currency=EUR\n"
                        + "pk.1.pkg=nav365\npk.1.name=Navigation 1 year\npk.1.desc=\npk.1.rate=39.99\npk.1.currency=EUR\n"
                        : "authorization=false\n";
            } else if (path.endsWith("/purchase")) {
                text = "purchased=" + paid + "\n";
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            System.out.println("NavServer: billing " + exchange.getRequestURI() + " -> " + text.trim().replace('\n', ' '));
            byte[] body = text.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.flush();
        } finally {
            exchange.close();
        }
    }
}
