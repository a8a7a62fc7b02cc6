/*
 * Shows a route summary in four sections: from, to, distance and time. The values come from the
 * parent SyncScreen's navigation state and current route. onEnter builds the shaped titles once.
 * onStart refreshes the place texts, and formats the distance and time again only when the route's
 * length or time changed. paintBody stacks the sections, uses each drawMultiline result as the
 * next y, and passes the final height to paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DetailScreen extends ListPanel {
    private static final int smallGap = ArrivalTimeScreen.smallGap;
    private static final int mediumGap = ArrivalTimeScreen.mediumGap;
    private static final int largeGap = ArrivalTimeScreen.largeGap;
    private int lastDistance;
    private int lastTime;
    private char[] distanceTitle;
    private char[] timeValue;
    private char[] timeTitle;
    private char[] fromTitle;
    private char[] toTitle;
    private char[] distanceValue;
    private String fromText;
    private String toText;
    private TextBuffer textBuf;
    private NavigationState routeData;
    private SyncScreen owner;

    public DetailScreen(int screenId, ScreenBase parent) {
        super(screenId, Strings.get(182));
        owner = (SyncScreen) parent;
        routeData = owner.state;
    }

    public final void onEnter() {
        super.onEnter();
        textBuf = new TextBuffer();
        distanceTitle = DisplayUtil.shapeChars(Strings.get(301, ":"));
        timeTitle = DisplayUtil.shapeChars(Strings.get(302, ":"));
        fromTitle = DisplayUtil.shapeChars(Strings.getText(237));
        toTitle = DisplayUtil.shapeChars(Strings.get(248, ":"));
        addSoftKey(6);
    }

    public final void onStart() {
        // A sender of kind 12 shows string 268 instead of its own place text.
        if (routeData.sentFrom.kind == 12)
            fromText = Strings.get(268);
        else
            fromText = routeData.sentFrom.getText(false);
        toText = routeData.sentTo.getText(false);
        // The formatted values are cached against the last length and time, so starting the screen
        // again reformats them only after the route changes.
        if (this.lastDistance != (this.owner).currentRoute.length ||
                this.lastTime != (this.owner).currentRoute.time) {
            this.lastDistance = (this.owner).currentRoute.length;
            this.lastTime = (this.owner).currentRoute.time;
            this.distanceValue = DisplayUtil.formatDistance(Settings.isMetric(), this.lastDistance, (byte) 1, '\u001a', false);
            this.timeValue = DisplayUtil.formatTime(this.lastTime, false, (byte) 2);
        }
    }

    protected final void paintBody(Graphics g) {
        int contentHeight = 0;
        if (super.beginPaint(g)) {
            Graphics graphics = g;
            int width = this.getInnerWidth();
            FontRef titleFont = ServerConfig.bodyFont;
            FontRef smallFont = ServerConfig.secondaryFont;
            // Shift binds looser than +, so this is height / 3 minus twice the two font heights.
            // Height 300 with fonts of 16 and 12 gives 100 - 56 = 44, halved to 22; a zero or
            // negative result falls back to smallGap.
            int sectionGap = this.height / 3 - (titleFont.height + smallFont.height << 1);
            if (sectionGap > 0)
                sectionGap >>= 1;
            else
                sectionGap = smallGap;
            graphics.setColor(this.borderColor);

            // Draw first title
            super.drawText(this.fromTitle, titleFont, mediumGap, 0);
            int y = 0 + titleFont.height;

            // Draw first value
            this.textBuf.setText(this.fromText);
            // Each value wraps within the inner width less largeGap on both sides and is drawn
            // indented by largeGap. drawMultiline returns the y below its last line.
            DisplayUtil.layoutLines(this.textBuf, smallFont, 4, width - (largeGap << 1));
            int textHeight = super.drawMultiline(this.textBuf, smallFont, largeGap, y, smallFont.height);
            y = textHeight + sectionGap;

            // Draw second title
            super.drawText(this.toTitle, titleFont, mediumGap, y);
            y += titleFont.height;

            // Draw second value
            this.textBuf.setText(this.toText);
            DisplayUtil.layoutLines(this.textBuf, smallFont, 4, width - (largeGap << 1));
            textHeight = super.drawMultiline(this.textBuf, smallFont, largeGap, y, smallFont.height);
            y = textHeight + sectionGap;

            // Draw horizontal separator line
            graphics.setColor(this.selectionColor);
            // The separator sits one pixel above the next section, inside the trailing gap.
            graphics.drawLine(0, y - 1, this.getInnerWidth(), y - 1);

            // Draw third title
            graphics.setColor(this.borderColor);
            y += smallGap;
            super.drawText(this.distanceTitle, titleFont, mediumGap, y);
            y += titleFont.height + smallGap;

            // Draw formatted distance
            this.textBuf.setCharsCopy(this.distanceValue, true);
            DisplayUtil.layoutLines(this.textBuf, smallFont, 1, width - (largeGap << 1));
            textHeight = super.drawMultiline(this.textBuf, smallFont, largeGap, y, smallFont.height);
            contentHeight = textHeight + sectionGap;

            // Draw second horizontal separator line
            graphics.setColor(this.selectionColor);
            graphics.drawLine(0, contentHeight - 1, this.getInnerWidth(), contentHeight - 1);

            // Draw fourth title
            graphics.setColor(this.borderColor);
            contentHeight += smallGap;
            super.drawText(this.timeTitle, titleFont, mediumGap, contentHeight);
            contentHeight += titleFont.height + smallGap;

            // Draw formatted time
            this.textBuf.setCharsCopy(this.timeValue, true);
            DisplayUtil.layoutLines(this.textBuf, smallFont, 1, width - (largeGap << 1));
            contentHeight = super.drawMultiline(this.textBuf, smallFont, largeGap, contentHeight, smallFont.height);
        }
        // paintContent runs even when beginPaint declines, with a height of 0.
        super.paintContent(g, contentHeight);
    }
}
