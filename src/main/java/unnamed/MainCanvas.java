/*
 * Draws a full-screen MIDP GameCanvas in two phases: until setScene installs the first Screen,
 * paint() shows a splash or background image with a four-dot loading animation that a 9999 timer
 * moves, and afterwards a dedicated thread paints the soft-key bar, the current screen and the
 * pop-up into the canvas Graphics and flushes it. Repaint requests grow a shared dirty rectangle
 * under the canvas lock and wake that thread with notifyAll on the Thread object. Key events are
 * mapped through an IndexMapper and routed in turn to the soft-key bar, a visible pop-up or the
 * screen, and they raise inputDepth so wake-ups wait until the outermost handler returns. The
 * calls must come in order: showNotify creates the Graphics, setup creates the command array and
 * timers, setAppController creates the menu layer, drop-down menu and dialog manager, and only
 * then can buildMenu and setScene run.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The main canvas of the program.
 *
 * It does:
 *   1. the paint thread (the wait/notify loop in run())
 *   2. key routing (keyPressed/keyReleased go to the soft-key bar, the pop-up menu or the current screen)
 *   3. the soft-key bar
 *   4. the current screen (setScene)
 *
 * === Paint thread ===
 * - run() waits in wait()
 * - forceRepaint()/markDirty() wake it with notifyAll() when something must be painted
 * - it then paints the soft-key bar and the current screen, and flushBuffer() puts them on the display
 * - then it waits again until the next wake-up
 *
 * === Static fields ===
 * - appController: the application controller
 * - instance: the canvas made last
 */
public final class MainCanvas extends GameCanvas implements Runnable, KeyListener {
    /** Side of a dot of the loading animation, scaled to the screen. */
    private static int scale;

    /** How far the highlighted dot grows on each side, scaled alike. */
    private static int dotGrowth;

    static {
        // At 100 % display scale each dot is a 2-pixel square and the highlighted dot grows by 1
        // pixel on each side.
        scale = 2;
        dotGrowth = 1;
        // larger on screens above 100 %
        if (DisplayMetrics.scale > 100) {
            // The multiplication comes before the integer division, so at 150 % scale becomes
            // 2*150/100 = 3 and dotGrowth becomes 1*150/100 = 1, while at 200 % they become 4 and
            // 2.
            scale = scale * DisplayMetrics.scale / 100;
            dotGrowth = dotGrowth * DisplayMetrics.scale / 100;
        }
    }

    /** Timer of the loading animation. */
    private CacheNode repaintTimer = null;

    /** Index of the highlighted dot of the loading animation. */
    private int selectedItem = 0;
    /** Direction of the animation: true = to the right, false = to the left. */
    private boolean dotForward = true;

    /** The application controller. */
    static AppController appController;

    /** The canvas made last. */
    static MainCanvas instance;

    /** The MIDlet that made this canvas. */
    private Status midlet;
    /** The Display. */
    private Display display;

    /** Graphics of the canvas (what the paint thread draws on). */
    protected Graphics graphics;

    /** The soft-key bar. */
    private MenuLayer menuLayer;
    /** The drop-down menu. */
    private DropDownMenu dropDownMenu;

    /** The current screen. */
    protected Screen currentScreen;

    /** The paint thread. */
    private Thread thread;

    /** The dialog manager. */
    DialogManager dialogManager;

    /** The repeat timer. */
    private RepeatTimer repeatTimer;

    /** The busy bar. */
    private SliderItem busyBar;

    /** Maps key codes to command indexes. */
    private IndexMapper keyMapper;

    /** The start-up text. */
    private String startText;

    /** Screen width in pixels. */
    int screenWidth;

    /** Screen height in pixels. */
    int screenHeight;

    /** Font that sets the height of the menu items. */
    FontRef smallFont;
    /** Font of the wrapped menu item texts. */
    FontRef currentFont;
    /** Default font. */
    FontRef defaultFont;
    /** Body text font. */
    FontRef textFont;

    /** Glow gradient image. */
    Image glowImage;
    /** Shadow image. */
    Image shadowImage;
    /** Background image (from a resource). */
    Image backgroundImage;
    /** The three translucent stripe images. */
    Image[] gradientImages;

    /** Splash image (loaded in showNotify()). */
    private Image splashImage;

    /** The soft-key bar in use. */
    private MenuLayer activeLayer;
    /** The pop-up menu in use. */
    private Widget popup;

    /** Menu commands (13). */
    MenuCommand[] menuItems;

    /** The Back command. */
    MenuCommand backItem;

    /** The pending command. */
    MenuCommand pendingItem;

    /** Dirty area: the screen rectangle to paint again (left, top, right, bottom). */
    protected int dirtyLeft;
    /**
     * After each paint the run loop stores an inverted empty area here (left = width, top =
     * height, right = bottom = 0), so the first markDirty call shrinks and grows these bounds to
     * exactly its own rectangle.
     */
    protected int dirtyRight;
    protected int dirtyTop;
    protected int dirtyBottom;

    /** Paused. */
    private boolean paused;

    /** The key pressed last. */
    int lastKey;

    /** true = a repaint is pending. */
    boolean needsRepaint;

    /** Depth of the key events being handled (above 0 the paint thread is woken later). */
    private int inputDepth;

    /** true = paint the soft-key bar on the next paint. */
    public boolean clearBackground;

    /** Pressed state. */
    boolean pressed;

    /** Text runs left to right (the language of the user interface). */
    boolean leftToRight;

