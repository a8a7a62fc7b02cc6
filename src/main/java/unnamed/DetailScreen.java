package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DetailScreen extends ListPanel {
    private static final int smallGap = ArrivalTimeScreen.smallGap;
    private static final int mediumGap = ArrivalTimeScreen.mediumGap;
    private static final int largeGap = ArrivalTimeScreen.largeGap;
    private int lastWidth;
    private int lastHeight;
    private char[] titleLabel;
    private char[] valueBuf;
    private char[] speedLabel;
    private char[] speedBuf;
    private char[] distanceLabel;
    private char[] distanceBuf;
    private String speedText;
    private String distanceText;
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
        titleLabel = DisplayUtil.shapeChars(Strings.get(301, ":"));
        speedLabel = DisplayUtil.shapeChars(Strings.get(302, ":"));
        speedBuf = DisplayUtil.shapeChars(Strings.getText(237));
        distanceLabel = DisplayUtil.shapeChars(Strings.get(248, ":"));
        addSoftKey(6);
    }

    public final void onStart() {
        if (routeData.sentFrom.kind == 12)
            speedText = Strings.get(268);
        else
            speedText = routeData.sentFrom.getText(false);
        distanceText = routeData.sentTo.getText(false);
        DetailScreen screen = this;
        if (screen.lastWidth != (screen.owner).currentPage.length ||
                screen.lastHeight != (screen.owner).currentPage.time) {
            screen.lastWidth = (screen.owner).currentPage.length;
            screen.lastHeight = (screen.owner).currentPage.time;
            screen.distanceBuf = DisplayUtil.formatDistance(Settings.isMetric(), screen.lastWidth, (byte) 1, '\u001a', false);
            screen.valueBuf = DisplayUtil.formatTime(screen.lastHeight, false, (byte) 2);
        }
    }

    protected final void paintBody(Graphics g) {
        int contentHeight = 0;
        if (super.beginPaint(g)) {
            Graphics graphics = g;
            DetailScreen screen = this;
            int width = screen.getInnerWidth();
            FontRef titleFont = ServerConfig.bodyFont;
            FontRef smallFont = ServerConfig.secondaryFont;
            int sectionGap = screen.height / 3 - (titleFont.height + smallFont.height << 1);
            if (sectionGap > 0)
                sectionGap >>= 1;
            else
                sectionGap = smallGap;
            graphics.setColor(screen.borderColor);

            // Draw first title
            super.drawText(screen.speedBuf, titleFont, mediumGap, 0);
            int y = 0 + titleFont.height;

            // Draw first value
            screen.textBuf.setText(screen.speedText);
            DisplayUtil.layoutLines(screen.textBuf, smallFont, 4, width - (largeGap << 1));
            int textHeight = super.drawMultiline(screen.textBuf, smallFont, largeGap, y, smallFont.height);
            y = textHeight + sectionGap;

            // Draw second title
            super.drawText(screen.distanceLabel, titleFont, mediumGap, y);
            y += titleFont.height;

            // Draw second value
            screen.textBuf.setText(screen.distanceText);
            DisplayUtil.layoutLines(screen.textBuf, smallFont, 4, width - (largeGap << 1));
            textHeight = super.drawMultiline(screen.textBuf, smallFont, largeGap, y, smallFont.height);
            y = textHeight + sectionGap;

            // Draw horizontal separator line
            graphics.setColor(screen.selectionColor);
            graphics.drawLine(0, y - 1, screen.getInnerWidth(), y - 1);

            // Draw third title
            graphics.setColor(screen.borderColor);
            y += smallGap;
            super.drawText(screen.titleLabel, titleFont, mediumGap, y);
            y += titleFont.height + smallGap;

            // Draw formatted distance
            screen.textBuf.setCharsCopy(screen.distanceBuf, true);
            DisplayUtil.layoutLines(screen.textBuf, smallFont, 1, width - (largeGap << 1));
            textHeight = super.drawMultiline(screen.textBuf, smallFont, largeGap, y, smallFont.height);
            contentHeight = textHeight + sectionGap;

            // Draw second horizontal separator line
            graphics.setColor(screen.selectionColor);
            graphics.drawLine(0, contentHeight - 1, screen.getInnerWidth(), contentHeight - 1);

            // Draw fourth title
            graphics.setColor(screen.borderColor);
            contentHeight += smallGap;
            super.drawText(screen.speedLabel, titleFont, mediumGap, contentHeight);
            contentHeight += titleFont.height + smallGap;

            // Draw formatted time
            screen.textBuf.setCharsCopy(screen.valueBuf, true);
            DisplayUtil.layoutLines(screen.textBuf, smallFont, 1, width - (largeGap << 1));
            contentHeight = super.drawMultiline(screen.textBuf, smallFont, largeGap, contentHeight, smallFont.height);
        }
        super.paintContent(g, contentHeight);
    }
}
