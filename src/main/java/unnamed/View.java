/*
 * Lifecycle contract for screens: start, pause and resume, enter and exit, refresh, id and close.
 */
package unnamed;

public interface View {

    void start();

    void pause();

    void resume();

    void enter();

    void exit();

    void refresh();

    int getId();

    void close();
}
