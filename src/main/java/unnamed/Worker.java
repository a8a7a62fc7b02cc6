/*
 * Background producer of guidance entries. start launches a thread that repeatedly asks the
 * playback matcher to build instructions from the current step, publishes each result into request
 * and refreshes listener after each pass. route and nextRoute alternate as current result and
 * scratch buffer, and the command, segment state and path objects are reused on every pass. start,
 * cancel and the thread's exit synchronize on this object, so the buffers are reset only when no
 * loop is using them. statusFlags bit 8 or the volatile cancelled flag ends the loop, and the
 * value 16 means the lookups gave up.
 */
package unnamed;

import java.util.Hashtable;

public final class Worker extends ScreenBase implements Runnable {

    public RowView request;
    public boolean lookupMode;

    private static int retryCount;
    public RouteTracker host;
    public Hashtable cache;
    InputBuffer nextRoute;
    InputBuffer route;
    private NavigationState engine;
    Location command;
    RouteNode segmentState;
    PathBuffer segmentPath;
    View listener;
    private ScreenListener matcher;
    public int statusFlags;
    public boolean complete;
    private int stepIndex;
    private volatile boolean cancelled;
    private boolean running;
    private int previousState;
    private int mode;
    private int sequence;

    /**
     * Passes the fixed id 404 to ScreenBase and registers itself as the engine's queue. route,
     * request, command and the segment objects stay null until assigned, and reset dereferences
     * all of them.
     */
    public Worker(int screenId, AppController composite) {
        super(404, composite);
        request = null;
        nextRoute = null;
        route = null;
        engine = null;
        command = null;
        segmentState = null;
        segmentPath = null;
        listener = null;
        matcher = null;
        statusFlags = 0;
        stepIndex = 0;
        mode = 1;
        sequence = 0;
        complete = false;
        lookupMode = false;
        cancelled = false;
        running = false;
        previousState = -1;
        engine = ((AppController)composite).gameState;
        engine.queue = this;
    }

    void reset() {
        clearRoute(route);
        clearRoute(nextRoute);
        command.reset();
        segmentState.reset();
        segmentPath.reset();
        request.clear();
    }

    /**
     * Each slot is reset along with the buffer, and the engine's path is marked invalid with
     * length 0.
     */
    private void clearRoute(InputBuffer buffer) {
        buffer.reset();
        for (int i = 0; i < buffer.slots.length; i++)
            buffer.slots[i].reset();

        engine.pathValid = false;
        engine.pathLength = 0;
    }

    public final synchronized void start() {
        if (!running) {
            if (matcher == null)
                matcher = ((AppController)super.parent).navigationThread.playback;

            // A changed AppState code, or an earlier run that gave up with 16, discards all
            // earlier results before restarting.
            if (previousState != AppState.stateChangedCode || statusFlags == 0x10) {
                statusFlags = 0;
                cancelled = true;
                complete = false;
                reset();
            }
            statusFlags = 0;
            // A finished list is not rebuilt; only the discard branch above or cancel clears
            // complete.
            if (!complete) {
                running = true;
                statusFlags |= 1;
                // The first step comes from the target's segment in target modes 1 and 4, and from
                // the route source's index otherwise.
                if (engine.target.mode == 1 || engine.target.mode == 4) {
                    stepIndex = engine.target.segment;
                    mode = 1;
                } else {
                    stepIndex = engine.routeSource.getIndex();
                    mode = 1;
                }
                sequence = 0;
                lookupMode = false;
                cancelled = false;
                Thread thread;
                (thread = new Thread(this)).setPriority(5);
                thread.start();
            }
        }
        previousState = AppState.stateChangedCode;
    }

