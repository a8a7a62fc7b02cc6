/*
 * A worker loop that takes tasks from a shared RequestDispatcher and runs them one at a time until
 * stopped is set. Taking a task, decrementing activeCount and waiting all lock queue.pendingTasks,
 * while the task itself runs outside the lock. An idle worker sleeps on that lock until it is
 * notified or interrupted.
 */
package unnamed;

public final class NetworkThread extends Thread
{
    boolean stopped;
    private RequestDispatcher queue;
    NetworkRequest currentTask;

    public NetworkThread(RequestDispatcher q, int number)
    {
        super("Network thread #" + number);
        this.stopped = false;
        this.queue = q;
    }

    public final void run()
    {
        // stopped is checked only between tasks and wake-ups, so a running task or a wait is not
        // cut short by setting it.
        while (!stopped)
        {
            synchronized (queue.pendingTasks)
            {
                currentTask = queue.dequeue();
            }
            if (currentTask != null)
            {
                try
                {
                    // currentTask stays set while the task runs.
                    currentTask.process();
                }
                catch (Throwable t)
                {
                    // the task's own failure: this worker goes on with the next task
                }
                currentTask = null;
                synchronized (queue.pendingTasks)
                {
                    // activeCount drops even when the task throws, so a failing task still counts
                    // as finished.
                    queue.activeCount -= 1;
                }
            }
            else
            {
                synchronized (queue.pendingTasks)
                {
                    try
                    {
                        if (queue.pendingTasks.isEmpty())    // a task queued since the dequeue above is not waited past
                        {
                            queue.pendingTasks.wait();
                        }
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
            }
        }
    }
}