    /** Whether a screen is shown yet. */
    private boolean running;

    /** The paint thread runs (false ends its loop). */
    private boolean threadAlive;

    public MainCanvas(Status midlet, Display display, int screenWidth, int screenHeight) {
        // Passing false to GameCanvas leaves key events unsuppressed, so keyPressed and
        // keyReleased below still receive the device keys.
        super(false);
        // full screen
        setFullScreenMode(true);

        this.paused = false;
        this.needsRepaint = false;
        this.clearBackground = true;
        this.pressed = false;
        this.leftToRight = true;
        this.running = false;
        this.threadAlive = true;
        this.midlet = midlet;
        this.display = display;
        // The sizes come from the canvas after full-screen mode is requested; showNotify can still
        // widen them if the canvas later reports larger values.
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();

        // Only one static slot exists, so creating a second canvas replaces the first one here.
        instance = this;

        // The thread starts right away but blocks in wait() at once, because needsRepaint and
        // running are both false until a screen is set.
        this.thread = new Thread(this);
        this.thread.setPriority(Thread.NORM_PRIORITY + 2);
        this.thread.start();
    }

    private String getScreenSizeText() {
        // The text has the form width x height, for example 240x320, and it becomes part of the
        // resource paths built by loadSplashImage and loadBackgroundImage.
        System.out.println("screen size is " + screenWidth + "x" + screenHeight);
        return String.valueOf(screenWidth + "x" + screenHeight);
    }

    /**
     * showNotify() (Displayable): the canvas is shown.
     *
     * The first call takes the Graphics and makes the background images beforehand:
     * 1. loads the splash image
     * 2. loads the background image or makes the glow and shadow images, by the background style
     * 3. makes the translucent stripe images
     */
    public final void showNotify() {
        // A null Graphics marks the first showNotify, so the images below are built once and later
        // calls only reset the dirty area.
        if (this.graphics == null) {
            this.graphics = getGraphics();
            int width = getWidth();
            int height = getHeight();
            // The sizes only ever grow here, never shrink, so a late switch to full-screen mode
            // still widens the painted area.
            if (width > screenWidth) {
                screenWidth = width;
            }
            if (height > screenHeight) {
                screenHeight = height;
            }
            // the splash image
            Image splashImage = loadSplashImage();
            this.splashImage = splashImage;

            // Only before the first screen is set does paint() draw the splash, so a repaint is
            // requested here just in that phase.
            if (splashImage != null && !this.running) {
                super.repaint();
            }
            // Style 1 is compared as a whole value; every other style is read as bits, so the glow
            // and the shadow can both be built.
            if (Flags.backgroundStyle == 1) {
                // a whole background image
                this.backgroundImage = this.loadBackgroundImage();
            } else {
                // style bit 8: a glow gradient
                if ((Flags.backgroundStyle & 8) != 0) {
                    // The glow gradient is 12 entries long at 100 % scale and 18 at 150 %.
                    int length = 12 * DisplayMetrics.scale / 100;
                    int[] gradient = new int[length];
                    DisplayUtil.fillGradient(0, 0, Flags.backgroundColor, 0, gradient);
                    this.glowImage = DisplayUtil.createPatternImage(gradient, 200, 32, 0);
                }
                // style bit 4 or 2: a shadow
                if (ServerConfig.animate && ((Flags.backgroundStyle & 4) != 0 || (Flags.backgroundStyle & 2) != 0)) {
                    // The shadow gradient spans 5 % of the screen width, for example 12 entries on
                    // a 240-pixel-wide screen.
                    int length = this.screenWidth * 5 / 100;
                    int[] gradient = new int[length];
                    DisplayUtil.fillGradient(Flags.backgroundColor, Flags.backgroundColor, 0, 0, gradient);
                    this.shadowImage = DisplayUtil.createPatternImage(gradient, 95, 32, -1);
                }
            }
            // translucent stripes: [2] white; on low-end devices two more in the background colour
            int stripeWidth = this.screenWidth;
            int stripeHeight = Screen.stripeHeight;
            this.gradientImages = new Image[3];

            // Only index 2 is filled on every device; on devices that are not low-end, slots 0 and
            // 1 stay null, so any code that reads them has to check for null.
            this.gradientImages[2] = DisplayUtil.createSolidImage(stripeWidth, stripeHeight, 0xFFFFFF, 200);
            if (ServerConfig.isLowEnd) {
                this.gradientImages[0] = DisplayUtil.createSolidImage(stripeWidth, stripeHeight, Flags.backgroundColor, 130);
                this.gradientImages[1] = DisplayUtil.createSolidImage(stripeWidth, stripeHeight, Flags.backgroundColor, 170);
            }
        }

        // Each time the canvas is shown again, the whole screen is marked dirty and the soft-key
        // bar is flagged, but nothing wakes the thread here, so the next repaint request paints
        // everything.
        this.dirtyLeft = 0;
        this.dirtyTop = 0;
        this.dirtyRight = screenWidth;
        this.dirtyBottom = screenHeight;
        this.clearBackground = true;
        super.showNotify();
    }

    /**
     * hideNotify(): the canvas is hidden.
     */
    public final void hideNotify() {
    }

