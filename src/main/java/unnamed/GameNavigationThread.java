/*
 * Runs a background loop that pulls position fixes from a navigable source into the shared game
 * state, advances a numbered stage machine, and turns route instructions into display state and
 * voice prompts. run() polls the source and calls processStateChange() on each new fix, or after
 * an idle interval, then sleeps so that updates land about once a second. processStateChange()
 * updates the navigator and the average speed. It then initializes per-route buffers (stage 2),
 * publishes a first view (stage 3), keeps that view current (stage 4), or waits and restarts
 * (stage 5). Instruction segments live in three InputBuffers whose references rotate between
 * active, pending and spare roles. stopThread() blocks on lock until run() leaves its loop and
 * notifies.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as the status listener for the guidance map, the callback for both scheduled timers, and
 * the key and page listener. run() only leaves its loop once running is cleared, which
 * stopThread() does.
 */
public final class GameNavigationThread extends Thread implements StatusListener, TimerCallback, KeyListener {
  private static boolean staticFlag = false;

  /**
   * Milliseconds left before the next periodic route restart in stage 4. run() subtracts the real
   * time between passes and reloads the value from ServerConfig.timeoutMs.
   */
  protected int timer;

  private boolean running;

  private NavigationState gameState;

  public GuidanceLog navigator;

  public ScreenListener playback;

  private ViewState displayState;

  /**
   * Route segment last handled by applyRouteToDisplay. It is -1 until stage 2 sets it to 0, and a
   * segment change is detected by comparing the fix's segment against it.
   */
  private int currentSegment;
  /**
   * activeList drives the display, pendingList receives freshly built instructions, and spareList
   * holds instructions built ahead by extendRoute(). Swaps exchange the references.
   */
  private InputBuffer activeList;
  private InputBuffer pendingList;
  private InputBuffer spareList;
  private Location currentPosition;
  /**
   * Cost of the last kind-2 segment examined, or -1 right after a new list is scheduled.
   * extendRoute() only runs once this exceeds 100.
   */
  private int lastIndex;
  /**
   * Consecutive-tick counters: noProgressCount for modes 2 and 3, idleCount for mode 6, stallCount
   * for ticks without a source position, and retryCount for -3 build results.
   */
  private int noProgressCount;
  private int idleCount;
  private int stallCount;
  private int retryCount;
  private int loadedCount;
  private GuidanceMap audioPlayer;
  /**
   * 0 until getAudioPlayer() first starts the guidance map, then 1. The stage-4 redraw decision
   * only feeds the map when this is 1.
   */
  private int mode;
  /**
   * Set when a tick's sync plus render time passes 600 ms, or a decision without redraw passes
   * 1500 ms in total. It then holds back redraws on the map screen.
   */
  private boolean slowFlag;
  private boolean redrawNeeded;
  private PathBuffer dataTable;
  private RouteNode segmentBuffer;

  private boolean warningShown = false;
  private byte stageKind;
  // the status display style (ServerConfig.statusStyle, set by AppController.updateLoaderStyle)
  public byte style;
  private boolean announced;
  /**
   * Handles of the two timers scheduled in run(). Both are cancelled by stopThread() and again
   * when the loop ends.
   */
  private CacheNode shortTimer;
  private CacheNode longTimer;
  /**
   * Hysteresis state for the turn-distance alert. alertNear and alertFar are thresholds chosen per
   * segment in applyRouteToDisplay.
   */
  private boolean alertActive;
  private int alertNear;
  private int alertFar;
  /**
   * Smoothed speed in units of target.speed divided by 10. It is updated only on fixes in mode 1
   * or 4.
   */
  public int averageSpeed;
  /**
   * Last backlight value sent. It starts at 0, so a first computed value of 0 is never sent.
   */
  private byte lastGuidanceMode;
  private boolean routeFresh;
  /**
   * Counts mode-3 session starts made without a fresh route. applyRouteToDisplay resets it.
   */
  private int retryTicks;
  /**
   * Monitor that stopThread() waits on and that run() notifies after its loop ends.
   */
  private Object lock = new Object();
  /**
   * Base delay in ms for every voice segment, taken from the SOUND_TIMING_ZERO_LINE application
   * property and defaulting to 1200.
   */
  private final int soundZeroLine;
  /**
   * Set when a new list is scheduled and cleared when a kind-64 segment fires. If it is still set
   * after the segment loop, the icon is removed.
   */
  private boolean imageDirty;

  public final int defaultZoom;
  public final int minZoom;
  public final int maxZoom;
  private AppController gameHost;
  private Status application;
  private RouteController navigationSession;
  private long syncMillis;
  private long renderMillis;
  private long decisionMillis;
  /**
   * Queued by stage 3 and consumed once at the end of the next processStateChange pass.
   */
  private boolean recalcPending = false;
  /**
   * True while fixes are arriving. The fourth status-2 tick clears it, so the next fix restarts
   * repeatCount at 1.
   */
  private boolean hadFix;

  /**
   * Shares the controller's NavigationState and navigator and resets the shared stage to 0, a
   * stage for which processStateChange() runs no stage branch.
   */
  public GameNavigationThread(AppController gameHost, Status application) {
    this.mode = 0;
    this.application = application;
    this.gameHost = gameHost;
    this.gameState = gameHost.gameState;
    this.gameState.stage = 0;
    this.running = true;
    this.currentSegment = -1;
    this.retryCount = 0;
    this.loadedCount = 0;
    this.stageKind = Settings.defaultStage;
    this.lastGuidanceMode = 0;
    this.navigator = this.gameState.navigator;
    String appProperty = ((MIDlet)this.application).getAppProperty("SOUND_TIMING_ZERO_LINE");
    // A property that is present but not a number makes Integer.parseInt throw, so construction
    // fails instead of using 1200.
    this.soundZeroLine = appProperty != null ? Integer.parseInt(appProperty) : 1200;
    this.defaultZoom = Settings.timeoutMs;
    this.minZoom = Settings.mapWidth;
    this.maxZoom = Settings.mapHeight;
  }

  /**
   * Any status other than 2 sets redrawNeeded, which clears slowFlag at the next stage-4 decision.
   */
  public final void onStateChanged(int status) {
    if(status != 2)
      redrawNeeded = true;
  }

  /**
   * Reapplies the view mode and span on every call, but starts the map only once, using the
   * session's map size and the destination icon. mode 1 then marks the map as started.
   */
  public final GuidanceMap getAudioPlayer() {
    audioPlayer.setViewMode(Settings.soundLevel);
    if(1 != mode) {
      FontRef secondaryFont = ServerConfig.secondaryFont;
      audioPlayer.start(navigationSession.mapWidth, navigationSession.mapHeight, secondaryFont, "/i/general/destination.png");

      mode = 1;
    }
    audioPlayer.setSpan(Settings.soundVolume);
    return audioPlayer;
  }

