package unnamed;

import java.io.File;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.JadProperties;

/** Test helper: MicroEmulator without a window, 240x320 screen, RMS in a fresh temp folder. */
public final class Emu {
    public static final int WIDTH = 240, HEIGHT = 320;
    /** RecordStores of this JVM (one test class per JVM, see surefire reuseForks=false). */
    public static File rmsDir;
    /** JAD read at start (MIDlet.getAppProperty); tests may add: jad.getMainAttributes().putValue(k, v). */
    public static JadProperties jad;
    static final String JAD = System.getProperty("jad", "target/polaris.jad");
    private static NoUiDisplayComponent screen;
    private static Throwable crash;

    private Emu() {
    }

    /** Sets MicroEmulator up once per JVM (headless device, system class loader, file RMS in rmsDir). */
    public static synchronized void init() throws Exception {
        if (screen != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        rmsDir = java.nio.file.Files.createTempDirectory("rms").toFile();
        rmsDir.deleteOnExit();
        // an exception thrown from keyPressed/paint/run kills MicroEmulator's event thread: report it in idle()
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                System.err.print("Exception in thread \"" + t.getName() + "\" ");
                e.printStackTrace();
                crash = e;
            }
        });
        screen = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return screen; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context) {
            {
                // app properties (getAppProperty) from the JAD that process-resources filtered into target/
                File file = new File(JAD);
                BufferedReader in = new BufferedReader(file.exists() ? new FileReader(file) : (java.io.Reader) new java.io.StringReader(""));
                for (String line; (line = in.readLine()) != null;) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        jad.getMainAttributes().putValue(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
                in.close();
                Emu.jad = jad;
            }
        };
        common.setRecordStoreManager(new FileRecordStoreManager() {
            protected File getSuiteFolder() { return rmsDir; }
        });
        List args = new ArrayList();
        args.add("--usesystemclassloader");
        args.add("--resizableDevice");
        args.add("" + WIDTH);
        args.add("" + HEIGHT);
        common.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** Creates the MIDlet on this thread and runs its startApp(); returns the running instance. */
    public static MIDlet start(Class midletClass) throws Exception {
        init();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
            MIDlet midlet = (MIDlet) midletClass.newInstance();
            MIDletBridge.getMIDletAccess(midlet).startApp();
            idle();
            return midlet;
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
    }

    /** Calls destroyApp(true) and forgets the MIDlet (its RecordStores stay in rmsDir). */
    public static void stop(MIDlet midlet) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The Displayable now shown. */
    public static Displayable current() {
        return access().getCurrent();
    }

    /** Presses and releases a key (Canvas key code, e.g. Canvas.KEY_NUM5, -5 = FIRE, -6/-7 = soft keys) and waits. */
    public static void key(int keyCode) throws Exception {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        idle();
    }

    /** Waits until the event thread of the Display has handled all events queued so far (key, paint, callSerially). */
    public static void idle() throws Exception {
        failOnCrash();
        Display display = access().getDisplay();
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        synchronized (done) {
            display.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && crash == null && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        failOnCrash();
        if (!ran[0]) {
            throw new AssertionError("MicroEmulator event thread busy for 5 s");
        }
    }

    private static void failOnCrash() {
        Throwable e = crash;
        crash = null;
        if (e != null) {
            throw new AssertionError("uncaught in MIDlet thread: " + e, e);
        }
    }

    /** Screen pixel 0xRRGGBB as last painted (240x320, whole screen). */
    public static int pixel(int x, int y) throws Exception {
        access().repaint();
        idle();
        J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
