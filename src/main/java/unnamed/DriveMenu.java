package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Offline sign-in page (ad 215, handler StartupScreen): the account (server param 9) and the server's
 * sign-in text (param 8). Continue enters the application without the automatic sign-in
 * (StartupScreen.confirmRetry(true)); back closes the page (confirmRetry(false)).
 */
public final class DriveMenu extends ListPanel {
	private StartupScreen startup;
	private MenuCommand continueButton;
	private String text;

	public DriveMenu(int id, ScreenBase parent) {
		super(id, StartupScreen.getAccountName());
		this.startup = (StartupScreen) parent;
	}

	public final void onEnter() {
		super.onEnter();
		this.continueButton = new MenuCommand((short) 414, 9);
		insertCommand(this.continueButton);
		addSoftKey(5);
	}

	public final void onPush() {
		super.onPush();
		this.text = ServerConfig.hasParam((short) 8) ? ServerConfig.getParam((short) 8) : "";
	}

	protected final void onCommandSelected(MenuCommand command) {
		if (command == this.continueButton) {
			this.startup.confirmRetry(true);
		} else {
			super.onCommandSelected(command);
		}
	}

	protected final void onBack() {
		this.startup.confirmRetry(false);
	}

	protected final void paintBody(Graphics g) {
		FontRef font = ServerConfig.bodyFont;
		int y = arrowSize;
		if (super.beginPaint(g)) {
			int width = getInnerWidth() - (arrowSize << 1) - 2;
			g.setColor(borderColor);
			TextBuffer lines = DisplayUtil.layoutText(this.text, font, 300, width);
			y = drawMultiline(lines, font, arrowSize, y, font.height);
		}
		super.paintContent(g, y + font.height);
	}
}