    public final void run() {
        retryCount = 0;

        do {
            try {
                // A cancelled pass only sets bit 1, and the loop condition then ends the loop.
                if (!cancelled) {
                    // Until lookupMode is set, each pass publishes a placeholder entry with no
                    // icon, distances or sequence, and sets bit 2.
                    if (!lookupMode) {
                        request.clear();
                        request.label = Strings.get(150);
                        request.iconId = -1;
                        request.advance = 0;
                        request.remaining = 0;
                        request.sequence = -1;
                        statusFlags |= 2;
                    } else {
                        command.reset();
                        command.mode = 1;
                        command.segment = stepIndex;
                        command.offset = this.mode;
                        clearRoute(nextRoute);
                        // Looks up instructions for the current step, using route as the previous
                        // result and filling the freshly cleared nextRoute.
                        int result = matcher.buildInstructions(command, route, nextRoute, true, false, 41);
                        statusFlags = 0;
                        // Results -1 to -3 are failures. Each one sleeps 500 ms, and continue
                        // jumps straight to the loop condition, skipping the refresh. The 120th
                        // consecutive failure, after about a minute of sleeping, gives up with 16.
                        if (result == -1 || result == -2 || result == -3) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // give up after 120 failed lookups
                            if (++retryCount < 120)
                                continue;

                            statusFlags = 16;
                            break;
                        }
                        retryCount = 0;
                        if (result == 1 && nextRoute != null) {
                            request.clear();
                            // There is no break, so the last kind-1 slot supplies the label.
                            for (int i = 0; i < nextRoute.count; i++) {
                                RouteSegment segment;
                                if ((segment = nextRoute.slots[i]).kind == 1)
                                    request.label = segment.label;
                            }

                            request.complete = false;
                            // The first kind-8 slot's param1 becomes the icon, or -1 if there is
                            // none.
                            int targetIndex = -1;
                            for (int j = 0; j < nextRoute.count; j++) {
                                if (nextRoute.slots[j].kind != 8)
                                    continue;
                                targetIndex = nextRoute.slots[j].param1;
                                break;
                            }

                            request.iconId = targetIndex;

                            // Advance is the drop in sequence from the previous route. Without
                            // one, it is the depth difference between the first and last history
                            // states when both reads return 1, or else the measure of the single
                            // history entry.
                            int rem = 0;
                            if (route.sequence > 0)
                                rem = route.sequence - nextRoute.sequence;
                            else if (nextRoute.historyCount > 1) {
                                RouteNode startState = new RouteNode();
                                int startResult = engine.routeSource.writeState(nextRoute.history[0], startState);
                                RouteNode endState = new RouteNode();
                                int endResult = engine.routeSource.writeState(nextRoute.history[nextRoute.historyCount - 1], endState);
                                if (startResult == 1 && endResult == 1)
                                    rem = startState.depth - endState.depth;
                            } else
                                rem = PathMath.measure(nextRoute.history[0]);

                            request.advance = rem;

                            // Remaining is the depth at the last history state, or the route's own
                            // sequence when the history holds one entry.
                            int left = 0;
                            if (nextRoute.historyCount > 1) {
                                RouteNode pos = new RouteNode();
                                if (engine.routeSource.writeState(nextRoute.history[nextRoute.historyCount - 1], pos) == 1)
                                    left = pos.depth;
                            } else
                                left = nextRoute.sequence;

                            request.remaining = left;
                            request.sequence = (short)sequence++;

                            // A kind-32 slot marks the end: bit 8 stops the loop, and complete
                            // blocks later starts from rebuilding.
                            boolean finished = false;
                            for (int i = 0; i < nextRoute.count; i++) {
                                if (nextRoute.slots[i].kind != 32)
                                    continue;
                                finished = true;
                                break;
                            }

                            if (finished) {
                                statusFlags |= 8;
                                statusFlags |= 4;
                                complete = true;
                            } else
                                statusFlags |= 4;

                            // The swap makes the new result current and recycles the old buffer as
                            // scratch, which the next lookup clears.
                            InputBuffer previous = route;
                            route = nextRoute;
                            nextRoute = previous;
                        }
                        InputBuffer path;
                        // An empty history ends the loop with bit 8; break skips the refresh at
                        // the bottom, so the refresh is called here instead.
                        if ((path = route).historyCount < 1) {
                            statusFlags = 8;
                            listener.refresh();
                            break;
                        }
                        int stateResult = engine.routeSource.writeState(path.history[path.historyCount - 1], segmentState);
                        int pathResult = engine.routeSource.readPath(path.history[path.historyCount - 1], segmentPath);
                        int resume = path.markIndex;
                        // With both reads at 1 and a markIndex before the path's last point, the
                        // next lookup resumes at that offset on segmentState.id. Otherwise it uses
                        // offset 1 on segmentState.mode.
                        if (stateResult == 1 && pathResult == 1) {
                            if (resume != -1 && resume < PathMath.lastPointIndex(segmentPath)) {
                                mode = resume;
                                stepIndex = segmentState.id;
                            } else {
                                mode = 1;
                                stepIndex = segmentState.mode;
                            }
                        } else {
                            mode = 1;
                            stepIndex = segmentState.mode;
                        }
                    }
                } else
                    statusFlags |= 1;
            } catch (Exception e) {
                // Any exception retries the pass; continue goes to the loop condition without
                // refreshing.
                continue;
            }
            if (statusFlags != 0)
                listener.refresh();
        } while ((statusFlags & 8) == 0 && !cancelled);
        synchronized (this) {
            if (cancelled)
                reset();    // a cancel while the lookup ran: its buffers are cleared once it stopped using them
            // Clearing running under the lock lets a later start launch a fresh thread.
            running = false;
        }
    }

    /**
     * Clears the flags and complete so the next start rebuilds; a running thread sees the volatile
     * flag at its next loop check and resets on exit.
     */
    public final synchronized void cancel() {
        statusFlags = 0;
        cancelled = true;
        complete = false;
        if (!running)
            reset();
    }

    // the route changed (recalculation): the list is built again
    public final void flush() {
        cancel();
    }

    // the position moved: the view highlights the next maneuver
    public final void refresh() {
        ((LogViewScreen)listener).updateSelection();
    }
}
