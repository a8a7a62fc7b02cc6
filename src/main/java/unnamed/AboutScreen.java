/*
 * Shows an about panel with a centered logo over a wrapped banner built from the application name.
 * onEnter picks the commands, onPush lays the text out on each push, paintBody draws it, and
 * onCommandSelected hands each choice back to the StartupScreen host as a cancelOrExit flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends ListPanel {

    private TextBuffer banner;
    private MenuCommand closeButton;
    private MenuCommand webSiteButton;
    private MenuCommand continueButton;
    private StartupScreen host;

    public AboutScreen(int id, ScreenBase screen) {
        super(id, null);
        // The passed screen is cast, so it must be a StartupScreen or a ClassCastException is
        // thrown.
        this.host = (StartupScreen) screen;
        this.banner = new TextBuffer();
    }

    public final void onEnter() {
        super.onEnter();
        // The first run gets close and web-site commands; later runs get a single continue
        // command, and the fields for the other branch stay null.
        if (ServerConfig.firstRun) {
            closeButton = new MenuCommand((short) 413);
            webSiteButton = new MenuCommand((short) 415);
            addCommand(closeButton);
            addCommand(webSiteButton);
        } else {
            continueButton = new MenuCommand((short) 414);
            addCommand(continueButton);
        }
    }

    public final void onPush() {
        super.onPush();

        // Sets the width
        int maxWidth = getInnerWidth() - (ListPanel.arrowSize << 1);

        // Text content
        char[] b = Strings.formatChars(64, "<MIDLET_NAME>",
                ServerConfig.appName);

        banner.setChars(b);

        // The width leaves out one arrow column on each side: an inner width of 200 with arrowSize
        // 8 gives 184.
        DisplayUtil.layoutLines(banner, ServerConfig.bodyFont, 30, maxWidth);
    }

    protected final void paintBody(Graphics g) {
        int h = 0;
        if (super.beginPaint(g)) {
            int fh = ServerConfig.bodyFont.height - 1;
            g.setColor(titleColor);

            // Logo
            Image logo = ImageLoader.get("/i/polaris_icon.png");
            if (logo != null) {
                g.drawImage(logo, (getInnerWidth() - logo.getWidth()) / 2, 0, 0);
                h += logo.getHeight();
            }

            // Text
            h = super.drawMultiline(banner, ServerConfig.bodyFont, ListPanel.arrowSize, h, fh);
        }
        // This is called even when beginPaint fails, with h still 0.
        super.paintContent(g, h);
    }

    public final void onCommandSelected(MenuCommand b) {
        if (b == closeButton) {
            host.cancelOrExit(true);
        } else if (b == webSiteButton || b == continueButton) {
            host.cancelOrExit(false);
        }
    }
}
