package unnamed;

public interface Command2 {

    void start();

    void pause();

    void resume();

    void stop();

    void finish();

    void cancel();

    int id();

    void run();
}
