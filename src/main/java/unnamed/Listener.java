package unnamed;

public interface Listener {
    void requestCancelled();

    void responseReceived(Connection2 request, byte type, byte[] data);

    void endOfResponse(Connection2 request);

    void errorReceived(Connection2 request, byte code, String message);
}
