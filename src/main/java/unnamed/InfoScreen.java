/*
 * Shows one text of the owning NavigationScreen's current selection: id 208 shows its detail and
 * other ids its value. onEnter sets the title and a soft key and starts with empty text; onPush
 * scrolls to the top and loads the text; paintBody wraps the text again on each paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen extends ListPanel
{
	private String text;
	private TextBuffer layout;
	private NavigationScreen parentScreen;
	private FontRef font;

	public InfoScreen(int id, ScreenBase owner) {
		super(id, null);
		// The cast throws ClassCastException if the owner is not a NavigationScreen.
		this.parentScreen = (NavigationScreen) owner;
	}

	public final void onEnter() {
		super.onEnter();
		this.layout = new TextBuffer();
		this.text = "";
		this.font = ServerConfig.bodyFont;
		this.addSoftKey(6);
		String title;
		if (this.id == 208) {
			title = Strings.get(377);
		} else {
			title = Strings.get(276);
		}

		this.setTitle(title, -1);
	}

	public final void onPush() {
		super.onPush();
		this.scrollToTop();
		if (this.id == 208) {
			this.text = this.parentScreen.selection.detail;
			return;
		}

		this.text = this.parentScreen.selection.value;
	}

	protected final void paintBody(Graphics g) {
		int y = arrowSize;
		if (super.beginPaint(g)) {
			// Leaves an arrow's width on each side plus 2 pixels.
			int textWidth = this.getInnerWidth() - (arrowSize << 1) - 2;
			g.setColor(this.borderColor);
			this.layout = DisplayUtil.layoutText(this.text, this.font, 300, textWidth);
			y = this.drawMultiline(this.layout, this.font, arrowSize, y, this.font.height);
		}

		// Content below the text starts one line height after the last drawn line.
		super.paintContent(g, y + this.font.height);
	}
}