    /**
     * setup(IndexMapper, String): start-up.
     *
     * 1. takes the key mapper and the start-up text
     * 2. lets the splash image go
     * 3. makes the repeat timer and the busy bar
     * 4. makes the menu command array
     * 5. makes this canvas the current Displayable
     *
     * @param mapper maps key codes to command indexes
     * @param startup the start-up text
     */
    public final void setup(IndexMapper mapper, String startup) {
        this.startText = startup;
        this.keyMapper = mapper;
        // Once the splash is dropped, paint() falls back to the background image, or to a plain
        // fill in the background colour, for as long as no screen is running.
        this.splashImage = null;
        this.repeatTimer = new RepeatTimer(this);
        this.busyBar = new SliderItem(this);
        // buildMenu writes into this 13-slot array, so setup has to run before it.
        this.menuItems = new MenuCommand[13];
        // Making the canvas current leads to showNotify, which creates the Graphics that setScene
        // and the paint thread need.
        this.display.setCurrent(this);
    }

    /**
     * setAppController(AppController): takes the application controller.
     *
     * Makes the DropDownMenu, the MenuLayer and the DialogManager.
     *
     * @param listener the application controller
     */
    public final void setAppController(AppController listener) {
        this.leftToRight = ServerConfig.ltrLayout;
        appController = listener;
        // openMenu, resetMenu, setScene and the dialog wrappers all dereference these objects, so
        // they fail if they are called before this method.
        this.dropDownMenu = new DropDownMenu();
        this.menuLayer = new MenuLayer();
        this.dialogManager = new DialogManager(this);
    }

    /**
     * openMenu(int, int, boolean, boolean, boolean): puts the soft-key bar in mode (0, 4).
     */
    public final void openMenu(int col, int row, boolean flagA, boolean flagB, boolean flagC) {
        // Any pending command is cleared, which also makes setPressed reset the pressed state on
        // its next call.
        this.pendingItem = null;
        this.menuLayer.reset(0, 4);
        this.dropDownMenu.configure(false, false);
    }

    /**
     * resetMenu(boolean): puts the soft-key bar in mode (0, 0).
     */
    public final void resetMenu(boolean restart) {
        this.pendingItem = null;
        this.menuLayer.reset(0, 0);
        this.dropDownMenu.configure(false, false);
    }

    // dialogs (passed on to the DialogManager)
    public final void showDialog(Place from, Place to, FontRef ref) {
        // The dialog manager does all the work; the canvas only passes the two places and the font
        // along.
        this.dialogManager.setLanguages(from, to, ref);
    }

    public final void showPopup(int times) {
        // The dialog manager is put into mode 2, one of the modes that keyReleased can later pass
        // to the key mapper.
        this.dialogManager.setMode(2);
    }

    /**
     * buildMenu(FontRef, FontRef, FontRef, FontRef): makes the menu commands.
     *
     * Sets the fonts, makes the Back command and the 13 menu commands, and wraps their texts.
     */
    public final void buildMenu(FontRef font0, FontRef font1, FontRef font2, FontRef font3) {
        // A menu font supplied by ServerConfig takes priority; without one, a bold medium system
        // font is wrapped in a TextRenderer, and all four font fields share that single object.
        this.defaultFont = ServerConfig.menuFont;
        if (this.defaultFont == null) {
            this.defaultFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0, 0, 0, 0);
        }
        this.currentFont = this.defaultFont;
        this.textFont = this.defaultFont;
        this.smallFont = this.defaultFont;

        // The negative third arguments match the type codes that handleKey and handleMenuKey
        // switch on; for example, -99 leads to exitApp(false) in both.
        this.backItem = new MenuCommand((short) 380, 9, -99);

        this.menuItems[0] = new MenuCommand((short) 416, 1, -97);
        MenuCommand cmd = this.menuItems[0];
        // Only the first command gets position 1 set explicitly.
        cmd.position = (byte) 1;

        // Slots 2 and 3 are built from strings already looked up, while the others are built from
        // short ids; the slots are filled out of order, but all 13 end up set.
        this.menuItems[2] = new MenuCommand(Strings.get(458), 1, -10);
        this.menuItems[3] = new MenuCommand(Strings.get(459), 1, -11);
        this.menuItems[1] = new MenuCommand((short) 410, 1, -13);
        this.menuItems[6] = new MenuCommand((short) 383, -1, -14);
        this.menuItems[5] = new MenuCommand((short) 381, -1, -15);
        this.menuItems[4] = new MenuCommand((short) 382, 9, -12);
        this.menuItems[7] = new MenuCommand((short) 380, 9);
        this.menuItems[8] = new MenuCommand((short) 368, 2, -2);
        this.menuItems[9] = new MenuCommand((short) 369, 2, -5);
        this.menuItems[10] = new MenuCommand((short) 370, 2);
        this.menuItems[11] = new MenuCommand((short) 371, 2);
        this.menuItems[12] = new MenuCommand((short) 382, 9, -16);

