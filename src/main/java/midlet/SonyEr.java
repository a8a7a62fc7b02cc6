package midlet;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.Bootstrap;
import unnamed.BitmapFont;
import unnamed.CellSource;
import unnamed.ChainedInputStream;
import unnamed.ContentLoader;
import unnamed.CountryStore;
import unnamed.DataCache;
import unnamed.NavigationState;
import unnamed.BluetoothState;
import unnamed.DisplayUtil;
import unnamed.Flags;
import unnamed.HandlerManager;
import unnamed.IndexMapper;
import unnamed.MainCanvas;
import unnamed.MemoryConfig;
import unnamed.MenuDispatcher;
import unnamed.Navigable;
import unnamed.NamedItem;
import unnamed.PlatformVersion;
import unnamed.Place;
import unnamed.RecordStoreHelper;
import unnamed.RemoteNavigable;
import unnamed.ScreenStack;
import unnamed.ScreenState;
import unnamed.ServerConfig;
import unnamed.Settings;
import unnamed.SimpleNavigable;
import unnamed.SoundIndex;
import unnamed.SoundPlayer;
import unnamed.Status;
import unnamed.Strings;
import unnamed.Text;
import unnamed.TextRenderer;
import unnamed.UdpListener;
import unnamed.Waypoint;
import unnamed.BacklightWorker;

public class SonyEr extends Status implements IndexMapper {
    private int mode;
    private String platform;
    private Object lock = new Object();
    private boolean highRes = false;
    private BacklightWorker worker;
    private MainCanvas canvas = null;

    public SonyEr() {
        PlatformVersion version;
        boolean legacy = true;
        if (parseJavaPlatform(version = new PlatformVersion()) && version.minor >= 4 && version.major >= 8) {
            legacy = false;
        }
        Status.legacyMode = legacy;
        this.platform = System.getProperty("microedition.platform");
    }

    // Maps device key codes to game action bits; positive codes pass through.
    public final int mapKey(int keyCode) {
        switch (keyCode) {
            case -1: {
                return 65536;
            }
            case -2: {
                return 196608;
            }
            case -3: {
                return 131072;
            }
            case -4: {
                return 262144;
            }
            case -5: {
                return 327680;
            }
            case -6: {
                return 3145728;
            }
            case -7: {
                return 4194304;
            }
            case -8: {
                return 5242880;
            }
            case -11: {
                return 2097152;
            }
        }
        if (keyCode > 0) {
            return keyCode;
        }
        System.out.println("Unknown keycode=" + keyCode);
        return 0;
    }

    public final int mapRepeatKey(int keyCode, int otherKeyCode, int extra) {
        if (keyCode == otherKeyCode) {
            if (keyCode > 0) {
                return keyCode;
            }
            return this.mapKey(keyCode);
        }
        return 0;
    }

    protected void startApp() {
        if (!super.initialized) {
            System.currentTimeMillis();
            super.prepare();
            String appVersion = ((MIDlet)this).getAppProperty("Application-Version");
            if (super.emulator) {
                this.mode = 0;
            } else if (this.platform.indexOf("SonyEricssonK800i") >= 0 || this.platform.indexOf("SonyEricssonK770i") >= 0 || this.platform.indexOf("SonyEricssonW910i") >= 0 || this.platform.indexOf("SonyEricssonK850i") >= 0) {
                this.mode = 2;
            } else {
                this.mode = 1;
            }
            super.display = Display.getDisplay(this);
            this.canvas = new MainCanvas(this, super.display, 0, 0);
            this.canvas.setup(this, appVersion);
            super.fileExtension = ".mp3";
            super.mimeType = "audio/mpeg";
            super.start();
        }
    }

