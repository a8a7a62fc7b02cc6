package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Ad 2: the modal message box shown on top of the other screens
 * (AppController.showMessage*). Title and lines come from the main handler;
 * OK or the time-out closes it.
 */
public final class MessageScreen extends Screen implements KeyListener {

    private ScreenState owner;
    private MenuCommand okButton;
    private TextBuffer[] lines;
    private int lineCount;
    private CacheNode timer;

    public MessageScreen(ScreenBase parent) {
        super(2, null);
        owner = (ScreenState) parent;
        timer = new CacheNode(2);
    }

    public final void onEnter() {
        okButton = new MenuCommand(Strings.get(380), 9);
        addCommand(okButton);
    }

    /** Pushed: lay the message out and start the time-out. */
    public final void onPush() {
        if (owner.messageTitle != null && owner.messageTitle.length() > 0) {
            setTitle(owner.messageTitle, -1);
        } else {
            setTitle(ServerConfig.appName, -1);
        }
        String[] message = owner.messageLines;
        lineCount = message == null ? 0 : message.length;
        lines = new TextBuffer[lineCount];
        for (int i = 0; i < lineCount; i++) {
            lines[i] = DisplayUtil.layoutText(message[i] == null ? "" : DisplayUtil.shapeString(message[i]), ServerConfig.bodyFont, 20, width - 24);
        }
        if (owner.messageDelay > 0) {
            TimerUtil.schedule(timer, this, owner.messageDelay);
        }
    }

    /** Popped. */
    public final void onPop() {
        TimerUtil.cancel(timer);
    }

    private void dismiss() {
        TimerUtil.cancel(timer);
        if (owner.messageKind == -1 && controller.screenStack.stack.size() == 1) {
            controller.exitApp(false);
            return;
        }
        controller.trySendScreen(true);
    }

    public final boolean handleKey(int timerId) {
        dismiss();
        return false;
    }

    protected final void onCommandSelected(MenuCommand command) {
        if (command == okButton) {
            dismiss();
            return;
        }
        super.onCommandSelected(command);
    }

    protected final void onFire(int type) {
        if (type == 2) {
            dismiss();
        }
    }

    protected final void onBack() {
        dismiss();
    }

    protected final void paintBody(Graphics g) {
        paintBackground(g);
        FontRef font = ServerConfig.bodyFont;
        int boxLeft = 6;
        int boxTop = contentTop + 8;
        int boxWidth = width - 12;
        int boxHeight = height - boxTop - 8;
        g.setColor(0xffffff);
        g.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
        g.setColor(0x2b3b41);
        g.drawRect(boxLeft, boxTop, boxWidth - 1, boxHeight - 1);
        int total = 0;
        for (int i = 0; i < lineCount; i++) {
            total += lines[i].length * font.height + (font.height >> 1);
        }
        int y = boxTop + (boxHeight - total) / 2;
        if (y < boxTop + 4) {
            y = boxTop + 4;
        }
        int centerX = width >> 1;
        for (int i = 0; i < lineCount; i++) {
            TextBuffer line = lines[i];
            if (line.restart()) {
                while (line.drawNext(g, font, centerX, y, Graphics.TOP | Graphics.HCENTER) >= 0) {
                    y += font.height;
                }
            }
            y += font.height >> 1;
        }
    }
}
