package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AppController implements Listener, Callback, TimerCallback, KeyListener {

	public RequestDispatcher sessionManager;
	public RecordStoreHelper recordStore;
	public RecordStoreHelper secondaryStore;
	public ScreenStack screenStack;
	public MainCanvas canvas;

	public HandlerManager handlerManager; 
	private SoundPlayer audioPlayer;
	public CellSource cellSource;
	public ScreenState mainHandler;
	public GameNavigationThread navigationThread;
	public RouteController routeController;
	public Status midletHost;
	public NavigationState gameState;
	public Waypoint pendingRequest; 
	private AuthRequest pendingMessage;	
	private boolean errorDisplayed = false;
	private BoolListener callback;
	private boolean retryAllowed;
	public int currentMode = 2;
	public boolean shutdownStarted;
	private int connectionState; 
	private byte phase; 
	private Object phaseLock; 
	private Routable deferredHandler;
	private Routable resumeHandler; 
	private boolean deckWaiting; // a deck asked for while its download runs (the main menu's has no target)

	public AuditLog auditLog;

	private AuditLog loadedAuditLog;	
	public boolean ready; 

	private Object auditLock; 

	private SavedPosition pendingPacket;
	
	private ResultListener pendingResponder; 
	private boolean paused = false; 
	private ItemTask pendingNavigation = null;
	private ItemTask backNavigation = null; 

    public AppController(Status midletHost, String appName) {
	this.midletHost = midletHost;

	auditLock = new Object();

	new StringBuffer();

	connectionState = 2; 
	phase = 0; 
	deferredHandler = null;
	phaseLock = new Object();				

	auditLog = new AuditLog();    
	recordStore = midletHost.getRecordStore();
	secondaryStore = midletHost.getSecondaryStore();

	ServerConfig.appName = (appName != null) ? appName : "Polaris";
	    
	RecordUtil.recordStore = secondaryStore;

	if(Flags.smsFeature) {
	    SmsPanel.init(recordStore);
	}

	callback = null;
	pendingMessage = null;

    	// An empty host name falls back to the device name.
    	if (Settings.hostName == null || Settings.hostName.length() <= 0) {
	    Settings.hostName = midletHost.getDeviceName();
	}


	Settings.loadState = 0; 
	TimerUtil.start(7);

    	try { Thread.sleep(50L); } catch(Exception e) {} 
    }

    public final void initScreens() {
	DataCache dataCache = DataCache.getInstance();

	// On a failed load only the message is shown, and none of the screens below are set up.
	if(!dataCache.loadAll()) {
	    showMessage(null, Strings.getString(49, "<app_name>", ServerConfig.appName), 4);
	    return;
	}

	saveVersion();

	CountryScreen.updateSelection(false);

	audioPlayer = midletHost.getAudioPlayer();
	if (audioPlayer != null) {
	    SoundLoader speedTable = dataCache.getSoundData();
	    audioPlayer.setResolver(speedTable);
    	    audioPlayer.setVolume(Settings.defaultPhase);
	}

	navigationThread = new GameNavigationThread(this, midletHost);
	routeController = (RouteController)handlerManager.initGameScreens();
	routeController.routeSource = navigationThread;
	routeController.session = gameState;

	routeController.connection = new CacheNode(1);

	this.handlerManager.getAd(400, this.routeController);

	ServerConfig.headerFont = new TextRenderer(Font.getFont(0, 1, 16), 0, 0, 0, 0);		

	this.handlerManager.getAd(401, this.routeController);

	this.mainHandler = (ScreenState)this.handlerManager.createHandler(-1);	

	StartupScreen startupScreen = (StartupScreen)getRegistered(211);
	
	startupScreen.resetCallback();
    }

    public final void launch() {
	CountryScreen.updateSelection(false);

	System.gc();
	gameState.maxSteps = 300;
	navigationThread.setPriority(5);

	navigationThread.start();
	
	midletHost.start();
	startBackgroundTask();
    }
    
    public final CellSource getCellSource() {
	return this.cellSource;
    }
    
    public final void startBackgroundTask() {
	if(Flags.smsFeature) {
	    SmsSession smsSession = (SmsSession) handlerManager.createHandler(700);
	    smsSession.stopped = false;

	    Thread thread = new Thread(smsSession);
	    thread.start();
	}
    } 
        
    public final void exitApp(boolean shouldExit) {
	
	// A second call after shutdown began has no effect.
	if(shutdownStarted) {
	    return;
	}

	// Only the non-exiting path records and flushes. useIdleTime does nothing once shutdownStarted
	// is set, so the flag must be set after it.
	if(!shouldExit) {
	    
	    if(auditLog != null) {
		auditLog.locale = Colors.defaultLocale;
		auditLog.record(100, (int)((System.currentTimeMillis() - gameState.startMillis) / 1000L));
		auditLog.record(102, 0);

		saveAuditLog(1);
	    }

	    useIdleTime(10000);

	    DataCache dataCache;

	    if ((dataCache = DataCache.getInstance()) != null) {
		ImageStoreLoader imageLoader;
		if ((imageLoader = dataCache.getImageData()) != null) {
		    if ((imageLoader.store != null)) {
			imageLoader.release();
		    }
		}
		
	    	DeckResourceLoader deckLoader;

		if ((deckLoader = dataCache.getDeckData()) != null) {
		    if ((deckLoader.deckFile != null)) {
			deckLoader.release();
		    }
		}
		
	    	SoundLoader speedTable;

		if ((speedTable = dataCache.getSoundData()) != null) {
		    if ((speedTable.store != null)) {
			speedTable.release();
		    }
		}
	    }
	} 

	shutdownStarted = true;

	if (shouldExit) {
	    releaseResources();
	    TimerUtil.clearAll();

	    midletHost.exitHost();
	}
	else {
	    trySendScreen(false);

	    showPromptLoop(null, Strings.getString(149,
						   "<app_name>", ServerConfig.appName), true);

	    CacheNode timeout;

	    // The closing prompt stays up until this 10 s timer or the startup thread ends it.
	    timeout = TimerUtil.schedule(-77, this, 10000);

	    StartupThread startupThread = new StartupThread(this, timeout);
	    startupThread.start();
	}
    }     
    
    public final void showExitPrompt() {
	openPage(Strings.getString(69, 
							 "<app_name>", ServerConfig.appName), new ScreenCallbackListener(this)); 
    }

    public final boolean isShuttingDown() {
	return shutdownStarted;
    }

    // a waiting route may be started now (ManeuverScreen's fire key): not while the program closes
    // or another route is being asked for (stage 1)
    public final boolean canNavigate() {
	return !shutdownStarted && gameState.stage != 1;
    }

    // the input language in use (its letters and their capitals)
    public final Place getInputLanguage() {
	return canvas.dialogManager.getPlace();
    }

    /**
     * Each step has its own try, so one failing release does not skip the rest.
     */
    void releaseResources() {

	try {
	    if(navigationThread != null) {
		navigationThread.stopThread();
		navigationThread = null;
	    }
	} catch(Exception ignore) { }

	try { if(gameState.engine != null) {
	    gameState.engine.stop(); 
	} } catch(Exception ignore1) {	}

	try {
	    if(audioPlayer != null) {		
		audioPlayer.stop(); 
	    }
	} catch(Exception ignore2) {}

	try { 
	    RequestDispatcher.shutdown();
	    sessionManager = null; 
	}
	catch(Exception ignore3) {}
		
	if(Flags.smsFeature) {
	    try { 
		SmsSession smsSession = (SmsSession) getRegistered(700);
		smsSession.stopped = true;
		smsSession.closeConnection();
	    }
		catch(Exception ignore) {}	
	}
		
	try { canvas.shutdown(); } catch(Exception ignore) {}
	
    }

	public final boolean handleKey(int keyCode) {
		dismissIfCurrent(false);

		if(TimerUtil.clearAll()) {
			midletHost.exitHost();
		}

		return false;
	}

	public final String getLocaleCode(boolean asLang) {
		return midletHost.getLocale(asLang);
	}

	public final String getLanguageCode(boolean isRtl) {
		String lang = getLocaleCode(true);

		// In a right-to-left locale, "ar" or "u2" asked for without isRtl is reported as "he".
		if (Colors.rtlLocale && (lang.equals("ar") || lang.equals("u2")) && !isRtl) {
			return "he";
		}

		return getLocaleCode(isRtl);
	}

	/**
	 * Adds one hour when the time zone setting is on. For example, 0 becomes 3600000.
	 */
	public final long applyTimeOffset(long _millis) {		
		long dT = (Settings.timezoneEnabled) ? 3600000 : 0;
		return _millis + dT;
	}

	public final Image loadImage(int id, Hashtable _hs, boolean SRC) {

		return ScreenState.loadImage(id, _hs, SRC);
	}
  
	public final Image getImage(int index) {
		return mainHandler.getImage(index);
	} 
 
	public final Image getIcon(int index) {
		return ScreenState.getIcon(index);
	}
	
	public final Image getBitmap(int count) {
		return ScreenState.getBitmap(count);
	}
 
  public final int getScreenState() { return screenStack.getCurrentId();}
    public final boolean popScreen(int id) {
		return (this.screenStack.popScreens(1) != null);
	}
    
	public final boolean popAndShow(int id) {
		return (screenStack.popAndShow(id) != null);
	}
 
	public final boolean popTo(int id) {
		return screenStack.popTo(id, false);
	}

	public final boolean popToAndShow(int id) {
	    return screenStack.popTo(id, true);
	}       
  
	public final void clearScreens(boolean showCurrent) {
		screenStack.refreshCurrent(false);
	}

	public final View lookupScreen(int _id) {
		return lookupScreenWith(_id, (ScreenBase)null);
	} 
	
	public final View lookupScreenWith(int _id, ScreenBase _ds) {
		View uy;
		
		uy = handlerManager.getAd(_id, _ds);
	
		return	uy;
	}

	public final void popToScreen(int id) {
		View ad;

		if ((ad = handlerManager.getAd(id, null)) != null) {
			synchronized (screenStack) {
				screenStack.showScreen(ad);
			}
		}
	} 

	public final void pushScreen(View ad) {
		screenStack.showScreen(ad);
    	} 

	public final void pushScreenById(int id, ScreenBase  user) {
	    View ad;
	    		
	    if((ad = handlerManager.getAd(id, user))
	       != null)
		screenStack.showScreen(ad);
	}

	public final void showMessage(String title, String message, int id) {
		showMessageTimed(title, message, id, 7000);
	}

	public final void showMessageTimed(String title, String message, int id, int delay) {
		String[] messageArray = new String[1];
		messageArray[0] = message;

		showMessagesTimed(title, messageArray, id, delay);
	}

	public final void showMessages(String title, String[] message, int id) {
		showMessagesTimed(null, message, 0, 7000);
	}

	/**
	 * Nothing is shown while screen 2 (the message screen this shows) is already on top. With an
	 * empty stack, the id and delay become -1.
	 */
	private void showMessagesTimed(String title, String[] message, int id, int delay) {
	    
		synchronized (screenStack) {
			
		    if(screenStack.getCurrentId() == 2)		
				return;

			 playPrompt(15);

			if(screenStack.stack.size() <= 0) {
				id = -1;
				delay = -1;
			}

			mainHandler.showMessagesTimed(title, message, id, delay);
			screenStack.transition(lookupScreen(2));
		}
	}

	public final void showPrompt(Callback dialogHandler, String message) {
		showPromptCore(dialogHandler, message, -1 , false);
	}

	public final void showPromptLoop(Callback dialogHandler, String message, boolean showIndicator) {
		showPromptCore(dialogHandler, message, -1, true);
	}

	private void showPromptCore(Callback dialogHandler, String message, int id, boolean showIndicator) {
	    mainHandler.showPromptCore(dialogHandler,
							 message, -1,
							 showIndicator);

	    this.screenStack.showScreen(this.handlerManager.getAd(3, null));
	}

	public final void updatePrompt(int resultCode, String message) {
	    if(mainHandler.setPromptText(3, message)) {
		dismissScreen(3);
	    }    		
	}

	/**
	 * Acts only when the prompt screen (3) is on top. toMenu goes back to screen 1 instead of just
	 * popping.
	 */
	public final boolean dismissIfCurrent(boolean toMenu) {
		boolean isSame = false;

		synchronized (screenStack) {
			
			if ((screenStack.getCurrentId() == 3)) {

			    isSame = true;
				
				if (toMenu) { 
					screenStack.popAndShow(1);
				} else {						
					screenStack.popScreens(1);
				}				
			}
		}

		return isSame;
	}

	public final boolean trySendScreen(boolean clear) {
		boolean transitioned = screenStack.transition(null);

		if (clear) {
			screenStack.refreshCurrent(false);
		}
		return transitioned;
	}

	public final String getAppProperty(String key) {
		String value = null;

		if (key != null) {
			MIDlet midlet = (MIDlet) midletHost;
			value = midlet.getAppProperty(key);
		}

		return value;
	}

	public final RecordStoreHelper getRecordStore() {
		return recordStore;
	}

	public final RecordStoreHelper getSettingsStore() {
		return secondaryStore;
	}

	/**
	 * Playing means the player is not ready. Without a player it reports false.
	 */
	public final boolean isAudioPlaying() {
		boolean isPlaying = false;

		if (audioPlayer != null) {
			isPlaying = !audioPlayer.isReady();
		}

		return isPlaying;
	}

	/**
	 * Returns true when nothing is played, either because there is no player or because the code
	 * maps to a negative clip.
	 */
	public final boolean playPrompt(int code) {
		boolean result = true;
		int[] clips = new int[1];
		clips[0] = SoundIndex.lookupCode(code);

		if (audioPlayer != null && clips[0] >= 0) {
			result = audioPlayer.play(clips, 1);
		}

		return result;
	}

	public final boolean playClips(int[] clips, int length, int mode) {
		boolean result = true;
 
		if (audioPlayer != null) {
			result = audioPlayer.play(clips, length);
		}

		return result;
	}

	/**
	 * Acts only on a change, so repeated calls do not touch the player.
	 */
	public final void setMuted(boolean muteEnable) {
		if (muteEnable != Settings.soundMuted) {
			Settings.soundMuted = muteEnable;

			if (audioPlayer != null) {
				audioPlayer.setEnabled(!muteEnable);
			}
		}
	}

	public final void flushScreens() {
		synchronized (screenStack) {
			screenStack.updateCurrent();
		}
	}

	public final void dismissScreen(int cmd) {
		if (screenStack.getCurrentId() == cmd) {
			flushScreens();
		}
	} 
	
	public final void closeActiveScreen() {
		synchronized (screenStack) {			
			if(screenStack.current != null) { 
				screenStack.current.close();
			}
		}
	}

    public final char[] getGpsHeader(boolean highLight, int length) {
		return ScreenState.getGpsHeader(this, highLight, length);
	}

	public final Image getUnavailableImage() {
		return ScreenState.getUnavailableImage(this);
	}

	public final String formatText(DataValue request, boolean isFirstTime, int frameIndex, int count) {
		return ScreenState.formatText(this, request, isFirstTime, frameIndex, count);
	}

	/**
	 * The stack is emptied first. transition shows screen 300 over home, resetMode pushes home
	 * without showing it, and otherwise home is shown.
	 */
	public final void showHome(boolean transition, boolean resetMode) {

		screenStack.stack.removeAllElements();
		View ad = handlerManager.getAd(100, null);

		if (transition) {
			this.screenStack.pushScreen(ad);
			this.screenStack.showScreen(this.lookupScreenWith(300, null)); 
		} else if (resetMode) {
		    this.screenStack.pushScreen(ad);
		} else {
			screenStack.showScreen(ad);
		}
	}

	public final void showHelp(int index, int flags) {
		mainHandler.setHelpSection(index, 0); 
		View ad = handlerManager.getAd(6, null); 
		screenStack.showScreen(ad);
	}

	public final void openPage(String url, TimerCallback responseHandler) {
	    openPageChecked(url, responseHandler, true, (short) 378, (short) 379, true);
	}

    public final void openPageFlagged(String url, TimerCallback responseHandler, boolean backOk, short _titleIndex, short _footerIndex) {
	openPageChecked(url, responseHandler, backOk, _titleIndex, _footerIndex, true); 
    }
    
    public final void openPageChecked(String url, TimerCallback responseHandler, boolean backOk, short _titleIndex, short _footerIndex, boolean timer) {

	mainHandler.openPageFull(responseHandler, url, backOk,
				     _titleIndex, _footerIndex, timer, null); 

	this.screenStack.showScreen(this.lookupScreen(4));
    }

    public final void openPageWithHandler(String url, TimerCallback responseHandler, boolean backOk, short _titleIndex, short _footerIndex, FontRef options) {

			mainHandler.openPageFull(responseHandler, url, false,
							 (short) 378, (short) 379, false, options);

			this.screenStack.showScreen(this.lookupScreen(4));
	}

    public final ScreenBase getRegistered(int _id) {
	return handlerManager.createHandler(_id);
    }

    public final void call(String url) {
	mainHandler.call(url);
    }

    /**
     * The mode is stored before either branch, so the menu's later completion uses it.
     */
    public final void setMode(int nextMode, boolean reloadOnly, boolean fromMenu) {
	this.currentMode = nextMode;

	if (Colors.useSecondHandler && fromMenu) {
	    SecondHandler second = (SecondHandler) getRegistered(100);
	    second.onAction();
	    return;
	}

	if (fromMenu) {
	    String menuUrl = Strings.getString(112);
	    openPageFlagged(
			    menuUrl, 
			    new MainMenuListener(this),
			    true,
			    (short) 462,
			    (short) 415);
	    return;
	}
	
	completeMode(currentMode, reloadOnly, fromMenu);
    }

	/**
	 * Runs in two passes. The first pass, when conditions match, locks the predictor, gives it a
	 * type and pushes screen 601, then stops. The next call sees the lock, clears it, and goes on
	 * only if the start is not kind 12 or a position was found.
	 */
	private void completeMode(int path, boolean reloadOnly, boolean fromMenu) {
		ChoiceItem predictor = (ChoiceItem) getRegistered(300);
		boolean proceed = true;
		boolean notReady = predictor.dataHolder.currentFrom.kind != 12;
		// Always copies the current position into pendingRequest and, on success, into
		// currentItem, whichever branch follows.
		boolean located = ((AppController) predictor.parent).tryPrimaryAction(false);

		// the predictor may take over the request instead of starting the route
		if (!predictor.locked) {
			if (!notReady && (path == 1 && !located || path == 0 || reloadOnly || path == 3 || path == 4)) {
				predictor.locked = true;
				// Type mapping: reloadOnly gives 8, path 0 gives 10, path 4 gives 14, and paths 1
				// and 3 give 9.
				if (reloadOnly) {
					predictor.type = 8;
				} else if (path != 1 && path != 3) {
					if (path == 0) {
						predictor.type = 10;
					} else if (path == 4) {
						predictor.type = 14;
					}
				} else {
					predictor.type = 9;
				}
				if (predictor.pendingRequest == null) {
					predictor.pendingRequest = (CountryScreen) ((AppController) predictor.parent).getRegistered(601);
				}
				predictor.pendingRequest.pushScreen(predictor);
				proceed = false;
			}
		} else {
			predictor.locked = false;
			proceed = notReady || located;
			if (!proceed) {
				((AppController) predictor.parent).showNetworkError();
			}
		}

		if (!proceed) {
			// Mode 3 falls back to 1 when the request does not go ahead.
			if (currentMode == 3) {
				currentMode = 1;
			}
			return;
		}

		this.screenStack.popTo(100, false);
		this.screenStack.pushScreen(this.lookupScreenWith(300, null));

		DataValue current = gameState.currentFrom;
		DataValue destination = gameState.currentTo; 
		String result = null;

		// A destination of kind -1, or one equal to the start, ends here with a message and no
		// request.
		if (destination.kind == -1) { 
			result = Strings.getString(85); 
		} else if (current.isSameAs(destination)) {
			result = Strings.getString(86); 
		} 

		if (result != null) {
		    showMessage(null, result, 4);
		    return;
		} 

		DataCache dataCache = DataCache.getInstance();
		dataCache.releaseAll();

		// Every mode but 2 is handed to screen 500 and returns here.
		if (currentMode != 2) {
			SyncScreen syncCanvas = (SyncScreen) handlerManager.createHandler(500);

			if (syncCanvas != null) {
				syncCanvas.enterMode(currentMode, current, destination);
			}
			return;
		}

		RouteController controller = routeController;
		// (the map cell cache was trimmed here to make room for the route; this build keeps one route, RouteStore)
		controller.savedDepth = controller.session.stage;
		controller.session.stage = 1;
		controller.parent.setMuted(false);

		byte check;
		if ((check = controller.checkRoute(current, destination)) == 0) {
			controller.requestRoute(current, destination, reloadOnly);
			return;
		}
		if (check == -1) {
			controller.session.currentFrom = current;
			controller.session.currentTo = destination;
			controller.beginRequest(false, false, reloadOnly);
			return;
		}
		if (check == -2 && controller.session.stage == 1) {
			controller.session.stage = controller.savedDepth;
		}
	}

	public final void bindHandler(Routable _ml) {
		CountryScreen countryScreen = (CountryScreen)getRegistered(601); 		
		countryScreen.pushScreen(_ml);
	}
	
	/**
	 * Connection states 2 and 3 open the deck at once. State 4 creates it, shows a waiting prompt
	 * and keeps the target until setConnectionState reports the result. Any other state shows
	 * message 55 and returns null.
	 */
	public final ScreenBase openRequest(Routable _target, String id, DataValue destination) {
		DeckScreen lineScreen = null;
		
		if (connectionState == 2 || connectionState == 3) {

		    lineScreen = (DeckScreen) handlerManager.createHandler(1000);
		    lineScreen.setStartTarget(id, destination);
			lineScreen.showScreen(_target);
		} else if (connectionState == 4) {
		    lineScreen = (DeckScreen) handlerManager.createHandler(1000);
		    lineScreen.setStartTarget(id, destination);

			showPrompt(this, Strings.getString(164));
			resumeHandler = _target;
			deckWaiting = true;
		} else {
		    showMessage("", Strings.getString(55,
							 "<app_name>", ServerConfig.appName), 0);
		}

		return lineScreen;
	}

    /**
     * Phase 1 defers the handler and shows a prompt (phase 2) until setPhase moves on. Only one
     * deferred handler is kept; a second call in phase 2 does not defer.
     */
    public final void handleDeferred(Routable _cl) {

	synchronized(phaseLock) {
	
	if(phase == 1) {

	    deferredHandler = _cl;
	    phase = 2;
	    showPrompt(this, Strings.getString(155));
	}
	else {
	    if(phase == 3) {
		showMessageTimed(null, Strings.getString(47), 4, 5000);
	    }
 
			final LocationScreen locationScreen = 
			(LocationScreen)getRegistered(650); 

		locationScreen.delegate = _cl;
	    	    
		if(locationScreen.delegate.getType() == 4)
			locationScreen.loaded = true;
		else 
			locationScreen.loaded = false; 
			
		if(locationScreen.command == null)
			locationScreen.command = locationScreen.parent.lookupScreenWith(650, locationScreen);
		
		locationScreen.parent.pushScreen(locationScreen.command);
	} 
	} 
    } 

	public final void notifyCallback(Routable _current) {
		if(Flags.smsFeature) { 
			SmsPanel debugHandler;

			debugHandler = (SmsPanel) handlerManager.createHandler(702);
			debugHandler.pickPlace(_current);
		}
	}
	
	public final void sendPacket(DataValue destination, Routable current) {
		InfoModel packetSender;
		packetSender = (InfoModel) handlerManager.createHandler(102);
		packetSender.send(destination, null, null, null, null, current);
	}
	
	public final void sendPacketWithImage(DataValue destination, String source, 
			 Image image, String title, String packetCode, Routable current) {
		InfoModel packetSender;
		packetSender = (InfoModel) handlerManager.createHandler(102);
		packetSender.send(destination, source, image, title, packetCode, current);
	}	
	
	public final void showOnMap(DataValue destination) {
		MapScreen mapScreen;
		mapScreen = (MapScreen) handlerManager.createHandler(499);
		mapScreen.startAction(destination);
	} 
    public final void startSession(BoolListener listener, boolean force, int flags, boolean retryable) {
		errorDisplayed = false;		
		retryAllowed = force;
		this.callback = listener;
		
		StringBuffer field1 = new StringBuffer();
		StringBuffer field2 = new StringBuffer();
		StringBuffer field3 = new StringBuffer();
		StringBuffer field4 = new StringBuffer();
		StringBuffer field5 = new StringBuffer();
		StringBuffer field6 = new StringBuffer();
		StringBuffer field7 = new StringBuffer();
		
		// When no cell data can be collected, the request still goes out with seven empty fields.
		if (midletHost.collectCellInfo(field1, field2, field3, field4, field5, field6, field7)) {
			this.pendingMessage = new AuthRequest(field1.toString(), field2.toString(), field3.toString(), 
					field4.toString(), field5.toString(), field6.toString(), field7.toString());
		}
		else {
			this.pendingMessage = new AuthRequest("", "", "", "", "", "", "");
		}
		
		getSession().submit(pendingMessage, this, flags);
	}
 
    /**
     * Record layout is four ints in order x, y, radius, expiresAt, and nothing else is read. Short
     * data throws IOException, which responseReceived answers by going back to screen 100.
     */
    public final synchronized void readCellPosition(byte[] recordData) throws IOException {
	DataInputStream stream = new DataInputStream(new ByteArrayInputStream(recordData));
	Coordinates ds;
		
	ds = this.gameState.coordinates;
	    
	synchronized(ds) {
	    ds.x = stream.readInt();
	    ds.y = stream.readInt();	    
	    ds.radius = stream.readInt();	    
	    ds.expiresAt = stream.readInt();
	}
	    
	// The stored expiresAt is a count of seconds, turned here into an absolute time in
	// milliseconds. For example, 90 gives now + 90000. Zero or less gives a fixed 60 seconds from
	// now.
	if(gameState.coordinates.expiresAt > 0) {	    
		gameState.coordinates.expiresAt =
		System.currentTimeMillis() + (1000 * (long)gameState.coordinates.expiresAt);
	}
	else {
	    gameState.coordinates.expiresAt = System.currentTimeMillis() + 60000;
	}
    }

	public final void setDestination(DataValue packet) {
		this.gameState.currentTo = packet;
		this.showHome(true, false);
	}

    /**
     * Only kinds 13 and 15 carry a name and phone; other kinds get empty labels.
     */
    public final void savePlace(DataValue source, int textColor) { 
	LocationScreen screen;
	int color = textColor; DataValue item = source; LocationScreen locationScreen;
	String label1, label2;
				
	CountryStore.cache(item);	
	screen = locationScreen = (LocationScreen)this.handlerManager.createHandler(650);
	
	if(item.kind == 13) {
	    NamedItem namedItem = (NamedItem)item;

	    label1 = namedItem.name;
	    label2 = namedItem.phone;
	}
	else if(item.kind == 15) {
	    LabelItem labelItem = (LabelItem)item;

	    label1 = labelItem.name;
	    label2 = labelItem.phone;
	}
	else {
	    label1 = new String();
	    label2 = new String();
	}
	
	locationScreen.submitEntry(item, color, label1, new String(), label2);	
	
    }

	/**
	 * Returns false when the SMS feature is off. An Arabic message titled with string 252 starts
	 * empty; otherwise the title, or the place's own text when the title is empty.
	 */
	public final boolean sendPlaceBySms(String title, String text, DataValue source) {
	
	if(Flags.smsFeature) {
	    SmsSession smsSession = (SmsSession) handlerManager.createHandler(700);

			smsSession.place = source;
	    if(Status.languageCode.equals("ar") &&
	       title != null && title.equals(Strings.getString(252))) {
		smsSession.messageText = "";
	    }
	    else {
		smsSession.messageText = (title != null && title.length() > 0) ?
		    title : smsSession.place.text;	    
	    }

		smsSession.parent.pushScreenById(701, smsSession);

	    return true;
	}
	return false;
    }
    
	public final boolean tryPrimaryAction(boolean timedOut) {
		Waypoint pos = pendingRequest;
		NavigationState state = gameState;

		pos.copyFrom(state.state);
		return tryAction(timedOut);
	}
	
	public final boolean trySecondaryAction(boolean forward) {
		NavigationState state = gameState;
	    Waypoint pos = pendingRequest;

	    state.readWaypoint(pos, 60);
		
		return tryAction(forward);
	}

	public final boolean tryTertiaryAction(boolean thisVar) {
		gameState.readWaypoint(pendingRequest, 60);
		return tryAction(thisVar);
	}

	/**
	 * Only a waypoint with status 1 moves the current item. Otherwise the error shows only when
	 * asked for.
	 */
	private boolean tryAction(boolean showError) {	

		boolean canExecute = false;

		if(pendingRequest.status == 1) {
	    gameState.currentItem.x = pendingRequest.latitude; 
	    ((DataValue)gameState.currentItem).y = pendingRequest.longitude; 
	    canExecute = true;

			} else if (showError) {
			showNetworkError();
		} 

		return canExecute;
	}

	/**
	 * Offline, or with no usable position source, shows 80. Network state 2 shows 82, and anything
	 * else shows 81.
	 */
	public final void showNetworkError() {
	
		if (Settings.offlineMode || gameState.navigable == null || gameState.navigable.getPosition() != 1) {
					showMessage(null, Strings.getString(80), 4);
		} else if (DeviceInfo.networkState == 2) {
		showMessage(null, Strings.getString(82), 4);
		} else {
		showMessage(null, Strings.getString(81), 4);
	} 

    }

	public final void cancelNavigation() {
	    screenStack.popAndShow(1 );
		pendingNavigation = null;
	}

	public final void onBack() {
		cancelNavigation();
	}

	public final void exit() {
	    try { 	
		midletHost.exitHost();
	    }
	    catch(Exception ignore) {}
	}
    
	/**
	 * Created on first use. A stored server address shorter than 3 characters is replaced by the
	 * default and flagged as such.
	 */
	public final RequestDispatcher getSession() {
	if (sessionManager == null) {
	    String code;

	    code = Settings.serverAddress;

	    if(code == null || code.length() < 3) {
		code = Settings.serverAddress = Colors.defaultServerUrl;
		    Settings.serverFromDefault = true;
	    }

			sessionManager =  RequestDispatcher.getInstance(midletHost,
					cellSource,
					code, 1, 4); 
	}
	return sessionManager;
    }

    /**
     * Runs pending save work within a budget of milliseconds. Each step runs only while budget is
     * left, and it shrinks by the time of each step that reported work. With 10000 and a flush
     * taking 30 ms, 9970 remain for the next step.
     */
    public final int useIdleTime(int iterations) {
	long elapsed = iterations;

	if(!shutdownStarted) {
	    long start;
	    long location = start = System.currentTimeMillis();
	    long timer;

	    if(iterations > 0 && Settings.flush()) {
		timer = System.currentTimeMillis();
		
		iterations -= (timer - location);
		location = timer;
	    } 
	    
	    if(iterations > 0 && IdleGate.isActive()) {
		timer = System.currentTimeMillis();
		
		iterations -= (timer - location);
		location = timer;
	    }

	    if(iterations > 0 && CountryStore.isPending()) {
		timer = System.currentTimeMillis();

		iterations -= (timer - location);
		location = timer;
	    } 

	    if(Flags.smsFeature) {
		if(iterations > 0 && SmsPanel.saveIfChanged()) {		
		    location = System.currentTimeMillis();
		}
	    }    

	    // Only steps that returned true move location, so the time spent in a step that did
	    // nothing is not counted. Once shutdown has started, the argument comes back unchanged.
	    elapsed = location - start;
	}

	return (int)elapsed;	
    }

    public final void startFromHere() {
	gameState.currentFrom = gameState.currentItem;
	// (the destination is kept: it is also the guided route's, which an off-route recalculation asks for again)
    }

    /**
     * Takes one flag per call, oldest first, and returns null when none are left or the flag is
     * unknown. Kinds 0 to 3 name the avoided feature.
     */
    public final String nextErrorMessage() {
	String message = null;

	if(gameState.pendingFlags != null &&
	   gameState.pendingFlags.size() > 0) {

	    byte flag = ((Byte)gameState.pendingFlags.elementAt(0)).byteValue();

	    gameState.pendingFlags.removeElementAt(0);

	    switch(flag) {
	    case 0: 
		message = Strings.getString(133, "<avoid>", Strings.getString(306));
		break;
	    case 1: 
		message = Strings.getString(133, "<avoid>", Strings.getString(305));
		break;
	    case 2: 
		message = Strings.getString(133, "<avoid>", Strings.getString(307));
		break;
	    case 3: 
		message = Strings.getString(133, "<avoid>", Strings.getString(308));
		break;
	    case 4: 
	    case 5:
	    case 6:				
		
		message = Strings.getString(134);

		// Kinds 4 to 6 share one message, so every other 4, 5 or 6 still queued is removed. The
		// enumeration restarts after each removal because the vector has changed under it.
		Enumeration en = gameState.pendingFlags.elements();

		while(en.hasMoreElements()) {
		    Byte b = (Byte)en.nextElement();

			if (b.byteValue() == 4 || b.byteValue() == 5 || b.byteValue() == 6) {

		     gameState.pendingFlags.removeElement(b);
		     en = gameState.pendingFlags.elements();
		    }
		}
		
		break;	
	    }	    
	}

	return message;
    }

	/**
	 * Route flag bits 1, 2, 4 and 8 give kinds 0 to 3. Kinds 4 to 6 are added only with the
	 * traffic switch on: enabled with count 99 when bit 0x10 is set, otherwise disabled with count
	 * 1.
	 */
	public final Vector buildAvoidItems() {
		Vector result = new Vector();

		if ((Settings.routeFlags & 1) > 0) {
			addAvoidItem(result, (byte) 0, (short) 99, false);
		}

		if ((Settings.routeFlags & 2) > 0) {
			addAvoidItem(result, (byte) 1, (short) 99, false);
		}

		if ((Settings.routeFlags & 4) > 0) {
			addAvoidItem(result, (byte) 2, (short) 99, false);
		}

		if ((Settings.routeFlags & 8) > 0) {
			addAvoidItem(result, (byte) 3, (short) 99, false);
		}

		if (FeatureSwitches.AVOID_TRAFFIC && Colors.extendedMenu) { 

			if ((Settings.routeFlags & 0x10) > 0) { 
				addAvoidItem(result, (byte) 4, (short) 99, true);
				addAvoidItem(result, (byte) 5, (short) 99, true);
				addAvoidItem(result, (byte) 6, (short) 99, true);
			} else { 
				addAvoidItem(result, (byte) 4, (short) 1, false);
				addAvoidItem(result, (byte) 5, (short) 1, false);
				addAvoidItem(result, (byte) 6, (short) 1, false);
			}
		}

		return result;
	}

	    public final InputStream openResource(int _debug) {
		int height = _debug >> 24;
		InputStream stream = null;

		if (height == 1) {
		    int cellId = (_debug >> 16) & 0xff;
		    int recordId = _debug & 0xffff;
		    PathBuffer entries = new PathBuffer();
		    LineBuffer item;

		    if ((gameState.routeSource.getRecord(recordId, entries) == 1) &&
		    (item = entries.getLine(cellId)) != null) {
			LineBuffer entry = item;
			byte[] data;

			if ((data = entry.source.loader.readData(entry.stringOffset)) != null) {
		    	stream = new ByteArrayInputStream(data, 0, data.length);
			}
	    	}
		}

		if ((stream != null) && (auditLog != null)) {
		    auditLog.record(6); 
		}

		return stream;
	}

	private static void addAvoidItem(Vector container, byte index, short quantity, boolean skip) {
		StateRecord item = new StateRecord();

		item.kind = index;
		item.count = quantity;
		item.enabled = skip;

		container.addElement(item);
	}

	public static void addLabelCode(Vector container, short code, String value) {
		LabelCode item = new LabelCode();

		item.code = code;
		item.label = value;

		container.addElement(item);
	}

	/**
	 * The route is dropped first, so a waiting task starts without one. The task runs at most
	 * once.
	 */
	public final void onAction() {
		if(currentMode == 2) {
		    recordAudit(2); 
		    routeController.reset(true);
		} 
		else {
		    SyncScreen localCanvas;

		    if ((localCanvas = (SyncScreen)handlerManager.getHandler(500)) != null) {
				localCanvas.dropRoute(true);
			}
		}

		if (pendingNavigation != null) {
		    pendingNavigation.execute();
		}

		pendingNavigation = null;
	}

	public final View findScreen(String _url, ScreenBase _ds, boolean is_b) {
		return handlerManager.getNamedAd(_url.toLowerCase(), _ds, false);
	}

	public final boolean hasRegistered(String _url) {
	    return handlerManager.hasNamedAd(_url);		
	}

	public final boolean registerScreen(String _url, View _ad) {
	    return handlerManager.registerNamedAd(_url, _ad);
	}
    
    /**
     * With a route active (mode 2 stage not 0, or modes 0 and 1 depth not 0), the task waits for
     * page 67 to be confirmed. onAction then drops the route and runs it. Other modes do nothing.
     */
    public final void navigateTo(int screenId) {
	
	ItemTask task = new ItemTask(this, screenId);

	if (currentMode == 2) {
	    if(this.gameState.stage == 0) {
		task.execute();
	    }   
	    else {
		pendingNavigation = task;
		this.openPage(Strings.getString(67), this);
	    }
	} 
	else if (currentMode == 0 || currentMode == 1) {
	    if(this.gameState.depth == 0) {
		task.execute();
	    }
	    else {
		pendingNavigation = task;
		this.openPage(Strings.getString(67), this);
	    }
	}
    }

    public final void onIdle() {}

    // new traffic on the route arrived (RouteTracker): the current view shows it
    public final void onRouteLoaded() {
	flushScreens();
    }

	/**
	 * Record 1 holds a format int (0) and record 2 the version as UTF. An empty store gets them
	 * added in that order; later calls overwrite ids 1 and 2.
	 */
	public final void saveVersion() {
		try {
			RecordFile file;
			if ((file = recordStore.openStore("version", true)) != null) {
				boolean empty = file.getNumRecords() == 0;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(stream);
				out.writeInt(0);
				byte[] data = stream.toByteArray();
				if (empty) {
					file.addRecord(data, 0, data.length);
				} else {
					file.setRecord(1, data, 0, data.length);
				}
				out.close();

				ByteArrayOutputStream versionStream = new ByteArrayOutputStream();
				DataOutputStream versionOut = new DataOutputStream(versionStream);
				versionOut.writeUTF(Settings.appVersion);
				byte[] versionData = versionStream.toByteArray();
				if (empty) {
					file.addRecord(versionData, 0, versionData.length);
				} else {
					file.setRecord(2, versionData, 0, versionData.length);
				}
				versionOut.close();
				file.close();
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Reports a change unless format 0 is stored with an equal version. A missing store or any
	 * read error counts as changed.
	 */
	public boolean isVersionChanged() {
		boolean changed = true;
		String version = Settings.appVersion;
		try {
			RecordFile file;
			if ((file = recordStore.openStore("version", false)) != null) {
				byte[] data = file.readRecord(1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				int format = in.readInt();
				in.close();
				if (format == 0) {
					byte[] versionData = file.readRecord(2);
					DataInputStream versionIn = new DataInputStream(new ByteArrayInputStream(versionData));
					String stored = versionIn.readUTF();
					versionIn.close();
					if (version.equals(stored)) {
						changed = false;
					}
				}
				file.close();
			}
		} catch (Exception ignore) {
		}
		return changed;
	}

	/**
	 * Finishes a deck request that openRequest parked while the state was 4. States 2 and 3 show
	 * the deck now; any other state shows the failure message and drops the request.
	 */
	public final void setConnectionState(int state) {
		this.connectionState = state;
		if (resumeHandler != null || deckWaiting) {
			deckWaiting = false;
			// Only the prompt this controller opened is closed, so a prompt owned by another
			// handler stays up.
			if (mainHandler.getPromptHandler() == this) {
				dismissIfCurrent(false);
			}
			if (state == 3 || state == 2) {
				DeckScreen lineScreen = (DeckScreen) this.handlerManager.createHandler(1000);
				lineScreen.showScreen(resumeHandler);
				resumeHandler = null;
				return;
			}
			showMessage("", Strings.getString(55, "<app_name>", ServerConfig.appName), 0);
		}
	}

	public final void updateLoaderStyle() {
		navigationThread.style = ServerConfig.statusStyle;
	}

	public final void requestPosition(int x, int y, ResultListener listener) {
		this.pendingResponder = listener;
		pendingPacket = new SavedPosition();
		pendingPacket.lastX = x;
		pendingPacket.lastY = y;
		getSession().submit(pendingPacket, this, 50);
	}

	public final void cancelPositionRequest() {
		if (pendingPacket != null) {
			getSession().abortRequest(pendingPacket);
		}
	}

	/**
	 * This is the answer to a prompt this controller opened. In phase 2 it returns to phase 1.
	 * Otherwise it cancels a waiting deck request.
	 */
	public final void onFinished(boolean confirmed) {
		synchronized (phaseLock) {
			if (phase == 2) {
				dismissIfCurrent(true);
				phase = 1;
			} else {
				dismissIfCurrent(true);
				resumeHandler = null;
				deckWaiting = false;
			}
		}
	}

	/**
	 * The new phase is set before the deferred handler is replayed, so the replay runs under the
	 * new phase. If that phase is 1 again, the handler is deferred again. Java monitors are
	 * reentrant, so calling handleDeferred under phaseLock is allowed.
	 */
	public final void setPhase(byte nextPhase) {
		synchronized (phaseLock) {
			if (this.phase == 2) {
				dismissIfCurrent(false);
				this.phase = nextPhase;
				handleDeferred(deferredHandler);
				deferredHandler = null;
			} else {
				this.phase = nextPhase;
			}
		}
	}

	public final void endOfResponse(ServerRequest request) {
		if (request.getType() == 10) {
			pendingPacket = null;
		}
	}

	public final void requestCancelled() {}

	/**
	 * Order matters here. The registration case comes first, type 36 is ignored, and a session
	 * request that may not be retried only tells the listener false.
	 */
	public final void errorReceived(ServerRequest request, byte code, String message) {
		if (Colors.registrationFlow && ServerConfig.hasParam((short) 8) && request.getType() == 19 && code == 3) {
			dismissIfCurrent(false);
			pushScreenById(215, getRegistered(211));
			return;
		}
		if (request.getType() == 36) {
			return;
		}
		if (request.getType() == 19 && !retryAllowed) {
			pendingMessage = null;
			if (callback != null) {
				callback.onChanged(false);
				callback = null;
			}
			return;
		}
		if (!MenuDispatcher.handleCommand(code, request, this)) {
			if (request.getType() == 19) {
				dismissIfCurrent(false);
				if (!errorDisplayed) {
					showMessage(null, MenuDispatcher.lookupLabel(code, message), 4);
				}
				errorDisplayed = false;
				pendingMessage = null;
				if (callback != null) {
					callback.onChanged(false);
					callback = null;
					return;
				}
			} else if (request.getType() == 10) {
				// Codes -10, -11 and -12 still answer with a kind 11 marker at the asked
				// coordinates. Other codes answer with their text. The responder is cleared so it
				// hears only one answer.
				if (code != -10 && code != -12 && code != -11) {
					String text = MenuDispatcher.lookupLabel(code, message);
					if (pendingResponder != null) {
						pendingResponder.onText(text);
					}
				} else {
					DataValue item = new MapMarker((byte) 11);
					item.x = pendingPacket.lastX;
					item.y = pendingPacket.lastY;
					if (pendingResponder != null) {
						pendingResponder.onData(item);
					}
				}
				pendingResponder = null;
			}
		}
	}

	/**
	 * Type 36 is ignored. Type 29 stores the cell position and answers the session listener once
	 * with true.
	 */
	public final void responseReceived(ServerRequest request, byte type, byte[] data) {
		if (type == 36) {
			return;
		}
		if (type == 29) {
			try {
				readCellPosition(data);
				pendingMessage = null;
				if (callback != null) {
					callback.onChanged(true);
					callback = null;
				}
				return;
			} catch (Exception e) {
				popToAndShow(100);
				return;
			}
		}
		if (type == 14) {
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
			DataValue item;
			try {
				byte kind;
				// The first byte picks the item class: 13 and 15 have their own classes, and any
				// other value becomes a marker of that kind. An unreadable reply still yields a
				// plain marker.
				if ((kind = stream.readByte()) == 13) {
					item = new NamedItem();
				} else if (kind == 15) {
					item = new LabelItem();
				} else {
					item = new MapMarker(kind);
				}
				item.read(stream, false, 1);
			} catch (IOException e) {
				item = new MapMarker();
			}
			// The reply's position is replaced by the coordinates that were asked for.
			item.x = pendingPacket.lastX;
			item.y = pendingPacket.lastY;
			if (pendingResponder != null) {
				pendingResponder.onData(item);
			}
			pendingResponder = null;
		}
	}

	public final void cancelSession() {
		if (pendingMessage != null) {
			getSession().abortRequest(pendingMessage);
		}
		pendingMessage = null;
	}

	/**
	 * The argument is a bit mask of record ids: bit 1 writes record 1, bit 2 writes record 2, and
	 * 3 writes both. Errors are swallowed, so a failed save loses this log silently.
	 */
	public void saveAuditLog(int slots) {
		synchronized (auditLock) {
			if (auditLog == null) {
				return;
			}
			try {
				RecordFile file;
				if ((file = recordStore.openStore("audit_data", true)) != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(stream);
					// create both slots on first use
					if (file.getNumRecords() == 0) {
						for (int slot = 1; slot < 3; slot++) {
							file.addRecord(null, 0, 0);
						}
					}
					for (int slot = 1; slot < 3; slot++) {
						if ((slot & slots) != 0) {
							// The slot number is set before writing, so each stored copy carries
							// the slot it was saved to.
							auditLog.slot = slot;
							// The buffer is reused for each slot and must be emptied, or slot 2's
							// bytes would follow slot 1's.
							stream.reset();
							auditLog.write(out);
							byte[] data = stream.toByteArray();
							file.setRecord(slot, data, 0, data.length);
						}
					}
					file.close();
				}
			} catch (Exception ignore) {
			}
		}
	}

	public final void sendAuditLog(int slot) {
		loadedAuditLog = new AuditLog();
		RecordFile file = null;
		synchronized (auditLock) {
			try {
				if ((file = recordStore.openStore("audit_data", false)) != null && file.getNumRecords() > 0) {
					// Any slot other than 1 reads record 2.
					int recordId = slot == 1 ? 1 : 2;
					byte[] data;
					if ((data = file.readRecord(recordId)) != null && data.length > 0) {
						DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
						loadedAuditLog.read(stream);
						// The record is emptied before the log is submitted, and the length check
						// above then skips it, so a later call does not send the same log again.
						file.setRecord(recordId, null, 0, 0);
						getSession().submit(loadedAuditLog, this, 10);
					}
				}
			} catch (Exception e) {
				if (file != null) {
					file.close();
					try {
						this.secondaryStore.deleteStore("audit_data");
					} catch (Exception ignore) {
					}
				}
			} finally {
				if (file != null) {
					file.close();
				}
			}
		}
	}

	/**
	 * Clears each bit whose data was not actually recorded before saving. For example, slots 3
	 * with stage below 3 saves only record 1. Slots 0 writes nothing.
	 */
	public final void recordAudit(int slots) {
		boolean routeRecorded = false;
		boolean stamped = false;
		if ((slots & 1) != 0) {
			stamped = stampAuditLog();
		}
		if ((slots & 2) != 0) {
			if (auditLog != null && gameState.stage >= 3) {
				auditLog.record(1, RequestDispatcher.requestCount);
				auditLog.record(2, gameState.dispatcher.getCount());
				auditLog.record(4, (int) ((System.currentTimeMillis() - gameState.routeStartMillis) / 1000L));
				routeRecorded = true;
			}
		}
		if (!stamped) {
			slots &= ~1;
		}
		if (!routeRecorded) {
			slots &= ~2;
		}
		saveAuditLog(slots);
	}

	public boolean stampAuditLog() {
		if (auditLog != null) {
			auditLog.locale = Colors.defaultLocale;
			auditLog.record(100, (int) ((System.currentTimeMillis() - gameState.startMillis) / 1000L));
			auditLog.record(102, 1);
			return true;
		}
		return false;
	}

	public final Status getHost() {
		return midletHost;
	}
}