    protected final void initFonts() {
        PlatformVersion version;
        boolean parsed = parseJavaPlatform(version = new PlatformVersion());
        boolean atLeast84 = false;
        boolean compact = false;
        if (parsed && version.minor >= 4 && version.major >= 8) {
            atLeast84 = true;
        }
        if (parsed && version.minor >= 3 && version.major >= 8) {
            this.highRes = true;
        }
        if (this.platform.indexOf("SonyEricssonW760i") >= 0) {
            compact = true;
        }
        Text.setCompact(compact);
        Place primary = super.primaryPlace;
        Place secondary = super.secondaryPlace;
        if (parsed && version.minor >= 5 && version.major >= 8) {
            char[] starPlus = new char[]{'*', '+'};
            char[] plusStar = new char[]{'+', '*'};
            char[] spaceZero = new char[]{' ', '0'};
            char[] zeroSpace = new char[]{'0', ' '};
            char[] hashOff = new char[]{'#'};
            char[] hashOn = new char[]{'#'};
            if (primary != null) {
                primary.addChars(plusStar, true);
                primary.addChars(starPlus, false);
                primary.addSymbols(hashOff, false);
                primary.addSymbols(hashOn, true);
                primary.addDigits(zeroSpace, true);
                primary.addDigits(spaceZero, false);
            }
            if (secondary != null) {
                secondary.addChars(plusStar, true);
                secondary.addChars(starPlus, false);
                secondary.addSymbols(hashOff, false);
                secondary.addSymbols(hashOn, true);
                secondary.addDigits(zeroSpace, true);
                secondary.addDigits(spaceZero, false);
            }
        }
        DisplayUtil.setLanguages(super.primaryPlace, super.secondaryPlace, !atLeast84, this.highRes);
        int spacing = 1;
        int topOffset = -2;
        int heightOffset = -2;
        int baselineOffset = 0;
        switch (this.mode) {
            case 0: {
                break;
            }
            case 2: {
                spacing = 1;
                topOffset = -2;
                heightOffset = 0;
                baselineOffset = 0;
                break;
            }
            default: {
                spacing = 0;
                topOffset = -3;
                heightOffset = -2;
                baselineOffset = -1;
            }
        }
        String fontBitmap = ((MIDlet)this).getAppProperty("Font-Bitmap");
        int bitmapReady = 0;
        if (fontBitmap != null && fontBitmap.equals("true")) {
            String fontName = ((MIDlet)this).getAppProperty("Font-Name");
            String fontRanges = ((MIDlet)this).getAppProperty("Font-Ranges");
            String fontSize = ((MIDlet)this).getAppProperty("Font-Size");
            String maxMemory = ((MIDlet)this).getAppProperty("Font-MaxMemory");
            if (null == fontName) {
                bitmapReady = 0;
            } else if (null == fontRanges) {
                bitmapReady = 0;
            } else if (null == fontSize) {
                bitmapReady = 0;
            } else if (null == maxMemory) {
                bitmapReady = 0;
            } else {
                BitmapFont.fontName = fontName.toLowerCase();
                BitmapFont.fontRanges = fontRanges;
                BitmapFont.fontSize = fontSize;
                MemoryConfig.maxMemory = Integer.parseInt(maxMemory);
                bitmapReady = 1;
            }
            if (1 == bitmapReady) {
                ServerConfig.primaryFont = new BitmapFont((byte)1, (byte)0);
                ServerConfig.secondaryFont = new BitmapFont((byte)1, (byte)1);
                ServerConfig.titleFont = new BitmapFont((byte)1, (byte)2);
                ServerConfig.smallFont = new BitmapFont((byte)0, (byte)0);
                ServerConfig.bodyFont = new BitmapFont((byte)0, (byte)1);
                ServerConfig.boldFont = new BitmapFont((byte)0, (byte)2);
                ServerConfig.headerFont = new BitmapFont((byte)0, (byte)3);
            }
        }
        if (1 != bitmapReady) {
            ServerConfig.primaryFont = new TextRenderer(Font.getFont(0, 0, 8), spacing, topOffset, heightOffset, baselineOffset);
            ServerConfig.secondaryFont = new TextRenderer(Font.getFont(0, 0, 0), spacing, topOffset, heightOffset, baselineOffset);
            ServerConfig.titleFont = new TextRenderer(Font.getFont(0, 0, 16), spacing, topOffset, heightOffset, baselineOffset);
            ServerConfig.smallFont = new TextRenderer(Font.getFont(0, 1, 8), spacing, topOffset, heightOffset, baselineOffset);
            ServerConfig.bodyFont = new TextRenderer(Font.getFont(0, 1, 0), spacing, topOffset, heightOffset, baselineOffset);
            ServerConfig.boldFont = new TextRenderer(Font.getFont(0, 1, 16), spacing, topOffset, heightOffset, baselineOffset);
        }
        if (super.emulator) {
            ServerConfig.primaryFont.setClipping(ServerConfig.shapeText);
        }
    }