  /**
   * Creates the instruction builder for the current route with the host's locale and auto delay.
   * Any exception is swallowed, leaving playback unchanged.
   */
  private void initPlayback() {
    try {
      this.playback = new MediaPlayback();
      this.playback.setRoute(this.gameState.routeSource, false, this.gameHost.getLocaleCode(true));
      this.playback.setDelay(Settings.autoDelay);
      return;
    }
    catch(Exception e) {
      return;
    }

  }

  /**
   * Cancels both timers. If the loop thread is alive, it clears running and waits on lock until
   * run() notifies. Because running is cleared while lock is held, and wait() releases lock,
   * run()'s notifyAll cannot be missed. An interrupt ends the wait early.
   */
  final void stopThread() {
    TimerUtil.cancel(shortTimer);
    TimerUtil.cancel(longTimer);

    if(isAlive()) {
      synchronized(lock) {
        running = false;
        try {
          lock.wait();
        }
        catch (InterruptedException e) {
        }
      }
      return;
    }
  }

  public final void run() {
    // Setup runs before polling: the navigator start and its failure are ignored, the timers are
    // scheduled, and the guidance map is built with this as its status listener.
    PolylineUtil.init(gameState.routeSource);

    navigationSession = (RouteController) gameHost.getRegistered(Settings.getRouteMode());
    try {
      navigator.start(gameState.routeSource);
    }
    catch(Exception e) {
    }
    shortTimer = TimerUtil.schedule(1, this, 30000);
    longTimer = TimerUtil.schedule(2, this, 60000);
    audioPlayer = new RouteInfo(false);
    audioPlayer.init(gameState.routeSource, gameHost.cellSource);
    audioPlayer.setDayTheme(Settings.enabled);
    audioPlayer.setStatusListener(this);
    loadedCount = 0;

    long backoff = 0L;
    long lastLoopTime = 0L;

    // Idle threshold in ms. It is 1500 after real data and 1000 once a synthetic update has been
    // made.
    int interval = 1500;
    while(running) {
      try {
        // Replaces the position source. An existing source has activate() called and is dropped,
        // and the navigator is reset, except on the first replacement, which only sets
        // initialized. The new source gets mode 5, and loadedCount restarts so that all of its
        // values count as new.
        if(gameState.resetRequested) {
          if(this.gameState.navigable != null) {
            this.gameState.navigable.activate();
            this.gameState.navigable = null;

            if(this.gameState.initialized)
              this.navigator.reset();
            else
              this.gameState.initialized = true;
          }

          if(Settings.useFileSource)
            this.gameState.navigable = this.gameState.engine = new Engine(this.gameState.routeSource);
          else
            this.gameState.navigable = this.application.createPositionSource();
          Navigable navigable;
          if((navigable = this.gameState.navigable) != null)
            navigable.setMode(5);
          loadedCount = 0;
          interval = 1500;

          gameState.resetRequested = false;
        }

        decisionMillis = 0L;
        renderMillis = 0L;
        syncMillis = 0L;
        long now = System.currentTimeMillis();
        long sleepTime;
        // New data exists while loadedCount is below the source's value. apply() fills state under
        // its lock and returns the new count.
        if(gameState.navigable != null && loadedCount < gameState.navigable.getValue()) {
          synchronized(gameState.state) {
            loadedCount = gameState.navigable.apply(gameState.state);
          }

          processStateChange();
          // The sleep is measured from the fix timestamp. A fix stamped 10000 and processed by
          // 10200 gives 10000 + 1005 - 10200 = 805 ms.
          long nowAfter = System.currentTimeMillis();

          // aim for roughly one update per second after the last state change
          sleepTime = gameState.state.timestamp + 1005L - nowAfter;
          interval = 1500;
          backoff = 0L;
        }
        else
        {
          // Without new data, once interval ms have passed since the last timestamp, the state is
          // reset and stamped now, so a no-fix update still reaches processStateChange(). backoff
          // grows by 50 per idle pass up to 500, giving sleeps of 50, 100, and so on up to 500 ms.
          long elapsed;
          if((elapsed = now - gameState.state.timestamp) >= interval)
          {
            gameState.state.reset();
            gameState.state.timestamp = now;

            processStateChange();
            interval = 1000;
          }
          if(backoff < 500L)
            backoff += 50L;
          sleepTime = backoff;
        }

        // countdown drops once per pass. Garbage is collected when it falls below -99, or below 0
        // on a pass with more than 300 ms to spare. The collection time comes off the sleep, and
        // the count reloads at 300.
        gameState.countdown--;

        if(gameHost.gameState.countdown < -99 || sleepTime > 300L && gameHost.gameState.countdown < 0)
        {
          sleepTime -= application.collectGarbage();
          gameHost.gameState.countdown = 300;
        }

        // Long sleeps are offered to the host for idle work while keeping 50 ms back. The time the
        // host reports is subtracted.
        if(sleepTime > 300L)
          sleepTime -= (long) gameHost.useIdleTime((int) sleepTime - 50);
        // In verbose or fast mode during stage 4, timer counts down by the wall time between
        // passes. The route restarts when the timer runs out and there is time to spare, or when
        // it is 10 s overdue, but only for a moving target. The restart's duration comes off the
        // sleep.
        if((Settings.verbose || Settings.fastMode) && gameState.stage == 4)
        {
          long nowTimer = System.currentTimeMillis();
          timer = (int) (timer - (nowTimer - lastLoopTime));

          if((timer <= 0 && sleepTime > 300L || timer <= -10000) && isMoving(gameState.target)) {
            Location target = gameState.target;
            long startTime = System.currentTimeMillis();
            this.navigationSession.progress.startRoute(target, (byte)2);
            sleepTime -= System.currentTimeMillis() - startTime;
            timer = ServerConfig.timeoutMs;
          }
        }

        lastLoopTime = System.currentTimeMillis();
        if(Settings.debugOutput) {
          System.currentTimeMillis();
          long totalMemory = Runtime.getRuntime().totalMemory();
          long freeMemory = Runtime.getRuntime().freeMemory();

          new StringBuffer().append("##total mem=").append(totalMemory).append(", free=").append(freeMemory).toString();
        }

        // The 50 ms floor keeps the loop from spinning when processing or idle work overran the
        // budget.
        if(sleepTime < 50L)
          sleepTime = 50L;
        try {
          Thread.sleep(sleepTime);
        }
        catch(InterruptedException interruptedexception) {
        }
      }
      catch(Throwable e) {
      }
    }
    // After the loop, the timers are cancelled and the waiting stopThread() is released.
    TimerUtil.cancel(shortTimer);
    TimerUtil.cancel(longTimer);
    navigationSession = null;
    synchronized(lock) {
      lock.notifyAll();
    }
  }

