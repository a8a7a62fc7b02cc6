/*
 * Runs server requests on a fixed pool of NetworkThread workers behind one shared instance. submit
 * wraps each request in a NetworkRequest and queues it. dequeue hands out the highest priority
 * first and counts each hand-out in activeCount. When that count equals the worker count, a new
 * task may preempt the lowest-priority running task. Queue changes and searches over running tasks
 * lock the pendingTasks vector, which is also the monitor that enqueue notifies and shutdown wakes
 * with notifyAll.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class RequestDispatcher {
    /**
     * The shared instance; getInstance creates it and shutdown clears it.
     */
    static RequestDispatcher instance;
    public String sessionKey;
    public static String connectionSuffix = "";
    public static String authUser;
    public static String authPassword;
    public static boolean sendCredentials;
    public static int authFailures;
    /**
     * Counts every submit across instances; nothing here resets it.
     */
    public static int requestCount;
    public int maxRetries;
    public int timeoutMillis;
    Vector pendingTasks;
    Status connector;
    private CellSource cellSource;
    public static int sessionId = -1;
    private NetworkThread[] workers;
    /**
     * Number of tasks handed out by dequeue; submit compares it with the worker count to decide
     * whether to preempt.
     */
    int activeCount;

    /**
     * Every worker starts as soon as it is created; a priority of 0 or less keeps the thread's
     * default.
     */
    private RequestDispatcher(int threadCount, int priority) {
        this.sessionKey = "FF";
        this.maxRetries = 2;
        // 900000 ms is 15 minutes.
        this.timeoutMillis = 900000;
        this.pendingTasks = new Vector();
        this.activeCount = 0;
        this.workers = new NetworkThread[threadCount];
        for (int i = 0; i < threadCount; i++) {
            NetworkThread thread = new NetworkThread(this, i);
            if (priority > 0) {
                thread.setPriority(priority);
            }
            this.workers[i] = thread;
            thread.start();
        }
    }

    /**
     * Only the first call builds the dispatcher and fixes connector, cellSource, thread count and
     * priority. Later calls only update NetworkRequest.baseUrl, and only when the trimmed URL is
     * longer than three characters, so null or a short string leaves it unchanged.
     */
    public static synchronized RequestDispatcher getInstance(Status connector, CellSource cellSource, String baseUrl, int threadCount, int priority) {
        String trimmed;
        if (instance == null) {
            instance = new RequestDispatcher(threadCount, priority);
            instance.connector = connector;
            instance.cellSource = cellSource;
        }
        if (baseUrl != null && (trimmed = baseUrl.trim()).length() > 3) {
            NetworkRequest.baseUrl = trimmed;
        }
        return instance;
    }

    /**
     * Marks every worker stopped, cancels its running task, empties the queue and wakes all
     * waiting threads. A later getInstance then builds a new dispatcher.
     */
    public static synchronized void shutdown() {
        NetworkThread thread;
        if (instance != null) {
            RequestDispatcher dispatcher = instance;
            for (int i = 0; i < dispatcher.workers.length; i++) {
                (thread = dispatcher.workers[i]).stopped = true;
                if (thread.currentTask != null) {
                    thread.currentTask.cancel(false);
                }
            }
            synchronized (dispatcher.pendingTasks) {
                dispatcher.clearQueue();
                dispatcher.pendingTasks.notifyAll();
            }
            instance = null;
        }
    }

    public final void submit(ServerRequest request, Listener listener, int priority) {
        if (request == null || listener == null) {
            throw new IllegalArgumentException("Request and ResponseListener must not be null");
        }
        NetworkRequest task = new NetworkRequest(request, this.cellSource, listener, priority);
        requestCount++;
        synchronized (this.pendingTasks) {
            enqueue(task);
            // all workers busy: preempt the lowest-priority running task if the new one outranks it
            if (this.activeCount == this.workers.length) {
                NetworkRequest lowest = null;
                for (int i = 0; i < this.workers.length; i++) {
                    NetworkThread worker = this.workers[i];
                    NetworkRequest active = worker.currentTask;
                    // An idle worker, or one whose task is cancelled or finished, means a slot is
                    // free, so nothing is preempted. Example: with running priorities 5 and 3, a
                    // new task of 6 or 4 cancels the 3, and a new task of 2 cancels nothing.
                    if (active == null || active.cancelled || active.finished) {
                        lowest = null;
                        break;
                    } else if (task.currentPriority > active.currentPriority && (lowest == null || lowest.currentPriority > active.currentPriority)) {
                        lowest = active;
                    }
                }
                if (lowest != null) {
                    lowest.cancel(true);
                }
            }
        }
    }

    /**
     * Sets the matching task's priority to 10 rather than cancelling it. Running tasks are
     * searched first, then the queue, and only the first match changes.
     */
    public final void cancelRequest(ServerRequest request, int priority) {
        if (request == null) {
            return;
        }
        synchronized (this.pendingTasks) {
            int found = 0;
            for (int i = 0; i < this.workers.length; i++) {
                NetworkThread worker = this.workers[i];
                NetworkRequest active = worker.currentTask;
                if (active != null && active.request == request) {
                    active.setPriority(10);
                    found = 1;
                    break;
                }
            }
            if (found == 0 && this.pendingTasks.size() > 0) {
                Enumeration items = this.pendingTasks.elements();
                while (items.hasMoreElements()) {
                    NetworkRequest task = (NetworkRequest) items.nextElement();
                    if (task.request == request) {
                        task.setPriority(10);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Searches the same way as cancelRequest, but cancels the first matching task with
     * cancel(false).
     */
    public final void abortRequest(ServerRequest request) {
        if (request == null) {
            return;
        }
        synchronized (this.pendingTasks) {
            int found = 0;
            for (int i = 0; i < this.workers.length; i++) {
                NetworkThread worker = this.workers[i];
                NetworkRequest active = worker.currentTask;
                if (active != null && active.request == request) {
                    active.cancel(false);
                    found = 1;
                    break;
                }
            }
            if (found == 0 && this.pendingTasks.size() > 0) {
                Enumeration items = this.pendingTasks.elements();
                while (items.hasMoreElements()) {
                    NetworkRequest task = (NetworkRequest) items.nextElement();
                    if (task.request == request) {
                        task.cancel(false);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes queued tasks only; running tasks are not touched.
     */
    public final void clearPending() {
        synchronized (this.pendingTasks) {
            this.pendingTasks.removeAllElements();
        }
    }

    final void enqueue(NetworkRequest task) {
        synchronized (this.pendingTasks) {
            this.pendingTasks.addElement(task);
            this.pendingTasks.notify();
        }
    }

    /**
     * Takes the queued task with the highest currentPriority and removes it; on a tie it takes the
     * earliest, since only a strictly higher value replaces the best. Each hand-out is counted in
     * activeCount. An empty queue returns null without waiting or counting.
     */
    final NetworkRequest dequeue() {
        NetworkRequest next;
        synchronized (this.pendingTasks) {
            int best = Integer.MIN_VALUE;
            int bestIndex = -1;
            int size = this.pendingTasks.size();
            for (int i = 0; i < size; i++) {
                NetworkRequest candidate = (NetworkRequest) this.pendingTasks.elementAt(i);
                if (candidate.currentPriority > best) {
                    best = candidate.currentPriority;
                    bestIndex = i;
                }
            }
            if (bestIndex > -1) {
                next = (NetworkRequest) this.pendingTasks.elementAt(bestIndex);
                this.pendingTasks.removeElementAt(bestIndex);
                this.activeCount++;
            } else {
                next = null;
            }
        }
        return next;
    }

    private void clearQueue() {
        synchronized (this.pendingTasks) {
            this.pendingTasks.removeAllElements();
        }
    }
}
