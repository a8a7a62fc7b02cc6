/*
 * Shows a wrapped support text above two commands, each tied to a configured parameter. The first
 * command passes parameter 3 to the main handler, and the second opens parameter 4 as a URL
 * through the MIDlet host. Any other command goes to the default handling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen with two commands that act on configured parameters, shown below an explanatory text.
 */
public final class SupportScreen extends ListPanel {
    private CompactScreen host;
    private MenuCommand[] buttons;
    private String supportText;
    
    public SupportScreen(int id, ScreenBase parent) {
        super(id, Strings.getString(209));
        host = (CompactScreen) parent;
    }
    
    public final void onEnter() {
        super.onEnter();
        
        buttons = new MenuCommand[2];
        buttons[0] = new MenuCommand(Strings.getString(480));
        insertCommand(buttons[0]);
        buttons[1] = new MenuCommand(Strings.getString(481));
        insertCommand(buttons[1]);
        addSoftKey(6);
        supportText = Strings.getString(351);
    }
    
    protected final void onCommandSelected(MenuCommand command) {
        int idx = -1;
        // Commands are matched by identity; no match leaves idx at −1, which falls through to the
        // default case.
        for (int i = 0; i < 2; i++) {
            if (command == buttons[i]) {
                idx = i;
                break;
            }
        }
        
        switch (idx) {
            case 0: {
                // If the parameter is not configured, the command does nothing.
                if (ServerConfig.hasParam((short) 3)) {
                    String value = ServerConfig.getParam((short) 3);
                    AppController app = host.parent;
                    app.mainHandler.call(value);
                }
                return;
            }
            case 1: {
                if (ServerConfig.hasParam((short) 4)) {
                    String value = ServerConfig.getParam((short) 4);
                    host.parent.midletHost.openUrl(value, Strings.getString(4));
                }
                return;
            }
            default:
                super.onCommandSelected(command);
                return;
        }
    }
    
    protected final void paintBody(Graphics g) {
        TextBuffer textBuffer = new TextBuffer();
        FontRef font = ServerConfig.bodyFont;
        int y = arrowSize;
        
        if (super.beginPaint(g)) {
            // The text width leaves arrowSize on each side plus two pixels.
            int width = getInnerWidth() - (arrowSize << 1) - 2;
            g.setColor(borderColor);
            // The text is wrapped to at most 300 lines.
            textBuffer = DisplayUtil.layoutText(supportText, font, 300, width);
            y = drawMultiline(textBuffer, font, arrowSize, y, font.height);
        }
        
        // When beginPaint declines, y is still arrowSize, so the content starts one line below
        // that.
        super.paintContent(g, y + font.height);
    }
}
