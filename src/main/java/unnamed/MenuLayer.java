package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar at the bottom of the screen: the left key shows the
 * screen's left command, or "Options" (opens the menu) when the screen has
 * more commands; the right key shows the default command (Back, Cancel ...).
 * While the menu is open the keys are Select and Cancel; while a busy box is
 * up only its command is shown. It also shows status text (input mode).
 */
public final class MenuLayer extends Placement {

    /** Key codes of the soft keys and the clear key (SonyEr.mapKey). */
    private static final int LEFT_SOFT = 3145728;
    private static final int RIGHT_SOFT = 4194304;
    private static final int CLEAR = 5242880;

    public int height;
    public int top;
    /** Frames of the bar's slide-in still to run (0: none). */
    public int transition;
    /** Bar style: 0 two soft keys, 4 three soft keys (middle = select). */
    public int style;
    /** The menu holds commands (the left key opens it). */
    public boolean expanded;

    private MainCanvas canvas;
    private MenuCommand leftCommand;
    private MenuCommand rightCommand;
    private MenuCommand modalCommand;
    private int pressedKey;

    public MenuLayer() {
        canvas = MainCanvas.instance;
        mode = 0;
    }

    /** Sets the bar up for the screen size and the given style. */
    public final void reset(int transition, int style) {
        this.transition = transition;
        this.style = style;
        FontRef font = canvas.currentFont;
        int fontHeight = font != null ? font.height : 14;
        height = fontHeight + (Widget.padding << 1) + 2;
        top = canvas.screenHeight - height;
        offset = height;
        mode = 1;
        expanded = false;
        leftCommand = null;
        rightCommand = null;
        modalCommand = null;
    }

    /**
     * The command the menu gets besides the screen's list: the default
     * command when the bar cannot show it.
     */
    public final MenuCommand resolve(MenuCommand defaultCommand) {
        if (style == 2 || style == 3) {
            return defaultCommand;
        }
        return null;
    }

    public final void setCommands(MenuCommand left, MenuCommand right) {
        leftCommand = left;
        rightCommand = right;
    }

    /** 1 soft keys, 2 menu open, 3 busy box with its command. */
    public final void setState(int mode, MenuCommand command) {
        this.mode = mode;
        modalCommand = command;
        pressedKey = 0;
        refresh();
    }

    private MenuCommand commandFor(int key) {
        switch (mode) {
            case 1:
                if (key == LEFT_SOFT) {
                    if (expanded) {
                        return canvas.menuItems[1];
                    }
                    return leftCommand;
                }
                if (key == RIGHT_SOFT) {
                    return rightCommand;
                }
                if (key == CLEAR && rightCommand != null && rightCommand.type == -91) {
                    return rightCommand;
                }
                return null;
            case 2:
                if (key == LEFT_SOFT) {
                    return canvas.menuItems[12];
                }
                if (key == RIGHT_SOFT) {
                    return canvas.menuItems[5];
                }
                return null;
            case 3:
                if (key == RIGHT_SOFT) {
                    return modalCommand;
                }
                return null;
            default:
                return null;
        }
    }

    public final boolean handlesKey(int key) {
        if (mode == 0) {
            return false;
        }
        if (key == LEFT_SOFT || key == RIGHT_SOFT) {
            return true;
        }
        return key == CLEAR && commandFor(CLEAR) != null;
    }

    /** A soft key went down: shown pressed; only the clear command acts on both edges. */
    public final MenuCommand pressKey(int key) {
        pressedKey = key;
        refresh();
        MenuCommand command = commandFor(key);
        if (command != null && command.type == -91) {
            return command;
        }
        return null;
    }

    /** A soft key came up: its command. */
    public final MenuCommand releaseKey(int key) {
        boolean wasPressed = pressedKey == key;
        pressedKey = 0;
        refresh();
        MenuCommand command = commandFor(key);
        if (command != null && command.type != -91 && !wasPressed) {
            return null;
        }
        return command;
    }

    private static char[] labelOf(MenuCommand command) {
        if (command == null || command.label == null) {
            return null;
        }
        return command.label.toCharArray();
    }

    public final void paint(Graphics g, boolean locked) {
        if (mode == 0) {
            return;
        }
        FontRef font = canvas.currentFont;
        int w = canvas.screenWidth;
        g.setColor(0x2b3b41);
        g.fillRect(0, top, w, height);
        g.setColor(0x8f9697);
        g.drawLine(0, top, w, top);
        if (locked) {
            return;
        }
        int y = top + ((height - font.height) >> 1) + 1;
        MenuCommand left = commandFor(LEFT_SOFT);
        MenuCommand right = commandFor(RIGHT_SOFT);
        char[] leftLabel = labelOf(left);
        char[] rightLabel = labelOf(right);
        if (leftLabel != null) {
            g.setColor(pressedKey == LEFT_SOFT ? 0x8f9697 : 0xffffff);
            font.drawChars(DisplayUtil.shapeChars(leftLabel), g, Widget.padding + 1, y, Graphics.TOP | Graphics.LEFT);
        }
        if (rightLabel != null) {
            g.setColor(pressedKey == RIGHT_SOFT ? 0x8f9697 : 0xffffff);
            font.drawChars(DisplayUtil.shapeChars(rightLabel), g, w - Widget.padding - 1, y, Graphics.TOP | Graphics.RIGHT);
        }
        if (style == 4 && mode == 1 && expanded && leftCommand != null) {
            g.setColor(0xffffff);
            font.drawChars(DisplayUtil.shapeChars(labelOf(leftCommand)), g, w >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Status text (type 1: input mode) in the middle of the bar. */
    public final void paintMessage(Graphics g, int type, String message) {
        if (mode == 0 || message == null) {
            return;
        }
        FontRef font = canvas.currentFont;
        int y = top + ((height - font.height) >> 1) + 1;
        g.setColor(type == 1 ? 0xdde3e6 : 0xffffff);
        font.drawString(DisplayUtil.shapeString(message), g, canvas.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
    }

    /** Repaints the bar. */
    public final void refresh() {
        canvas.clearBackground = true;
        if (canvas.screenWidth > 0) {
            canvas.markDirty(0, top, canvas.screenWidth, height);
        }
    }
}
