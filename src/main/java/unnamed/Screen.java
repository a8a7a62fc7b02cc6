/*
 * Base class for full-screen views: it sizes itself from the shared canvas and keeps a title, a
 * command list with optional default, left and exit commands, and a slider renderer for modal
 * messages. It paints the background, title band and body. The state field drives the lifecycle:
 * -1 released, 0 after attach, 1 once prepare has run clearState, onStart and commit; repaints and
 * message display depend on it. Subclasses override the empty hooks, and key presses and holds are
 * routed here into direction and digit handlers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen implements View, ValueSource {

    /**
     * The padding values are derived in the static block from the display scale percentage.
     */
    private static final int padding;
    private static final int doublePadding;
    public static final int scale;
    static final int stripeHeight;
    private int[] gradientColors;
    /**
     * The title wrapped to the usable width by updateLines; null means no title text is drawn.
     */
    private char[] titleLines;
    public short fontSize;
    private int commandCount;
    /**
     * Commands other than the default one; only the first commandCount slots are used and the rest
     * are null.
     */
    private MenuCommand[] commands;
    private MenuCommand leftCommand;
    private MenuCommand defaultCommand;
    private MenuCommand currentCommand;
    MenuCommand exitCommand;
    public boolean inputActive;
    public MainCanvas display;
    protected int clipX;
    protected int clipY;
    protected int clipWidth;
    protected int clipHeight;
    public int id;
    EventSink eventHandler;
    Widget animator;
    public RepeatTimer container;
    public AppController controller;
    public int width;
    public int height;
    public int rawHeight;
    public Image background;
    public int contentTop;
    public short titleAlign;
    public int backColor;
    public int borderColor;
    public int highlightColor;
    public int separatorColor;
    public int selectionColor;
    public int subHeight;
    protected int titleColor;
    public String title;
    /**
     * -1 when released, 0 when attached but not shown, 1 when shown; flush, repaintRegion and
     * showMessage check it.
     */
    public int state;
    protected int titleHeight;
    public boolean visible = true;
    protected SliderItem renderer;
    protected DialogManager inputState;
    int messageType;
    String messageText;
    /**
     * Digits typed while inputActive is set; emptied by clearState.
     */
    private String inputBuffer;
    /**
     * Set when a message is requested while state is 0, so commit can start it once the screen is
     * shown.
     */
    private boolean messagePending;

    public Screen(int id, String title) {
        this.id = id;
        eventHandler = null;
        animator = null;
        renderer = null;
        controller = MainCanvas.appController;
        display = MainCanvas.instance;
        width = display.screenWidth;
        rawHeight = display.screenHeight;
        // The usable height excludes the soft-key bar; rawHeight keeps the full height.
        height = rawHeight - display.getSoftKeyBarHeight();
        commandCount = 0;
        defaultCommand = null;
        leftCommand = null;
        exitCommand = null;
        commands = new MenuCommand[8];
        contentTop = 0;
        subHeight = 0;
        titleAlign = -1;
        fontSize = 13;
        inputActive = false;
        state = -1;
        messagePending = false;
        backColor = Flags.BACK_COLOR;
        borderColor = 0x2b3b41;
        highlightColor = Flags.HIGHLIGHT;
        separatorColor = Flags.SEPARATOR_COLOR;
        selectionColor = 0x2b3b41;
        titleColor = 0x2b3b41;
        Image glow;
        // titleHeight comes from the glow image, or 0 without one; paintBackground uses it to
        // offset the side shadows.
        if ((glow = display.glowImage) == null) {
            titleHeight = 0;
        } else {
            titleHeight = glow.getHeight();
        }
        // In background mode 1 the image is loaded once and cached on the shared canvas, so all
        // screens share it.
        if (display.backgroundImage == null && Flags.BACKGROUND_MODE == 1) {
            display.backgroundImage = display.loadBackgroundImage();
        }
        background = display.backgroundImage;
        if (title == null || title.trim().length() == 0) {
            title = ServerConfig.appName;
        }
        gradientColors = null;
        // contentTop is taken from the title bar height before setTitle wraps the title.
        contentTop = display.getTitleBarHeight();
        setTitle(title, -1);
    }

    public final boolean isAttached() {
        return display.canUpdate(this);
    }

    public final int getId() {
        return id;
    }

    /**
     * View lifecycle calls forward to overridable hooks; resume and pause instead run the full
     * prepare and release sequences.
     */
    public void start() {
        onEnter();
    }

    public void enter() {
        onPush();
    }

    public void resume() {
        prepare();
    }

    public void pause() {
        release();
    }

    public void exit() {
        onPop();
    }

    public void refresh() {
        onRefresh();
    }

    public void close() {
        onUpdate();
    }

    public final void flush() {
        // No repaint while the screen is released or not yet shown.
        if (state <= 0) {
            return;
        }
        display.forceRepaint();
    }

    public final void repaintRegion(int x, int y, int width, int height) {
        if (state <= 0) {
            return;
        }
        display.markDirty(x, y, width, height);
    }

    public final void setTitle(String title, int align) {
        this.title = title;
        titleAlign = (short) align;
        updateLines();
    }

    public void setSubHeight(int newSubHeight) {
        // contentTop moves by the change in subHeight: with contentTop 30 and subHeight 0, setting
        // 10 gives 40, and setting 4 afterwards gives 34.
        contentTop += newSubHeight - subHeight;
        subHeight = newSubHeight;
    }

    public void reset(int i, int i2) {
        // With title and titleLines cleared, paintTitle draws no text and setSize keeps this
        // contentTop.
        contentTop = i;
        subHeight = 0;
        title = null;
        titleLines = null;
        gradientColors = null;
    }

    private final void updateLines() {
        // A null or empty title falls back to the app name; wrapping leaves one padding on each
        // side.
        if (title == null || title.length() == 0) {
            title = ServerConfig.appName;
        }
        titleLines = DisplayUtil.wrapText(title, display.smallFont, width - (padding << 1));
    }

    public final void setMessage(int messageType, String messageText) {
        this.messageType = messageType;
        this.messageText = messageText;
        display.clearBackground = true;
    }

    public void prepare() {
        // Order matters: clearState makes this the canvas scene before onStart, and commit pushes
        // the commands and marks the screen shown only after the subclass has set them up.
        clearState();
        onStart();
        commit();
    }

    final void clearState() {
        inputBuffer = "";
        inputActive = false;
        messageText = null;
        messageType = 0;
        messagePending = false;
        display.setScene(this);
    }

    final void commit() {
        display.runAction(commandCount, commands, leftCommand, defaultCommand);
        // A message requested while state was 0 is started now, in modal mode with its command.
        if (messagePending) {
            messagePending = false;
            display.setModal(true, currentCommand);
            renderer.start();
        }
        state = 1;
        display.forceRepaint();
    }

    public void release() {
        // The renderer may not be attached yet, hence the null check; afterwards state returns to
        // -1 and the canvas drops this scene.
        if (renderer != null) {
            renderer.stop();
        }
        display.resetState(false);
        onStop();
        state = -1;
        display.setScene(null);
    }

    public void onEnter() {
    }

    public void onPush() {
    }

    protected void onPop() {
    }

    protected void onRefresh() {
    }

    public void onUpdate() {
    }

    public final void showMessage(Callback callback, String title, MenuCommand command, int option) {
        currentCommand = command;
        // Without a command, menu item 5 of the canvas is used.
        if (currentCommand == null) {
            currentCommand = display.menuItems[5];
        }
        renderer.configure(callback, width, height, title, option);
        // A shown screen starts the message at once, an attached but unshown screen defers it to
        // commit, and a released screen keeps it configured without starting it.
        if (state > 0) {
            display.setModal(true, currentCommand);
            renderer.start();
            display.forceRepaint();
            return;
        }
        if (state == 0) {
            messagePending = true;
        }
    }

    public final void showMessageAt(Callback callback, int x, int y, int width, MenuCommand command, int mode) {
        currentCommand = command;
        if (currentCommand == null) {
            currentCommand = display.menuItems[5];
        }
        // Same state handling as showMessage, with an explicit position and width.
        renderer.configureCompact(callback, x, y, width, mode);
        if (state > 0) {
            display.setModal(true, currentCommand);
            renderer.start();
            display.forceRepaint();
            return;
        }
        if (state == 0) {
            messagePending = true;
        }
    }

    public final boolean isReady() {
        // False before attach or after release; otherwise whether a message is active.
        if (renderer == null || state < 0) {
            return false;
        }
        return renderer.active;
    }

    public final void finish(boolean repaint) {
        renderer.stop();
        display.setModal(false, null);
        if (repaint) {
            display.forceRepaint();
        }
    }

    final void attach(RepeatTimer container, DialogManager inputState, SliderItem renderer) {
        // state 0 marks the screen attached but not shown; the container is started last, after
        // renderer and inputState are set.
        state = 0;
        this.renderer = renderer;
        this.inputState = inputState;
        this.container = container;
        this.container.start(this);
    }

    void paint(Graphics g) {
        // The clip is saved so restoreClip and paintTitle can put it back after narrowing it.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        if (renderer.active) {
            // When the first slider pass returns true the body is skipped; otherwise the body is
            // painted and the slider is drawn over it.
            if (!renderer.drawSlider(g, false)) {
                paintBody(g);
                renderer.drawSlider(g, true);
                return;
            }
            return;
        }
        paintBody(g);
    }

    public final void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected void paintBody(Graphics g) {
        paintBackground(g);
    }

    public final void paintBackground(Graphics g) {
        g.setColor(backColor);
        g.fillRect(0, 0, width, height);
        if (Flags.BACKGROUND_MODE == 1) {
            if (background != null) {
                // With HIGHLIGHT equal to 0xff000000 the image may cover the whole screen;
                // otherwise it is clipped below the title band.
                g.clipRect(0, Flags.HIGHLIGHT == 0xff000000 ? 0 : contentTop, width, Flags.HIGHLIGHT == 0xff000000 ? height : height - contentTop);
                int x = (width - background.getWidth()) / 2;
                int y = Flags.HIGHLIGHT == 0xff000000 ? 0 : contentTop;
                // Leftover height centres the image: height 300, top 40 and image height 200 give
                // spare 59 and y 69; a taller image keeps y at the top.
                int spare = this.height - y - background.getHeight() - 1;
                if (spare > 0) {
                    y += spare >> 1;
                }
                g.drawImage(background, x, y, 0);
            }
        } else {
            if (ServerConfig.animate) {
                // Mode bit 4 tiles a mirrored shadow down the left edge and bit 2 a plain one down
                // the right; both start half the title height below contentTop and need animation
                // enabled.
                if ((Flags.BACKGROUND_MODE & 4) != 0) {
                    int shadowWidth = display.shadowImage.getWidth();
                    int shadowHeight = display.shadowImage.getHeight();
                    int y = contentTop;
                    if (titleHeight > 0) {
                        y += (titleHeight >> 1) + 1;
                    }
                    int step = display.shadowImage.getHeight();
                    for (; y < height; y += step) {
                        // transform 2: mirrored
                        g.drawRegion(display.shadowImage, 0, 0, shadowWidth, shadowHeight, 2, 0, y, 0);
                    }
                }
                if ((Flags.BACKGROUND_MODE & 2) != 0) {
                    int y = contentTop;
                    if (titleHeight > 0) {
                        y += (titleHeight >> 1) + 1;
                    }
                    int x = width - display.shadowImage.getWidth();
                    int step = display.shadowImage.getHeight();
                    for (; y < height; y += step) {
                        g.drawImage(display.shadowImage, x, y, 0);
                    }
                }
            }
            // Mode bit 8 tiles the glow image across at contentTop, whether or not animation is
            // on.
            if ((Flags.BACKGROUND_MODE & 8) != 0) {
                int y = contentTop;
                int glowWidth = display.glowImage.getWidth();
                for (int x = 0; x < width; x += glowWidth) {
                    g.drawImage(display.glowImage, x, y, 0);
                }
            }
        }
        // The title band is painted last, so it sits over any background image.
        if (contentTop > 0) {
            g.clipRect(0, 0, width, contentTop);
            int y = contentTop - 1;
            if (gradientColors == null) {
                // 0xff000000 turns off the highlight fill; the clip is widened to the full screen
                // before filling.
                if (Flags.HIGHLIGHT != 0xff000000) {
                    g.setColor(Flags.HIGHLIGHT);
                    g.setClip(0, 0, width, height);
                    g.fillRect(0, 0, width, contentTop);
                }
            } else {
                // Gradient lines run upward from two pixels above contentTop, one per colour, with
                // the last colour lowest.
                y--;
                for (int gradientIndex = this.gradientColors.length - 1; gradientIndex >= 0; gradientIndex--) {
                    g.setColor(this.gradientColors[gradientIndex]);
                    g.drawLine(0, y, width, y);
                    y--;
                }
            }
            g.setColor(Flags.SEPARATOR_COLOR);
            paintTitle(g);
            restoreClip(g);
        }
    }

    protected final void paintStripes(Graphics g, int index, int x, int y, int width, int height) {
        // Only indices 0 to 2 have gradient images; others draw nothing.
        if (index < 0 || index >= 3) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        Image stripe = display.gradientImages[index];
        int bottom = y + height;
        int currentY = y;
        // Stripes repeat every stripeHeight pixels inside the clip: a height of 20 with
        // stripeHeight 8 draws at y, y+8 and y+16, and the last is clipped to 4 rows.
        while (currentY < bottom) {
            g.drawImage(stripe, x, currentY, 0);
            currentY += stripeHeight;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected void paintTitle(Graphics g) {
        FontRef smallFont = display.smallFont;
        if (titleLines != null) {
            short titleAlign = this.titleAlign;
            // Right-to-left layout swaps left (0) and right (-2) alignment; centred (-1) and
            // explicit positions are unchanged.
            if (!ServerConfig.ltrLayout) {
                if (titleAlign == 0) {
                    titleAlign = -2;
                } else if (titleAlign == -2) {
                    titleAlign = 0;
                }
            }
            int x = 0;
            int anchor = 0;
            switch (titleAlign) {
                case -2:
                    x = width - doublePadding;
                    anchor = Graphics.TOP | Graphics.RIGHT;
                    break;
                case -1:
                    x = width / 2;
                    anchor = Graphics.TOP | Graphics.HCENTER;
                    break;
                case 0:
                    x = doublePadding;
                    anchor = Graphics.TOP | Graphics.LEFT;
                    break;
                default:
                    // Any other value is used as an x position in pixels, left-anchored.
                    x = this.titleAlign;
                    anchor = Graphics.TOP | Graphics.LEFT;
                    break;
            }
            smallFont.drawChars(titleLines, g, x, 2, anchor);
        }
        if (subHeight > 0) {
            // The sub band sits at the bottom of the title area; translating lets paintExtra draw
            // from the origin, and the clip saved in paint is then restored.
            int y = contentTop - subHeight;
            g.setClip(0, y, width, subHeight);
            g.translate(0, y);
            paintExtra(g);
            g.translate(0, -y);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    protected void paintExtra(Graphics g) {
    }

    public final void addCommand(MenuCommand c) {
        insertCommand(c);
    }

    public final void insertCommand(MenuCommand c) {
        if (c == null) {
            return;
        }
        // The array grows by 4 before the default check, so it can grow even when the command is
        // kept out of the list.
        if (commandCount >= commands.length) {
            MenuCommand[] larger = new MenuCommand[commands.length + 4];
            System.arraycopy(commands, 0, larger, 0, commands.length);
            commands = larger;
        }
        // The first command with priority 0 or less becomes the default and is kept out of the
        // list; later ones join the list.
        if (c.priority <= 0 && defaultCommand == null) {
            defaultCommand = c;
            return;
        }
        // The first priority-9 command becomes the left command but also stays in the list.
        if (c.priority == 9 && leftCommand == null) {
            leftCommand = c;
        }
        commands[commandCount++] = c;
        // With several type -5 commands, the last one added becomes exitCommand.
        if (c.type == -5) {
            exitCommand = c;
        }
    }

    public final void addSoftKey(int key) {
        switch (key) {
            // Key 8 is added only with two languages; keys 1 to 4 and any unlisted key are
            // ignored.
            case 8:
                if (ServerConfig.twoLanguages) {
                    insertCommand(display.menuItems[key]);
                    return;
                }
                return;
            case 0:
                insertCommand(display.menuItems[0]);
                return;
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                insertCommand(display.menuItems[key]);
                return;
            case -1:
                insertCommand(display.backItem);
                return;
            default:
        }
    }

    public final int indexOfCommand(MenuCommand c) {
        return display.indexOfItem(c);
    }

    public final void removeCommand(MenuCommand c) {
        boolean found = false;
        // The default command is only unset. Listed commands are matched by identity, later ones
        // shift down and the freed slot is nulled; an absent command changes nothing.
        if (c == defaultCommand) {
            defaultCommand = null;
        } else {
            int i1 = 0;
            while (i1 < commandCount) {
                if (commands[i1] != c) {
                    i1++;
                } else {
                    if (c == exitCommand) {
                        exitCommand = null;
                    }
                    if (c == leftCommand) {
                        leftCommand = null;
                    }
                    found = true;
                    break;
                }
            }
            if (found) {
                for (int i = i1; i < commandCount - 1; i++) {
                    commands[i] = commands[i + 1];
                }
                commands[--commandCount] = null;
            }
        }
    }

    public final void clearCommands() {
        // Every slot of the array is cleared, not just the first commandCount.
        for (int i = 0; i < commands.length; i++) {
            commands[i] = null;
        }
        defaultCommand = null;
        leftCommand = null;
        exitCommand = null;
        commandCount = 0;
    }

    /** The screen has a command of its own on the right soft key. */
    final boolean hasDefaultCommand() {
        return defaultCommand != null;
    }

    public final void refreshCommands() {
        // Skipped while a message is active, so its modal command set stays on the canvas.
        if (state > 0 && !renderer.active) {
            display.runAction(commandCount, commands, leftCommand, defaultCommand);
        }
    }

    protected boolean isSelectable() {
        return false;
    }

    protected void setSize(int width, int height) {
        rawHeight = height;
        this.width = width;
        this.height = rawHeight - display.getSoftKeyBarHeight();
        // After reset has cleared the title, contentTop and wrapping are left as they are.
        if (title == null) {
            return;
        }
        contentTop = display.getTitleBarHeight();
        updateLines();
    }

    protected final void clearCommandRefs(boolean stripVisuals, boolean clearAll) {
        // Only listed commands lose their cached label characters; the default command is not in
        // the list.
        for (int i = 0; i < commandCount; i++) {
            MenuCommand item;
            if ((item = commands[i]) != null) {
                item.labelChars = null;
            }
        }
    }

    protected void onBack() {
        renderer.stop();
        controller.popAndShow(1);
    }

    protected void onCommandSelected(MenuCommand command) {
        // Menu items 10 and 11 pop to screens 5 and 101; other commands are ignored here.
        if (command == display.menuItems[10]) {
            controller.popToScreen(5);
        } else {
            if (command == display.menuItems[11]) {
                controller.popToScreen(101);
            }
        }
    }

    protected void onBackPressed() {
        flush();
    }

    protected boolean consumesKeys() {
        return false;
    }

    public void onKeyPressed(int key) {
        // Five key codes map to the direction and fire handlers with 1 for a press; any other code
        // goes to onDigitKey.
        switch (key) {
            case 65536:
                onLeft(1);
                return;
            case 131072:
                onDown(1);
                return;
            case 196608:
                onRight(1);
                return;
            case 262144:
                onUp(1);
                return;
            case 327680:
                onFire(1);
                return;
            default:
                onDigitKey(1, key);
        }
    }

    protected final void onKeyHeld(int key) {
        // Same mapping as onKeyPressed, passing 2 for a held key.
        switch (key) {
            case 65536:
                onLeft(2);
                return;
            case 131072:
                onDown(2);
                return;
            case 196608:
                onRight(2);
                return;
            case 262144:
                onUp(2);
                return;
            case 327680:
                onFire(2);
                return;
            default:
                onDigitKey(2, key);
        }
    }

    protected void onFire(int i) {
    }

    protected void onLeft(int i) {
    }

    protected void onRight(int i) {
    }

    protected void onUp(int i) {
    }

    protected void onDown(int i) {
    }

    protected void onDigitKey(int type, int key) {
        // Only presses count, and only while inputActive. Codes 49 to 57 append the digits 1 to 9,
        // and 0 or any other key empties the buffer; pressing 2, 3, 5, 6 builds the sequence
        // checked below, while 2, 3, 0 starts over.
        if (inputActive && type == 1) {
            switch (key) {
                case 49:
                    inputBuffer = inputBuffer + "1";
                    break;
                case 50:
                    inputBuffer = inputBuffer + "2";
                    break;
                case 51:
                    inputBuffer = inputBuffer + "3";
                    break;
                case 52:
                    inputBuffer = inputBuffer + "4";
                    break;
                case 53:
                    inputBuffer = inputBuffer + "5";
                    break;
                case 54:
                    inputBuffer = inputBuffer + "6";
                    break;
                case 55:
                    inputBuffer = inputBuffer + "7";
                    break;
                case 56:
                    inputBuffer = inputBuffer + "8";
                    break;
                case 57:
                    inputBuffer = inputBuffer + "9";
                    break;
                case 48:
                    inputBuffer = "";
                    break;
                default:
                    inputBuffer = "";
            }
            // typing the digit sequence 2356 dispatches action 110
            if (inputBuffer.equals("2356")) {
                controller.popToScreen(110);
                display.lastKey = 0;    // the release of this key does not reach 110
                inputBuffer = "";
            }
        }
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    /**
     * ValueSource defaults: size and values report -1, and select ignores the option.
     */
    public int valueAt(int i) {
        return -1;
    }

    public int size() {
        return -1;
    }

    public void select(int option) {
    }

    static {
        // Integer arithmetic on the scale percentage: at 100, padding is 2, doublePadding 4, scale
        // 1 and stripeHeight 8; at 150 they are 3, 6, 1 and 16; at 250 scale becomes 2.
        padding = 2 * DisplayMetrics.percent / 100;
        doublePadding = padding << 1;
        scale = 1 * (DisplayMetrics.percent > 100 ? DisplayMetrics.percent : 100) / 100;
        stripeHeight = DisplayMetrics.percent == 100 ? 8 : 16;
    }

    protected int getMinHeight() {
        return 0;
    }

    boolean isLocked() {
        return false;
    }
}
