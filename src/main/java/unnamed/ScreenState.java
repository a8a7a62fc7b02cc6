package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The main handler (id -1, AppController.mainHandler). It holds what its
 * screens show: the message of ad 2 (MessageScreen), the prompt of ad 3
 * (ListScreen), the text/confirm page of ad 4 (TextViewScreen), the help
 * section of ad 6 (HelpTextScreen); it loads images by id and keeps the
 * developer screen's settings.
 */
public final class ScreenState extends ScreenBase {

    /* --- message (ad 2) --- */
    public String messageTitle;
    public String[] messageLines;
    /** Kind of message; -1 when no screen is under it (closing it ends the program). */
    public int messageKind;
    /** Milliseconds until the message closes itself, 0 or less: never. */
    public int messageDelay;

    /* --- prompt (ad 3) --- */
    private Callback promptHandler;
    private String promptText;
    public boolean cancellable;

    /* --- text / confirm page (ad 4) --- */
    /** String ids of the accept and back commands. */
    public short acceptLabel;
    public short backLabel;
    public String text;
    public boolean centered;
    public boolean timed;
    public FontRef pageOptions;
    private TimerCallback pageHandler;

    /* --- help page (ad 6) --- */
    /** Help section (the screen id the help is for) and its sub-part. */
    public int helpSection;
    public int helpPart;

    /* --- name entry (ad 112) --- */
    public String m_title;
    public String name;

    private Hashtable images;

    public ScreenState(int id, AppController parent) {
        super(id, parent);
        images = new Hashtable();
        m_title = "";
    }

    /* ---------------- messages ---------------- */

    public final void showMessagesTimed(String title, String[] message, int kind, int delay) {
        messageTitle = title;
        messageLines = message;
        messageKind = kind;
        messageDelay = delay;
    }

    /* ---------------- prompts ---------------- */

    public final void showPromptCore(Callback handler, String message, int id, boolean indicator) {
        promptHandler = handler;
        promptText = message;
        cancellable = indicator;
    }

    public final String getTitle() {
        return promptText;
    }

    public final Callback getDialogContent() {
        return promptHandler;
    }

    public final Callback getPromptHandler() {
        return promptHandler;
    }

    /** Frame delay of the prompt's busy bar (0: the default). */
    public final int getDialogOptions() {
        return 0;
    }

    /**
     * A new text for the prompt screen (id 3): shown at once when the prompt
     * is the current screen.
     *
     * @return whether the prompt is showing
     */
    public final boolean setPromptText(int id, String message) {
        if (message != null) {
            promptText = message;
        }
        if (parent.getScreenState() != id) {
            return false;
        }
        View prompt = parent.lookupScreen(id);
        if (prompt != null) {
            prompt.refresh();
        }
        return true;
    }

    /* ---------------- text pages ---------------- */

    public final void openPageFull(TimerCallback handler, String pageText, boolean backOk, short titleIndex, short footerIndex, boolean timer, FontRef options) {
        pageHandler = handler;
        text = pageText;
        centered = backOk;
        acceptLabel = titleIndex;
        backLabel = footerIndex;
        timed = timer;
        pageOptions = options;
    }

    /** The answers of the page shown. */
    public final TimerCallback getPageHandler() {
        return pageHandler;
    }

    public final void clearPage(String pageText) {
        if (text != null && text.equals(pageText)) {
            text = null;
            pageHandler = null;
        }
    }

    /* ---------------- help pages ---------------- */

    public final void setHelpSection(int section, int part) {
        helpSection = section;
        helpPart = part;
    }

    /* ---------------- name entry ---------------- */

    public final void onSelect(String value) {
        m_title = value;
        name = value;
        parent.popAndShow(1);
    }

    /** Settings changed: the screens show them again. */
    public final void refresh() {
        parent.flushScreens();
    }

    /* ---------------- calls ---------------- */

    /** Calls a phone number (the support number, server param 3). */
    public final void dial(String number) {
        if (number == null || number.length() == 0) {
            return;
        }
        try {
            ((MIDlet) parent.midletHost).platformRequest("tel:" + number);
        } catch (Exception e) {
        }
    }

    /** Calls a phone number (support, call-in: server params 3 and 20). */
    public final void call(String number) {
        dial(number);
    }

    /* ---------------- images by id ---------------- */

