/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * One Handler answers one request type: it reads the request payload and adds the reply chunks.
 */
package navserver;

import java.io.IOException;

public interface Handler {
    void handle(Request request, Reply reply) throws IOException;
}
