/*
 * Shows the owner's text, wrapped again on each push, with two commands labeled from the owner's
 * label ids. The first command and fire action 2 call the page handler's onAction, and the second
 * command calls its onBack. When the owner asks for centered text and it fits the view, the block
 * is centered vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text view screen — displays a text block with two commands whose labels
 * come from the owner.
 */
public final class TextViewScreen extends ListPanel {

    private ScreenState owner;
    private MenuCommand firstButton;
    private MenuCommand secondButton;
    private TextBuffer textBlock;
    private FontRef font;

    public TextViewScreen(int controllerId, ScreenBase parent) {
        super(controllerId, null);
        this.owner = (ScreenState) parent;
    }

    @Override
    public final void onEnter() {
        super.onEnter();

        // Both commands start with empty labels and get their real ones in onPush, when the
        // owner's label ids are read.
        String emptyLabel = "";
        firstButton = new MenuCommand(emptyLabel, 9);
        secondButton = new MenuCommand(emptyLabel, -1);

        addCommand(firstButton);
        addCommand(secondButton);

        font = ServerConfig.bodyFont;
        textBlock = new TextBuffer();
    }

    @Override
    public final void onPush() {
        super.onPush();

        recalcLayout();

        firstButton.setLabel(Strings.get(owner.acceptLabel));
        secondButton.setLabel(Strings.get(owner.backLabel));

        textBlock.setText(owner.text);

        int innerWidth = getInnerWidth() - (ListPanel.arrowSize << 1);
        // Wraps to at most 300 lines, leaving an arrow-size gap on each side.
        DisplayUtil.layoutLines(textBlock, font, 300, innerWidth);
    }

    @Override
    public final void onPop() {
        // Releases the text on pop; onPush sets it again.
        textBlock.setCharsCopy(null, false);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        controller.playPrompt(15);
    }

    @Override
    protected final void paintBody(Graphics g) {
        int startY = 0;

        if (super.beginPaint(g) && textBlock.isNotEmpty()) {
            // Center vertically when the text fits
            g.setColor(titleColor);
            if (owner.centered) {
                int lineH = font.height;
                // Example: 10 lines of 14 px plus 10 give 150 px, so a 200 px view starts drawing
                // at 25.
                int totalHeight = textBlock.length * lineH + 10;
                if (totalHeight < getViewHeight()) {
                    startY = (getViewHeight() - totalHeight) / 2;
                }
            }
            startY = super.drawWrapped(textBlock, font, ListPanel.arrowSize, startY, 0, owner.centered);
        }
        super.paintContent(g, startY);
    }

    @Override
    public final void onCommandSelected(MenuCommand button) {
        if (button == firstButton) {
            owner.getPageHandler().onAction();
            return;
        }
        if (button == secondButton) {
            owner.getPageHandler().onBack();
            return;
        }
        super.onCommandSelected(button);
    }

    @Override
    protected final void onFire(int action) {
        if (action == 2) {
            owner.getPageHandler().onAction();
        }
    }
}
