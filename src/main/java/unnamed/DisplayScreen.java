package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Licence page of third-party billing (ad 216, handler CompactScreen), shown under the licence menu
 * 213: the server's licence text (param 2) and a way to support (page 217).
 */
public final class DisplayScreen extends ListPanel {
	private CompactScreen host;
	private MenuCommand supportButton;
	private String text;

	public DisplayScreen(int id, ScreenBase parent) {
		super(id, Strings.getString(195));
		this.host = (CompactScreen) parent;
	}

	public final void onEnter() {
		super.onEnter();
		this.supportButton = new MenuCommand(Strings.getString(534), 9);
		insertCommand(this.supportButton);
		addSoftKey(6);
	}

	public final void onPush() {
		super.onPush();
		this.text = ServerConfig.hasParam((short) 2) ? ServerConfig.getParam((short) 2) : Strings.getString(351);
	}

	protected final void onCommandSelected(MenuCommand command) {
		if (command == this.supportButton) {
			this.host.parent.popToScreen(217);
		} else {
			super.onCommandSelected(command);
		}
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
