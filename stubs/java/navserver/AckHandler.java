/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Acknowledges a request that needs no data back (statistics upload, types 21 and 22): the reply is the end chunk only.
 */
package navserver;

public final class AckHandler implements Handler {
    public void handle(Request request, Reply reply) {
        System.out.println("NavServer: acknowledged type " + request.type + ", " + request.payload.length + " bytes");
    }
}
