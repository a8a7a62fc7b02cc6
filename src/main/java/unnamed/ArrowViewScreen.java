/*
 * Draws an arrow view for turn-by-turn guidance and picks what to draw from lastState. States 0
 * and 4 show a coloured arrow area with the next-turn image, a header band with the distance or
 * hint label, and a small maneuver icon. States 1 and 2 draw a compass, and state 3 draws a panel.
 * onEnter computes all geometry once from the screen size and fonts. onTick rebuilds mainLabel
 * from the remaining distance and starts flashing near the turn, and updateLines pushes the dirty
 * flags to the base class and the status bar before paintBody reads these shared fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrowViewScreen extends ManeuverScreen {
    /**
     * One-shot timer for the flashing fill. paintBody cancels it before scheduling again, so at
     * most one 500 ms callback to this screen is pending.
     */
    private CacheNode timer;
    /**
     * Label shown instead of a distance once fewer than 10 units remain. It is already shaped, and
     * reversed for Hebrew or Arabic.
     */
    private char[] hintText;
    private int centerX;
    private int textY;
    private int textGap;
    private int iconX;
    private int iconY;
    private int iconSize;
    private ArrowIcon arrowIcon;
    private int iconTop;
    private int slotLeft;
    private int slotHeight;
    private int rightX;
    private int minX;
    private Image trafficImage;
    private Image backgroundCache;
    
    public ArrowViewScreen(int screenId, ScreenBase parent) {
        super(screenId, parent);
        arrowIcon = null;
        backgroundCache = null;
    }
    
    public final void onStart() {
        super.onStart();
        if (context.refreshPending) {
            if (statusBar != null)
                statusBar.stop();
            context.refreshPending = false;
        }
    }
    
    public final void onEnter() {
        lineIndex = 1;
        super.textFont = ServerConfig.headerFont;
        String lang;
        // In right-to-left mode the language comes from Status, otherwise from Flags. Hebrew and
        // Arabic text is shaped here and then reversed in place by reverseForRtl, while other
        // languages go through getShapedText.
        if (Flags.rtl)
            lang = Status.languageCode;
        else
            lang = Flags.languageCode;
        if (!lang.equals("he") && !lang.equals("ar"))
            hintText = DisplayUtil.getShapedText(326);
        else {
            hintText = Strings.getText(326);
            if (lang.equals("ar"))
                hintText = ArabicShaper.shape(hintText);
            reverseForRtl(hintText);
        }
        super.onEnter();
        panelHeight = height - GpsStatusBar.HEADER_HEIGHT - 1;
        // Header band height. With a 16-pixel font it is 1 * 16 + 4 = 20, the same height
        // paintBody fills with the highlight colour.
        int iconRowHeight = lineIndex * font.height + 4;
        trafficImage = ImageLoader.get("/i/general/traffic.png");
        slotLeft = ManeuverScreen.innerPadding;
        iconTop = iconRowHeight + ManeuverScreen.innerPadding;
        slotHeight = 20;
        // This image is loaded only for its height, which sets the arrow row used by textY and
        // layoutTop.
        Image arrowImg = ImageLoader.get("/i/simple_nav/next_straight.png");
        int arrowHeight = arrowImg.getHeight();
        // iconX is measured from the right edge. paintBody passes iconSize, 24, as the anchor,
        // which is TOP | RIGHT in Graphics, so the icon hangs left and down from this point.
        iconX = width - ManeuverScreen.edgePadding;
        iconY = iconTop;
        iconSize = 24;
        centerX = width / 2;
        // Centres the label vertically on the arrow row: an arrow height of 40 and a font height
        // of 16 give textY = iconTop + 12.
        textY = iconTop + (arrowHeight - super.textFont.height) / 2;
        textGap = 17;
        int smallFontH = smallFont.height;
        int layoutTop = iconTop + arrowHeight + ManeuverScreen.innerPadding;
        // The arrow area ends early enough to leave one small-font line plus 4 pixels at the
        // bottom of the panel.
        int layoutBottom = panelHeight - 4 - smallFontH;
        layout = new Bounds(0, layoutTop, width - 1, layoutBottom, 2);
        layout.addFlags(1, true);
        // nextX comes out at the screen centre: with width 240 and edgePadding 5, nextMaxWidth is
        // 230 and nextX is 115 + 5 = 120. nextY centres a small-font line in the gap between
        // layout.bottom and panelHeight.
        nextMaxWidth = width - (ManeuverScreen.edgePadding << 1);
        nextX = nextMaxWidth / 2 + ManeuverScreen.edgePadding;
        nextY = layout.bottom + (panelHeight - layout.bottom) / 2 - smallFont.height / 2;
        // ArrowIcon is sized to the arrow area and shares viewState, so it has to be built after
        // layout.
        arrowIcon = new ArrowIcon(layout.left, layout.top, layout.width, layout.height, viewState);
        statusBar = new GpsStatusBar(session, this, width);
        timer = new CacheNode(1);
        // -2 is the idle value; onTick moves it to 2 to start flashing once the distance drops
        // below 10.
        rowIndex = -2;
        iconLeft = 0 + ManeuverScreen.edgePadding;
        viewWidth = width - iconLeft - (0 + ManeuverScreen.edgePadding);
        rightX = viewWidth;
        screenWidth = width;
        minX = 0;
        soundX = layout.right - ManeuverScreen.edgePadding;
        soundY = layout.bottom - ManeuverScreen.innerPadding;
        context.onTimeout(120, iconRowHeight - 2);
        super.initLayout();
    }
    
    public final void onPush() {
        super.onPush();
        // The menu is rebuilt from scratch, and then entries 8 and 9 are dropped for this screen.
        clearCommands();
        createMenuItems();
        removeCommand(menuItems[9]);
        removeCommand(menuItems[8]);
    }
    
    protected final void updateLines() {
        // The lock on viewState keeps the state, the dirty flags and the status bar refresh
        // consistent. A state change forces 65535, all of the low 16 flag bits, so every part is
        // reprocessed rather than only the dirty ones.
        synchronized (viewState) {
            byte state = context.currentState();
            int flags;
            if (lastState != state) {
                flags = 65535;
                lastState = state;
            } else
                flags = viewState.dirtyFlags;
            super.processFlags(flags);
            if (statusBar != null)
                statusBar.refresh(flags);
        }
    }
    
    protected final void paintBody(Graphics g) {
        // Status bar state 1 takes over the whole body, except in state 2, where the compass is
        // drawn instead.
        if (statusBar != null && statusBar.state == 1 && lastState != 2)
            statusBar.paint(g);
        else {
            g.setColor(backColor);
            g.fillRect(0, 0, width, height);
            switch (lastState) {
            case 0: {
                Graphics graphics = g;
                int arrowFillColor;
                // A negative rowIndex gives a steady fill. Otherwise the fill alternates with the
                // parity of rowIndex, and each such paint re-arms the 500 ms timer.
                if (rowIndex < 0)
                    arrowFillColor = 4477012;
                else {
                    if ((this.rowIndex & 1) == 1)
                        arrowFillColor = 4477012;
                    else
                        arrowFillColor = 16185336;
                    TimerUtil.cancel(this.timer);
                    TimerUtil.schedule(this.timer, this, 500);
                }
                graphics.setColor(arrowFillColor);
                graphics.fillRect(0, this.layout.top, this.width, this.layout.height);
                int icon;
                // Arrow id -1 means there is no next arrow, so only the coloured band is drawn.
                if (((icon = this.viewState.getNextArrowId()) != -1)) {
                    this.arrowIcon.paint(graphics);
                    Image arrowImage = this.controller.getIcon(icon);
                    // Anchor 3 is HCENTER | VCENTER, which centres the arrow image in the arrow
                    // area.
                    graphics.drawImage(arrowImage,
                        (this.layout.left + this.layout.right) >> 1,
                        (this.layout.top + this.layout.bottom) >> 1, 3);
                    int value;
                    // A positive exit number is drawn with HCENTER | BOTTOM at the area centre, so
                    // it sits just above the midpoint of the arrow image.
                    if ((value = this.viewState.exitNumber) > 0) {
                        graphics.setColor(4477012);
                        String distStr = Integer.toString(value);
                        char[] distChars = distStr.toCharArray();
                        ServerConfig.headerFont.drawChars(distChars, graphics,
                            (this.layout.right + this.layout.left) / 2,
                            (this.layout.bottom + this.layout.top) / 2,
                            Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                // A highlightColor equal to -16777216 falls back to the global Flags.highlight.
                if (highlightColor != -16777216)
                    g.setColor(highlightColor);
                else
                    g.setColor(Flags.highlight);
                g.fillRect(0, 0, width, lineIndex * font.height + 4);
                drawHighlight(g, separatorColor);
                paintScene(g);
                break;
            }
            case 1: {
                drawCompass(g, false);
                break;
            }
            case 3: {
                drawPanel(g);
                break;
            }
            case 4: {
                Graphics graphics = g;
                // State 4 always draws icon 0 on a steady fill, with no flashing and no exit
                // number.
                graphics.setColor(4477012);
                graphics.fillRect(0, this.layout.top, this.width, this.layout.height);
                this.arrowIcon.paint(graphics);
                Image arrowImage = this.controller.getIcon(0);
                graphics.drawImage(arrowImage,
                    (this.layout.left + this.layout.right) >> 1,
                    (this.layout.top + this.layout.bottom) >> 1, 3);
                if (highlightColor != -16777216)
                    g.setColor(highlightColor);
                else
                    g.setColor(Flags.highlight);
                g.fillRect(0, 0, width, lineIndex * font.height + 4);
                drawHighlight(g, separatorColor);
                paintScene(g);
                break;
            }
            case 2:
                drawCompass(g, true);
            }
            if ((lastState == 4) || (lastState == 0)) {
                Graphics graphics = g;
                // Next arrow id 23 hides the maneuver icon. The assignment inside the next
                // condition runs only in state 4, where the next arrow id is used and id 0 shows
                // nothing; state 0 draws the current arrow id.
                boolean hasManeuver = this.viewState.getNextArrowId() != 23;
                if (hasManeuver) {
                    Image maneuverIcon = null;
                    int iconId = this.viewState.getArrowId();
                    if (this.lastState == 4 && (iconId = this.viewState.getNextArrowId()) == 0)
                        iconId = -1;
                    if (iconId != -1)
                        maneuverIcon = this.controller.getBitmap(iconId);
                    if (maneuverIcon != null)
                        graphics.drawImage(maneuverIcon, this.iconX, this.iconY, this.iconSize);
                }
                g.setColor(borderColor);
                // the label is cleared when there is no maneuver left to announce
                if (mainLabel != null)
                    super.textFont.drawChars(mainLabel, g, 0, mainLabel.length,
                        centerX - ManeuverScreen.edgePadding,
                        textY + ManeuverScreen.innerPadding, textGap);
                // Anchor 40 is BOTTOM | RIGHT, which places the muted icon at the lower right of
                // the arrow area.
                if (Settings.soundMuted)
                    g.drawImage(soundOffIcon, soundX, soundY, 40);
                drawSign(g);
                drawNotice(g);
            }
            // In every state but 2 the status bar is painted last, over the body.
            if (statusBar != null && lastState != 2)
                statusBar.paint(g);
            if (viewState.visible)
                g.drawImage(gpsOffIcon, layout.left + ManeuverScreen.edgePadding,
                    layout.bottom - ManeuverScreen.innerPadding, 36);
            if (viewState.enabled)
                g.drawImage(ImageLoader.get("/i/general/data_unavailable.png", true),
                    layout.left + 5, layout.top + 5, 20);
        }
    }
    
    protected final void onLeft(int key) {
        if (key == 2)
            statusBar.update();
    }
    
    protected final void onRight(int key) {
        if (key == 2 && statusBar.state == 2) {
            statusBar.stop();
            refresh();
        }
    }
    
    protected final void onTick(int flags) {
        // Only ticks that carry flag 0x20 rebuild the label.
        if ((flags & 0x20) != 0) {
            int distance;
            if ((distance = viewState.getDistanceLeft()) < 10) {
                if (viewState.getNextArrowId() != 23)
                    mainLabel = hintText;
                else
                    mainLabel = null;
            } else {
                String lang;
                if (Flags.rtl)
                    lang = Status.languageCode;
                else
                    lang = Flags.languageCode;
                // At 10 or more the distance is formatted. For Hebrew or Arabic it is shaped and
                // reversed in place, the same way as hintText.
                if (!lang.equals("he") && !lang.equals("ar")) {
                    char[] formattedDistance = DisplayUtil.formatDistance(Settings.isMetric(), distance, (byte) 1, ' ', false);
                    mainLabel = DisplayUtil.shapeChars(formattedDistance);
                } else {
                    char[] formattedDistance = DisplayUtil.formatDistance(Settings.isMetric(), distance, (byte) 1, ' ', false);
                    mainLabel = formattedDistance;
                    if (lang.equals("ar"))
                        mainLabel = ArabicShaper.shape(mainLabel);
                    reverseForRtl(mainLabel);
                }
            }
            // Flashing starts only from the idle value -2. The reset to -2 happens only from -1
            // and only at 10 or more, so the sequence cannot restart while still close to the
            // turn.
            if (distance < 10) {
                if (rowIndex == -2) {
                    rowIndex = 2;
                    refresh();
                }
            } else if (rowIndex == -1)
                rowIndex = -2;
        }
    }
    
    /**
     * Reverses the text in place for right-to-left display while keeping a leading number
     * readable. Everything before the first space is reversed first, and then the whole array: "12
     * km" becomes "21 km" and then "mk 12". Without a space, the second pass undoes the first.
     * Arrays of 0 or 1 chars are left unchanged.
     */
    private static void reverseForRtl(char[] chars) {
        if (chars.length > 1 && chars[0] >= '0' && chars[0] <= '9') {
            int spaceIndex = 0;
            while (spaceIndex < chars.length && chars[spaceIndex] != ' ')
                spaceIndex++;
            int end = spaceIndex - 1;
            for (int start = 0; start < end; start++) {
                char temp = chars[start];
                chars[start] = chars[end];
                chars[end] = temp;
                end--;
            }
        }
        int end = chars.length - 1;
        for (int start = 0; start < end; start++) {
            char temp = chars[start];
            chars[start] = chars[end];
            chars[end] = temp;
            end--;
        }
    }
}
