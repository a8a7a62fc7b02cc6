package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base of midlet.SonyEr (also called AppHost / HttpConnector): the host of the program.
 * It holds what the device gives (display, record stores, language, input languages, sound player),
 * starts the start-up on a thread of its own, and ends the MIDlet. The device-specific parts are the
 * abstract hooks that SonyEr implements.
 */
public abstract class Status extends MIDlet implements Runnable {

    /** Java platform older than JP-8.4 (set by SonyEr). */
    public static boolean legacyMode;
    /** Skip the language choice at the first start (language mode 2). */
    public static boolean skipCheck;
    /** The language the program runs in ("en", "he", ...). */
    public static String languageCode;

    /** startApp has run once. */
    protected boolean initialized;
    /** Not on a Sony Ericsson phone: MicroEmulator, a desktop emulator. */
    protected boolean emulator;
    public Display display;
    public AppController controller;
    protected RecordStoreHelper recordStore;
    protected SoundPlayer soundPlayer;
    /** File extension and MIME type of the voice prompts. */
    public String fileExtension;
    public String mimeType;
    /** Input languages: the Latin one and, for Hebrew, the second one. */
    protected Place primaryPlace;
    protected Place secondaryPlace;

    protected abstract void initFonts();

    protected abstract void runStartup();

    public abstract RecordStoreHelper getStoreHelper();

    public abstract String getDeviceName();

    public abstract String getPlatformName();

    public abstract int collectDeviceIds(byte[] types, String[] values);

    public abstract byte getAudioFormats(byte[] types, String[] values);

    public abstract boolean collectCellInfo(StringBuffer homeMcc, StringBuffer homeMnc, StringBuffer currentMcc, StringBuffer currentMnc, StringBuffer lac, StringBuffer cellId, StringBuffer uniqueCellId);

    public abstract Navigable createPositionSource();

    public abstract SoundPlayer getAudioPlayer();

    public abstract void setBacklight(byte state);

    // Reads what the start-up needs before the canvas exists: the device, the language, the input languages.
    protected final void prepare() {
        String platform = System.getProperty("microedition.platform");
        this.emulator = platform == null || platform.indexOf("SonyEricsson") < 0;
        Status.languageCode = Flags.languageCode;
        this.primaryPlace = new Place(true);
        if ("he".equals(Status.languageCode)) {
            this.secondaryPlace = new HebrewInput(false);
        }
    }

    // Makes the fonts and runs the start-up (SonyEr.runStartup) on a thread of its own, once.
    protected final void start() {
        if (!this.initialized) {
            this.initialized = true;
            this.initFonts();
            new Thread(this).start();
        }
    }

    public final void run() {
        this.runStartup();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (this.controller != null) {
            this.controller.releaseResources();
        }
    }

    // Ends the MIDlet (after AppController has released everything).
    public final void exitHost() {
        this.notifyDestroyed();
    }

    public final RecordStoreHelper getRecordStore() {
        return this.getStoreHelper();
    }

    public final RecordStoreHelper getSecondaryStore() {
        return this.getStoreHelper();
    }

    // asLang: the language the program runs in; otherwise the device's locale ("en-US").
    public final String getLocale(boolean asLang) {
        String locale;
        if (asLang || (locale = System.getProperty("microedition.locale")) == null) {
            return Status.languageCode;
        }
        return locale;
    }

    public final int getScreenWidth() {
        return this.controller.canvas.getWidth();
    }

    public final int getScreenHeight() {
        return this.controller.canvas.getHeight();
    }

    public final int getFontSize() {
        return ServerConfig.bodyFont.height;
    }

    // The device model the server tailors its answers to.
    public static String getDeviceKey() {
        return System.getProperty("microedition.platform");
    }

    // Opens a link (platform request) on a thread; errorText is shown when the device refuses it.
    public final void openUrl(String url, String errorText) {
        new PlatformDialer(this, (byte) 1, url, false, errorText).start();
    }

    // Time spent collecting garbage, taken from the navigation thread's sleep.
    public final int collectGarbage() {
        long start = System.currentTimeMillis();
        System.gc();
        return (int) (System.currentTimeMillis() - start);
    }
}