    // Reads major and minor from the "JP-major.minor" platform property.
    private static boolean parseJavaPlatform(PlatformVersion version) {
        String property = System.getProperty("com.sonyericsson.java.platform");
        boolean parsed = false;
        if (null != property) {
            int prefixLength = "JP-".length();
            int prefixIndex = property.indexOf("JP-");
            if (-1 != prefixIndex) {
                int minorStart;
                int majorStart = prefixIndex + prefixLength;
                int dotIndex = property.indexOf(".");
                if (-1 != dotIndex) {
                    version.major = Integer.parseInt(property.substring(majorStart, dotIndex));
                    minorStart = dotIndex + 1;
                    dotIndex = property.indexOf(".", minorStart);
                    if (-1 != dotIndex) {
                        version.minor = Integer.parseInt(property.substring(minorStart, dotIndex));
                    } else {
                        version.minor = Integer.parseInt(property.substring(minorStart));
                    }
                    parsed = true;
                }
            }
        }
        return parsed;
    }

    protected final void runStartup() {
        String appName = Flags.appName;
        AppController appController = new AppController(this, appName);
        super.controller = appController;
        HandlerManager registry = new HandlerManager();
        appController.handlerManager = registry;
        appController.handlerManager.init(appController);
        appController.canvas = canvas;
        appController.canvas.setBlinkTimer(true);
        appController.cellSource = new CellSource(appController);
        NamedItem.source = appController.cellSource;
        appController.screenStack = new ScreenStack();
        String locale = appController.midletHost.getLocale(true);
        appController.gameState = new NavigationState();
        appController.pendingRequest = new Waypoint();
        SoundIndex.localeCode = locale;
        SoundIndex.setBasePath("/s/");
        SoundIndex.setFileExtension(appController.midletHost.fileExtension);
        MenuDispatcher.init(appController);
        CountryStore.init(appController.recordStore);
        Bootstrap.init(appController.recordStore);
        if (Settings.chosenLanguage.length() > 0) {
            super.primaryPlace.languageName = Strings.normalize(Settings.chosenLanguage);
        }
        DataCache.init(appController.secondaryStore, locale);
        DataCache.getInstance().loadStore();
        Settings.initUnitLabels();
        appController.shutdownStarted = false;
        this.canvas.setAppController(super.controller);
        this.canvas.buildMenu(null, null, null, null);
        if (this.platform.indexOf("SonyEricssonK850i") >= 0) {
            this.canvas.openMenu(0, 4, false, false, false);
        } else {
            this.canvas.resetMenu(false);
        }
        this.canvas.showDialog(super.primaryPlace, super.secondaryPlace, ServerConfig.bodyFont);
        if (Settings.bluetoothGps) {
            ServerConfig.firstRun = true;
        } else {
            ServerConfig.firstRun = false;
        }
        ServerConfig.autoScroll = false;
        String javaPlatform = System.getProperty("com.sonyericsson.java.platform");
        new StringBuffer().append("SE java platform was: ").append(javaPlatform).toString();
        appController.mainHandler = (ScreenState)appController.handlerManager.initMainScreen();
        appController.ready = appController.isVersionChanged();
        if (appController.ready) {
            appController.recordStore.deleteStore("timing");
        }
        if (appController.ready && Flags.checkUpdates) {
            if (Flags.languages.length > 1 && !Flags.noLanguageSelect && (0 == Flags.languageMode || 2 == Flags.languageMode && !Status.skipCheck)) {
                appController.popToScreen(214);
                return;
            }
            String language = Status.languageCode;
            ContentLoader loader = (ContentLoader)appController.getRegistered(214);
            int result = loader.loadLanguage(language);
            if (result != 0 && result != 1) {
                Settings.chosenLanguage = Status.languageCode;
                Settings.needsRestart = true;
                appController.initScreens();
                return;
            }
            if (1 == result && 2 == Flags.languageMode) {
                appController.popToScreen(214);
            } else {
                appController.showMessage(null, Strings.format(48, "<app_name>", ServerConfig.appName), (byte)4);
            }
            return;
        }
        if (appController.ready) {
            ContentLoader loader = new ContentLoader(1000, appController);
            loader.onEnter();
            int proceed = 1;
            int result = loader.loadLanguage(appController.getLocaleCode(true));
            if (result == 0 || 1 == result) {
                appController.showMessage(null, Strings.format(48, "<app_name>", ServerConfig.appName), (byte)4);
                proceed = 0;
            }
            if (proceed != 0) {
                appController.initScreens();
            }
            return;
        }
        appController.initScreens();
    }

