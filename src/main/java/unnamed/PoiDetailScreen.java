/*
 * Shows a GPS status page: a header line, latitude and longitude beside a GPS image, the satellite
 * count, heading and speed rows, and an optional time line. onEnter computes the layout from the
 * fonts and the image size. updateLines reads the owner's fix (waypoint slot 6) into shaped
 * character arrays, and paintBody draws those arrays. When the owner has a list at push time the
 * screen acts in guidance mode, where key 2 steps through list layers and back returns to the
 * route-mode layer. Optional commands either exit the app or request a position for the current
 * item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PoiDetailScreen extends Screen {
    /**
     * Shared placeholder shown when a coordinate is unknown or there is no fix.
     */
    private static final char[] dashes = new char[]{'-', '-', '-', '-'};
    /**
     * Integer percentage of the display unit; for example, a unit of 240 gives 720 / 100 = 7
     * pixels.
     */
    private static final int rowPadding = ((DisplayMetrics.unit * 3) / 100);
    private static final int sidePadding = ((DisplayMetrics.unit * 3) / 100);
    private char[] headingLabel;
    private char[] headingText;
    private int headingLabelWidth;
    private CommandScreen owner;
    private int bottomY;
    private MenuCommand smsCommand;
    private MenuCommand closeCommand;
    private int imageX;
    private int imageY;
    private boolean inGuidance;
    private char[] latitudeText;
    private int listBottomY;
    private char[] longitudeText;
    private char[] speedLabel;
    private char[] speedText;
    private StringBuffer textBuffer;
    private char[] timeLabel;
    private int timeLabelWidth;
    private char[] timeText;
    private char[] waypointName;
    private Image gpsImage;
    private char[] statusText;

    public PoiDetailScreen(int id, ScreenBase parent) {
        super(id, Strings.get(183));
        this.owner = (CommandScreen) parent;
        this.inGuidance = false;
        this.textBuffer = new StringBuffer(48);
        this.background = null;
    }

    /**
     * The GPS image must load here, since its width and height position every other element.
     */
    public final void onEnter() {
        super.onEnter();
        this.listBottomY = height;
        FontRef adapter = ServerConfig.bodyFont;
        this.gpsImage = ImageLoader.get("/i/gps_image.png");
        // imageX is where the image starts when it is flush with the right edge; the space to its
        // left forms the coordinate column.
        this.imageX = width - this.gpsImage.getWidth();
        this.imageY = rowPadding + contentTop + adapter.height;
        // bottomY is the foot of the image block: imageY plus the image height, one secondary-font
        // line and padding.
        this.bottomY = ((ServerConfig.secondaryFont.height + rowPadding) + this.imageY) + this.gpsImage.getHeight();
        this.timeLabel = DisplayUtil.shapeChars(Strings.getOrDefault(279, ": "));
        this.speedLabel = DisplayUtil.shapeChars(Strings.getOrDefault(280, ": "));
        this.headingLabel = DisplayUtil.shapeChars(Strings.getOrDefault(281, ": "));
        adapter = ServerConfig.secondaryFont;
        // The 4 is a pixel gap between a label and the value drawn after it.
        this.timeLabelWidth = adapter.charsWidth(this.timeLabel, 0, this.timeLabel.length) + 4;
        adapter.charsWidth(this.speedLabel, 0, this.speedLabel.length);
        this.headingLabelWidth = adapter.charsWidth(this.headingLabel, 0, this.headingLabel.length) + 4;
    }

    public final void onPush() {
        boolean hasList;
        if (this.owner.list != null) {
            hasList = true;
        } else {
            hasList = false;
        }
        // Guidance mode is fixed at push time from whether the owner has a list.
        this.inGuidance = hasList;
        if (ServerConfig.firstRun) {
            this.closeCommand = new MenuCommand((short) 413);
            insertCommand(this.closeCommand);
        }
        if (Flags.showLogout && Flags.sessionEnabled) {
            this.smsCommand = new MenuCommand((short) 374);
            insertCommand(this.smsCommand);
        }
        addSoftKey(6);
        addSoftKey(0);
    }

    /**
     * Removes the commands that onPush inserted.
     */
    public final void onPop() {
        clearCommands();
    }

    public final void onStart() {
        updateLines();
    }

    protected final void onCommandSelected(MenuCommand command) {
        if (command == this.closeCommand) {
            AppController client = this.owner.parent;
            client.exitApp(false);
        } else if (command == this.smsCommand) {
            AppController client2 = this.owner.parent;
            // The prompt and the position request only happen when trySecondaryAction accepts; the
            // owner is passed as the target of the request.
            if (client2.trySecondaryAction(true)) {
                this.owner.parent.showPrompt(this.owner, Strings.get(140));
                DataValue gs = client2.gameState.currentItem;
                client2.requestPosition(gs.x, gs.y, this.owner);
            }
        }
    }

    protected final void onDown(int keyCode) {
        // Down steps to the previous layer and up to the next; both only act for key 2 while in
        // guidance mode with a list present.
        if (this.inGuidance && keyCode == 2 && this.owner.list != null) {
            this.owner.list.showPreviousLayer(getId());
        }
    }

    protected final void onUp(int keyCode) {
        if (this.inGuidance && keyCode == 2 && this.owner.list != null) {
            this.owner.list.showNextLayer(getId());
        }
    }

    protected final void onBack() {
        // This branch does not check the list for null; it relies on inGuidance having been set
        // only when a list existed.
        if (this.inGuidance) {
            this.owner.list.showLayer(Settings.getRouteMode());
        } else {
            super.onBack();
        }
    }

    public final void onRefresh() {
        updateLines();
        flush();
    }

    public final void onUpdate() {
        updateLines();
        flush();
    }

    private void updateLines() {
        this.waypointName = DisplayUtil.shapeChars(controller.getGpsHeader(true, -1));
        NavigationState gs = owner.parent.gameState;
        gs.readWaypoint(owner.fix, 6);
        // Status 0 means no fix, so every field falls back to its placeholder.
        if (owner.fix.status == 0) {
            this.latitudeText = dashes;
            this.longitudeText = dashes;
            this.timeText = DisplayUtil.emptyTime;
            this.headingText = DisplayUtil.emptyDash;
            this.speedText = DisplayUtil.emptyDash;
        } else {
            // Integer.MIN_VALUE marks an unknown coordinate, and -1 marks an unknown time,
            // heading, speed or satellite count.
            if (owner.fix.latitude != Integer.MIN_VALUE) {
                this.latitudeText = DisplayUtil.formatDms(owner.fix.latitude, (byte) 0);
                this.latitudeText = DisplayUtil.shapeChars(this.latitudeText);
            } else {
                this.latitudeText = dashes;
            }
            if (owner.fix.longitude != Integer.MIN_VALUE) {
                this.longitudeText = DisplayUtil.formatDms(owner.fix.longitude, (byte) 1);
                this.longitudeText = DisplayUtil.shapeChars(this.longitudeText);
            } else {
                this.longitudeText = dashes;
            }
            if (owner.fix.timeOfDay != -1) {
                // timeOfDay is in milliseconds and is divided by 1000 to get seconds before
                // formatting.
                this.timeText = DisplayUtil.formatTime(owner.fix.timeOfDay / 1000, true, (byte) 1);
            } else {
                this.timeText = DisplayUtil.emptyTime;
            }
            if (owner.fix.heading != -1) {
                this.headingText = DisplayUtil.shapeChars(DisplayUtil.getCompassDirection(owner.fix.heading));
            } else {
                this.headingText = DisplayUtil.emptyDash;
            }
            if (owner.fix.altitude > Integer.MIN_VALUE) {
                DisplayUtil.shapeChars(DisplayUtil.formatDistance(Settings.isMetric(), this.owner.fix.altitude, (byte) 1, ' ', true));
            }
            if (owner.fix.speed != -1) {
                // The speed is divided by 10 before formatting; for example, 125 is formatted as
                // 12.
                this.speedText = DisplayUtil.formatSpeed(Settings.isMetric(), owner.fix.speed / 10, ' ');
                this.speedText = DisplayUtil.shapeChars(this.speedText);
            } else {
                this.speedText = DisplayUtil.emptyDash;
            }
            StringBuffer sb;
            char[] b;
            if (owner.fix.satellites != -1) {
                int i = owner.fix.satellites;
                this.textBuffer.setLength(0);
                this.textBuffer.append(i);
                this.textBuffer.append(' ');
                // The count picks the wording: 5 gives "5 " followed by string 283, while 1 or 0
                // uses string 282.
                if (i > 1) {
                    this.textBuffer.append(Strings.getAlternate(283));
                } else {
                    this.textBuffer.append(Strings.getAlternate(282));
                }
                sb = this.textBuffer;
                b = new char[sb.length()];
                this.textBuffer.getChars(0, b.length, b, 0);
                this.statusText = DisplayUtil.shapeChars(b);
                // Returns early so the satellite text is not overwritten by the dash below, which
                // applies only with no fix or an unknown count.
                return;
            }
        }
        this.statusText = DisplayUtil.emptyDash;
    }

    protected final void paintBody(Graphics g) {
        int top;
        int altLabelY;
        super.paintBackground(g);
        g.setColor(this.backColor);
        g.fillRect(0, this.contentTop, width, height);
        g.drawImage(this.gpsImage, this.imageX, this.imageY, 0);
        g.setColor(this.borderColor);
        // Anchor 17 is HCENTER|TOP, so the header is centred across the full width at the top.
        int cx = width / 2;
        int y = (this.contentTop + (rowPadding / 2));
        int lineH = ServerConfig.bodyFont.height;
        FontRef adapter = ServerConfig.bodyFont;
        char[] text = this.waypointName;
        adapter.drawChars(text, g, 0, text.length, cx, y, 17);
        if (ServerConfig.autoScroll) {
            // Splits the leftover height into three equal gaps around two text lines. For example,
            // an image height of 60 with 14-pixel lines gives (60 - 28) / 3 = 10. Latitude is then
            // drawn at imageY+10 and longitude at imageY+34.
            top = (this.gpsImage.getHeight() - (lineH * 2)) / 3;
        } else {
            top = ((this.bottomY - this.imageY) - (lineH * 2)) / 3;
        }
        // The coordinate column is centred in the space to the left of the image.
        cx = this.imageX / 2;
        char[] line;
        if (!(this.latitudeText == null || this.longitudeText == null)) {
            int textY = this.imageY + top;
            adapter = ServerConfig.bodyFont;
            line = this.latitudeText;
            adapter.drawChars(line, g, 0, line.length, cx, textY, 17);
            adapter = ServerConfig.bodyFont;
            line = this.longitudeText;
            adapter.drawChars(line, g, 0, line.length, cx, (lineH + top) + textY, 17);
        }
        y = this.bottomY;
        if (ServerConfig.autoScroll) {
            adapter = ServerConfig.bodyFont;
            text = this.timeText;
            // Anchor 33 is HCENTER|BOTTOM, so the time text sits on bottomY, centred in the left
            // column.
            adapter.drawChars(text, g, 0, text.length, cx, y, 33);
        }
        adapter = ServerConfig.secondaryFont;
        text = this.statusText;
        // The satellite text is centred under the image, between imageX and the right edge.
        adapter.drawChars(text, g, 0, text.length, (this.imageX + width) / 2, y, 33);
        // Anchor 20 is LEFT|TOP and 24 is RIGHT|TOP, so in right-to-left layout the text grows
        // leftward from the right margin.
        int anchor = ServerConfig.ltrLayout ? 20 : 24;
        // The space below the image block holds two secondary-font rows with three equal gaps. If
        // that space is zero or negative the gaps become 0 and the rows stack directly.
        int remainingSpace = (this.listBottomY - this.bottomY) - (ServerConfig.secondaryFont.height * 2);
        if (remainingSpace > 0) {
            lineH = remainingSpace / 3;
        } else {
            lineH = 0;
        }
        int speedLabelY = this.bottomY + lineH;
        int x = ServerConfig.ltrLayout ? sidePadding : width - sidePadding;
        adapter = ServerConfig.secondaryFont;
        line = this.headingLabel;
        adapter.drawChars(line, g, 0, line.length, x, speedLabelY, anchor);
        // The value starts after the label: x moves right by the label width in left-to-right
        // layout, or left by it otherwise.
        x += (ServerConfig.ltrLayout ? this.headingLabelWidth : -this.headingLabelWidth);
        adapter = ServerConfig.bodyFont;
        text = this.headingText;
        adapter.drawChars(text, g, 0, text.length, x, speedLabelY, anchor);
        // The second row sits one secondary-font line plus one gap below the first. It draws
        // timeLabel followed by speedText.
        altLabelY = speedLabelY + (ServerConfig.secondaryFont.height + lineH);
        x = ServerConfig.ltrLayout ? sidePadding : width - sidePadding;
        adapter = ServerConfig.secondaryFont;
        line = this.timeLabel;
        adapter.drawChars(line, g, 0, line.length, x, altLabelY, anchor);
        x += (ServerConfig.ltrLayout ? this.timeLabelWidth : -this.timeLabelWidth);
        adapter = ServerConfig.bodyFont;
        line = this.speedText;
        adapter.drawChars(line, g, 0, line.length, x, altLabelY, anchor);
        g.setColor(this.selectionColor);
        // Draws the separator lines: above the image, below it, at bottomY, a vertical divider at
        // imageX, and at the list bottom.
        lineH = this.imageY;
        g.drawLine(0, lineH, width, lineH);
        y = this.imageY + this.gpsImage.getHeight();
        if (ServerConfig.autoScroll) {
            // The left half of the under-image line is drawn only when autoScroll is set, matching
            // the time text placed in that column.
            g.drawLine(0, y, this.imageX, y);
        }
        g.drawLine(this.imageX, y, width, y);
        g.drawLine(0, this.bottomY, width, this.bottomY);
        g.drawLine(this.imageX, this.imageY, this.imageX, this.bottomY);
        g.drawLine(0, this.listBottomY, width, this.listBottomY);
    }
}
