package unnamed;

public interface LoginListener {
    void loadData();

    void showFailure(Connection2 conn, byte code, String message);
}
