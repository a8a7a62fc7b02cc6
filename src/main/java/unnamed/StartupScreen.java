package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class StartupScreen extends ScreenBase implements Listener, LoginListener,
		Callback, TimerCallback, BoolListener, ScreenActions, Runnable, Refreshable, StateListener {
	private int mode;
	private byte pendingAction = -1;
	private byte stage = 1;
	private ServerRequest loadedData = null;
	public static boolean busy = false;
	private boolean offline = false;
	private LoginListener callback;
	private ServerRequest sentRequest;
	public String appName;
	private int[] selection;
	public byte serverCode = -1;
	private byte lastCode = 5;
	private byte defaultCode = 5;
	private String appCode = null;
	public String title = null;
	public String subtitle = null;
	public String footer = null;
	public String helpText = null;
	private String transactionId = null;
	public String message = "";
	private String statusText = "";
	public byte itemCount;
	public Vector items = new Vector();
	public byte[] itemTypes;
	public boolean cancelled = false;
	private short[] pendingIds = new short[5];
	private String[] pendingNames = new String[5];
	private byte pendingCount = -1;
	private int flags;
	View updateRequest = null;
	private boolean active = true;
	public boolean reloading = false;
	private RemoteConfig downloader = null;
	private boolean showProgress = true;
	private Downloader loader = null;
	private byte task;

	public StartupScreen(int aId, AppController host) {
		super(aId, host);
		this.callback = this;
		this.loader = new Downloader(host);
		this.mode = 0;
		this.task = -1;
	}

	public final void resetCallback() {
		setCallback(this);
	}

	public final void beginStage(byte stage) {
		pendingAction = 7;
		Settings.lastStage = stage;
		Settings.dirty = true;
		sendRequest();
	}

	public final void cancelOrExit(boolean cancel) {
		if (cancel) {
			super.parent.popScreen(1);
			((AppController) super.parent).exitApp(false);
			super.parent.clearScreens(false);
		} else {
			super.parent.popAndShow(1);
		}
	}

	public final void setCallback(LoginListener callback) {
		this.callback = callback;
		pendingAction = 1;
		sendRequest();
	}

	public final void startLogin() {
		this.callback = this;
		pendingAction = 2;
		busy = true;
		sendRequest();
	}

	public final void checkUpdate() {
		busy = true;
		if (((AppController) super.parent).gameState.itemGroups == null || ((AppController) super.parent).gameState.itemGroups.length == 0) {
			openMainMenu();
		} else {
			proceed();
		}
	}

	public final void proceed() {
		if (Flags.autoUpdate && this.mode != 2) {
			this.mode = 1;
			if (Flags.remoteConfig && this.downloader != null) {
				super.parent.showPrompt(this, Strings.get(154));
				this.downloader.start3();
				return;
			}
			StartupScreen self = this;
			if (Flags.autoUpdate) {
				self.callback = self;
				self.pendingAction = 9;
				self.sendRequest();
			}
			return;
		} else if (this.mode == 2) {
			this.mode = 0;
			((AppController) super.parent).dismissIfCurrent(false);
		}

		if (((AppController) super.parent).gameState.itemGroups == null || ((AppController) super.parent).gameState.itemGroups.length == 0) {
			super.parent.showMessageTimed(null, Strings.get(123), 4, -1);
		} else {
			super.parent.popToScreen(207);
		}
	}

	private void openMainMenu() {
		super.parent.pushScreenById(206, this);
	}

	public final void setAppName(String name) {
		this.appName = name;
		if (this.appName == null || name.length() <= 0) {
			super.parent.showMessage(null, Strings.get(17, "<app_name>", ServerConfig.appName), 4);
		} else {
			pendingAction = 3;
			sendRequest();
		}
	}

	public final void startDownload(int[] selection) {
		this.callback = this;
		pendingAction = 4;
		this.selection = selection;
		if (Flags.remoteConfig && this.downloader != null) {
			super.parent.showPrompt(this, Strings.get(145));
			this.downloader.cancelled = true;
			new DownloadThread(this.downloader, selection[0]).start();
		} else {
			sendRequest();
		}
	}

	public final void retryLast(boolean val) {
		super.parent.popAndShow(1);
		this.handleCommand(this.lastCode);
	}

	public final void retryDefault() {
		this.handleCommand(this.defaultCode);
	}

	private void sendRequest() {
		if (Settings.lastSyncTime == -1L) {
			this.offline = true;
		}

		PageParams params = new PageParams();
		params.mode = pendingAction;
		switch (this.pendingAction) {
			case 3:
				super.parent.showPrompt(this, Strings.get(145));
				params.name = this.appName;
				break;
			case 4:
				if (this.showProgress) {
					super.parent.showPrompt(this, Strings.get(146));
				}
				params.selection = this.selection;
				break;
			case 9:
				super.parent.showPrompt(this, Strings.get(154));
				break;
			case 7:
				super.parent.showPromptLoop(this, Strings.get(154), true);
				break;
			case 2:
				if (this.showProgress) {
					super.parent.showPrompt(this, Strings.get(153));
				}
		}

		AppController coreRef = (AppController) super.parent;
		if (Settings.pendingReturn && this.pendingAction == 1) {
			Settings.pendingReturn = false;
			params.stageMode = 4;
		} else {
			params.stageMode = Settings.lastStage;
		}

		params.lastSyncTime = Settings.lastSyncTime;
		params.defaultHost = Settings.defaultHost;
		params.sessionToken = Settings.sessionToken;
		params.screenWidth = coreRef.midletHost.getScreenWidth();
		params.screenHeight = coreRef.midletHost.getScreenHeight();
		params.fontSize = coreRef.midletHost.getFontSize();
		params.deviceKey = Status.getDeviceKey();
		params.languageCode = coreRef.getLanguageCode(true);
		params.languageCodeAlt = coreRef.getLanguageCode(false);
		params.themeName = coreRef.midletHost.collectDeviceIds(params.nameKey, params.nameVariant);
		params.fontFamily = coreRef.midletHost.getAudioFormats(params.familyKey, params.fontStyle);
		// the client version is always sent as parameter 24
		this.pendingCount = (byte) (this.pendingCount + 1);
		this.pendingIds[this.pendingCount] = 24;
		this.pendingNames[this.pendingCount] = Settings.appPrefix + "." + Settings.appVendor + ".R" + Settings.appRevision;
		if (this.pendingCount != -1) {
			params.paramCount = (byte) (this.pendingCount + 1);
			params.paramCodes = new short[params.paramCount];
			params.paramNames = new String[params.paramCount];
			for (int i = 0; i < params.paramCount; i++) {
				params.paramCodes[i] = this.pendingIds[i];
				params.paramNames[i] = this.pendingNames[i];
			}
			this.pendingCount = -1;
		}

		this.sentRequest = params;
		coreRef.getSession().submit(params, this, 50);
	}

	public final void run() {
		byte task;
		synchronized (this) {
			task = this.task;    // each thread takes its own task; setTask waits until the last one is taken
			this.task = -1;
			notifyAll();
		}
		switch (task) {
			case 0: {
				String[] keys = {"cdeck"};
				((AppController) super.parent).setConnectionState(4);
				int code = loader.download(((AppController) super.parent).getSession(), keys, false, ((AppController) super.parent).getLocaleCode(true));
				if (code == 3 || code == 2) {
					DataCache.getInstance().loadDecks();
				}
				((AppController) super.parent).setConnectionState(code);
				keys[0] = "countries";
				loader.download(((AppController) super.parent).getSession(), keys, false, ((AppController) super.parent).getLocaleCode(true));
				keys[0] = "images";
				loader.download(((AppController) super.parent).getSession(), keys, false, ((AppController) super.parent).getLocaleCode(true));
				this.loader = null;
				break;
			}
			case 1: {
				LocationScreen screen = (LocationScreen) ((AppController) super.parent).getRegistered(650);
				int len = 0;
				if (Flags.checkItems && this.loadedData.getType() == 15 && (len = (((RouteMessage) this.loadedData).itemsA == null) ? 0 : ((RouteMessage) this.loadedData).itemsA.length) > 0) {
					for (int i = len - 1; i >= 0; i--) {
						SaveRecord record = ((RouteMessage) this.loadedData).itemsA[i];
						long time = ((RouteMessage) this.loadedData).itemsA[i].timestamp;
						boolean valid = RecordIndex.compareStamp(time) >= 0;
						if (!valid) {
							if (Flags.checkItems) {
								((AppController) super.parent).openPageFlagged(Strings.get(126), new ConfirmSave(this, record), true, (short) 376, (short) 482);
							}
							break;
						}
					}
				}
				screen.onMessage(this.loadedData);
				if (this.stage == 1) {
					((SmsPanel) ((AppController) super.parent).getRegistered(702)).onMessage(this.loadedData);
					this.stage = 2;
					this.sendItemList();
					((AppController) super.parent).setPhase((byte) 4);
				}
			}
		}
	}

	private void handleCommand(byte commandCode) {
		switch (commandCode) {
			case 1:
				this.callback.loadData();
				break;
			case 2:
				if (!super.parent.popToAndShow(206)) {
					this.openMainMenu();
					break;
				}
				break;
			case 3:
				if (Flags.autoUpdate && this.mode == 1) {
					this.mode = 2;
				}
				this.proceed();
				break;
			case 4:
				if (this.transactionId.length() > 0) {
					super.parent.dismissIfCurrent(false);
					String msgTxt = Strings.get(105, "<TRANZ_ID>", this.transactionId);
					super.parent.showMessageTimed(null, msgTxt, -1, -1);
				} else {
					super.parent.exitApp(false);
				}
				break;
			case 6:
			case 21:
				((AppController) super.parent).midletHost.openUrl(this.appCode, Strings.get(24, "<app_name>", ServerConfig.appName));
				break;
			case 7:
				if (Flags.checkBalance) {
					if (DeviceInfo.networkState == 2 || Settings.lastSyncTime != -1L) {
						this.openStatusScreen();
					} else {
						super.parent.openPageFlagged(Strings.get(124), new ConfirmExit(this), false, (short) 414, (short) 416);
					}
				} else {
					this.openStatusScreen();
				}
				break;
			case 8:
				if (Flags.remoteConfig) {
					if (this.downloader == null && ServerConfig.hasParam((short) 18) && ServerConfig.hasParam((short) 19)) {
						this.downloader = new RemoteConfig(ServerConfig.getParam((short) 18), ServerConfig.getParam((short) 19), this);
					}
					if (this.downloader != null) {
						this.downloader.start3();
					} else {
						this.callback.loadData();
					}
				}
				break;
			case 12: {
				this.callback.loadData();
				if (Flags.remoteConfig) {
					super.parent.popToScreen(216);
				}
				super.parent.popToScreen(213);
				break;
			}
			case 14:
				this.cancelled = true;
				this.sendEvent();
		}

	}

	final void openStatusScreen() {
		Settings.statusMessage = this.statusText;
		Settings.dirty = true;
		super.parent.pushScreenById(203, this);
	}

	private void readResponse(DataInputStream in) throws IOException {
		AppController c = (AppController) super.parent;
		c.gameState.resultCode = in.readByte();
		c.gameState.playerName = in.readUTF();
		c.gameState.playerAddress = in.readUTF();
		ItemGroup[] groups = null;
		byte groupCount = in.readByte();
		if (groupCount != 0) {
			groups = new ItemGroup[groupCount];
		}
		for (int g = 0; g < groupCount; g++) {
			byte category = in.readByte();
			byte style = in.readByte();
			String groupTitle = in.readUTF();
			String groupHint = in.readUTF();
			byte itemCount = in.readByte();
			groups[g] = new ItemGroup(category, style, groupTitle, groupHint, itemCount);
			for (int i = 0; i < itemCount; i++) {
				ItemEntry item = new ItemEntry();
				item.id = in.readInt();
				item.name = in.readUTF();
				item.value = in.readUTF();
				item.label = in.readUTF();
				item.detail = in.readUTF();
				int iFlags = in.readInt();
				item.primary = (iFlags & 1) == 1;
				item.secondary = (iFlags & 2) == 2;
				item.special = (iFlags & 8) == 8;
				in.readLong();
				// items beyond the group's capacity are dropped
				ItemGroup group = groups[g];
				if (group.count < group.items.length) {
					group.items[group.count] = item;
					group.count++;
				}
			}
		}
		c.gameState.itemGroups = groups;
	}

	public final void requestCancelled() {
	}

	public final void endOfResponse(ServerRequest conn) {
	}

	public final void errorReceived(ServerRequest conn, byte code, String message) {
		if (conn.getType() == 8) {
			((AppController) super.parent).getSession().clearPending();
			if (!MenuDispatcher.handleCommand(code, conn, this)) {
				if (code != -61) {
					if (this.callback != null) {
						this.callback.showFailure(conn, code, message);
					}
				}
			}
		}
	}

	public final void responseReceived(ServerRequest conn, byte type, byte[] data) {
		// 29 carries saved timers, 11 the startup response
		if (type != 11 && type != 29) {
		} else {
			boolean success = true;
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			try {
				if (type == 29) {
					((AppController) super.parent).readCellPosition(data);
					success = false;
				} else {
					this.lastCode = dis.readByte();
					String stopped = dis.readUTF();
					((AppController) super.parent).getSession().sessionKey = stopped;
					long timestamp = dis.readLong();
					Settings.lastSyncTime = timestamp;
					Settings.save();
					DeviceInfo.hasNetwork = true;
					this.flags = dis.readInt();
					boolean soundVal = (this.flags & 2) == 2;
					boolean vibrateVal = (this.flags & 4) == 4;
					boolean offlineVal = (this.flags & 16) == 16;
					boolean notifyVal = (this.flags & 32) == 32;
					boolean hasPrefs = this.lastCode == 1;
					if (Flags.remoteConfig) {
						hasPrefs = hasPrefs || this.lastCode == 8;
					}
					if (hasPrefs) {
						if (Flags.soundFeature) {
							if (soundVal != Settings.soundOn) {
								Settings.soundChanged = soundVal;
								Settings.soundPending = soundVal;
							}
							Settings.soundOn = soundVal;
						} else {
							Settings.soundOn = false;
						}
						if (Flags.vibrateFeature) {
							if (vibrateVal != Settings.vibrateOn) {
								Settings.vibrateOn = vibrateVal;
								Settings.vibratePending = vibrateVal;
							}
						}
						if (offlineVal != Settings.offlineEnabled) {
							Settings.offlineEnabled = offlineVal;
						}
						if (notifyVal != Settings.notifyOn) {
							Settings.notifyOn = notifyVal;
							if (!notifyVal) {
								Settings.notifyLevel = 0;
							} else {
								Settings.notifyLevel = 7;
							}
						}
						if (FeatureSwitches.remoteShowFlag && Flags.gpsFeature) {
							Settings.showFlag = (this.flags & 8) == 0;
						}
					}
					this.transactionId = dis.readUTF();
					this.serverCode = dis.readByte();
					this.title = dis.readUTF();
					dis.readUTF();
					this.subtitle = dis.readUTF();
					this.footer = dis.readUTF();
					this.helpText = dis.readUTF();
					this.defaultCode = dis.readByte();
					this.appCode = dis.readUTF();
					dis.readByte();
					String tmp = dis.readUTF();
					if (tmp.length() > 0) {
						this.message = tmp;
					}
					String trunc = dis.readUTF();
					int tlen = trunc.length();
					String status = dis.readUTF();
					if (status.length() > 0) {
						this.statusText = status;
					}
					this.itemCount = dis.readByte();
					this.itemTypes = new byte[this.itemCount];
					this.items.removeAllElements();
					for (int a = 0; a < this.itemCount; a++) {
						String itemStr = dis.readUTF();
						byte iType = dis.readByte();
						this.itemTypes[a] = iType;
						this.items.addElement(itemStr);
					}
					this.readResponse(dis);
					short paramCount = dis.readShort();
					if (paramCount > 0) {
						ServerConfig.paramKeys = new short[paramCount];
						ServerConfig.paramValues = new String[paramCount];
						for (short i = 0; i < paramCount; i++) {
							ServerConfig.paramKeys[i] = dis.readShort();
							ServerConfig.paramValues[i] = dis.readUTF();
						}
					}
					if (ServerConfig.hasParam((short) 14)) {
						if (this.offline) {
							Settings.detailLevel = Byte.parseByte(ServerConfig.getParam((short) 14));
							if (Settings.detailLevel >= 4) {
								Settings.detailLevel = Flags.fallbackLevel;
							}
						}
					}
					dis.close();
				}
			} catch (Exception err) {
				success = false;
				this.callback.showFailure(conn, (byte) -2, MenuDispatcher.lookupLabel((byte) -2, "Error parsing response"));
			}

			if (success) {
				switch (this.serverCode) {
					case -1:
						this.handleCommand(this.lastCode);
						break;
					case 1:
					case 2:
					case 3:
						super.parent.pushScreenById(205, this);
				}
			}
		}
	}

	public final void loadData() {
		if (busy) {
			((AppController) super.parent).showHome(false, false);
		} else if (ServerConfig.hasParam((short) 16) && !Settings.skipLogin) {
			super.parent.openPageFlagged(Strings.get(74), this, false, (short) 417, (short) 391);
		} else if (Flags.allowOffline && Settings.offlineEnabled && Settings.autoLogin && ServerConfig.hasParam((short) 8)) {
			super.parent.popScreen(1);
			super.parent.pushScreenById(215, this);
		} else {
			super.parent.popScreen(1);
			int recCount = 0;
			StartupScreen self = this;
			if (Settings.pendingUpdate && Flags.autoSkip) {
				Settings.pendingUpdate = false;
				Settings.dirty = true;
				if (ServerConfig.firstRun) {
					self.updateRequest = ((ScreenBase) self).parent.lookupScreenWith(204, self);
				}
			}
			((AppController) ((ScreenBase) self).parent).showHome(false, true);
			if (Flags.trackStats) {
				try {
					recCount = SmsPanel.countRecords();
				} catch (Exception ignored) {
				}
			}
			((AppController) ((ScreenBase) self).parent).getRegistered(650);
			RouteMessage msg = new RouteMessage();
			msg.types[msg.count] = 1;
			msg.values[msg.count] = ItemStore.syncStamp;
			msg.count = (byte) (msg.count + 1);
			msg.types[msg.count] = 2;
			msg.values[msg.count] = recCount;
			msg.count = (byte) (msg.count + 1);
			((AppController) ((ScreenBase) self).parent).setPhase((byte) 1);
			((RouteScreen) ((AppController) ((ScreenBase) self).parent).getRegistered(652)).send(msg, self, false);
			if (Flags.offerUpdate) {
				((ScreenBase) self).parent.openPageChecked(Strings.get(361), new ConfirmUpdate(self), false, (short) 380, (short) 416, false);
			} else {
				if (self.updateRequest != null) {
					((AppController) ((ScreenBase) self).parent).pushScreen(self.updateRequest);
				} else {
					((AppController) ((ScreenBase) self).parent).clearScreens(false);
				}
				((AppController) ((ScreenBase) self).parent).launch();
				self.startLoading();
			}
		}

		busy = false;
	}

	public final void showFailure(ServerRequest conn, byte code, String message) {
		super.parent.dismissIfCurrent(false);
		int mode = -1;
		if (busy) {
			mode = 4;
		}

		super.parent.showMessageTimed(null, MenuDispatcher.lookupLabel(code, message), mode, -1);
		busy = false;
	}

	public final void onFinished(boolean shutdown) {
		if (this.sentRequest != null) {
			((AppController) super.parent).getSession().abortRequest(this.sentRequest);
			this.sentRequest = null;
		}

		if (Flags.remoteConfig && this.downloader != null && this.downloader.cancelled) {
			this.downloader.cancelled = false;
			if (this.downloader.sink != null && this.downloader.sink.tryCancel()) {
				this.downloader.sink.onCancel();
				this.downloader.sink = null;
			}
		}

		super.parent.dismissIfCurrent(true);
	}

	public final void setInactive(boolean inactive) {
		this.active = false;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final String getStatusText() {
		String status = this.statusText;
		if (this.active) {
			status = this.statusText;
		} else {
			status = Settings.statusMessage;
		}

		return status;
	}

	public static String getAccountName() {
		if (ServerConfig.hasParam((short) 9)) {
			return ServerConfig.getParam((short) 9);
		}
		return "";
	}

	public final void onAckReceived(String message) {
		if (this.stage == 1) {
			this.stage = 2;
			this.sendItemList();
			((AppController) super.parent).setPhase((byte) 3);
		}
	}

	public final void startRequest(ServerRequest response) {
		this.loadedData = response;
		Thread thread = new Thread(this);
		setTask((byte) 1);
		thread.start();
	}

	private synchronized void setTask(byte task) {
		while (this.task != -1) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		this.task = task;
	}

	private void sendItemList() {
		SaveRecord[] records = RecordIndex.getRecords();
		ResultMessage request = new ResultMessage();
		request.clear();
		request.records = new SaveRecord[records.length];
		request.requestType = 1;
		// only records that have no timestamp yet are sent
		for (int i = 0; i < records.length; i++) {
			if (records[i].timestamp <= 0L) {
				request.records[request.recordCount] = records[i];
				request.recordCount = (byte) (request.recordCount + 1);
			}
		}
		((RouteScreen) ((AppController) super.parent).getRegistered(652)).send(request, this, false);
	}

	final void startLoading() {
		Thread thread = new Thread(this);
		setTask((byte) 0);
		thread.start();
		if (Settings.offlineEnabled && !ServerConfig.hasParam((short) 8)) {
			((AppController) super.parent).startSession(this, false, 10, false);
		}
		((AppController) super.parent).sendAuditLog(1);
	}

	public final void onChanged(boolean state) {
	}

	public final void confirmRetry(boolean val) {
		if (val) {
			Settings.autoLogin = false;
			Settings.dirty = true;
			this.loadData();
		} else {
			super.parent.popAndShow(1);
		}
	}

	public final void onBack() {
		super.parent.exitApp(false);
	}

	public final void onAction() {
		this.sendEvent();
		Settings.skipLogin = true;
		this.loadData();
	}

	private void sendEvent() {
		SmsSession sms = (SmsSession) ((AppController) super.parent).getRegistered(700);
		sms.sendAsync(ServerConfig.getParam((short) 16), String.valueOf(Settings.lastSyncTime), true);
	}

	public final void processItems() {
		if (Flags.remoteConfig) {
			RemoteConfig config = this.downloader;
			ItemGroup group = ((AppController) super.parent).gameState.itemGroups[0];
			RemoteConfig self = config;
			ItemGroup grp = group;
			ItemEntry[] entries = group.items;
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].special) {
					entries[i].detail = "";
					if (self.items != null) {
						for (int j = 0; j < self.items.length; j++) {
							if (self.items[j].pkg.equalsIgnoreCase(entries[i].name)) {
								self.items[j].slot = entries[i].id;
								entries[i].label = self.items[j].rate;
								String msg = Strings.get(entries[i].value, "(PKG_RATE)", entries[i].label);
								entries[i].value = msg;
								break;
							}
						}
					}
				} else {
					self.selectedIndex = entries[i].id;
				}
			}
			if (!Settings.showFlag && !this.downloader.ready) {
				this.showProgress = false;
				this.startLogin();
				this.showProgress = true;
			} else if (Settings.showFlag && this.downloader.ready) {
				int[] choice = {this.downloader.selectedIndex};
				this.showProgress = false;
				this.startDownload(choice);
				this.showProgress = true;
			} else if (busy) {
				if (!this.downloader.ready) {
					if (Flags.autoUpdate && this.mode == 1) {
						this.mode = 2;
					}
					this.proceed();
				} else {
					busy = false;
					this.mode = 0;
					super.parent.dismissIfCurrent(false);
					super.parent.showMessageTimed(null, Strings.get(123), 4, -1);
				}
			} else {
				this.callback.loadData();
			}
		}

	}

	public final void onNextStep() {
		if (Flags.remoteConfig) {
			if (busy) {
				super.parent.dismissIfCurrent(false);
				super.parent.showMessageTimed(null, Strings.get(4), 4, -1);
			} else {
				this.callback.loadData();
			}
		}
	}

	public final void onRefresh() {
		if (Flags.remoteConfig) {
			if (this.pendingAction == 4) {
				this.showProgress = false;
				this.sendRequest();
				this.showProgress = true;
			} else {
				busy = false;
				((AppController) super.parent).showHome(false, false);
			}
		}
	}

	public final void onResume() {
		if (Flags.remoteConfig) {
			busy = false;
		}
	}

	public final void onFailure() {
		if (Flags.remoteConfig) {
			busy = false;
			super.parent.dismissIfCurrent(false);
			super.parent.showMessageTimed(Strings.get(210), Strings.get(61), 4, -1);
		}
	}
}
