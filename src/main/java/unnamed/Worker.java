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
    StateRecord2 positionA;
    PathBuffer positionB;
    Command2 listener;
    private ScreenListener matcher;
    public int statusFlags;
    public boolean complete;
    private int stepIndex;
    private boolean cancelled;
    private boolean running;
    private int previousState;
    private int mode;
    private int sequence;

    public Worker(int screenId, AppController composite) {
        super(404, composite);
        request = null;
        nextRoute = null;
        route = null;
        engine = null;
        command = null;
        positionA = null;
        positionB = null;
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
    }

    void reset() {
        clearRoute(route);
        clearRoute(nextRoute);
        command.reset();
        positionA.reset();
        positionB.reset();
        request.clear();
    }

    private void clearRoute(InputBuffer buffer) {
        buffer.reset();
        for (int i = 0; i < buffer.slots.length; i++)
            buffer.slots[i].reset();

        engine.busy = false;
        engine.index = 0;
    }

    public final void start() {
        if (!running) {
            if (matcher == null)
                matcher = host.layers.engine.matcher;

            if (previousState != AppState.stateChangedCode || statusFlags == 0x10) {
                statusFlags = 0;
                cancelled = true;
                complete = false;
                reset();
            }
            statusFlags = 0;
            if (!complete) {
                running = true;
                statusFlags |= 1;
                if (engine.settings.type == 1 || engine.settings.type == 4) {
                    stepIndex = engine.route.position;
                    mode = 1;
                } else {
                    stepIndex = engine.store.firstIndex();
                    mode = 1;
                }
                sequence = 0;
                lookupMode = false;
                cancelled = false;
                Thread threadObj;
                (threadObj = new Thread(this)).setPriority(5);
                threadObj.start();
            }
        }
        previousState = AppState.stateChangedCode;
    }

    public final void run() {
        retryCount = 0;

        do {
            try {
                if (!cancelled) {
                    if (!lookupMode) {
                        request.clear();
                        request.label = Strings.get(150);
                        request.index = -1;
                        request.advance = 0;
                        request.remaining = 0;
                        request.sequence = -1;
                        statusFlags |= 2;
                    } else {
                        command.reset();
                        int step = stepIndex;
                        Location cmd = command;
                        int stepMode = this.mode;
                        cmd.mode = 1;
                        cmd.level = step;
                        cmd.score = stepMode;
                        clearRoute(nextRoute);
                        int result = matcher.findRoute(command, route, nextRoute, true, false, 41);
                        statusFlags = 0;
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
                            for (int i = 0; i < nextRoute.count; i++) {
                                RouteSegment segment;
                                if ((segment = nextRoute.slots[i]).type == 1)
                                    request.label = segment.value;
                            }

                            request.complete = false;
                            int targetIndex = -1;
                            for (int j = 0; j < nextRoute.count; j++) {
                                if (nextRoute.slots[j].type != 8)
                                    continue;
                                targetIndex = nextRoute.slots[j].target;
                                break;
                            }

                            request.index = targetIndex;

                            int rem = 0;
                            if (route.remaining > 0)
                                rem = route.remaining - nextRoute.remaining;
                            else if (nextRoute.pointCount > 1) {
                                StateRecord2 startx = new StateRecord2();
                                int startResult = engine.store.readState(nextRoute.points[0], startx);
                                StateRecord2 endx = new StateRecord2();
                                int endResult = engine.store.readState(nextRoute.points[nextRoute.pointCount - 1], endx);
                                if (startResult == 1 && endResult == 1)
                                    rem = startx.remaining - endx.remaining;
                            } else
                                rem = PathMath.measure(nextRoute.points[0]);

                            request.advance = rem;

                            int left = 0;
                            if (nextRoute.pointCount > 1) {
                                StateRecord2 pos = new StateRecord2();
                                if (engine.store.readState(nextRoute.points[nextRoute.pointCount - 1], pos) == 1)
                                    left = pos.remaining;
                            } else
                                left = nextRoute.remaining;

                            request.remaining = left;
                            request.sequence = (short)sequence++;

                            boolean finished = false;
                            for (int i = 0; i < nextRoute.count; i++) {
                                if (nextRoute.slots[i].type != 32)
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

                            InputBuffer previous = route;
                            route = nextRoute;
                            nextRoute = previous;
                        }
                        InputBuffer path;
                        if ((path = route).pointCount < 1) {
                            statusFlags = 8;
                            listener.reset();
                            break;
                        }
                        int stateResult = engine.store.readState(path.points[path.pointCount - 1], positionA);
                        int pathResult = engine.store.readPath(path.points[path.pointCount - 1], positionB);
                        int resume = path.resumeMode;
                        if (stateResult == 1 && pathResult == 1) {
                            if (resume != -1 && resume < PathMath.modeCount(positionB)) {
                                mode = resume;
                                stepIndex = positionA.altIndex;
                            } else {
                                mode = 1;
                                stepIndex = positionA.index;
                            }
                        } else {
                            mode = 1;
                            stepIndex = positionA.index;
                        }
                    }
                } else
                    statusFlags |= 1;
            } catch (Exception e) {
                continue;
            }
            if (statusFlags != 0)
                listener.reset();
        } while ((statusFlags & 8) == 0 && !cancelled);
        running = false;
    }

    public final void cancel() {
        statusFlags = 0;
        cancelled = true;
        complete = false;
        reset();
    }
}
