package unnamed;

public interface Listener {
    void onDone();

    void onMessageText(Connection2 conn, byte opcode, String text);
}
