package unnamed;

public interface Command2 {

    void start();

    void pause();

    void resume();

    void enter();

    void exit();

    void refresh();

    int getId();

    void close();
}