    /** Maneuver image number id, day or night set, kept in cache when given. */
    public static final Image loadImage(int id, Hashtable cache, boolean day) {
        Integer key = new Integer(id);
        if (cache != null) {
            Image cached = (Image) cache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        Image image = ImageLoader.get(new StringBuffer().append("/i/maneuver/").append(day ? 'D' : 'N').append(id).append(".png").toString(), true);
        if (image != null && cache != null) {
            cache.put(key, image);
        }
        return image;
    }

    /** Image number index of the general images. */
    public final Image getImage(int index) {
        Integer key = new Integer(index);
        Image image = (Image) images.get(key);
        if (image == null) {
            image = ImageLoader.get(new StringBuffer().append("/i/images/").append(index).append(".png").toString(), true);
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    /** Arrow icon of the simple guidance view. */
    public static final Image getIcon(int index) {
        return ImageLoader.get(new StringBuffer().append("/i/simple_nav/").append(index).append(".png").toString(), true);
    }

    /** Maneuver bitmap of the guidance view. */
    public static final Image getBitmap(int id) {
        return loadImage(id, null, true);
    }

    /* ---------------- place text ---------------- */

    /**
     * Up to count parts of a place's address (0 name, 1 street, 2 city,
     * 3 post code, 4 country), from part first on, joined by commas; the
     * place's own text when all are empty and whole is set.
     */
    public static final String formatText(AppController app, DataValue value, boolean whole, int first, int count) {
        if (value == null) {
            return "";
        }
        String[] parts = new String[] { value.name, value.street, value.city, value.postCode, value.country };
        StringBuffer sb = new StringBuffer();
        int n = 0;
        for (int i = first; i < parts.length && n < count; i++) {
            if (parts[i] != null && parts[i].length() > 0) {
                if (n > 0) {
                    sb.append(", ");
                }
                sb.append(parts[i]);
                n++;
            }
        }
        if (n == 0 && whole) {
            String text = value.getText(true);
            return text != null ? text : "";
        }
        return sb.toString();
    }

    /* ---------------- GPS status ---------------- */

    /**
     * Header line of the GPS status screen (ad 101): the position source
     * (Bluetooth GPS when a receiver was picked, else GPS); with highLight
     * also "No GPS signal." while the source gives no position. At most
     * length characters (-1: all).
     */
    public static final char[] getGpsHeader(AppController app, boolean highLight, int length) {
        StringBuffer sb = new StringBuffer(Strings.get(Settings.bluetoothGps ? 181 : 253));
        Navigable source = app.gameState != null ? app.gameState.navigable : null;
        if (highLight && (source == null || source.getPosition() == 0)) {
            sb.append(": ").append(Strings.get(83));
        }
        if (length >= 0 && sb.length() > length) {
            sb.setLength(length);
        }
        char[] chars = new char[sb.length()];
        sb.getChars(0, chars.length, chars, 0);
        return chars;
    }

    /** The picture shown where the data has none (data_unavailable). */
    public static final Image getUnavailableImage(AppController app) {
        return ImageLoader.get("/i/general/data_unavailable.png", true);
    }

    /* ---------------- developer screen ---------------- */

    public final void saveSettings(String navServer, String userName, int logLevel, int loggingMethod, boolean logGps,
            int demoSpeedFactor, int repositoryMaxSize, boolean israelCountry, boolean disableTraffic,
            boolean forceBtGps, boolean testDriveMode, boolean doProfiling) {
        Settings.serverAddress = navServer;
        Settings.userName = userName;
        Settings.logLevel = logLevel;
        Settings.loggingMethod = loggingMethod;
        Settings.logGps = logGps;
        Engine.demoSpeedFactor = demoSpeedFactor;
        Settings.repositoryMaxSize = repositoryMaxSize;
        ServerConfig.israelCountry = israelCountry;
        Settings.trafficDisabled = disableTraffic;
        Settings.forceBtGps = forceBtGps;
        Settings.testDriveMode = testDriveMode;
        Settings.doProfiling = doProfiling;
        Settings.dirty = true;
        Settings.save();
    }

    /** Deletes every record store of the program (developer screen). */
    public final void deleteRms() {
        String[] names = RecordStore.listRecordStores();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                try {
                    RecordStore.deleteRecordStore(names[i]);
                } catch (Exception e) {
                }
            }
        }
    }
}
