/*
 * Holds the app's user and device settings in static fields and persists them in the record store
 * "Inca_settings". load reads record 1, whose leading int selects the format: below 100 is an
 * older fixed layout that loadVersioned reads and then rewrites, while 100 means record 1 holds
 * the sync time and user and record 2 holds key/value pairs read by loadKeyed. flush writes every
 * setting to record 2 as key ids and values when dirty is set, save rewrites only record 1, and
 * resetStore deletes and recreates the store. setStore must be called first, because every one of
 * these goes through the static store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

public final class Settings {

	public static boolean enabled = true;
	public static String defaultHost = Flags.defaultHost;
	public static String hostName = "";
	public static String apiKey = "";
	public static String token = "";
	public static String region = "";
	public static int timeoutMs = 300;
	public static int mapWidth = 600;
	public static int mapHeight = 600;
	public static int tileSize = 40;
	public static int mapMode = 0;
	public static int defaultZoom = 1;
	public static boolean showTraffic = false;
	public static boolean notifyEnabled = false;
	public static boolean autoRefresh = false;
	public static boolean keepAwake = false;
	public static boolean debugLog = false;
	public static boolean demoMode = false;
	/**
	 * True only when both the compact-mode switch and the large-screen flag are set.
	 */
	public static boolean lowMemory = FeatureSwitches.compactMode && Flags.hasLargeScreen;
	/**
	 * English defaults; initUnitLabels replaces them with strings from Strings.
	 */
	public static String[] routeModes = { "Fastest", "Shortest", "Pedestrian" };
	private static String[] distanceUnits = { "Km, Meters", "Miles, Yards" };
	/**
	 * Persisted in record 1 together with lastUser by save and resetStore, not in the keyed
	 * record.
	 */
	public static long lastSyncTime = -1;
	public static long lastAttemptTime = -1;
	public static String themeName = "";
	public static String countryCode = "";
	public static String mapStyle = "";
	private static String lastUser = "";
	public static String userName = "";
	/* developer screen (ad 110) settings */
	public static boolean logGps = false;
	public static int logLevel = 0;
	public static int loggingMethod = 0;
	public static int repositoryMaxSize = 0;
	public static int loggerBufferSize = 0;
	public static int loggerHttpBufferSize = 0;
	public static boolean forceBtGps = false;
	public static boolean testDriveMode = false;
	public static boolean doProfiling = false;
	public static boolean autoLogin = false;
	public static String email = "";
	public static String authToken = "";
	public static byte distanceUnit = 0;
	public static boolean useSatellite = false;
	public static boolean vibrate = true;
	public static int selectedUnitIndex = Flags.defaultUnitIndex;
	public static int searchRadius = 7;
	public static byte speedUnit = 0;
	public static byte unitSystem = Flags.defaultUnitSystem;
	public static int retryLimit = 0;
	public static boolean compassEnabled = false;
	public static int updateInterval = 4;
	/**
	 * Persisted under key 26: flush writes its fields inline and loadKeyed reads them back through
	 * Waypoint.readFrom.
	 */
	public static Waypoint routeFilter = new Waypoint();
	public static byte detailLevel = 4;
	public static boolean autoCenter = true;
	public static byte pendingRoute = 0;
	/**
	 * modeFast and modeShort are the only values setRouteMode stores in routeMode.
	 */
	private static int modeFast = 1;
	private static int modeShort = 2;
	public static int routeMode;
	public static int displayDensity;
	public static boolean reverseRoute;
	public static String lastQuery;
	public static boolean trafficAlerts;
	public static byte accuracyLevel;
	public static byte volume;
	private static boolean alertsOn;
	/**
	 * Gate for flush: set by setRouteMode, by the old-format conversion and when a stored
	 * distanceUnit is out of range.
	 */
	public static boolean dirty = false;
	/**
	 * Must be set through setStore before load, save or flush run, since all of them open the
	 * store through it.
	 */
	private static RecordStoreHelper store;
	public static boolean locationEnabled;
	public static String mapProvider;
	public static boolean showCompass;
	public static boolean showSpeed;
	public static boolean showDistance;
	public static boolean showHeading;
	public static boolean showAltitude;
	public static boolean nightMode;
	public static boolean showInfo;
	public static boolean showLabels;
	public static int lastItemId;
	public static final int FORMAT_VERSION = 1;
	public static final boolean HAS_EXTRA = false;
	public static byte flagsMarker = 0;
	public static byte itemsMarker = 0;
	/** Server address; null or too short gives Colors.defaultServerUrl. */
	public static String serverAddress = null;
	public static boolean serverFromDefault = false;
	public static String appPrefix = "polaris";
	public static String appVendor = "se";
	public static String appRevision = "1";
	/** Language chosen on the language screen 214, kept in the settings (key 70); "" until one is chosen. */
	public static String chosenLanguage = "";
	public static String appVersion = Flags.APP_VERSION;
	public static String imei = "";
	public static boolean needsRestart = false;
	public static boolean bluetoothGps = false;
	public static String bluetoothUrl = "";
	public static int loadState = 0;
	public static int cacheSize = 100000;
	public static int defaultPhase = 100;
	public static boolean soundMuted = false;
	public static boolean timezoneEnabled = false;
	public static boolean offlineMode = false;
	// with FeatureSwitches.enabled and Flags.available: guidance not available, browse the route instead (ChoiceItem, DeckScreen)
	public static boolean allowed = false;
	public static boolean gpsEnabled = true;
	/* route request */
	public static boolean roundTrip = false;
	public static boolean autoStart = false;
	public static boolean trafficAllowed = true;
	public static boolean trafficDisabled = false;
	public static boolean timing = true;
	public static byte speedLimit = 0;
	public static boolean extraFlag = false;
	public static boolean trafficEnabled = true;
	public static boolean trafficOn = true;
	/* guidance */
	public static boolean navEnabled = true;
	public static boolean soundOn = true;
	/** Backlight during guidance: 0 off, 1 on, 2 on while navigating. */
	public static int backlightMode = 2;
	public static int soundLevel = 0;
	public static int soundVolume = 0;
	public static int autoDelay = 0;
	public static byte defaultStage = 0;
	public static boolean useFileSource = false;
	public static boolean debugOutput = false;
	public static boolean verbose = false;
	public static boolean fastMode = false;
	public static boolean showDebugOverlay = false;
	public static boolean settingsDirty = false;
	/* map */
	public static boolean autoPan = true;
	public static boolean routeAllowed = true;
	public static boolean reduceEffects = false;
	/* settings form */
	public static byte routeIndex = 0;
	public static byte displayMode = 2;
	public static int routeFlags = Flags.defaultRouteFlags;
	public static int hintFlags = 7;
	public static boolean simpleMode = true;
	public static boolean notifications = true;
	public static boolean showIncidents = true;
	public static boolean defaultEnabled = true;
	public static boolean autoRoute = false;
	public static int fontSize = 0;
	public static int lastMode = 0;
	/* start-up and account */
	public static byte lastStage = 0;
	public static String sessionToken = "";
	public static String statusMessage = "";
	public static boolean skipLogin = false;
	public static boolean pendingUpdate = false;
	public static boolean pendingReturn = false;
	public static boolean offlineEnabled = false;
	public static boolean showFlag = false;
	public static boolean soundChanged = false;
	public static boolean soundPending = false;
	public static boolean vibrateOn = true;
	public static boolean vibratePending = false;
	public static boolean notifyOn = true;
	public static int notifyLevel = 7;
	public static boolean sendEnabled = true;
	public static String lastMessage = null;
	public static boolean ready = false;

	static {
		// routeMode starts as modeFast, so getRouteMode returns 400 until a stored value replaces
		// it.
		Settings.routeMode = Settings.modeFast;
		Settings.displayDensity = DisplayMetrics.defaultDensity;
		Settings.reverseRoute = false;
		Settings.lastQuery = "";
		Settings.trafficAlerts = false;
		Settings.accuracyLevel = 2;
		Settings.volume = (byte)100;
		Settings.alertsOn = true;
		// Defaults to the location permission flag, and both load paths force it false when that
		// permission is missing.
		Settings.locationEnabled = Flags.hasLocationPermission;
		Settings.mapProvider = "";
		Settings.showCompass = true;
		Settings.showSpeed = true;
		Settings.showDistance = true;
		Settings.showHeading = false;
		Settings.showAltitude = false;
		Settings.nightMode = false;
		Settings.showInfo = true;
		Settings.showLabels = false;
		// Stays -1 until key 49 is read; ApnListForm compares entry ids against it to decide
		// whether to ask for confirmation.
		Settings.lastItemId = -1;
	}

	public static final void load() {
		// Cleared first, so a later flush writes nothing unless a step below sets it again.
		Settings.dirty = false;
		// These defaults are applied before reading, so stored values override them; with no
		// stored record they remain.
		if (Flags.hasGpsSupport) {
			Settings.useSatellite = true;
			Settings.notifyEnabled = true;
		}
		if (Flags.hasSoundSupport) {
			Settings.showTraffic = true;
		}
		Settings.keepAwake = true;
		RecordFile record = null;
		boolean status = true;
		try {
			byte[] bytes = null;
			// Opened without creating it; a missing store leaves bytes null, which leads to
			// resetStore below.
			if ((record = Settings.store.openStore("Inca_settings", false)) != null) {
				bytes = record.readRecord(1);
			}
			if (bytes == null) {
				status = false;
			}
			else {
				ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
				DataInputStream in = new DataInputStream(buffer);
				final int version = in.readInt();
				// save and resetStore always write 100, so only stores from the older layout take
				// the first branch; for example version 12 goes to loadVersioned, version 100 to
				// the keyed path.
				if (version < 100) {
					loadVersioned(record, in, version);
				}
				else {
					Settings.lastSyncTime = in.readLong();
					Settings.lastUser = in.readUTF();
					loadKeyed(record);
				}
				record.close();
			}
		}
		catch (Exception ex) {
			// Any failure, such as record 1 being too short for the int, long and string, discards
			// the store through resetStore.
			status = false;
		}
		if (!status) {
			resetStore(record);
		}
	}

	// Reads key/value pairs until the end of the record.
	private static final void loadKeyed(RecordFile record) {
		byte[] bytes;
		// A missing record 2 leaves every default as it is.
		if ((bytes = record.readRecord(2)) != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			boolean running = true;
			try {
				while (running) {
					try {
						// Each entry is an int key followed by a value whose type depends on the
						// key; an EOFException anywhere ends the loop quietly. For bytes holding
						// key 0 and the string "bob", userName becomes "bob" and the next readInt
						// hits EOF.
						switch (in.readInt()) {
						case 0: {
							Settings.userName = in.readUTF();
							break;
						}
						case 1: {
							Settings.email = in.readUTF();
							break;
						}
						case 2: {
							Settings.authToken = in.readUTF();
							break;
						}
						case 4: {
							Settings.distanceUnit = in.readByte();
							break;
						}
						case 6: {
							Settings.useSatellite = in.readBoolean();
							break;
						}
						case 10: {
							Settings.compassEnabled = in.readBoolean();
							break;
						}
						case 46: {
							// flush writes key 46 only when hasInfoPanel is set, matching this
							// check.
							if (Flags.hasInfoPanel) {
								Settings.showInfo = in.readBoolean();
								break;
							}
							break;
						}
						case 48: {
							Settings.autoLogin = in.readBoolean();
							break;
						}
						case 11: {
							Settings.updateInterval = in.readInt();
							break;
						}
						case 13: {
							Settings.reverseRoute = in.readBoolean();
							break;
						}
						case 14: {
							Settings.accuracyLevel = in.readByte();
							break;
						}
						case 15: {
							Settings.retryLimit = in.readInt();
							break;
						}
						case 19: {
							Settings.volume = in.readByte();
							break;
						}
						case 20: {
							Settings.alertsOn = in.readBoolean();
							break;
						}
						case 21: {
							Engine.sourceId = in.readInt();
							break;
						}
						case 7: {
							Settings.selectedUnitIndex = in.readInt();
							break;
						}
						case 39: {
							Settings.searchRadius = in.readInt();
							break;
						}
						case 9: {
							Settings.unitSystem = in.readByte();
							break;
						}
						case 22: {
							Settings.displayDensity = in.readInt();
							break;
						}
						case 35: {
							Settings.vibrate = in.readBoolean();
							break;
						}
						case 5: {
							// Keys 5 and 34 carry values that are read and discarded so the stream
							// stays aligned on the next key.
							in.readBoolean();
							break;
						}
						case 32: {
							Settings.notifyEnabled = in.readBoolean();
							break;
						}
						case 31: {
							Settings.showTraffic = in.readBoolean();
							break;
						}
						case 45: {
							Settings.keepAwake = in.readBoolean();
							break;
						}
						case 25: {
							Settings.detailLevel = in.readByte();
							break;
						}
						case 38: {
							Settings.lastQuery = in.readUTF();
							break;
						}
						case 24: {
							Settings.routeMode = in.readByte();
							break;
						}
						case 29: {
							Settings.autoCenter = in.readBoolean();
							break;
						}
						case 30: {
							Settings.mapProvider = in.readUTF();
							break;
						}
						case 47: {
							Settings.showLabels = in.readBoolean();
							break;
						}
						case 49: {
							Settings.lastItemId = in.readInt();
							break;
						}
						case 41: {
							Settings.showDistance = in.readBoolean();
							break;
						}
						case 40: {
							Settings.showSpeed = in.readBoolean();
							break;
						}
						case 42: {
							Settings.showHeading = in.readBoolean();
							break;
						}
						case 44: {
							Settings.showAltitude = in.readBoolean();
							break;
						}
						case 43: {
							Settings.nightMode = in.readBoolean();
							break;
						}
						// Keys 36 and 39 both set searchRadius, and flush writes both with the
						// same value.
						case 36: {
							Settings.searchRadius = in.readInt();
							break;
						}
						case 37: {
							Settings.trafficAlerts = in.readBoolean();
							break;
						}
						case 26: {
							Settings.routeFilter.readFrom(in);
							break;
						}
						case 33: {
							Settings.showCompass = in.readBoolean();
							break;
						}
						case 34: {
							in.readInt();
							break;
						}
						case 23: {
							Settings.locationEnabled = in.readBoolean();
							// Without location permission the stored value is ignored and location
							// stays off.
							if (!Flags.hasLocationPermission) {
								Settings.locationEnabled = false;
								break;
							}
							break;
						}
						case 50: {
							Settings.routeIndex = in.readByte();
							break;
						}
						case 51: {
							Settings.routeFlags = in.readInt();
							break;
						}
						case 52: {
							Settings.hintFlags = in.readInt();
							break;
						}
						case 53: {
							Settings.displayMode = in.readByte();
							break;
						}
						case 54: {
							Settings.notifications = in.readBoolean();
							break;
						}
						case 55: {
							Settings.showIncidents = in.readBoolean();
							break;
						}
						case 56: {
							Settings.autoRoute = in.readBoolean();
							break;
						}
						case 57: {
							Settings.serverAddress = in.readUTF();
							break;
						}
						case 58: {
							Settings.logGps = in.readBoolean();
							break;
						}
						case 59: {
							Settings.logLevel = in.readInt();
							break;
						}
						case 60: {
							Settings.loggingMethod = in.readInt();
							break;
						}
						case 61: {
							Settings.repositoryMaxSize = in.readInt();
							break;
						}
						case 62: {
							Settings.trafficDisabled = in.readBoolean();
							break;
						}
						case 63: {
							Settings.forceBtGps = in.readBoolean();
							break;
						}
						case 64: {
							Settings.testDriveMode = in.readBoolean();
							break;
						}
						case 65: {
							Settings.doProfiling = in.readBoolean();
							break;
						}
						case 71: {
							Settings.loggerBufferSize = in.readInt();
							break;
						}
						case 72: {
							Settings.loggerHttpBufferSize = in.readInt();
							break;
						}
						case 66: {
							// Key 66 sets both the dispatcher's connection suffix and lastMessage.
							RequestDispatcher.connectionSuffix = Settings.lastMessage = in.readUTF();
							break;
						}
						case 67: {
							Settings.ready = in.readBoolean();
							break;
						}
						case 68: {
							Settings.bluetoothGps = in.readBoolean();
							break;
						}
						case 69: {
							Settings.bluetoothUrl = in.readUTF();
							break;
						}
						case 70: {
							// Key 70 sets both the language used by Status and chosenLanguage.
							Status.languageCode = Settings.chosenLanguage = in.readUTF();
							break;
						}
						default: {
							// An unknown key aborts the whole read; the outer catch then recreates
							// the store, while values already read stay in memory.
							throw new Exception("not a valid key");
						}
						}
					}
					catch (EOFException ex) {
						running = false;
					}
				}
			}
			catch (Exception ex2) {
				resetStore(record);
			}
		}
	}

	// Reads the fixed-layout records of older versions, then stores them in the current format.
	private static final void loadVersioned(RecordFile record, DataInputStream in, final int version) {
		// Below version 11 the layout is fixed: from version 4 on, routeFilter sits in record 2
		// and the rest in record 3; below 4, everything follows the version int in record 1.
		if (version < 11) {
			try {
				if (version >= 4) {
					byte[] bytes = record.readRecord(2);
					ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
					DataInputStream inner = new DataInputStream(buffer);
					Settings.routeFilter.readFrom(inner);
					byte[] bytes2 = record.readRecord(3);
					ByteArrayInputStream buffer2 = new ByteArrayInputStream(bytes2);
					in = new DataInputStream(buffer2);
				}
				Settings.distanceUnit = in.readByte();
				Settings.selectedUnitIndex = in.readInt();
				Settings.speedUnit = in.readByte();
				Settings.email = in.readUTF();
				Settings.unitSystem = in.readByte();
				// Reads whose results are dropped only skip over fields this code no longer keeps.
				in.readInt();
				final byte type;
				// A type byte of 13 means a NamedItem follows, any other a MapMarker; either is
				// read only to move past its bytes.
				if ((type = in.readByte()) == 13) {
					NamedItem namedItem = new NamedItem();
					namedItem.read(in, true, 1);
				}
				else {
					final MapMarker marker = new MapMarker(type);
					marker.read(in, true, 1);
				}
				Settings.userName = in.readUTF();
				in.readBoolean();
				Settings.authToken = in.readUTF();
				Settings.compassEnabled = in.readBoolean();
				Settings.updateInterval = in.readInt();
				in.readBoolean();
				in.readBoolean();
				if (version < 4) {
					Settings.routeFilter.readFrom(in);
				}
				in.readBoolean();
				if (version > 1) {
					in.readBoolean();
				}
				if (version > 2) {
					Settings.lastSyncTime = in.readLong();
					Settings.lastUser = in.readUTF();
				}
				if (version > 4) {
					Settings.reverseRoute = in.readBoolean();
				}
				if (version > 5) {
					in.readUTF();
				}
				if (version > 6) {
					Settings.accuracyLevel = in.readByte();
				}
				if (version > 7) {
					Settings.retryLimit = in.readInt();
				}
				if (version > 8) {
					// From version 9 on, a counted list of string pairs is skipped.
					for (int listLength = in.readInt(), i = 0; i < listLength; ++i) {
						in.readUTF();
						in.readUTF();
					}
				}
				if (version > 9) {
					in.readUTF();
				}
				in.close();
			}
			catch (Exception ex2) {}
			// Country data and the settings cache are cleared only when converting a store older
			// than version 11.
			CountryStore.clear();
			SettingsCache.flush();
		}
		else {
			try {
				Settings.lastSyncTime = in.readLong();
				Settings.lastUser = in.readUTF();
				try {
					byte[] bytes;
					if ((bytes = record.readRecord(2)) != null) {
						final DataInputStream reader = new DataInputStream(new ByteArrayInputStream(bytes));
						Settings.userName = reader.readUTF();
						Settings.email = reader.readUTF();
						Settings.authToken = reader.readUTF();
						reader.readUTF();
						Settings.distanceUnit = reader.readByte();
						// From version 14 the satellite flag is stored; older stores instead get a
						// range check, so a distanceUnit of 5 becomes 0 and marks the settings
						// dirty.
						if (version >= 14) {
							reader.readBoolean();
							Settings.useSatellite = reader.readBoolean();
						}
						else if (Settings.distanceUnit > 2 || Settings.distanceUnit < 0) {
							Settings.distanceUnit = 0;
							Settings.dirty = true;
						}
						Settings.selectedUnitIndex = reader.readInt();
						reader.readByte();
						Settings.unitSystem = reader.readByte();
						reader.readBoolean();
						Settings.compassEnabled = reader.readBoolean();
						Settings.updateInterval = reader.readInt();
						reader.readBoolean();
						Settings.pendingRoute = 0;
						// The skipped field is an int after version 14 and a boolean before it.
						if (version > 14) {
							reader.readInt();
						}
						else {
							reader.readBoolean();
						}
						Settings.reverseRoute = reader.readBoolean();
						Settings.accuracyLevel = reader.readByte();
						Settings.retryLimit = reader.readInt();
						reader.readBoolean();
						Settings.routeFilter.readFrom(reader);
						for (int listLength2 = reader.readInt(), j = 0; j < listLength2; ++j) {
							reader.readUTF();
							reader.readUTF();
						}
						reader.readUTF();
						reader.readByte();
						// Each later version appends fields: a version 13 store yields volume,
						// alertsOn and the engine source id, but not displayDensity.
						if (version > 11) {
							Settings.volume = reader.readByte();
							Settings.alertsOn = reader.readBoolean();
						}
						if (version > 12) {
							Engine.sourceId = reader.readInt();
						}
						if (version > 13) {
							Settings.displayDensity = reader.readInt();
						}
						if (version > 15) {
							Settings.locationEnabled = reader.readBoolean();
							if (!Flags.hasLocationPermission) {
								Settings.locationEnabled = false;
							}
							Settings.routeMode = reader.readByte();
							Settings.detailLevel = reader.readByte();
							Settings.autoCenter = reader.readBoolean();
							Settings.mapProvider = reader.readUTF();
						}
						if (version > 16) {
							reader.readBoolean();
							Settings.notifyEnabled = reader.readBoolean();
						}
					}
				}
				catch (Exception ex3) {}
			}
			catch (Exception ex) {
				resetStore(record);
			}
		}
		// Whatever happened above, the store is recreated and flush writes all current settings in
		// the keyed format, so the next load takes the version-100 path.
		resetStore(record);
		Settings.dirty = true;
		flush();
	}

	public static final boolean save() {
		// True only when record 1 was written; dirty is neither read nor changed here.
		boolean status = false;
		RecordFile record = null;
		try {
			record = Settings.store.openStore("Inca_settings", false);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			// The value 100 tells load that record 2 holds key/value pairs.
			out.writeInt(100);
			out.writeLong(Settings.lastSyncTime);
			out.writeUTF(Settings.lastUser);
			record.setRecord(1, buffer.toByteArray(), 0, buffer.size());
			status = true;
		}
		catch (Exception ex2) {}
		if (record != null) {
			try {
				record.close();
			}
			catch (Exception ex) {}
		}
		return status;
	}

	// Writes every setting as a key id followed by its value.
	public static final boolean flush() {
		// Dirty is cleared before writing, so a failed write is not retried until something marks
		// the settings dirty again.
		if (!Settings.dirty) {
			return false;
		}
		Settings.dirty = false;
		RecordFile record = null;
		int status = 0;
		try {
			if ((record = Settings.store.openStore("Inca_settings", false)) != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buffer);
				out.writeInt(0);
				out.writeUTF(Settings.userName);
				out.writeInt(1);
				out.writeUTF(Settings.email);
				out.writeInt(2);
				out.writeUTF(Settings.authToken);
				out.writeInt(4);
				out.writeByte(Settings.distanceUnit);
				out.writeInt(48);
				out.writeBoolean(Settings.autoLogin);
				// Keys 40 to 42 are written only with sound support, but loadKeyed accepts them
				// whenever they are present.
				if (Flags.hasSoundSupport) {
					out.writeInt(40);
					out.writeBoolean(Settings.showSpeed);
					out.writeInt(41);
					out.writeBoolean(Settings.showDistance);
					out.writeInt(42);
					out.writeBoolean(Settings.showHeading);
				}
				out.writeInt(43);
				out.writeBoolean(Settings.nightMode);
				out.writeInt(44);
				out.writeBoolean(Settings.showAltitude);
				out.writeInt(6);
				out.writeBoolean(Settings.useSatellite);
				out.writeInt(35);
				out.writeBoolean(Settings.vibrate);
				out.writeInt(7);
				out.writeInt(Settings.selectedUnitIndex);
				out.writeInt(39);
				out.writeInt(Settings.searchRadius);
				out.writeInt(9);
				out.writeByte(Settings.unitSystem);
				out.writeInt(10);
				out.writeBoolean(Settings.compassEnabled);
				out.writeInt(11);
				out.writeInt(Settings.updateInterval);
				out.writeInt(36);
				out.writeInt(Settings.searchRadius);
				out.writeInt(13);
				out.writeBoolean(Settings.reverseRoute);
				out.writeInt(14);
				out.writeByte(Settings.accuracyLevel);
				out.writeInt(15);
				out.writeInt(Settings.retryLimit);
				out.writeInt(26);
				// Written inline, so the order of these fields has to match what Waypoint.readFrom
				// reads for key 26.
				Waypoint filter = Settings.routeFilter;
				out.writeInt(filter.latitude);
				out.writeInt(filter.longitude);
				out.writeInt(filter.altitude);
				out.writeInt(filter.heading);
				out.writeInt(filter.speed);
				out.writeInt(filter.accuracy);
				out.writeLong(filter.timestamp);
				out.writeInt(filter.status);
				out.writeInt(19);
				out.writeByte(Settings.volume);
				out.writeInt(20);
				out.writeBoolean(Settings.alertsOn);
				out.writeInt(21);
				out.writeInt(Engine.sourceId);
				out.writeInt(22);
				out.writeInt(Settings.displayDensity);
				out.writeInt(23);
				// Without permission true is stored, but loadKeyed forces the flag false again on
				// reading.
				if (Flags.hasLocationPermission) {
					out.writeBoolean(Settings.locationEnabled);
				}
				else {
					out.writeBoolean(true);
				}
				out.writeInt(24);
				out.writeByte(Settings.routeMode);
				out.writeInt(25);
				out.writeByte(Settings.detailLevel);
				out.writeInt(29);
				out.writeBoolean(Settings.autoCenter);
				out.writeInt(30);
				out.writeUTF(Settings.mapProvider);
				out.writeInt(32);
				out.writeBoolean(Settings.notifyEnabled);
				out.writeInt(31);
				out.writeBoolean(Settings.showTraffic);
				out.writeInt(45);
				out.writeBoolean(Settings.keepAwake);
				out.writeInt(33);
				out.writeBoolean(Settings.showCompass);
				out.writeInt(37);
				out.writeBoolean(Settings.trafficAlerts);
				out.writeInt(38);
				out.writeUTF(Settings.lastQuery);
				if (Flags.hasInfoPanel) {
					out.writeInt(46);
					out.writeBoolean(Settings.showInfo);
				}
				out.writeInt(47);
				out.writeBoolean(Settings.showLabels);
				out.writeInt(49);
				out.writeInt(Settings.lastItemId);
				out.writeInt(50);
				out.writeByte(Settings.routeIndex);
				out.writeInt(51);
				out.writeInt(Settings.routeFlags);
				out.writeInt(52);
				out.writeInt(Settings.hintFlags);
				out.writeInt(53);
				out.writeByte(Settings.displayMode);
				out.writeInt(54);
				out.writeBoolean(Settings.notifications);
				out.writeInt(55);
				out.writeBoolean(Settings.showIncidents);
				out.writeInt(56);
				out.writeBoolean(Settings.autoRoute);
				// Keys 57, 66 and 70 are written only when set, so on the next load the defaults
				// (null, null and empty) remain.
				if (Settings.serverAddress != null) {
					out.writeInt(57);
					out.writeUTF(Settings.serverAddress);
				}
				out.writeInt(58);
				out.writeBoolean(Settings.logGps);
				out.writeInt(59);
				out.writeInt(Settings.logLevel);
				out.writeInt(60);
				out.writeInt(Settings.loggingMethod);
				out.writeInt(61);
				out.writeInt(Settings.repositoryMaxSize);
				out.writeInt(62);
				out.writeBoolean(Settings.trafficDisabled);
				out.writeInt(63);
				out.writeBoolean(Settings.forceBtGps);
				out.writeInt(64);
				out.writeBoolean(Settings.testDriveMode);
				out.writeInt(65);
				out.writeBoolean(Settings.doProfiling);
				out.writeInt(71);
				out.writeInt(Settings.loggerBufferSize);
				out.writeInt(72);
				out.writeInt(Settings.loggerHttpBufferSize);
				if (Settings.lastMessage != null) {
					out.writeInt(66);
					out.writeUTF(Settings.lastMessage);
				}
				out.writeInt(67);
				out.writeBoolean(Settings.ready);
				out.writeInt(68);
				out.writeBoolean(Settings.bluetoothGps);
				out.writeInt(69);
				out.writeUTF(Settings.bluetoothUrl);
				if (Settings.chosenLanguage.length() > 0) {
					out.writeInt(70);
					out.writeUTF(Settings.chosenLanguage);
				}
				status = record.setRecord(2, buffer.toByteArray(), 0, buffer.size());
			}
			else {
				status = -1;
			}
		}
		catch (Exception ex) {
			status = -2;
		}
		// -1 means the store could not be opened, and then resetStore recreates it.
		if (status != -1) {
			record.close();
		}
		if (status == -1) {
			resetStore(record);
		}
		// Returns true whenever dirty was set, whatever the outcome of the write.
		return true;
	}

	/**
	 * Closes the given record, deletes the store, then creates a new one holding a version-100
	 * header record and a second record; errors in either stage are ignored.
	 */
	private static final void resetStore(RecordFile record) {
		try {
			if (record != null) {
				record.close();
			}
			Settings.store.deleteStore("Inca_settings");
		}
		catch (Exception ex2) {}
		try {
			RecordFile fresh;
			if ((fresh = Settings.store.openStore("Inca_settings", true)) != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buffer);
				out.writeInt(100);
				out.writeLong(Settings.lastSyncTime);
				out.writeUTF(Settings.lastUser);
				fresh.addRecord(buffer.toByteArray(), 0, buffer.size());
				// Resetting the buffer lets the same stream build the second record, which holds
				// only an empty UTF string.
				buffer.reset();
				out.writeUTF("");
				out.close();
				fresh.addRecord(buffer.toByteArray(), 0, buffer.size());
				fresh.close();
			}
		}
		catch (Exception ex) {}
	}

	public static void initUnitLabels() {
		// Must run after Strings can supply entries, because it replaces the English defaults.
		Settings.routeModes = new String[3];
		Settings.routeModes[0] = Strings.get(270);
		Settings.routeModes[1] = Strings.get(271);
		Settings.routeModes[2] = Strings.get(272);
		Settings.distanceUnits = new String[2];
		Settings.distanceUnits[0] = Strings.get(578);
		Settings.distanceUnits[1] = Strings.get(579);
	}

	public static boolean isMetric() {
		// Metric only when unitSystem is 0.
		return Settings.unitSystem == 0;
	}

	public static void setStore(final RecordStoreHelper rs) {
		Settings.store = rs;
	}

	public static int getRouteMode() {
		// Any routeMode other than modeFast, including odd values read from key 24, maps to 401.
		if (Settings.routeMode == Settings.modeFast) {
			return 400;
		}
		return 401;
	}

	public static void setRouteMode(final int v) {
		// Any value other than 400 selects modeShort; either way the settings are marked for the
		// next flush.
		if (v == 400) {
			Settings.routeMode = Settings.modeFast;
		}
		else {
			Settings.routeMode = Settings.modeShort;
		}
		Settings.dirty = true;
	}

	public static short getPlacesLabel() {
		// A positive searchRadius gives label 463; zero or a negative value gives 446.
		if (Settings.searchRadius > 0) {
			return (short)463;
		}
		return 446;
	}

}