    public final RecordStoreHelper getStoreHelper() {
        if (super.recordStore == null) {
            super.recordStore = new RecordStoreHelper();
        }
        return super.recordStore;
    }

    public final int collectDeviceIds(byte[] types, String[] values) {
        int count = 0;
        if (types.length > 0) {
            try {
                String address = LocalDevice.getLocalDevice().getBluetoothAddress();
                if (address != null && address.length() > 0) {
                    types[0] = 8;
                    values[0] = address;
                    count++;
                }
            } catch (Exception e) {
            }
        }
        String imei;
        if (types.length > count && (imei = super.emulator ? "000000000000000" : System.getProperty("com.sonyericsson.imei")) != null && imei.trim().length() > 0) {
            int prefixIndex;
            if ((prefixIndex = imei.indexOf("IMEI")) >= 0) {
                imei = imei.substring(prefixIndex + "IMEI".length() + 1);
            }
            types[count] = 7;
            values[count] = imei;
            count++;
            Settings.imei = imei;
        }
        return count;
    }

    public final String getPlatformName() {
        if (super.emulator) {
            return "SE_EMULATOR";
        }
        String name = null;
        if (this.platform != null) {
            int slashIndex = this.platform.indexOf("/");
            if (slashIndex >= 0 && slashIndex < this.platform.length()) {
                name = this.platform.substring(0, slashIndex);
            } else {
                name = this.platform;
            }
        }
        if (null == name || name.length() == 0) {
            name = "SonyEr";
        }
        return new StringBuffer().append("SE_").append(name).toString();
    }

    public final String getPlatformVariant() {
        int slashIndex;
        if (!super.emulator && this.platform != null && (slashIndex = this.platform.indexOf("/")) >= 0) {
            return this.platform.substring(slashIndex + 1);
        }
        return null;
    }

    public final String getDeviceName() {
        String name = null;
        if (!super.emulator) {
            try {
                LocalDevice device = LocalDevice.getLocalDevice();
                if (null != device) {
                    name = device.getFriendlyName();
                }
            } catch (BluetoothStateException e) {
            }
        }
        if (null == name || name.length() == 0) {
            name = this.getPlatformName();
        }
        return name;
    }

    public final Navigable createPositionSource() {
        if (super.emulator) {
            return new UdpListener();
        }
        if (!Settings.bluetoothGps) {
            return new SimpleNavigable(true, false);
        }
        return new RemoteNavigable(Settings.bluetoothUrl);
    }

    public final void searchBluetoothGps() {
        BluetoothState dialog = new BluetoothState(111, super.controller, true);
        dialog.prepare();
        dialog.show();
    }

