/*
 * Shows the parent DeckScreen's note as wrapped, scrollable text, with the deck's description as
 * the title. The note is laid out on the first onStart, at the inner width less an arrow margin on
 * each side. onStop discards that layout and scrolls back to the top, so the next start rebuilds
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DeckNoteScreen extends ListPanel { private final int topPadding;
    private DeckScreen screen;
    private TextBuffer layout;
    
    public DeckNoteScreen(int screenId, ScreenBase parent) {
        // The parent must be a DeckScreen; any other type fails this cast.
        super(screenId, ((DeckScreen) parent).description);
        topPadding = 2 * DisplayMetrics.screenSize / 100;
        layout = null;
        screen = (DeckScreen) parent;
    }
    
    public final void onStart() {
        addSoftKey(6);
        addSoftKey(0);
        super.setTitle(screen.description, -1);
        if (layout == null) {
            int availableWidth = getInnerWidth() - (arrowSize << 1);
            layout = DisplayUtil.layoutText(screen.note, ServerConfig.secondaryFont, 300, availableWidth);
        }
    }
    
    protected final void paintBody(Graphics graphics) {
        int yPos = topPadding;
        if (super.beginPaint(graphics)) {
            graphics.setColor(borderColor);
            int lineSpacing = ServerConfig.secondaryFont.height - 1;
            yPos = super.drawMultiline(layout, ServerConfig.secondaryFont, arrowSize, yPos, lineSpacing);
        }
        super.paintContent(graphics, yPos);
    }
    
    public final void onStop() {
        scrollToTop();
        clearCommands();
        layout = null;
    }
}