  /**
   * Handles one update of gameState.state, in this order: fix continuity, backlight, navigator and
   * speed, pending stop, the stage branch, the stage-4 redraw decision, a queued recalculation,
   * and queued progress prompts.
   */
  private void processStateChange() {
    // Status 1 saves the fix and counts consecutive fixes in repeatCount. Status 2 clears hadFix
    // on its fourth tick since the last status 1 (stallTicks is 3 before the increment).
    if(gameState.state.status == 1) {
      gameState.stallTicks = 0;
      gameState.savedState.copyFrom(gameState.state);
      if(hadFix)
        gameState.repeatCount++;
      else {
        gameState.repeatCount = 1;
        hadFix = true;
      }
    } else if(gameState.state.status == 2) {
      if(gameState.stallTicks++ >= 3) {
        hadFix = false;
      }

    }

    // Backlight modes 0 and 1 map directly. Mode 2 gives 1 only in stages 1 to 4 and 0 otherwise,
    // and any other mode gives -1. setBacklight is called only when the value changes.
    int soundMode = -1;

    if (Settings.backlightMode == 0) {
      soundMode = 0;
    } else if (Settings.backlightMode == 1) {
      soundMode = 1;
    }

    else if (Settings.backlightMode == 2) {
      if (this.gameState.stage > 0 && this.gameState.stage < 5)
        soundMode = 1;
      else
        soundMode = 0;
    }
    if (soundMode != this.lastGuidanceMode) {
      this.application.setBacklight((byte) soundMode);
      this.lastGuidanceMode = (byte) soundMode;
    }

    // Navigator update, speed smoothing, stop handling and stage work all run while holding the
    // route source's monitor.
    synchronized(gameState.routeSource) {
      if(Settings.debugOutput)
        syncMillis = System.currentTimeMillis();
      navigator.update(gameState.state, gameState.target);
      Location target;

      target = gameState.target;

      // Example: previous average 20 and speed 100 give (105/10 = 10) + 60 = 70, then 70 * 10 + 5
      // = 705, /10 = 70, /4 = 17.
      if(target.mode == 1 || target.mode == 4) {
        // smoothed average, weighted 3:1 toward the previous value
        this.averageSpeed = (( (target.speed + 5) / 10 + this.averageSpeed * 3) * 10 + 5) / 10 / 4;

      }

      if(Settings.debugOutput) {
        syncMillis = System.currentTimeMillis() - syncMillis;
      }
      // A pending stop cancels the session request. Stage 1 with a previous mode of 4 or more
      // resumes that stage; anything else falls to stage 0, which also resets the session and
      // returns to screen 300.
      if(navigationSession != null && navigationSession.stopPending) {
        navigationSession.stopPending = false;
        this.navigationSession.cancelled = true;
        this.navigationSession.cancelRequest();

        if(this.gameState.stage == 1 && this.navigationSession.previousMode >= 4) {
          this.gameState.stage = this.navigationSession.previousMode;
        }
        else {
          this.gameState.stage = 0;
        }

        if(this.gameState.stage == 0) {
          this.navigationSession.reset(true);
          this.gameHost.dismissIfCurrent(false);
          this.gameHost.popToAndShow(300);
        } else {
          this.gameHost.dismissIfCurrent(true);
        }
        this.gameHost.onIdle();
      }
      int skipUpdate = 0;
      switch(gameState.stage)
      {
        case 2:
          // Stage 2 waits until the route source is ready and no reset is pending. It then
          // rebuilds every per-route buffer, counter and the playback, clears the lists, seeds the
          // navigator and enters stage 3.
          if(gameState.routeSource.isReady() && !gameState.resetRequested) {
            timer = ServerConfig.timeoutMs;

            this.gameState.snapshot = new Location();

            this.noProgressCount = 0;
            this.idleCount = 0;
            this.stallCount = 0;
            this.retryCount = 0;
            this.dataTable = new PathBuffer();
            this.segmentBuffer = new RouteNode();
            this.activeList = new InputBuffer();
            this.pendingList = new InputBuffer();
            this.spareList = new InputBuffer();
            this.currentPosition = new Location();
            this.lastIndex = -1;
            this.displayState = new ViewState();
            this.initPlayback();
            this.routeFresh = false;
            this.announced = false;

            this.currentSegment = 0;

            this.clearList(this.activeList);
            this.clearList(this.pendingList);
            this.clearList(this.spareList);

            this.gameState.pathValid = false;
            this.gameState.pathLength = 0;

            this.displayState.reset();
            this.alertActive = false;
            // The guidance map keeps its contents when the session asks for a restart.
            if(!this.navigationSession.restartNeeded) {
              this.audioPlayer.clear(null);
            }
            PolylineUtil.updateLocator();

            // With a file source, up to ten 500 ms waits give the engine time to deliver a first
            // fix. The loop stops at the first apply.
            if(Settings.useFileSource) {
              ((Engine)this.gameState.navigable).prepare();
              for(int attempt = 0; attempt < 10; attempt++)
              {
                if(this.loadedCount < this.gameState.navigable.getValue()) {
                  synchronized(this.gameState.state) {
                    this.loadedCount = this.gameState.navigable.apply(this.gameState.state);
                    break;
                  }
                }
                try {
                  Thread.sleep(500L);
                }
                catch (InterruptedException e) {
                }
              }
            }
            // The start point is taken from sentFrom for kinds 11 and 12. Otherwise it is the
            // route path point converted to latitude/longitude, which stays 0,0 if the path read
            // or the conversion fails.
            int lat = 0;
            int lon = 0;
            if(this.gameState.sentFrom.kind != 12 && this.gameState.sentFrom.kind != 11) {
              int routeIdx = this.gameState.routeSource.getIndex();
              PathBuffer pathBuf = new PathBuffer();
              if(1 == this.gameState.routeSource.readPath(routeIdx, pathBuf)) {
                int[] coords = PolylineUtil.pointAtDistance(pathBuf, routeIdx > 0, this.gameState.routeSource.getFlags());
                int[] probed = new int[2];
                try {
                  PolylineUtil.toLatLon(coords[0], coords[1], probed);
                  lat = probed[0];
                  lon = probed[1];
                }
                catch(Exception e1) {
                  e1.printStackTrace();
                }
              }
            }
            else {
              lat = this.gameState.sentFrom.x;
              lon = this.gameState.sentFrom.y;
            }

            this.navigator.begin(lat, lon, this.defaultZoom, this.minZoom, this.maxZoom, this.gameState.getRoute());
            recalcPending = false;

            gameState.stage = 3;
          }
          break;

        // Stage 3 waits for a target mode other than 5. A moving target goes through
        // applyRouteToDisplay with second set, so a -3 build result shows at once; other fixes use
        // fillDisplayState with flag set. A successful view is published and, unless a stop is
        // pending, stage 4 begins with a recalculation queued.
        case 3:
          if(gameState.target.mode != 5) {
            displayState.clearDirty();
            renderMillis = 0L;
            if(isMoving(gameState.target)) {
              audioPlayer.reset();
              applyRouteToDisplay(displayState, gameState.target, true, true);
            }
            else {
              skipUpdate = !fillDisplayState(displayState, gameState.target, true, gameState.repeatCount) ? 1 : 0;
            }
            if(skipUpdate == 0) {
              copyMotion(gameState.target, displayState);
              copyDisplayState(displayState);
              if(!navigationSession.stopPending) {
                recalcPending = true;

                gameState.stage = 4;
              }
            }
          }
          break;
        case 4:
          // visible and enabled are cleared on every tick, so only this tick's fillDisplayState
          // can raise them. For a moving target, the remaining distance also goes to the progress
          // tracker.
          checkStall();
          displayState.clearDirty();
          displayState.visible = false;
          displayState.enabled = false;
          if(isMoving(gameState.target)) {
            if(Settings.debugOutput) {
              renderMillis = System.currentTimeMillis();
            }
            applyRouteToDisplay(displayState, gameState.target, true, false);

            navigationSession.progress.maxDistance = gameState.target.distanceLeft;
            if(Settings.debugOutput)
              renderMillis = System.currentTimeMillis() - renderMillis;
          }
          else
          {
            skipUpdate = !fillDisplayState(displayState, gameState.target, false, gameState.repeatCount) ? 1 : 0;
          }
          if(skipUpdate == 0) {
            copyMotion(gameState.target, displayState);
            copyDisplayState(displayState);
          }
          break;
        // With a file source, this blocks for 10 s and then restarts at stage 2 if nothing has
        // changed the stage. Otherwise it only pauses the session while the route screen is shown.
        case 5:
          boolean atRouteScreen = gameHost.getScreenState() == Settings.getRouteMode();
          if(Settings.useFileSource) {
            if(atRouteScreen)
              navigationSession.setPaused(false);
            try {
              Thread.sleep(10000L);
            }
            catch(InterruptedException interruptedexception) {
            }
            if(gameState.stage == 5)
              gameState.stage = 2;
          }
          else
          if(atRouteScreen)
            navigationSession.setPaused(true);
          break;
      }
    }

    // Off screen 400, redraws are always kept. On it, with the map started, slowFlag decides, and
    // a queued recalculation suppresses the redraw. A decision that ends without redraw after more
    // than 1500 ms in total sets slowFlag for later ticks.
    if(gameState.stage == 4) {
      decisionMillis = System.currentTimeMillis();
      if(redrawNeeded || mode == 2)
        slowFlag = false;
      else if(renderMillis + syncMillis > 600L)
        slowFlag = true;

      boolean keepRedraw = false;
      int status;
      if((status = gameHost.getScreenState()) != 400)
        keepRedraw = true;
      else if(mode == 1)
        keepRedraw = slowFlag;
      if(recalcPending && mode == 1)
        keepRedraw = false;
      // The map receives the target only once started and while the session state is not 2, and it
      // is told whether to keep redrawing.
      if(mode != 2 && mode == 1) {
        int sameMode;
        if((sameMode = navigationSession.currentState() == 2 ? 1 : 0) == 0)
          audioPlayer.updateLocation(gameState.target, false, keepRedraw);
      }

      redrawNeeded = keepRedraw;

      decisionMillis = System.currentTimeMillis() - decisionMillis;
      if(!keepRedraw && decisionMillis + renderMillis + syncMillis > 1500L)
        slowFlag = true;
    }

    // A queued recalculation runs once. On every other tick, the host's closeActiveScreen() is
    // called.
    if(recalcPending) {
      recalcPending = false;
      recalculateRoute();
    }
    else {
      gameHost.closeActiveScreen();
    }

    if(navigationSession == null || navigationSession.progress == null)
      return;

    // Each progress flag is cleared only when its prompt actually plays, so an unplayed prompt is
    // retried on the next update.
    if(navigationSession.progress.positionChanged) {
      navigationSession.progress.positionChanged = !gameHost.playPrompt(28);
    }
    if(navigationSession.progress.stateChanged) {
      navigationSession.progress.stateChanged = !gameHost.playPrompt(29);
    }
    if(navigationSession.progress.alertsEnabled) {
      navigationSession.progress.alertsEnabled = !gameHost.playPrompt(41);
    }
    if(navigationSession.progress.pendingUpdate) {
      navigationSession.progress.updateStatus();
    }
    if(navigationSession.progress.missingImages) {
      navigationSession.progress.onIdle();
    }
  }

