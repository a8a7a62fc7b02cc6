package unnamed;

/**
 * Keeps the display's backlight on while it runs (SonyEr.setBacklight, on a phone only):
 * the light is flashed again before it goes out.
 */
public final class BacklightWorker implements Runnable {
    private final Status host;
    public boolean stopped;
    public Thread thread;

    public BacklightWorker(Status host) {
        this.host = host;
        this.stopped = true;
    }

    public final void run() {
        while (!this.stopped) {
            this.host.display.flashBacklight(10000);
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
            }
        }
        this.host.display.flashBacklight(0);
    }
}
