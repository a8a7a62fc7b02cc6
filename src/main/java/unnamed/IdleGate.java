package unnamed;

/**
 * Idle-time housekeeping (AppController.useIdleTime, at exit and in the navigation thread's idle time):
 * lets the garbage collector run, at most once every ten seconds.
 */
public final class IdleGate {
    private static long lastRun;

    // True when it used the idle time.
    public static boolean isActive() {
        long now = System.currentTimeMillis();
        if (now - lastRun < 10000L) {
            return false;
        }
        lastRun = now;
        System.gc();
        return true;
    }
}