  /**
   * Dismisses the current page. If an error message is queued, it opens that message with this as
   * listener and returns without dropping the request. Otherwise it returns to the route-mode
   * screen; if that fails, it starts a cached reroute from here and pushes the handler's view or
   * pops to that screen. A pending message is shown once and cleared, then the session request is
   * dropped.
   */
  private void recalculateRoute() {
    gameHost.dismissIfCurrent(false);
    String message;
    if((message = gameHost.nextErrorMessage()) != null) {
      gameHost.openPage(message, this);
      return;
    }
    int routeMode = Settings.getRouteMode();
    boolean ok;
    if(gameState.pendingMessage != null)
      ok = gameHost.popTo(routeMode);
    else
      ok = gameHost.popToAndShow(routeMode);

    if(!ok) {
      navigationSession.fromCache = true;
      navigationSession.reroute = true;

      gameHost.startFromHere();

      if(gameState.pendingMessage != null) {

        View command;
        if((command = gameHost.handlerManager.getAd(routeMode, null)) != null)
          synchronized(gameHost.screenStack) {
            gameHost.screenStack.pushScreen(command);
          }
      }
      else {
        gameHost.popToScreen(routeMode);
      }
    }

    if(gameState.pendingMessage != null) {
      gameHost.showMessage(null, gameState.pendingMessage, 0);
      gameState.pendingMessage = null;
    }

    navigationSession.dropRequest();
  }

  /**
   * Modes 1 and 4 count as moving; they are also the only modes that update averageSpeed.
   */
  private static boolean isMoving(Location state) {
    if(state.mode != 1 && state.mode != 4)
      return false;
    return true;
  }

