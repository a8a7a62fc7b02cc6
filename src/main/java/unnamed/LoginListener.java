package unnamed;

public interface LoginListener {
    void loadData();

    void showFailure(ServerRequest conn, byte code, String message);
}
