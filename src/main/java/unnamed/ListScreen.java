/*
 * Shows the owner's title centered inside a white box with a dark border, and places the owner's
 * dialog content in an inset region through showMessageAt. A back command is attached only when
 * the owner is cancellable. onEnter and setSize derive the same insets (left margin, text width,
 * bottom limit) from the current size. When a message is showing, setSize finishes it and reopens
 * it with the new geometry. paintBody wraps the title only when the buffer has no lines yet, then
 * draws it line by line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Dialog-style screen that draws the owner's text centered in a bordered box.
 */
public final class ListScreen extends Screen {

    /**
     * Supplies the title, dialog content, options and cancellable flag; the constructor casts the
     * parent, so a parent that is not a ScreenState fails with ClassCastException.
     */
    private ScreenState owner;
    private TextBuffer textBlock;
    private MenuCommand backButton;
    /**
     * left is the side inset, bottom the lowest y the dialog content may use, and textWidth the
     * width left between the two side insets.
     */
    private int left;
    private int bottom;
    private int textWidth;

    public ListScreen(int controllerId, ScreenBase parent) {
        super(controllerId, ServerConfig.appName);
        this.owner = (ScreenState) parent;
        this.textBlock = new TextBuffer();
        this.backButton = new MenuCommand((short) 416, 1);
    }

    @Override
    public final void onEnter() {
        super.onEnter();

        // Compute inset from screen edges (6% margin)
        this.left = (6 * width / 100) + 8;
        this.textWidth = (width - this.left) - this.left;
        this.bottom = height - 8;
        // Subtracts 5% of the device screen height (not this screen's height) plus 24; e.g. height
        // 320 and screenHeight 320 give 312 - (16+24) = 272.
        this.bottom -= (5 * DisplayMetrics.screenHeight / 100) + 24;
    }

    @Override
    protected final void setSize(int w, int h) {
        // A message that is showing is finished before resizing and rebuilt below with the new
        // geometry; otherwise only the insets change.
        boolean wasVisible = false;
        if (isReady()) {
            wasVisible = true;
            finish(false);
        }

        super.setSize(w, h);
        // Same inset arithmetic as onEnter, applied to the new width and height.
        int left = (6 * width / 100) + 8;
        this.left = left;
        this.textWidth = (width - left) - left;
        this.bottom = height - 8;
        this.bottom -= (5 * DisplayMetrics.screenHeight / 100) + 24;

        if (wasVisible) {
            textBlock.setText(owner.getTitle());
            super.showMessageAt(owner.getDialogContent(), left, this.bottom, textWidth,
                    owner.cancellable ? backButton : null,
                    owner.getDialogOptions());
        }
    }

    @Override
    public final void onStart() {
        textBlock.setText(owner.getTitle());
        showMessageAt(owner.getDialogContent(), left, this.bottom, textWidth,
                owner.cancellable ? backButton : null,
                owner.getDialogOptions());
    }

    @Override
    public final void onCommandSelected(MenuCommand button) {
        // The back command, added only for cancellable owners, exits the app instead of returning
        // to a previous screen.
        if (button == backButton) {
            controller.exitApp(false);
            return;
        }
        super.onCommandSelected(button);
    }

    @Override
    public final void onRefresh() {
        // Only the title is reset here; the dialog content placed by showMessageAt is left as it
        // is.
        textBlock.setText(owner.getTitle());
        flush();
    }

    @Override
    protected final void paintBody(Graphics g) {
        paintBackground(g);

        FontRef font = ServerConfig.bodyFont;

        // Draw dialog box with white fill and a dark border
        int boxTop = 8 + contentTop;
        g.setColor(0xFFFFFF);
        int innerRight = width - 6;
        int innerBottom = height - 8;
        g.fillRect(6, boxTop, innerRight - 6, innerBottom - boxTop);
        g.setColor(0x2B3B41);
        g.drawRect(6, boxTop, innerRight - 6 - 1, innerBottom - boxTop - 1);

        // Text area
        g.setColor(0x2B3B41);
        int textBoxTop = boxTop + 4;
        int textBoxRight = width - 10;
        int textBoxBottom = bottom - 4 - 4;
        int lineHeight = font.height;
        // Each row takes lineHeight+2 pixels; e.g. top 30, bottom 260 and lineHeight 14 give
        // (260+1-30-2)/16 = 14 lines.
        int linesPerPage = (textBoxBottom + 1 - textBoxTop - 2) / (lineHeight + 2);

        // Wraps the text only while the buffer has no lines, capping it at linesPerPage lines, 10
        // pixels narrower than the text box.
        if (textBlock.length == 0) {
            DisplayUtil.layoutLines(textBlock, font, linesPerPage, textBoxRight - 10);
        }

        // Text that fills exactly linesPerPage lines is pushed down by half a line.
        int centerShift = linesPerPage == textBlock.length ? lineHeight / 2 : 0;
        if (textBlock.isNotEmpty()) {
            int centerX = width / 2;
            // Centers the block vertically between textBoxTop and textBoxBottom, then adds the
            // shift above.
            int startY = centerShift + textBoxTop + (textBoxBottom - textBoxTop - textBlock.length * lineHeight) / 2;
            int drewMore;
            // drawNext's result steers the loop: a positive value advances a full line, zero
            // advances half a line, and a negative value stops; anchor 17 is HCENTER|TOP, so each
            // line is centered on centerX.
            do {
                drewMore = textBlock.drawNext(g, font, centerX, startY, 17);
                if (drewMore > 0) {
                    startY += lineHeight;
                } else {
                    startY += lineHeight >> 1;
                }
            } while (drewMore >= 0);
        }
    }
}