  /**
   * Updates the view for a moving fix. It resets the no-progress counters, tracks segment changes,
   * and makes activeList cover the position, either by swapping in spareList or by building into
   * pendingList and swapping. It then fires every active segment whose distance window holds
   * distanceLeft and fills distance, time and alert alignment. second makes a -3 build result show
   * immediately.
   */
  private void applyRouteToDisplay(ViewState view, Location state, boolean first, boolean second) {
    routeFresh = true;
    retryTicks = 0;
    noProgressCount = 0;
    idleCount = 0;

    gameState.snapshot.copyFrom(state);

    // A new segment refreshes the dispatcher, the optional trace and the subtitle, and picks alert
    // thresholds: 2500/3000 when hasFewLanes holds, 750/1000 otherwise. If the record is missing,
    // the subtitle becomes null and the thresholds keep their old values.
    if(currentSegment != state.segment) {
      gameState.dispatcher.setPosition(state.segment);

      currentSegment = state.segment;

      RouteController routeInfo = navigationSession;
      int segment = currentSegment;

      RouteController info = routeInfo;
      if(Flags.traceEnabled)
        info.progress.statusChannel.trace(segment);

      LineBuffer record;
      String label = null;

      record = null;
      int found;
      if((found = gameState.routeSource.getRecord(currentSegment, dataTable)) == 1) {
        LineBuffer rec;
        if((rec = RouteInstructionEncoder.pickPrimaryRoute(dataTable)) != null && rec.index == 1 && (record = dataTable.getLine(2)) != null && record.endIndex == -1)
          record = null;

        label = RouteInstructionEncoder.buildRouteLabel(rec, record, null);

        if(RouteInstructionEncoder.hasFewLanes(dataTable)) {
          alertNear = 2500;
          alertFar = 3000;
        } else {
          alertNear = 750;
          alertFar = 1000;
        }
      }

      view.setSubtitle(label);
    }

    Location local = state;
    int routeResult = 0;

    // A changed default stage clears activeList, so the instructions are rebuilt with the new
    // stageKind == 0 flag.
    if(this.stageKind != Settings.defaultStage) {
      this.clearList(this.activeList);
      this.stageKind = Settings.defaultStage;
    }

    int rc;
    // rc is 1 when activeList does not cover the fix. A spare list that covers the fix is swapped
    // in unless navigationDirty forces a rebuild; the rebuild consumes that flag and builds from
    // the fix into pendingList.
    if((rc = !this.playback.coversPosition(local, this.activeList) ? 1 : 0) != 0 || this.gameState.navigationDirty) {
      if(this.playback.coversPosition(local, this.spareList) && !this.gameState.navigationDirty) {
        InputBuffer swap = this.activeList;
        this.activeList = this.spareList;
        this.spareList = swap;

        this.scheduleVoiceTimings();
        routeResult = 1;
      }
      else {
        if(this.gameState.navigationDirty)
          this.gameState.navigationDirty = false;
        routeResult = this.playback.buildInstructions(local, this.activeList, this.pendingList, this.stageKind == 0, true, 111);
        if(routeResult == 1) {
          // After a rebuild caused by leaving coverage, the state of the last history entry is
          // compared with the state of the current segment. If their mode values differ, the audit
          // log records it, the tracker sets the route source to mode 0, restarts from the
          // snapshot, and flushes the turn list.
          if(rc != 0) {
            int lastIdx = this.activeList.historyCount > 0 ? this.activeList.historyCount - 1 : 0;
            if(this.gameState.routeSource.writeState(this.activeList.history[lastIdx], this.segmentBuffer) == 1) {
              int endIdx = this.segmentBuffer.mode;
              if(this.currentSegment != endIdx && this.gameState.routeSource.writeState(this.currentSegment, this.segmentBuffer) == 1 && this.segmentBuffer.mode != endIdx) {
                RouteController controller;
                AppController app;
                if((app = (AppController)(controller = this.navigationSession).parent).auditLog != null)
                  app.auditLog.record(3);

                if(Settings.showDebugOverlay)
                  controller.parent.playPrompt(16);
                if(controller.progress != null) {
                  RouteTracker tracker;
                  (tracker = controller.progress).routeContext.routeSource.setMode(0);
                  tracker.startRoute(tracker.routeContext.snapshot, (byte)3);

                  if(tracker.turnList != null)
                    tracker.turnList.flush();
                  AppController app2;
                  if((app2 = (AppController)tracker.parent).getScreenState() == 404)
                    tracker.turnList.refresh();
                }
              }
            }
          }

          // pendingList becomes the active list, the old active buffer becomes pending, and
          // scheduleVoiceTimings() then clears both pending and spare.
          InputBuffer swap = this.activeList;
          this.activeList = this.pendingList;
          this.pendingList = swap;

          this.scheduleVoiceTimings();
        }
      }
    }

    // When second is set, -3 shows at once. Otherwise the first three consecutive -3 results
    // return with the view untouched, and the fourth blanks the turn data under alignment 4. Any
    // other result resets retryCount; -1, -2 and -4 leave the view as it is.
    if(routeResult == -3) {
      if(!second) {
        if(++retryCount < 4)
          return;
      }
      view.setTurnDistance(-1);
      view.setLabelText((String)null);
      view.setIcon((Image)null);
      view.setArrow(0, -1);
      view.setAlignment((byte)4);
      view.setDistanceLeft(state.distanceLeft);
      view.setTimeLeft(state.timeLeft);
      return;
    }

    retryCount = 0;
    if(routeResult == -4)
      return;
    if(routeResult == -1 || routeResult == -2)
      return;

    RouteSegment segment;
    int cost = 0;
    InputBuffer list = activeList;
    ViewState viewState = displayState;
    Location target = state;


    // A segment fires when distanceLeft lies between its start and end distances and its cost is
    // at least distanceLeft. Example for kind 2: start 500, factor 2200 and average 10 move the
    // upper bound to 500 + 22000/1000 = 522.
    for(int idx = 0; idx < list.count; idx++)
      if((segment = list.slots[idx]).active) {
        boolean inRange = false;
        int segmentCost = Integer.MAX_VALUE;
        // voice segments are shifted by how far we travel while the prompt plays
        if (target.distanceLeft <= (
            segment.kind != 2
                || segment.startDist >= Integer.MAX_VALUE
                ? segment.startDist
                : segment.startDist + segment.factor * this.averageSpeed / 1000)
            && target.distanceLeft >= (segment.kind != 2
            || segment.endDist <= Integer.MIN_VALUE
            ? segment.endDist
            : segment.endDist + segment.factor * this.averageSpeed / 1000)
            && (
            segmentCost = this.computeCost(segment)) >= target.distanceLeft)
          inRange = true;
        // lastIndex takes this kind-2 segment's cost, or Integer.MAX_VALUE when a failed bound
        // check skipped computeCost.
        if(segment.kind == 2)
          this.lastIndex = segmentCost;

        if(inRange) {
          boolean apply = true;
          if(segment.kind == 64) {
            this.imageDirty = false;
            Image image = null;
            PathBuffer buf = new PathBuffer();
            int recordId;
            LineBuffer rec;
            // A kind-64 segment loads its icon from the referenced record line's image bytes. A
            // missing record or line, or an offset of -1, gives a null icon. Clearing imageDirty
            // keeps the icon from being wiped after the loop.
            if((recordId = segment.recordId) != 0 && this.gameState.routeSource.getRecord(recordId, buf) == 1 && (rec = buf.getLine(segment.lineIndex)) != null && rec.imageOffset != -1) {
              Image decoded = null;
              if(rec.source.imageData != null && rec.imageOffset >= 0) {
                // image bytes are preceded by a 16-bit big-endian length
                int length = ((rec.source.imageData[rec.imageOffset] & 0xff) << 8) + (rec.source.imageData[rec.imageOffset + 1] & 0xff);
                // Example: length bytes 0x01 0x2C give 256 + 44 = 300 image bytes, starting two
                // bytes past the offset.
                decoded = Image.createImage(rec.source.imageData, rec.imageOffset + 2, length);
              }
              image = decoded;
            }
            viewState.setIcon(image);
          } else if(segment.kind == 1)
            viewState.setLabelText(segment.label);
          else if(segment.kind == 2) {

            int threshold;

            if (segment.kind == 2)
              threshold = target.distanceLeft - segment.factor * this.averageSpeed / 1000;
            else
              threshold = target.distanceLeft;

            // Competing active kind-2 segments whose cost reaches threshold settle who speaks. If
            // this segment's priority is not higher, it is dropped when on the same track and
            // skipped for this pass otherwise. If it is higher, a competitor on the same track is
            // dropped.
            for (int j = 0; j < list.count; j++)
              if (list.slots[j].active && list.slots[j].kind == segment.kind && list.slots[j] != segment) {
                int otherCost;
                if ((otherCost = this.computeCost(list.slots[j])) >= threshold) {
                  int sameTrack = segment.track == list.slots[j].track ? 1 : 0;
                  if (segment.priority <= list.slots[j].priority) {
                    if (sameTrack != 0) {
                      segment.active = false;
                      break;
                    }
                    segment.skip = true;
                    break;
                  }
                  if (sameTrack != 0)
                    list.slots[j].active = false;
                }
              }
            // A skipped segment stays active and is tried again next tick. An active one plays
            // only when no audio is playing, and its codes are copied into pathBytes. Otherwise
            // apply stays false and the segment remains active.
            if(segment.skip) {
              apply = false;
              segment.skip = false;

            }
            else if(segment.active) {
              if(!this.gameHost.isAudioPlaying()) {
                this.gameHost.playClips(segment.values, segment.length, segment.factor);
                this.gameState.pathLength = segment.length;
                System.arraycopy(segment.values, 0, this.gameState.pathBytes, 0, this.gameState.pathLength);
                this.gameState.pathValid = true;
              }
              else {
                apply = false;
              }
            }
          }
          else if(segment.kind == 4) {
            this.audioPlayer.playSound(segment.soundName);
            if(this.mode == 2) {
            }
          }
          else if(segment.kind == 8) {
            // cost flags that an arrow was set in this pass. Later kind-8 segments that are not in
            // range can then supply the next arrow id while getArrowId() returns -1.
            viewState.setArrow(segment.param1, segment.param2);
            cost = 1;
          } else if(segment.kind == 32) {
            // From here the view shows zero distance, turn distance and time, and stage 5 handling
            // takes over.
            this.gameState.stage = 5;
            this.gameState.startMillis = System.currentTimeMillis();
          }
          // A fired segment is deactivated together with earlier same-kind segments of larger
          // baseCost.
          if(apply) {
            segment.active = false;
            deactivateOlder(list, segment);
          }
        } else if(cost != 0 && segment.kind == 8 && viewState.getArrowId() == -1)
          viewState.setNextArrowId(segment.param1);
      }
    // If imageDirty is still set, no kind-64 segment has fired since the list was scheduled, so
    // the icon is cleared.
    if(this.imageDirty) {
      this.imageDirty = false;
      viewState.setIcon((Image)null);
    }
    // Look-ahead instructions are built only when spareList is empty, the last kind-2 cost exceeds
    // 100, and distanceLeft is more than 100 above the list's sequence and more than 100 below its
    // limit.
    if(spareList.count <= 0 && lastIndex > 100 && state.distanceLeft - activeList.sequence > 100 && activeList.limit - state.distanceLeft > 100)
      extendRoute();
    applyHeading(pendingList, spareList, displayState);
    view.setAlignment((byte)0);
    if(gameState.stage == 5) {
      view.setDistanceLeft(0);
      view.setTurnDistance(0);
      view.setTimeLeft(0);
      return;
    }
    view.setDistanceLeft(state.distanceLeft);
    int elapsed;
    // Turn distance is distanceLeft minus the list's sequence point, clamped at 0.
    if((elapsed = state.distanceLeft - activeList.sequence) < 0)
      elapsed = 0;
    view.setTurnDistance(elapsed);
    view.setTimeLeft(state.timeLeft);
    // Alignment 4 shows while the turn is beyond the threshold, or while the list is hidden. With
    // thresholds 750/1000, the alert switches on above 1000 and stays on until the distance drops
    // to 750 or less.
    if(alertActive && elapsed > alertNear || !alertActive && elapsed > alertFar || activeList.hidden) {
      if(!alertActive)
        alertActive = true;
      view.setAlignment((byte)4);
    }
    if(alertActive && elapsed <= alertNear && !activeList.hidden)
      alertActive = false;
  }

