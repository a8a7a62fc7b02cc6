package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen showing a text block and up to four icons chosen by the current page's flags.
 */
public final class ItemIconScreen extends ListPanel {

    private SyncScreen owner;
    private Image[] icons;
    private byte iconFlags;
    private TextBuffer textBlock;

    public ItemIconScreen(int controllerId, ScreenBase parent) {
        super(controllerId, Strings.get(202));
        this.owner = (SyncScreen) parent;
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // Stays null until onStart lays out the page text; paintBody checks for null.
        textBlock = null;
        // One slot per flag bit (1, 2, 4, 8). onStart only fills slots and never clears them, so
        // slots reset only when onEnter builds a new array.
        icons = new Image[4];
        addSoftKey(6);
    }

    @Override
    protected final void paintBody(Graphics g) {
        // Render text + icon grid
        int padding = ListPanel.arrowSize;
        int lineSpacing = ServerConfig.bodyFont.height - 1;
        int textY = padding;

        if (super.beginPaint(g)) {
            if (textBlock != null && textBlock.isNotEmpty()) {
                // Draw icon description text
                g.setColor(titleColor);
                textY = super.drawMultiline(textBlock, ServerConfig.bodyFont, padding, textY, lineSpacing);
            }

            // Draw icon grid, right-aligned, starting no higher than two thirds of the height
            int iconX = width - (ListPanel.arrowSize << 2);
            textY += ListPanel.arrowSize;
            // Integer division comes first: height 300 gives a minimum y of 200.
            if (textY < 2 * (height / 3)) {
                textY = 2 * (height / 3);
            }

            if (icons != null) {
                for (int i = 0; i < icons.length; i++) {
                    if (icons[i] != null) {
                        g.drawImage(icons[i], iconX, textY, 24);
                        iconX -= icons[i].getWidth() + padding;
                    }
                    // Wrap to next row if space runs out
                    if (i + 1 < icons.length && icons[i + 1] != null
                            && iconX + icons[i + 1].getWidth() < padding) {
                        textY += icons[i].getHeight() + padding;
                        iconX = width - (ListPanel.arrowSize << 2);
                    }
                }
            }
        }
        // Runs even when beginPaint fails, using the y reached so far.
        super.paintContent(g, textY);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Get current page's icon flags and text
        Page page = owner.currentRoute;
        this.iconFlags = page.transportFlags;
        this.textBlock = DisplayUtil.layoutText(page.description, ServerConfig.bodyFont, 20, getInnerWidth() - (ListPanel.arrowSize << 1));

        // Load icon resources based on flags
        if ((iconFlags & 1) > 0) {
            icons[0] = controller.getImage(80);
        }
        if ((iconFlags & 2) > 0) {
            icons[1] = controller.getImage(103);
        }
        if ((iconFlags & 4) > 0) {
            icons[2] = controller.getImage(141);
        }
        if ((iconFlags & 8) > 0) {
            icons[3] = controller.getImage(102);
        }
    }
}
