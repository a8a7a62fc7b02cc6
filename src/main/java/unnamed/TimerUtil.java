package unnamed;

// Timer thread over a list of CacheNode entries kept in order of their dueTime.
// A due entry calls owner.handleKey(x); while that returns true it runs again every delay ms.
public final class TimerUtil implements Runnable {
    private static final Object lock = new Object();
    private static CacheNode head = null;
    private static Thread thread = null;
    private static boolean running = false;
    private static CacheNode firing = null;
    private static boolean firingCancelled = false;

    private TimerUtil() {
    }

    public static CacheNode schedule(int id, KeyListener owner, int delay) {
        return schedule(new CacheNode(id), owner, delay);
    }

    public static CacheNode schedule(CacheNode node, KeyListener owner, int delay) {
        if (node == null) {
            node = new CacheNode(0);
        }
        synchronized (lock) {
            unlink(node);
            node.owner = owner;
            node.delay = delay;
            node.dueTime = System.currentTimeMillis() + delay;
            insert(node);
            lock.notifyAll();
        }
        return node;
    }

    public static void cancel(CacheNode node) {
        if (node == null) {
            return;
        }
        synchronized (lock) {
            unlink(node);
            if (node == firing) {
                firingCancelled = true;
            }
        }
    }

    // Starts the timer thread with the given thread priority.
    public static void start(int priority) {
        synchronized (lock) {
            running = true;
            if (thread == null) {
                thread = new Thread(new TimerUtil());
                thread.setPriority(priority);
                thread.start();
            }
        }
    }

    // Stops the timer thread and drops every timer; true if it was running.
    public static boolean clearAll() {
        boolean wasRunning;
        synchronized (lock) {
            wasRunning = running;
            running = false;
            while (head != null) {
                unlink(head);
            }
            if (firing != null) {
                firingCancelled = true;
            }
            lock.notifyAll();
        }
        return wasRunning;
    }

    private static void insert(CacheNode node) {
        CacheNode prev = null;
        CacheNode cur = head;
        while (cur != null && cur.dueTime <= node.dueTime) {
            prev = cur;
            cur = cur.next;
        }
        node.parent = prev;
        node.next = cur;
        if (prev == null) {
            head = node;
        } else {
            prev.next = node;
        }
        if (cur != null) {
            cur.parent = node;
        }
        node.scheduled = true;
    }

    private static void unlink(CacheNode node) {
        if (!node.scheduled) {
            return;
        }
        if (node.parent == null) {
            head = node.next;
        } else {
            node.parent.next = node.next;
        }
        if (node.next != null) {
            node.next.parent = node.parent;
        }
        node.parent = null;
        node.next = null;
        node.scheduled = false;
    }

    public final void run() {
        while (true) {
            CacheNode node;
            synchronized (lock) {
                if (!running) {
                    thread = null;
                    return;
                }
                long wait;
                if (head == null) {
                    wait = 0L;
                } else {
                    wait = head.dueTime - System.currentTimeMillis();
                    if (wait <= 0L) {
                        wait = -1L;
                    }
                }
                if (wait >= 0L) {
                    try {
                        lock.wait(wait);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                node = head;
                unlink(node);
                firing = node;
                firingCancelled = false;
            }
            boolean again = false;
            try {
                again = node.owner != null && node.owner.handleKey(node.x);
            } catch (Throwable t) {
            }
            synchronized (lock) {
                if (again && running && !firingCancelled && !node.scheduled) {
                    node.dueTime = System.currentTimeMillis() + node.delay;
                    insert(node);
                }
                firing = null;
            }
        }
    }
}
