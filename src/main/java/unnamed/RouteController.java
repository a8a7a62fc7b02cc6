/*
 * Drives route requests to a server and reacts to their replies, sharing progress through the
 * NavigationState in session. start and handleKey lead through checkRoute, beginRequest or
 * startRequest into dispatchRoute. dispatchRoute shows a prompt, and sendRoute builds a
 * RouteSettings and submits it with this object as the listener. responseReceived parses or
 * forwards reply data, errorReceived rolls session.stage back, and endOfResponse clears the
 * pending request. The pending request, phase and the cancelled and finished flags tie these calls
 * together, while reset and clearSession hold the dispatcher's monitor as they tear navigation
 * state down.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class RouteController extends ScreenBase implements Listener, Callback, KeyListener {
    private boolean loading = false;
    public byte previousMode;
    public boolean stopPending = false;
    public int mapWidth;
    public int mapHeight;
    /**
     * -1 until the first onTimeout; sendRoute copies these into routeLevel and routeRank.
     */
    private int lastX;
    private int lastY;
    /**
     * The request currently submitted. cancelRequest and endOfResponse set it to null, and
     * sendRoute and updateRequest replace it.
     */
    private RouteSettings pendingRequest;
    private byte lastMessageType;
    public CacheNode connection;
    /**
     * 0, 1 or 2 as chosen by beginRequest; handleKey uses it to replay the matching request.
     */
    private byte requestMode;
    private boolean showTraffic;
    /**
     * 0 while a beginRequest prompt waits for its timer or a key, and 1 once dispatchRoute has
     * sent a request; onFinished acts differently in each.
     */
    private byte phase;
    public boolean cancelled;
    public boolean finished;
    public boolean restartNeeded;
    public NavigationState session;
    public GameNavigationThread routeSource;
    public RouteTracker progress;
    public GuidanceMap result;
    public boolean fromCache = false;
    public boolean reroute = false;
    public int retryCount = 0;
    public byte savedDepth;
    public boolean refreshPending;

    public RouteController(int id, AppController host) {
        super(400, host);
        String value;
        // A property value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException, and construction fails.
        if ((value = super.parent.getAppProperty("RR_EDGE_INDEX_PRECENTAGE")) != null) {
            Integer.parseInt(value);
        }
        lastX = -1;
        lastY = -1;
    }

    /**
     * Creates the tracker once and attaches this controller as its owner. Every call then reloads
     * its route and refreshes result from the route source.
     */
    public final void ensureProgress() {
        if (progress == null) {
            progress = new RouteTracker(402, super.parent);
            progress.attachOwner(this);
        }
        progress.reloadRoute();
        result = routeSource.getAudioPlayer();
    }

    public final void start(boolean restart) {
        // The earlier stage is saved so that failures can restore it; stage 1 marks a request in
        // progress.
        previousMode = session.stage;
        session.stage = 1;
        byte code;
        // A code of 0 sends the request at once, and -1 first asks through beginRequest. A code of
        // -2 means checkRoute refused, and the saved stage is restored if nothing else has moved
        // it.
        if ((code = checkRoute(session.currentFrom, session.currentTo)) == 0) {
            startRequest(restart, Settings.offlineMode);
            return;
        }
        if (code == -1) {
            beginRequest(true, restart, Settings.offlineMode);
            return;
        }
        if (code == -2 && session.stage == 1) {
            session.stage = previousMode;
        }
    }

    /**
     * The tests run in order and the first match decides: missing start, missing end, identical
     * points, then either point equal to the current start. Only in that last case does
     * tryTertiaryAction decide. Success keeps 0. Failure gives -2 offline, while online it gives
     * -1 when the engine state is 1 and -2 with a message otherwise. Any other pair returns 0.
     */
    public byte checkRoute(DataValue from, DataValue to) {
        int code = 0;
        String message = null;
        if (from.kind == -1) {
            message = Strings.getString(84);
            code = -2;
        } else if (to.kind == -1) {
            message = Strings.getString(85);
            code = -2;
        } else if (from.isSameAs(to)) {
            message = Strings.getString(86);
            code = -2;
        } else if ((from.isSameAs(session.currentFrom)) || (to.isSameAs(session.currentFrom))) {
            if (Settings.offlineMode) {
                if (!super.parent.tryTertiaryAction(true)) {
                    code = -2;
                }
            } else {
                if (!super.parent.tryTertiaryAction(false)) {
                    if (session.engine.getState() != 1) {
                        message = Strings.getString(80);
                        code = -2;
                    } else {
                        code = -1;
                    }
                }
            }
        }
        // The offline refusal sets no message, so it returns -2 silently.
        if (message != null) {
            super.parent.showMessage(null, message, 4);
        }
        return (byte) code;
    }

    public void requestRoute(DataValue from, DataValue to, boolean force) {
        if (progress != null) {
            progress.reset();
        }
        dispatchRoute(from, to, (byte) 0, force);
    }

    /**
     * Stores 0 for a plain request, or 1 or 2 for an urgent flag of false or true. handleKey later
     * passes that flag to startRequest as primary. The timer calls back after 1000 ms unless
     * onFinished cancels it.
     */
    public void beginRequest(boolean requested, boolean urgent, boolean traffic) {
        int mode;
        if (requested) {
            if (urgent) {
                mode = 2;
            } else {
                mode = 1;
            }
        } else {
            mode = 0;
        }
        requestMode = (byte) mode;
        showTraffic = traffic;
        phase = 0;
        super.parent.showPrompt(this, Strings.getString(152));
        TimerUtil.schedule(connection, this, 1000);
    }

    private void startRequest(boolean primary, boolean forceRefresh) {
        // Any running route is cancelled first, and the pending request too unless finished is
        // set. primary true sends kind 1 and false sends kind 2.
        super.parent.recordAudit(2);
        if (progress != null) {
            progress.cancelRoute();
        }
        if (!finished) {
            cancelRequest();
        }
        if (progress != null) {
            progress.reset();
        }
        int mode = primary ? 1 : 2;
        dispatchRoute(session.currentFrom, session.currentTo, (byte) mode, forceRefresh);
    }

    private void dispatchRoute(DataValue from, DataValue to, byte kind, boolean forceRefresh) {
        // Time and endpoints are recorded even when finished blocks sending; a type 5 reply later
        // copies sentFrom and sentTo into the session.
        session.requestTime = System.currentTimeMillis();
        session.sentFrom = from;
        session.sentTo = to;
        if (!finished) {
            int urgent;
            // Kinds 1 and 2 count as urgent: they play prompt 12 and use text 142. Kind 0 uses
            // 163, with a suffix when traffic is disabled, or 162 when that feature or setting is
            // off.
            if ((urgent = kind == 1 || kind == 2 ? 1 : 0) != 0) {
                super.parent.playPrompt(12);
            }
            phase = 1;
            int messageId = -1;
            String text;
            if (urgent != 0) {
                text = Strings.getString(messageId = 142);
            } else if (Flags.featureB && Settings.trafficAllowed) {
                text = Strings.getString(163);
                if (Settings.trafficDisabled) {
                    text = new StringBuffer().append(text).append(" (TRAFFIC DISABLED)").toString();
                }
            } else {
                text = Strings.getString(162);
            }
            // messageId is set only on the urgent path, so this fetches text 142 again only when
            // the first lookup returned null.
            if (text == null && messageId > -1) {
                text = Strings.getString(messageId);
            }
            super.parent.showPrompt(this, text);
            // forceRefresh becomes the request's hidden flag. When a type 5 reply arrives for a
            // hidden request while online, the app switches to offline mode.
            sendRoute(from, to, kind, forceRefresh, false);
            // Each kind leaves its own audit record. Kind 0 first sends and clears the log, then
            // records 8 with 1 for a forced refresh or 0 otherwise.
            switch (kind) {
                case 0: {
                    super.parent.sendAuditLog(2);
                    AppController app;
                    if ((app = super.parent).auditLog != null) {
                        app.auditLog.clear();
                    }
                    AppController host = super.parent;
                    if (host.auditLog != null) {
                        if (forceRefresh) {
                            host.auditLog.record(8, 1);
                        } else {
                            host.auditLog.record(8, 0);
                        }
                    }
                    break;
                }
                case 1: {
                    AppController app;
                    if ((app = super.parent).auditLog != null) {
                        app.auditLog.record(7);
                    }
                    break;
                }
                case 2: {
                    AppController app;
                    if ((app = super.parent).auditLog != null) {
                        app.auditLog.record(12);
                    }
                    break;
                }
            }
            return;
        }
    }

    public final void responseReceived(ServerRequest packet, byte type, byte[] data) {
        int level;
        byte mode;
        // Only packets of type 4 are handled; the reply type is kept for endOfResponse.
        lastMessageType = type;
        if (packet.getType() == 4) {
            if (type == 18) {
                ensureProgress();
                if ((mode = ((RouteSettings) packet).mode) == 7) {
                    progress.alertsEnabled = true;
                }
                // A type 18 payload holds a short count and that many type bytes, then an int
                // interval, a flag byte, an int that is skipped, a byte count and that many UTF
                // strings. An IOException stops parsing and leaves the values already read in
                // place.
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    short readShort = stream.readShort();
                    session.pendingTypes.removeAllElements();
                    for (short s = 0; s < readShort; ++s) {
                        session.pendingTypes.addElement(new Byte(stream.readByte()));
                    }
                    int readInt;
                    // the server-sent interval is in seconds, with a floor of one minute
                    if ((readInt = stream.readInt()) < 60) {
                        readInt = 60;
                    }
                    // Stored in milliseconds, so 45 is raised to 60 and stored as 60000, while 90
                    // becomes 90000.
                    ServerConfig.timeoutMs = readInt * 1000;
                    byte readByte = stream.readByte();
                    if (Flags.featureB) {
                        // With featureB on, a flag of 2 clears all three readiness flags and any
                        // other value sets them.
                        session.tracking = session.navReady = session.routeReady = readByte != 2;
                    }
                    // A request mode of 0 updates the prompt and passes the flag byte to the
                    // tracker.
                    if (mode == 0) {
                        super.parent.updatePrompt(3, Strings.getString(141));
                        progress.setMode(readByte);
                    }
                    stream.readInt();
                    byte readByte1;
                    // A count of 0 or less leaves segmentNames unchanged.
                    if ((readByte1 = stream.readByte()) > 0) {
                        session.segmentNames = new String[readByte1];
                        for (int i = 0; i < readByte1; ++i) {
                            session.segmentNames[i] = stream.readUTF();
                        }
                        return;
                    }
                } catch (IOException localIOException) {
                }
                return;
            }
            // Type 5 carries a route. Navigation is stopped and cleared before channel 1 gets the
            // data, then the sent endpoints become the session's, the stage moves to 2 and the
            // tracker starts.
            if (type == 5) {
                session.updateCount += 1;
                routeSource.navigator.stop();
                clearSession();
                session.dispatcher.deliver(1, data);
                session.prevFrom = session.sentFrom;
                session.currentTo = session.sentTo;
                if ((((RouteSettings) packet).hidden) && (!Settings.offlineMode)) {
                    Settings.offlineMode = true;
                    session.needsSync = true;
                }
                session.stage = 2;
                progress.start();
                return;
            }
            // Types 6, 30 and 36 are only forwarded, to dispatcher channels 2, 3 and 4.
            if (type == 6) {
                session.dispatcher.deliver(2, data);
                return;
            }
            if (type == 30) {
                session.dispatcher.deliver(3, data);
                return;
            }
            if (type == 36) {
                session.dispatcher.deliver(4, data);
                return;
            }
            if ((Flags.featureB) && (type == 33)) {
                ensureProgress();
                try {
                    super.parent.playPrompt(23);
                    // A request mode of 0 forces level 0; otherwise the shared guidance mode is
                    // used. If load throws IOException, the screen is not pushed.
                    level = ((RouteSettings) packet).mode == 0 ? 0 : RouteOfferChannel.guidanceMode;
                    progress.statusChannel.requestMode = level;
                    progress.statusChannel.load(data);
                    super.parent.dismissIfCurrent(false);
                    super.parent.pushScreenById(405, progress.statusChannel);
                } catch (IOException localIOException1) {
                }
            }
        }
    }

    public final void errorReceived(ServerRequest packet, byte type, String text) {
        // MenuDispatcher gets the first chance, and when it handles the error nothing else
        // happens.
        if (MenuDispatcher.handleCommand(type, packet, this)) {
            return;
        }
        if (packet.getType() == 4) {
            if (progress != null) {
                progress.reset();
            }
            // Error -34 turns round trips off, disables auto-routing in the handler registered
            // under 5 and sets autoStart.
            if (type == -34) {
                Settings.roundTrip = false;
                ((SettingsHandler) super.parent.getRegistered(5)).setAutoRoute(false);
                Settings.autoStart = true;
            }
            // A request in progress (stage 1) returns to the stage saved by start, and a delivered
            // route (stage 2) drops to 0.
            if (session.stage == 1) {
                session.stage = previousMode;
            } else if (session.stage == 2) {
                session.stage = 0;
            }
            // These three errors also tear down all route state through reset before the message
            // is shown.
            if ((type == -40) || (type == -41) || (type == -42)) {
                reset(true);
            }
            super.parent.dismissIfCurrent(false);
            String s1 = MenuDispatcher.lookupLabel(type, text);
            super.parent.showMessage(null, s1, 4);
        }
    }

    public final byte currentState() {
        return session.viewState.alignment;
    }

    public final void requestCancelled() {
    }

    public final void endOfResponse(ServerRequest packet) {
        // After a cancel, the pending request is dropped whatever the reply type.
        if (cancelled) {
            pendingRequest = null;
            return;
        }
        // Type 17 and type 33 replies keep the pending request; other type 4 replies clear it and
        // set the dispatcher waiting.
        if ((packet.getType() == 4) && (lastMessageType != 17)) {
            if (lastMessageType == 33) {
                return;
            }
            pendingRequest = null;
            session.dispatcher.setWaiting(true);
        }
    }

    public final void setPaused(boolean paused) {
        progress.finishRoute(paused);
    }

    public final void reset(boolean keepState) {
        // Clearing finished lets later dispatchRoute calls send again. The list of the screen
        // registered under 101 is also emptied.
        finished = false;
        restartNeeded = false;
        cancelRequest();
        if (progress != null) {
            progress.cancelRoute();
        }
        CommandScreen screen = (CommandScreen) super.parent.getRegistered(101);
        screen.list = null;
        // clearSession locks the same dispatcher, and Java monitors are reentrant, so nesting it
        // here does not block.
        synchronized (session.dispatcher) {
            session.segmentNames = null;
            session.stage = 0;
            if (Settings.offlineMode) {
                session.engine.stop();
            }
            routeSource.navigator.stop();
            clearSession();
        }
        // Leaving offline mode marks the session for sync, flushes the queue and makes the current
        // start the pending start.
        if (Settings.offlineMode) {
            Settings.offlineMode = false;
            session.needsSync = true;
            session.queue.flush();
            session.pendingStart = session.currentFrom;
        }
    }

    private void clearSession() {
        // Holds the dispatcher's monitor while clearing the navigator and tracker and setting
        // lastMode to -100.
        synchronized (session.dispatcher) {
            session.dispatcher.setLocked(true);
            session.navigator.clear();
            if (progress != null) {
                progress.reset();
            }
            session.lastMode = -100;
        }
    }

    public final void onFinished(boolean userAction) {
        // In phase 0 the beginRequest prompt was ended, so the stage is restored, the timer
        // stopped and any pending request cancelled. In phase 1 only the first call acts: it marks
        // the request cancelled and shows text 151, and the cancelled flag makes later calls and
        // endOfResponse ignore it.
        if (phase == 0) {
            session.stage = previousMode;
            TimerUtil.cancel(connection);
            super.parent.dismissIfCurrent(true);
            cancelRequest();
            return;
        }
        if (phase == 1) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            super.parent.updatePrompt(3, Strings.getString(151));
            stopPending = true;
        }
    }

    void sendRoute(DataValue from, DataValue to, byte mode, boolean hidden, boolean useDefaultZoom) {
        super.parent.gameState.phase = mode;
        Waypoint waypoint = new Waypoint();
        session.readWaypoint(waypoint, 60);
        pendingRequest = new RouteSettings();
        pendingRequest.category = Settings.routeIndex;
        pendingRequest.hasTiming = (Settings.trafficAllowed) && (!Settings.trafficDisabled);
        pendingRequest.timingEnabled = Settings.timing;
        pendingRequest.mode = mode;
        pendingRequest.roundTrip = Settings.roundTrip;
        pendingRequest.delay = routeSource.defaultZoom;
        // interval uses defaultZoom only when useDefaultZoom is set, and minZoom otherwise.
        pendingRequest.interval = useDefaultZoom ? routeSource.defaultZoom : routeSource.minZoom;
        pendingRequest.duration = routeSource.maxZoom;
        pendingRequest.threshold = waypoint.heading;
        pendingRequest.startPoint = from;
        pendingRequest.endPoint = to;
        pendingRequest.steps = super.parent.buildAvoidItems();
        pendingRequest.startIndex = 0;
        pendingRequest.endIndex = 0;
        pendingRequest.speedLimit = Settings.speedLimit;
        // These carry the values onTimeout last set, or -1 before its first call.
        pendingRequest.routeLevel = lastX;
        pendingRequest.routeRank = lastY;
        pendingRequest.hidden = hidden;
        pendingRequest.enabled = Settings.extraFlag;
        // cancelled is cleared before submitting so that endOfResponse does not discard this
        // request's end.
        cancelled = false;
        pendingRequest.ready = false;
        super.parent.getSession().submit(pendingRequest, this, 50);
    }

    public final void updateRequest(byte status, byte mode, boolean finished) {
        // The current request is aborted and replaced by one that keeps only its hidden flag and
        // carries the new status and mode. finished and restartNeeded both take the given value,
        // and while finished is true dispatchRoute sends nothing. Mode 6 is audited as 11 and any
        // other mode as 10.
        RouteSettings old = pendingRequest;
        super.parent.getSession().abortRequest(pendingRequest);
        pendingRequest = new RouteSettings();
        if (old != null) {
            pendingRequest.hidden = old.hidden;
        }
        pendingRequest.status = status;
        pendingRequest.mode = mode;
        this.finished = finished;
        restartNeeded = finished;
        super.parent.getSession().submit(pendingRequest, this, 50);
        switch (mode) {
            case 6: {
                AppController app;
                if ((app = super.parent).auditLog != null) {
                    app.auditLog.record(11);
                }
                return;
            }
            default: {
                AppController app;
                if ((app = super.parent).auditLog != null) {
                    app.auditLog.record(10);
                }
                return;
            }
        }
    }

    public final void cancelRequest() {
        if (pendingRequest != null) {
            cancelled = true;
            super.parent.getSession().abortRequest(pendingRequest);
            pendingRequest = null;
        }
    }

    public final void dropRequest() {
        // Unlike cancelRequest, this leaves pendingRequest and cancelled untouched and passes 10
        // to the session's cancelRequest.
        super.parent.getSession().cancelRequest(pendingRequest, 10);
    }

    public final boolean handleKey(int key) {
        boolean consumed = true;
        // Only key 1, when tryTertiaryAction(false) succeeds, replays the request remembered by
        // beginRequest and returns false; any other key, or a failed action, returns true.
        if (key == 1 && super.parent.tryTertiaryAction(false)) {
            consumed = false;
            super.parent.dismissIfCurrent(false);
            switch (requestMode) {
                case 0:
                    requestRoute(session.pendingStart, session.pendingEnd, showTraffic);
                    break;
                case 1:
                    startRequest(false, showTraffic);
                    break;
                case 2:
                    startRequest(true, showTraffic);
                    break;
            }
        }
        return consumed;
    }

    public final void onTimeout(int id, int limit) {
        // The first call sets lastX to 120 and lastY to limit, and later calls only lower them.
        // For example, limits of 30, 20 and 50 leave lastY at 30, 20 and 20.
        if (lastX == -1) {
            lastX = 120;
            lastY = limit;
            return;
        }
        if (lastX > 120) {
            lastX = 120;
        }
        if (lastY > limit) {
            lastY = limit;
        }
    }
}
