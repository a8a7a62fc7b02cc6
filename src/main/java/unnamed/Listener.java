/*
 * Callbacks for a ServerRequest: typed data chunks, end of response, error codes and cancellation.
 */
package unnamed;

public interface Listener {
    void requestCancelled();

    void responseReceived(ServerRequest request, byte type, byte[] data);

    void endOfResponse(ServerRequest request);

    void errorReceived(ServerRequest request, byte code, String message);
}
