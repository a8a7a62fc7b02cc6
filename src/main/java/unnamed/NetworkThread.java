package unnamed;

public final class NetworkThread extends Thread
{
    boolean running;
    private RequestDispatcher queue;
    NetworkRequest currentTask;

    public NetworkThread(RequestDispatcher q, int threadId)
    {
        super("Network thread #" + threadId);
        this.running = false;
        this.queue = q;
    }

    public final void run()
    {
        while (!running)
        {
            synchronized (queue.pendingTasks)
            {
                currentTask = queue.dequeue();
            }
            if (currentTask != null)
            {
                try
                {
                    currentTask.process();
                }
                catch (Throwable t)
                {
                    throw t;
                }
                currentTask = null;
                synchronized (queue.pendingTasks)
                {
                    queue.activeCount -= 1;
                }
            }
            else
            {
                synchronized (queue.pendingTasks)
                {
                    try
                    {
                        queue.pendingTasks.wait();
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
            }
        }
    }
}
