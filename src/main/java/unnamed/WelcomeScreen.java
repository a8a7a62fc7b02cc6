/*
 * Startup message screen that shows a centred logo, the host's wrapped subtitle and one or two
 * commands that retry a server step through StartupScreen. serverCode decides which commands
 * appear, how they are set up and what back does. The commands are rebuilt on every push, using
 * the host's current footer and help text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WelcomeScreen extends ListPanel {
    private StartupScreen host;
    private MenuCommand primaryButton;
    private MenuCommand secondaryButton;
    private TextBuffer messageRow;

    public WelcomeScreen(int id, ScreenBase parent) {
        super(id, ((StartupScreen) parent).title);
        host = (StartupScreen) parent;
    }

    public final void onEnter() {
        super.onEnter();
        messageRow = new TextBuffer();
        
        // For serverCode 3 the two commands swap their second constructor value (−1 and 9).
        if (host.serverCode == 3) {
            primaryButton = new MenuCommand(null, -1);
            secondaryButton = new MenuCommand(null, 9);
        } else {
            primaryButton = new MenuCommand(null, 9);
            secondaryButton = new MenuCommand(null, -1);
        }
    }

    public final void onPush() {
        super.onPush();
        // Commands are cleared and re-added on each push; the secondary one appears only for codes
        // 1 and 3.
        clearCommands();
        primaryButton.setLabel(host.footer);
        insertCommand(primaryButton);
        
        if (host.serverCode == 1 || host.serverCode == 3) {
            secondaryButton.setLabel(host.helpText);
            insertCommand(secondaryButton);
        }
        
        int textWidth = getInnerWidth() - (arrowSize << 1);
        messageRow.setText(host.subtitle);
        // The subtitle is wrapped to at most 30 lines.
        DisplayUtil.layoutLines(messageRow, ServerConfig.bodyFont, 30, textWidth);
    }

    protected final void paintBody(Graphics g) {
        int bottomY = 0;
        
        if (super.beginPaint(g)) {
            FontRef font = ServerConfig.bodyFont;
            // Line step is one pixel less than the font height; half of it separates the logo from
            // the text.
            int y = font.height - 1;
            g.setColor(borderColor);

            Image logo = ImageLoader.get("/i/polaris_icon.png");
            if (logo != null) {
                int screenWidth = getInnerWidth();
                // Centred horizontally; if the logo is missing, the text starts at half a line
                // step.
                int logoX = (screenWidth - logo.getWidth()) / 2;
                g.drawImage(logo, logoX, 0, 0);
                bottomY += logo.getHeight();
            }
            
            bottomY = bottomY + y / 2;
            bottomY = super.drawMultiline(messageRow, ServerConfig.bodyFont, arrowSize, bottomY, y);
        }
        
        super.paintContent(g, bottomY);
    }

    public final void onCommandSelected(MenuCommand cmd) {
        if (cmd == primaryButton) {
            host.retryLast(true);
        } else if (cmd == secondaryButton) {
            host.retryDefault();
        } else {
            super.onCommandSelected(cmd);
        }
    }

    protected final void onBack() {
        // Codes 2 and 3 retry the last step and code 1 retries the default; any other code ignores
        // back.
        if (host.serverCode == 2) {
            host.retryLast(true);
        } else if (host.serverCode == 1) {
            host.retryDefault();
        } else if (host.serverCode == 3) {
            host.retryLast(true);
        }
    }

    protected final void onStart() {
        inputActive = true;
    }
}