        // wrap each command's text to the width there is
        int maxWidth = this.screenWidth - (Widget.padding + Widget.border << 1) - 2;
        // The shift binds more loosely than the addition, so the margin is (padding + border) * 2
        // plus 2 pixels; with a width of 240, padding 4 and border 1 that gives 240 - 10 - 2 =
        // 228.
        for (int i = 0; i < 13; i++) {
            if (this.menuItems[i] != null) {
                // The wrapped form replaces any earlier labelChars, so calling buildMenu again
                // re-wraps every label for the current font and width.
                this.menuItems[i].labelChars = DisplayUtil.wrapText(this.menuItems[i].label, this.currentFont, maxWidth);
            }
        }
    }

    /**
     * shutdown(): ends the paint thread's loop and wakes the thread.
     */
    public final void shutdown() {
        // With threadAlive false the outer loop of run() ends as soon as the woken thread checks
        // it, and with running false no further frame is painted.
        this.running = false;
        this.threadAlive = false;
        if (this.thread != null) {
            synchronized (this.thread) {
                this.thread.notify();
            }
        }
    }

    // --- repaint requests ---

    public final synchronized void forceRepaint() {
        // The whole screen becomes dirty; while a key handler is running the wake-up is left to
        // the end of handleKey, which notifies if needsRepaint is set.
        this.dirtyLeft = 0;
        this.dirtyTop = 0;
        this.dirtyRight = screenWidth;
        this.dirtyBottom = screenHeight;
        this.needsRepaint = true;
        if (this.inputDepth <= 0) {
            synchronized (this.thread) {
                this.thread.notifyAll();
            }
        }
    }

    /**
     * The bounds are united with the new rectangle: from the empty state, markDirty(10, 20, 30,
     * 40) gives left 10, top 20, right 40 and bottom 60, and a later markDirty(0, 50, 5, 5) only
     * moves left to 0.
     */
    public final synchronized void markDirty(int x, int y, int width, int height) {
        if (this.dirtyLeft > x) {
            this.dirtyLeft = x;
        }

        if (this.dirtyTop > y) {
            this.dirtyTop = y;
        }

        if (this.dirtyRight < x + width) {
            this.dirtyRight = x + width;
        }

        if (this.dirtyBottom < y + height) {
            this.dirtyBottom = y + height;
        }

        // The flag is set inside the canvas lock and before notifying, so the paint thread either
        // sees it before it waits or is woken after it is set.
        this.needsRepaint = true;
        if (this.inputDepth <= 0) {
            synchronized (this.thread) {
                this.thread.notifyAll();
            }
        }
    }

    public final void setBlinkTimer(boolean on) {
        if (on) {
            // The node is created once with id 9999, the id that handleKey(int) tests, and then
            // reused for each new schedule.
            if (this.repaintTimer == null) {
                this.repaintTimer = new CacheNode(9999);
            }

            // The canvas is passed as the listener with a 250 ms delay.
            TimerUtil.schedule(this.repaintTimer, this, 250);
        } else {
            TimerUtil.cancel(this.repaintTimer);
        }
    }

    /**
     * paint(Graphics) (Canvas)
     *
     * Before the first screen it draws the splash image and the loading animation; after that the run() thread paints.
     */
    public final void paint(Graphics g) {
        // Before any screen runs, this Canvas callback draws the loading view directly, without
        // using the paint thread.
        if (!this.running) {
            Font font;
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            int fontHeight = font.getHeight();
            Image image;
            // The splash takes priority over the background image, and either one is centred
            // horizontally at the top edge.
            image = this.splashImage == null ? this.backgroundImage : this.splashImage;

            if (image == null) {
                g.setColor(Flags.backgroundColor);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            } else {
                g.drawImage(image, (this.screenWidth - image.getWidth()) / 2, 0, 0);
            }

            // The margin is 8 pixels at 100 % scale; loaderPosition 0 puts the dots near the top
            // and any other value puts them near the bottom.
            int margin = 8 * DisplayMetrics.scale / 100;
            int baseline;
            int dotY;
            if (Flags.loaderPosition == 0) {
                baseline = margin;
                // The dot is centred on a text line of fontHeight: with fontHeight 14 and a dot
                // size of 2, dotY = 8 + 7 - 1 = 14.
                dotY = margin + fontHeight / 2 - scale / 2;
            } else {
                baseline = this.screenHeight - margin;
                // On a 320-pixel-high screen with fontHeight 14, the baseline is 312 and dotY =
                // 312 - 7 - 1 = 304.
                dotY = baseline - fontHeight / 2 - scale / 2;
            }

            final int centerX = this.screenWidth / 2;

            // Four dots placed 2*scale apart span 7*scale, so half a row is 3.5 dots: with scale 2
            // and a centre of 120, the dots start at 113, 117, 121 and 125 and the row ends at
            // 127.
            final int halfRowWidth = 3 * scale + scale / 2;
            int startX = centerX - halfRowWidth;
            g.setColor(Flags.loaderColor);
            g.setFont(font);
            int step = scale << 1;
            int dotX = startX;

            for (int i = 0; i < 4; i++) {
                if (this.selectedItem == i) {
                    // The highlighted dot is drawn dotGrowth pixels larger on each side, for
                    // example a 4-pixel square starting at dotX - 1 when scale is 2 and dotGrowth
                    // is 1.
                    g.fillRect(dotX - dotGrowth, dotY - dotGrowth, scale + (dotGrowth << 1), scale + (dotGrowth << 1));
                } else {
                    g.fillRect(dotX, dotY, scale, scale);
                }

                dotX += step;
            }
        } else if (this.inputDepth <= 0) {
            // When no key is being handled, the GameCanvas paint shows the off-screen buffer;
            // resetting to 0 also clears any negative depth.
            this.inputDepth = 0;
            super.paint(g);
        } else {
            // During key handling the system paint is turned into a full-screen request that the
            // paint thread serves once the handler returns.
            this.clearBackground = true;
            this.needsRepaint = true;
            this.dirtyLeft = 0;
            this.dirtyTop = 0;
            this.dirtyRight = this.screenWidth;
            this.dirtyBottom = this.screenHeight;
        }
    }

    public final void run() {
        while (this.threadAlive) {
            // Frames are painted only while a request is pending, a screen is running and no key
            // handler is active; any of these conditions failing sends the thread to the wait
            // below.
            while (this.needsRepaint && this.running && this.inputDepth <= 0) {
                // The flag is cleared before painting, so a request made during this frame makes
                // the inner loop run once more.
                this.needsRepaint = false;
                this.inputDepth = 0;

                try {
                    Screen scene = this.currentScreen;
                    MenuLayer layer = this.activeLayer;
                    Widget state = this.popup;
                    Graphics g = this.graphics;
                    if (this.clearBackground) {
                        // The soft-key bar is painted before the dirty bounds are read, because
                        // drawMenuBar can push them out to the right and bottom screen edges.
                        this.drawMenuBar(g);
                    }

                    int left, top, right, bottom;
                    // This lock is the same one the synchronized forceRepaint and markDirty hold,
                    // so a request that comes between the read and the reset cannot be lost.
                    synchronized (this) {
                        left = this.dirtyLeft;
                        top = this.dirtyTop;
                        right = this.dirtyRight;
                        bottom = this.dirtyBottom;
                        this.dirtyLeft = this.screenWidth;
                        this.dirtyTop = this.screenHeight;
                        this.dirtyRight = 0;
                        this.dirtyBottom = 0;
                    }
                    // Nothing is painted or flushed unless both a pop-up and a soft-key bar are
                    // set; for a non-null screen, setScene assigns both.
                    if (state != null && layer != null) {
                        // A covering pop-up paints alone and the screen underneath is not drawn at
                        // all.
                        if (state.covering) {
                            state.paint(g);
                        } else {
                            // the screen need not be painted when the pop-up covers the whole dirty area
                            int repaintScene;
                            if (state.visible && layer.transition <= 0) {
                                // For example, with the pop-up at 0,200 to 240,300 and a dirty
                                // area of 10,210 to 50,250, the area lies inside, so the screen is
                                // skipped; a bar transition above 0 always forces the screen to be
                                // painted.
                                if (left >= state.left && right <= state.right && top >= state.top && bottom <= state.bottom) {
                                    repaintScene = 0;
                                } else {
                                    repaintScene = 1;
                                }
                            } else {
                                repaintScene = 1;
                            }

                            if (repaintScene != 0 && scene != null) {
                                // The clip bottom is capped at the screen's height: with a dirty
                                // bottom of 320 and scene.height 290, the clip ends at 290.
                                g.setClip(left, top, right - left, (bottom > scene.height ? scene.height : bottom) - top);

                                try {
                                    scene.paint(g);
                                } catch (Exception e) {
                                    // A failed screen paint can leave a narrow clip and a shifted
                                    // origin, so both are reset before the pop-up is painted and
                                    // the buffer is flushed.
                                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                                }
                            }

                            if (state.visible) {
                                state.paint(g);
                            }
                        }

                        this.flushBuffer(right - left);
                        // The busy bar animation restarts only after the frame has reached the
                        // display.
                        if (this.busyBar.active) {
                            this.busyBar.restartAnimation();
                        }

                        RepeatTimer timer;
                        // An armed repeat timer that is not already scheduled is rescheduled here
                        // as its own listener, using its own interval.
                        if (this.repeatTimer.armed && (timer = this.repeatTimer).armed && !timer.scheduled) {
                            TimerUtil.schedule(timer, timer, timer.interval);
                        }
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps the paint thread alive; the full-screen dirty area
                    // makes the next request redraw any half-drawn frame.
                    e.printStackTrace();
                    synchronized (this) {      // the next repaint draws the whole screen again
                        this.dirtyLeft = 0;
                        this.dirtyTop = 0;
                        this.dirtyRight = this.screenWidth;
                        this.dirtyBottom = this.screenHeight;
                    }
                }
            }

            synchronized (this.thread) {
                try {
                    // The condition is checked again while holding the thread monitor, the same
                    // lock the notifiers use, so a request that came after the inner loop ended
                    // does not leave the thread waiting.
                    if (!this.needsRepaint || !this.running || this.inputDepth > 0) {
                        this.thread.wait();
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    private boolean drawMenuBar(Graphics graphics) {
        // The flag is cleared first, so a bar in mode 0 is not tried again until something sets
        // the flag once more.
        this.clearBackground = false;
        if (this.activeLayer != null && this.activeLayer.mode != 0) {
            // Stretching the dirty area to the right and bottom screen edges makes the frame cover
            // the bar's region.
            if (this.dirtyRight < this.screenWidth) {
                this.dirtyRight = this.screenWidth;
            }

            if (this.dirtyBottom < this.screenHeight) {
                this.dirtyBottom = this.screenHeight;
            }

            graphics.setClip(0, this.activeLayer.top, this.screenWidth, this.activeLayer.height);
            int messageType = 0;
            String message = null;
            // Only mode 1 shows a message: an active dialog's status text takes priority with type
            // 1, and otherwise the screen's messageText is shown with the screen's own
            // messageType.
            if (this.activeLayer.mode == 1) {
                if (this.dialogManager.active) {
                    message = this.dialogManager.getStatusText();
                }

                if (message != null) {
                    messageType = 1;
                } else if (this.currentScreen != null && (message = this.currentScreen.messageText) != null) {
                    messageType = this.currentScreen.messageType;
                }
            }

            boolean locked = false;
            if (this.currentScreen != null) {
                locked = this.currentScreen.isLocked();
            }

            this.activeLayer.paint(graphics, locked);
            if (message != null) {
                this.activeLayer.paintMessage(graphics, messageType, message);
            }

            return true;
        } else {
            return false;
        }
    }

    protected final void flushBuffer(int width) {
        // A screen or pop-up may have asked for the bar again while painting, so it is redrawn
        // before the flush.
        if (this.clearBackground) {
            this.drawMenuBar(this.graphics);
        }

        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // GameCanvas.flushGraphics copies the whole off-screen buffer to the display, which is why
        // the clip is widened to the full screen first.
        this.flushGraphics();
    }

    private void handleKey(int keyCode, int eventType) {
        // Event type 1 comes from keyPressed and 2 from keyReleased; a mapped code of 0, no
        // running screen or no soft-key bar drops the key.
        if (this.running && this.activeLayer != null && keyCode != 0) {
            // Raising the depth defers the wake-ups from forceRepaint and markDirty; the nested
            // call from handleMenuKey's -16 case goes to depth 2 and back to 1 without notifying.
            ++this.inputDepth;
            // The soft-key bar gets the first claim on a key, then a visible pop-up, and only
            // after that the screen.
            if (this.activeLayer.handlesKey(keyCode)) {
                this.handleMenuKey(keyCode, eventType);
            } else if (this.popup.visible) {
                MenuCommand command = null;
                switch (eventType) {
                    case 1:
                        command = this.popup.pressKey(keyCode);
                        break;
                    case 2:
                        command = this.popup.releaseKey(keyCode);
                }

                if (command != null) {
                    short type = command.type;
                    // Every command except -2 closes the pop-up before it is acted on; -2 only
                    // collapses it.
                    if (type != -2) {
                        this.dismissPopup(true);
                    }

                    switch (type) {
                        case -99:
                            appController.exitApp(false);
                            break;
                        case -97:
                            appController.showExitPrompt();
                            break;
                        case -16:
                            this.currentScreen.onFire(eventType);
                            break;
                        case -5:
                            if (this.dialogManager.active) {
                                // The dialog's status text is cleared before the screen gets the
                                // back call, so the bar stops showing it.
                                this.dialogManager.setStatusText((String) null);
                            }

                            this.currentScreen.onBackPressed();
                            break;
                        case -4:
                            this.handleBack(2);
                            break;
                        case -3:
                            this.handleBack(1);
                            break;
                        case -2:
                            this.popup.collapse();
                            break;
                        default:
                            this.currentScreen.onCommandSelected(command);
                    }
                }
            } else if (this.currentScreen != null && !this.currentScreen.isReady()) {
                switch (eventType) {
                    case 1:
                        this.currentScreen.onKeyPressed(keyCode);
                        break;
                    case 2:
                        this.currentScreen.onKeyHeld(keyCode);
                }
            }

            --this.inputDepth;
            // Only the outermost handler sends a notification, so all the repaint requests made
            // while the key was handled are served by one wake-up.
            if (this.inputDepth <= 0) {
                this.inputDepth = 0;
                if (this.needsRepaint) {
                    synchronized (this.thread) {
                        this.thread.notifyAll();
                    }
                }
            }

        }
    }

    private void handleBack(int mode) {
        // Modes 11 and 12 survive the back action: with a previous mode of 11 and an argument of
        // 2, setMode(2) runs and then setMode(11).
        int previousMode = this.dialogManager.mode;
        this.dialogManager.setMode(mode);
        if (previousMode == 11 || previousMode == 12) {
            this.dialogManager.setMode(previousMode);
        }

        this.currentScreen.onBackPressed();
    }

    private void handleMenuKey(int keyCode, int eventType) {
        MenuCommand command = null;
        // With no command the type stays -1, which matches no case and also fails the null check
        // at the end, so the key is ignored.
        short type = -1;
        switch (eventType) {
            case 1:
                command = this.activeLayer.pressKey(keyCode);
                break;
            case 2:
                command = this.activeLayer.releaseKey(keyCode);
        }

        if (command != null) {
            type = command.type;
        }

        switch (type) {
            case -99:
                appController.exitApp(false);
                return;
            case -98:
                appController.exitApp(true);
                return;
            case -97:
                appController.showExitPrompt();
                return;
            case -91:
                if (this.currentScreen != null) {
                    if (eventType == 1) {
                        // The -91 command passes the screen a fixed code instead of the pressed
                        // one, as a press or a hold according to the event type.
                        this.currentScreen.onKeyPressed(5242880);
                    } else if (eventType == 2) {
                        this.currentScreen.onKeyHeld(5242880);
                    }
                }
                return;
            case -16:
                // The code is routed back through handleKey as a release, so it reaches the pop-up
                // or the screen by the same rules as a real key.
                this.handleKey(327680, 2);
                return;
            case -15:
                if (this.popup.visible) {
                    this.dismissPopup(true);
                    this.currentScreen.onBackPressed();
                    return;
                }

                // When the pop-up is hidden and the bar is in mode 3, the busy bar is hidden; in
                // any other case the code falls through to -14.
                if (this.activeLayer.mode == 3) {
                    this.busyBar.hide();
                    return;
                }
                // otherwise as -14
            case -14:
                if (this.currentScreen != null) {
                    this.currentScreen.onBack();
                }

                return;
            case -13:
                this.openPopup();
                return;
            case -12:
                this.handleForward(command);
                return;
        }

        if (command != null && this.currentScreen != null) {
            this.currentScreen.onCommandSelected(command);
        }
    }

    private void openPopup() {
        // The full clip is needed because the screen may be painted directly below, outside the
        // paint thread.
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        boolean refresh = false;
        if (this.currentScreen != null) {
            // A visible animator is hidden, and the screen's commands are refreshed when the
            // animator was visible or the screen is selectable; refresh is set only when a screen
            // exists.
            if (this.currentScreen.animator != null && false != this.currentScreen.animator.visible) {
                this.currentScreen.animator.visible = false;
                refresh = true;
            }

            if (this.currentScreen.isSelectable()) {
                refresh = true;
            }
        }

        if (refresh) {
            this.currentScreen.refreshCommands();
        }

        // setModal(true) and resetState(true) clear this flag; a disabled pop-up only restarts the
        // repeat timer with no screen.
        if (this.popup.enabled) {
            this.clearBackground = true;
            if (this.currentScreen != null && this.currentScreen.consumesKeys()) {
                this.currentScreen.paint(this.graphics);
            }

            // The soft-key bar goes into state 2 while the pop-up is open, and dismissPopup puts
            // it back into state 1.
            this.activeLayer.setState(2, (MenuCommand) null);
            this.popup.attachTimer(this.repeatTimer);
            this.popup.show();
        } else {
            this.repeatTimer.start((Screen) null);
        }

    }

    private void handleForward(MenuCommand selected) {
        short type = -1;
        MenuCommand command = selected;
        // With the pop-up open, the pop-up's selection replaces the command from the soft key and
        // the pop-up is closed first; otherwise the type stays -1 and the default branch uses the
        // command that was passed in.
        if (this.popup.visible) {
            command = this.popup.getSelected();
            this.dismissPopup(true);
            type = command.type;
        }

        switch (type) {
            case -99:
                appController.exitApp(false);
                break;
            case -97:
                appController.showExitPrompt();
                break;
            default:
                if (this.currentScreen != null) {
                    if (command != null) {
                        this.currentScreen.onCommandSelected(command);
                    } else {
                        // Without a command, the forward key acts as a back press on the screen.
                        this.currentScreen.onBackPressed();
                    }
                }
        }

    }

    final int indexOfItem(MenuCommand item) {
        int index = -1;

        // The match is by reference, so an equal but distinct command gives -1.
        for (int i = 0; i < this.menuItems.length; ++i) {
            if (item == this.menuItems[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

    final int getTitleBarHeight() {
        // The padding is 2 pixels at 100 % scale; at 150 % it is 3, so a 16-pixel font gives 16 +
        // 6 = 22.
        int padding = 2 * DisplayMetrics.scale / 100;
        return this.smallFont.height + (padding << 1);
    }

    final int getSoftKeyBarHeight() {
        return this.menuLayer.height;
    }

    protected final void setScene(Screen screen) {
        this.pressed = false;
        // Everything is marked dirty, but needsRepaint is not set here, so the new screen appears
        // with the next forceRepaint or markDirty call.
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.dirtyTop = 0;
        this.dirtyLeft = 0;
        this.dirtyRight = this.screenWidth;
        this.dirtyBottom = this.screenHeight;
        // Passing false skips the pop-up's own full repaint, since the dirty area has just been
        // set to the whole screen.
        this.dismissPopup(false);
        // A null screen leaves running unchanged and still puts the soft-key bar into state 1 with
        // the repeat timer restarted without a screen.
        if (screen == null) {
            this.currentScreen = null;
            this.activeLayer = this.menuLayer;
            this.activeLayer.setState(1, (MenuCommand) null);
            this.repeatTimer.start((Screen) null);
        } else {
            // The first real screen stops the loading animation and drops the splash; from then on
            // paint() only shows the buffer.
            if (!this.running) {
                this.running = true;
                this.setBlinkTimer(false);
                this.splashImage = null;
            }

            screen.display = this;
            // The height is compared with rawHeight, and a size change also clears the screen's
            // command references.
            if (this.screenWidth != screen.width || this.screenHeight != screen.rawHeight) {
                screen.setSize(this.screenWidth, this.screenHeight);
                screen.clearCommandRefs(true, false);
            }

            this.activeLayer = this.menuLayer;
            this.popup = this.dropDownMenu;
            // The screen gets the shared repeat timer, dialog manager and busy bar before it
            // becomes current.
            screen.attach(this.repeatTimer, this.dialogManager, this.busyBar);
            this.currentScreen = screen;
            if (this.popup != this.dropDownMenu) {
                this.dropDownMenu.layout(screen, this.activeLayer);
            }

            this.popup.layout(screen, this.activeLayer);
        }
    }

    public final boolean canUpdate(Screen scene) {
        // Styles 2 and 3 are the same two styles that runAction handles with a separate item
        // layout.
        return this.menuLayer.style != 3 && this.menuLayer.style != 2;
    }

    private void dismissPopup(boolean repaint) {
        if (this.popup != null) {
            // The covering flag is cleared even when the pop-up is already hidden.
            this.popup.covering = false;
            if (this.popup.visible) {
                this.popup.visible = false;
                // Closing the pop-up hands the repeat timer back to the current screen and puts
                // the bar back into state 1, the state setScene and runAction also use.
                this.repeatTimer.start(this.currentScreen);
                this.activeLayer.setState(1, (MenuCommand) null);
                this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                this.clearBackground = true;
                if (repaint) {
                    this.forceRepaint();
                }

            }
        }
    }

    final void resetState(boolean flag) {
        // Before the first non-null setScene there is no pop-up, so the flag is then ignored.
        if (this.popup == null) {
            return;
        }
        this.popup.enabled = !flag; // the screen's busy box is gone with it: its menu opens again
    }

    final void runAction(int count, MenuCommand[] items, MenuCommand first, MenuCommand second) {
        // The second command is resolved through the bar before it is given to the pop-up as its
        // selection.
        MenuCommand resolved = this.activeLayer.resolve(second);
        if (this.activeLayer.style != 3 && this.activeLayer.style != 2) {
            // For these styles the bar's expanded flag takes the result of setItems with item mode
            // 0.
            this.activeLayer.expanded = this.popup.setItems(count, items, resolved, 0);
        } else {
            int itemMode = 1;
            // Style 3 uses item mode 2 when the screen reports a minimum height above 0; otherwise
            // styles 2 and 3 use mode 1.
            if (this.activeLayer.style == 3 && this.currentScreen.getMinHeight() > 0) {
                itemMode = 2;
            }

            this.popup.setItems(count, items, resolved, itemMode);
            this.activeLayer.expanded = false;
        }

        this.activeLayer.setCommands(first, second);
        this.activeLayer.setState(1, (MenuCommand) null);
    }

    final void setModal(boolean modal, MenuCommand command) {
        // A modal command puts the bar into state 3 and disables the pop-up, so openPopup then
        // only restarts the repeat timer.
        this.activeLayer.setState(modal ? 3 : 1, command);
        this.popup.enabled = !modal;
    }

    public final void keyPressed(int keyCode) {
        // The raw code is kept so that keyReleased can pass it to mapRepeatKey.
        this.lastKey = keyCode;
        int depth = this.inputDepth;

        try {
            this.handleKey(this.keyMapper.mapKey(keyCode), 1);
        } catch (Throwable e) {
            // The depth is restored because an exception can skip the decrement at the end of
            // handleKey, which would otherwise block every later wake-up.
            this.inputDepth = depth;
            this.lastKey = 0;
            e.printStackTrace();
        }

    }

    public final void keyReleased(int keyCode) {
        int depth = this.inputDepth;

        try {
            // The mode given to the mapper is 14 with a visible pop-up, the dialog's mode while a
            // dialog is active, the screen's fontSize when a screen exists, and 13 otherwise.
            int mode = 13;
            if (this.popup != null && this.popup.visible) {
                mode = 14;
            } else if (this.dialogManager != null && this.dialogManager.active) {
                mode = this.dialogManager.mode;
            } else if (this.currentScreen != null) {
                mode = this.currentScreen.fontSize;
            }

            this.handleKey(this.keyMapper.mapRepeatKey(keyCode, this.lastKey, mode), 2);
        } catch (Throwable e) {
            this.inputDepth = depth;
            e.printStackTrace();
        }

        // lastKey is cleared after each release, even after an exception, so the next release
        // cannot pair with an old press.
        this.lastKey = 0;
    }

    public final boolean handleKey(int timerId) {
        if (9999 != timerId) {
            return false;
        } else {
            // the highlighted dot moves back and forth between 0 and 3
            if (this.selectedItem >= 3) {
                this.dotForward = false;
            } else if (this.selectedItem <= 0) {
                this.dotForward = true;
            }

            if (this.dotForward) {
                ++this.selectedItem;
            } else {
                --this.selectedItem;
            }

            // A true result with a repaint is given only while the loading view is up; once a
            // screen runs, the ticks move the index but draw nothing.
            if (this.running) {
                return false;
            } else {
                super.repaint();
                return true;
            }
        }
    }

    final void setPressed(boolean pressed) {
        // The pressed state is tracked only while a pending command and a bar exist; a change
        // refreshes the bar, and otherwise the state is forced back to false.
        if (this.pendingItem != null && this.activeLayer != null) {
            if (pressed != this.pressed) {
                this.pressed = pressed;
                this.activeLayer.refresh();
                return;
            }
        } else {
            this.pressed = false;
        }

    }

    public final void dismissDialog() {
        // The pop-up is closed with a full repaint.
        this.dismissPopup(true);
    }

    private Image loadSplashImage() {
        // The size text is inserted before the extension, so on a 240x320 screen the path becomes
        // /i/splash_screen_240x320.png.
        int dot = "/i/splash_screen.png".indexOf(".");
        StringBuffer path;
        (path = new StringBuffer()).append("/i/splash_screen.png".substring(0, dot));
        path.append("_");
        path.append(this.getScreenSizeText());
        path.append("/i/splash_screen.png".substring(dot));
        Image image = null;

        try {
            // A missing resource makes createImage throw IOException, which leaves the result null
            // so that paint() falls back.
            image = Image.createImage(path.toString());
        } catch (IOException e) {
        }

        return image;
    }

    public final Image loadBackgroundImage() {
        // The same size-specific naming gives /i/background_240x320.png on a 240x320 screen;
        // without that resource, paint() fills the screen with the background colour.
        int dot = "/i/background.png".indexOf(".");
        StringBuffer path;
        (path = new StringBuffer()).append("/i/background.png".substring(0, dot));
        path.append("_");
        path.append(this.getScreenSizeText());
        path.append("/i/background.png".substring(dot));

        Image image = null;
        try {
            image = Image.createImage(path.toString());
        } catch (IOException e) {
        }

        return image;
    }
}