  /**
   * Puts the view into message alignment 3 with text as the hint and blanks distances, time,
   * subtitle, label and arrow. fillDisplayState checks for alignment 3 so it does not replace a
   * message that is already published.
   */
  private static void showMessage(ViewState view, String text) {int align = 3;

    view.alignment = (byte)align;
    view.setHint(text);
    view.setDistanceLeft(-1);
    view.setTimeLeft(-1);
    view.setSubtitle("");
    view.setTurnDistance(-1);
    view.setLabelText("");
    view.setArrow(-1, -1);
  }

  /**
   * Builds the view for a non-moving fix and returns false when the update should be skipped. flag
   * marks the first view from stage 3 and bypasses the mode 2 and 3 debounce; pending is the count
   * of consecutive fixes. A true result also clears activeList, so instructions are rebuilt when
   * movement resumes.
   */
  private boolean fillDisplayState(ViewState view, Location state, boolean flag, int pending) {
    retryCount = 0;
    // Mode 2 passes once seven consecutive fixes or seven no-progress ticks have built up. Mode 3
    // needs seven consecutive ticks. Modes other than 6 otherwise reset the counter.
    if(state.mode == 2 && !flag) {
      noProgressCount++;
      if(pending < 7 && noProgressCount < 7)
        return false;
    }
    if(state.mode == 3 && !flag) {
      if(++noProgressCount < 7)
        return false;
    }
    else if(state.mode != 6) {
      noProgressCount = 0;
    }

    // Mode 6 is ignored for its first 13 consecutive ticks. After that, with no source position,
    // message 83 shows on the first view or once stallCount exceeds 8. With a position, the view
    // is only flagged visible, unless a message is already published or this is the first view.
    if(state.mode == 6) {
      if(idleCount++ > 12) {
        if(gameState.navigable == null || gameState.navigable.getPosition() == 0) {
          if(stallCount > 8 || flag) {
            showMessage(view, Strings.get(83));
            stallCount = 0;
          }
        } else {
          ViewState vs;
          if(!flag && (vs = gameState.viewState).alignment != 3)
            view.visible = true;
          else
            showMessage(view, Strings.get(589));
        }
      }
      else
        return false;
    }
    else
      idleCount = 0;

    switch(state.mode) {
      case 2: {
        int alignCode = 2;

        view.alignment = (byte)alignCode;
        view.setDistanceLeft(-1);
        view.setTimeLeft(-1);
        view.setArrow(-1, -1);
        view.setSubtitle("");
        view.setHint("");
        view.setTurnDistance(state.posY);

        // Bearing wraps into 0..359. Example: posX 10 and heading 350 give -340 + 360 = 20.
        int bearing;
        if((bearing = state.posX - state.heading) < 0)
          bearing += 360;
        view.setRouteBearing(bearing);

        view.setLabelText(Strings.get(584));
        break;
      }
      case 3: {
        // When online and not yet announced, and the route is fresh or fewer than five retries
        // occurred, the session is started once per stage-2 initialization. Without a fresh route
        // this counts a retry and skips the update; with one, the current view is kept.
        if(!Settings.offlineMode && !announced && (routeFresh || retryTicks < 5)) {
          announced = true;
          navigationSession.start(true);
          if(!routeFresh) {
            retryTicks++;
            return false;
          }
          retryTicks = 0;

          break;
        }

        // With no last segment, only a message is shown.
        if(state.lastSegment == 0) {
          showMessage(view, Strings.get(587));
          break;
        }

        int alignCode = 1;

        view.alignment = (byte)alignCode;
        view.setDistanceLeft(-1);
        view.setTimeLeft(-1);
        view.setArrow(-1, -1);
        view.setSubtitle("");
        view.setHint("");
        view.setTurnDistance(state.posY);

        int bearing;
        if((bearing = state.posX - state.heading) < 0)
          bearing += 360;
        view.setRouteBearing(bearing);

        String name = null;
        int found; LineBuffer rec;
        if((found = gameState.routeSource.getRecord(state.lastSegment, dataTable)) == 1 && RouteInstructionEncoder.hasFewLanes(dataTable) && (rec = dataTable.getLine(1)) != null && rec.endIndex != -1)
          name = rec.getText();

        String text;
        if(name != null && !name.equals(""))
          text = Strings.format(586, "<target>", name);
        else
          text = Strings.get(585);

        view.setLabelText(text);
        break;
      }
      case 5: {
        ViewState vs4;
        // Mode 5 only enables the view, unless this is the first view or a message is already
        // published, in which case message 588 is shown.
        if(!flag && (vs4 = gameState.viewState).alignment != 3)
          view.enabled = true;
        else {
          showMessage(view, Strings.get(588));
        }
        break;
      }
    }
    clearList(activeList);
    return true;
  }