    public final SoundPlayer getAudioPlayer() {
        boolean olderModel = false;
        if (this.platform.indexOf("SonyEricssonK600i") >= 0 || this.platform.indexOf("SonyEricssonK750i") >= 0 || this.platform.indexOf("SonyEricssonK800i") >= 0 || this.platform.indexOf("SonyEricssonW810i") >= 0) {
            olderModel = true;
        }
        if (super.soundPlayer == null) {
            super.soundPlayer = new SoundPlayer(super.controller, 1, super.mimeType, ChainedInputStream.class, olderModel);
        }
        return super.soundPlayer;
    }

    public final void setBacklight(byte state) {
        if (!super.emulator) {
            if (this.worker == null) {
                this.worker = new BacklightWorker(this);
            }
            BacklightWorker current = this.worker;
            if (state == 1) {
                current.stopped = false;
                current.thread = new Thread(current);
                current.thread.start();
            } else {
                current.stopped = true;
            }
        }
    }

    public final byte getAudioFormats(byte[] types, String[] values) {
        types[0] = 1;
        values[0] = "MP3";
        types[1] = 4;
        values[1] = "32";
        types[2] = 2;
        values[2] = "4";
        types[3] = 10;
        values[3] = "22050";
        return 4;
    }

    public final boolean collectCellInfo(StringBuffer homeMcc, StringBuffer homeMnc, StringBuffer currentMcc, StringBuffer currentMnc, StringBuffer lac, StringBuffer cellId, StringBuffer uniqueCellId) {
        String homeMccValue = System.getProperty("com.sonyericsson.net.mcc");
        String homeMncValue = System.getProperty("com.sonyericsson.net.mnc");
        String currentMccValue = System.getProperty("com.sonyericsson.net.cmcc");
        String currentMncValue = System.getProperty("com.sonyericsson.net.cmnc");
        String lacValue = System.getProperty("com.sonyericsson.net.lac");
        String cellIdValue = System.getProperty("com.sonyericsson.net.cellid");
        new StringBuffer().append("CellId Data before conversion:: \n  Home Mobile Country Code: ").append(homeMccValue).append("\n  Home Mobile Network Code: ").append(homeMncValue).append("\n  Current Mobile Country Code: ").append(currentMccValue).append("\n  Current Mobile Network Code: ").append(currentMncValue).append("\n  Location Area Code: ").append(lacValue).append("\n  Cell Id / Unique Cell Id: ").append(cellIdValue).toString();
        if (homeMccValue != null) {
            homeMcc.append(homeMccValue);
        }
        if (homeMncValue != null) {
            homeMnc.append(homeMncValue);
        }
        if (currentMccValue != null) {
            currentMcc.append(currentMccValue);
        }
        if (currentMncValue != null) {
            currentMnc.append(currentMncValue);
        }
        if (lacValue != null) {
            lac.append(Integer.valueOf(lacValue, 16).toString());
        }
        if (cellIdValue != null) {
            if (cellIdValue.length() > 4) {
                int parsed = Integer.parseInt(cellIdValue, 16);
                uniqueCellId.append(Integer.toString(parsed));
                parsed %= 65536;
                cellId.append(Integer.toString(parsed));
            } else {
                cellId.append(Integer.toString(Integer.parseInt(cellIdValue, 16)));
            }
        }
        if (homeMcc.length() > 0 || homeMnc.length() > 0 || currentMcc.length() > 0 || currentMnc.length() > 0 || lac.length() > 0 || cellId.length() > 0 || uniqueCellId.length() > 0) {
            return true;
        }
        return false;
    }

    public final boolean isSupportedPlatform() {
        if (this.getPlatformName().indexOf("SonyEricssonW705") < 0 && this.getPlatformName().indexOf("SonyEricssonC510") < 0) {
            return true;
        }
        return false;
    }

    public final boolean supportsFeatureLevel3() {
        boolean result = true;
        PlatformVersion version;
        if (parseJavaPlatform(version = new PlatformVersion()) && version.minor >= 3 && version.major >= 8) {
            result = false;
        }
        return result;
    }

}