  /**
   * Counts ticks with no source or no position. The tenth such tick resets the count and, if a
   * position was seen since the last warning, plays prompt 14 and shows message 83. A tick with a
   * position re-arms the warning.
   */
  private void checkStall() {
    if(gameState.navigable == null || gameState.navigable.getPosition() == 0) {
      if(stallCount++ > 8) {
        if(warningShown) {
          gameHost.playPrompt(14);

          gameHost.showMessage(null, Strings.get(83), 2);

          warningShown = false;
        }
        stallCount = 0;
      }
    } else {
      warningShown = true;
      stallCount = 0;

    }
  }

  /**
   * For each kind-2 segment in the new activeList, sums soundZeroLine and each code's duration
   * into factor, and adds the sum to limit when limit is set. It then marks the icon dirty, resets
   * lastIndex and clears the pending and spare lists. Example: base 1200 with built-in codes timed
   * 400 and 600 gives 2200.
   */
  private void scheduleVoiceTimings() {
    alertActive = false;
    InputBuffer list = activeList;

    SoundLoader loader = DataCache.getInstance().getSoundData();

    for(int idx = 0; idx < list.count; idx++)
      if(list.slots[idx].kind == 2) {
        int total = this.soundZeroLine;

        for(int k = 0; k < list.slots[idx].length; k++) {
          int value;
          // codes with an empty high byte are built-in sounds; high byte 1 refers to a recorded clip
          if(((value = list.slots[idx].values[k]) & ~0xffffff) == 0) {
            int code = value;


            int delay = 2000;
            // Built-in codes outside the timing table fall back to 2000.
            if(code >= 0 && code < loader.timings.length)
              delay = loader.timings[code];
            total = total + delay;
          }
          else {
            AppController controller = this.gameHost;
            int code = value;


            int delay = 2000;
            // High byte 1 carries a line index in bits 16 to 23 and a record id in the low 16
            // bits. The duration is the clip length times clipTimeFactor plus clipTimeOffset,
            // divided by 1000, or 2000 if the clip cannot be read. Other high bytes, including
            // those of negative codes, use 2000.
            if(code >> 24 == 1) {
              int recIdx = code >> 16 & 0xff;
              int recId = code & 0xffff;

              PathBuffer buf = new PathBuffer();

              LineBuffer line;
              if(controller.gameState.routeSource.getRecord(recId, buf) == 1 && (line = buf.getLine(recIdx)) != null) {

                int size = -1;
                byte[] bytes;
                if((bytes = line.source.loader.readData(line.endIndex)) != null)
                  size = bytes.length;
                int bytesLen = size;

                if(size != -1)
                  delay = (bytesLen * ServerConfig.clipTimeFactor + ServerConfig.clipTimeOffset) / 1000;

              }
            }
            total = total + delay;
          }
        }

        list.slots[idx].factor = total;

        if(list.slots[idx].limit != -1) {
          list.slots[idx].limit += total;

        }
      }

    imageDirty = true;

    lastIndex = -1;

    clearList(pendingList);

    clearList(spareList);
  }

  /**
   * Picks where the spare list starts: after the mark in the last history segment, at the mark
   * when that segment's mode is 0, or at the start of the segment its mode names. It builds from
   * currentPosition and clears spareList unless the build returns 1. A failed state read leaves
   * currentPosition as it was.
   */
  private void extendRoute() {
    int length = -1;
    int offset = -1;
    int result;
    if((result = gameState.routeSource.writeState(activeList.history[activeList.historyCount - 1], segmentBuffer)) == 1)
      if(activeList.markIndex != -1 && activeList.markIndex != RouteInstructionEncoder.lastPointIndex(gameState.routeSource, segmentBuffer)) {
        offset = activeList.markIndex + 1;
        length = segmentBuffer.length - offset;
      }
      else if(segmentBuffer.mode == 0) {
        offset = activeList.markIndex;
        length = segmentBuffer.length - offset;
      }
      else if((result = gameState.routeSource.writeState(segmentBuffer.mode, segmentBuffer)) == 1) {
        offset = 0;
        length = segmentBuffer.length;
      }

    if(result == 1) {
      currentPosition.mode = 1;
      currentPosition.segment = segmentBuffer.index;
      currentPosition.offset = offset;
      currentPosition.distanceLeft = length;
    }
    int requestResult;
    if((requestResult = playback.buildInstructions(currentPosition, activeList, spareList, stageKind == 0, true, 111)) != 1)
      clearList(spareList);
  }

  /**
   * While no arrow is shown, the next arrow id comes from the first kind-8 segment in list1, then
   * list2, or is -1 if neither has one.
   */
  private static void applyHeading(InputBuffer list1, InputBuffer list2, ViewState view) {
    if(view.getArrowId() != -1)
      return;
    for(int idx = 0; idx < list1.count; idx++)
      if(list1.slots[idx].kind == 8) {
        view.setNextArrowId(list1.slots[idx].param1);
        return;
      }

    for(int idx = 0; idx < list2.count; idx++)
      if(list2.slots[idx].kind == 8) {
        view.setNextArrowId(list2.slots[idx].param1);
        return;
      }
    view.setNextArrowId(-1);
  }

  /**
   * Deactivates segments before seg in the list that share its kind and have a larger baseCost.
   */
  private static void deactivateOlder(InputBuffer list, RouteSegment seg) {
    for(int idx = 0; idx < list.count && list.slots[idx] != seg; idx++)
      if(list.slots[idx].kind == seg.kind && list.slots[idx].baseCost > seg.baseCost)
        list.slots[idx].active = false;
  }

  /**
   * Returns the larger of baseCost plus the speed-scaled voice delay and the speed-scaled limit
   * plus offset. Example: baseCost 200, factor 3000 and average 10 give 230; a limit of -1 gives
   * 0, so the result is 230.
   */
  private int computeCost(RouteSegment seg) {
    int baseCost = 0;
    if(seg.kind == 2 && seg.factor != -1)
      baseCost = averageSpeed * seg.factor / 1000;
    int c1 = seg.baseCost + baseCost;
    int c2 = 0;
    if(seg.limit != -1)
      c2 = seg.limit * averageSpeed / 1000 + seg.offset;
    if(c1 > c2)
      return c1;
    return c2;
  }

  /**
   * Copies heading and speed from the target and the raw fix heading. Dirty bits 0x8, 0x200 and
   * 0x80 are set only for values that changed.
   */
  private void copyMotion(Location state, ViewState view) {
    int e = state.heading;
    if(view.heading != e) {
      view.heading = e;
      view.dirtyFlags |= 8;
    }
    int f = state.speed;
    if(view.speed != f) {
      view.speed = f;
      view.dirtyFlags |= 0x200;
    }
    int angleNow = gameState.state.heading;
    if(view.fixHeading != angleNow) {
      view.fixHeading = angleNow;
      view.dirtyFlags |= 0x80;
    }
  }

  /**
   * Resets the buffer and every slot, and invalidates the published path bytes.
   */
  private void clearList(InputBuffer list) {
    list.reset();

    for(int idx = 0; idx < list.slots.length; idx++)
      list.slots[idx].reset();

    gameState.pathValid = false;
    gameState.pathLength = 0;
  }

  /**
   * Publishes the working view into gameState.viewState field by field while holding its monitor,
   * so code synchronizing on viewState reads a complete set.
   */
  private void copyDisplayState(ViewState view) {
    synchronized(gameState.viewState) {
      ViewState target;
      target = gameState.viewState;

      ViewState src = view;
      target.dirtyFlags = src.dirtyFlags;
      target.alignment = src.alignment;
      target.icon = src.icon;
      target.labelText = src.labelText;
      target.subtitle = src.subtitle;
      target.turnDistance = src.turnDistance;
      target.distanceLeft = src.distanceLeft;
      target.timeLeft = src.timeLeft;
      target.heading = src.heading;
      target.fixHeading = src.fixHeading;
      target.speed = src.speed;
      target.routeBearing = src.routeBearing;
      target.hint = src.hint;
      target.arrowId = src.arrowId;
      target.exitNumber = src.exitNumber;
      target.nextArrowId = src.nextArrowId;
      target.visible = src.visible;
      target.enabled = src.enabled;

      return;
    }
  }

  /**
   * A key equal to longTimer.x records audit entry 3. Any other key copies the last fix into
   * Settings.routeFilter and marks settings dirty, but only when the latitude or longitude
   * changed. The key is always reported as handled.
   */
  public final boolean handleKey(int key) {
    if(key == longTimer.x)
      gameHost.recordAudit(3);
    else if(Settings.routeFilter.latitude != gameState.savedState.latitude || Settings.routeFilter.longitude != gameState.savedState.longitude) {
      Settings.routeFilter.copyFrom(gameState.savedState);
      Settings.settingsDirty = true;
    }
    return true;
  }

  /**
   * Retries recalculateRoute(), which shows the next queued error page if one remains.
   */
  public final void onAction() {
    recalculateRoute();
  }

  /**
   * Resets the session and returns to screen 300, as a stop that falls to stage 0 does.
   */
  public final void onBack() {
    navigationSession.reset(true);
    gameHost.popToAndShow(300);
  }
}
