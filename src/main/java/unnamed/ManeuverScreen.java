/*
 * Base for route-guidance screens that share one maneuver display. It builds a command menu and
 * maps digit keys and menu picks to actions on the route tracker. It also draws a maneuver box,
 * street text, a direction-arrow panel, a traffic sign and a timed notice overlay. The expected
 * order is construct, then initLayout once layout is set, then createMenuItems, then onStart.
 * After that, processFlags receives dirty-flag bits and refreshes the TextBuffers, icons and arrow
 * points that the draw methods paint later. Colours come from applyTheme and change only when the
 * day/night setting flips.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ManeuverScreen extends ItemContainer implements KeyListener {
    protected MenuCommand[] menuItems;
    /**
     * Paddings scale with screen width, so a 240-pixel-wide display gives 2*240/100 = 4 pixels
     * here and for innerPadding.
     */
    protected static final int edgePadding = (2 * DisplayMetrics.screenWidth) / 100;
    protected static final int innerPadding = (2 * DisplayMetrics.screenWidth) / 100;
    private static int topOffset = (4 * DisplayMetrics.screenWidth) / 100;
    /**
     * With a 240-pixel-wide screen this is 24 pixels of horizontal margin on each side of the
     * notice text, while topOffset and rowSpacing come out at 9.
     */
    private static int labelPadding = (10 * DisplayMetrics.screenWidth) / 100;
    private static int rowSpacing = (4 * DisplayMetrics.screenWidth) / 100;
    protected RouteController context;
    protected NavigationState session;
    protected ViewState viewState;
    protected int lineIndex;
    /**
     * Height of the top bar painted by drawCompass; the panel centre used for the arrow is
     * measured between this value and panelHeight.
     */
    private int headerHeight;
    protected int panelHeight;
    protected Bounds layout;
    protected GpsStatusBar statusBar;
    protected FontRef font;
    protected FontRef smallFont;
    protected FontRef textFont;
    private FontRef titleFont;
    private FontRef labelFont;
    protected int iconLeft;
    protected int viewWidth;
    protected int textWidth;
    protected int nextX;
    protected int nextY;
    protected int nextMaxWidth;
    protected int screenWidth;
    protected int gap;
    protected Image soundOffIcon;
    protected int soundX;
    protected int soundY;
    /**
     * Selects which layout processFlags rebuilds: 1 or 2 rebuild the route text and arrow, 3
     * rebuilds the hint text, and any other value, including the -1 set in onStart, rebuilds
     * nothing.
     */
    protected byte lastState;
    private int frameInset;
    private boolean themeDay;
    private int lineColor;
    private int panelColor;
    private int textColor;
    private int accentColor;
    private int shadowColor;
    /**
     * Four corners of the direction arrow in screen pixels: tip, one side corner, tail and the
     * other side corner, in the order drawArrows joins them.
     */
    private int[][] arrowPoints;
    private int arrowFill;
    private int arrowLine;
    private int arrowFillDay;
    private int arrowLineDay;
    private TextBuffer routeText;
    private TextBuffer streetText;
    private TextBuffer nextText;
    private Image overlayImage;
    protected Image trafficIcon;
    private Image maneuverIcon;
    protected Image gpsOffIcon;
    private TrafficEvent trafficEvent;
    /**
     * True while checkSegment reports a traffic event on the current segment. Each change of this
     * flag forces a street-text relayout.
     */
    private boolean trafficAhead;
    protected int rowIndex;
    protected char[] mainLabel;
    protected char[] subLabel;
    private short boxWidth;
    private short boxHeight;
    private int boxX;
    private int boxY;
    private int maneuverX;
    private int maneuverY;
    private int textX;
    private int textY;
    private int leftLabelX;
    private int subX;
    private int subY;
    /**
     * Pre-filled translucent backgrounds for the maneuver box, one per theme, sized once in
     * initLayout to boxWidth by boxHeight.
     */
    private Image dayBox;
    private Image nightBox;
    protected int imageX;
    protected int imageY;
    protected int imageAnchor;
    /**
     * Recomputed on every processFlags call when the extended feature is on; it gates both
     * drawNotice and the '#' key handler.
     */
    private boolean noticeVisible;
    private char[] line1;
    private char[] line2;
    /**
     * Shared by all instances, so whichever screen draws the notice first builds it. It is cleared
     * when the notice is hidden or the theme is toggled, so the next draw rebuilds it in the
     * current theme colour.
     */
    private static Image cachedBackground = null;
    private int infoX;
    private int infoY;
    private int infoWidth;
    private int infoHeight;
    private boolean useExtended;

    public final boolean hasTrafficAhead() {
        return this.trafficAhead;
    }

    /**
     * parentScreen must be a RouteController whose session and viewState already exist, because
     * they are dereferenced here. With a font height of 14, headerHeight becomes 2*(14+4) = 36.
     */
    public ManeuverScreen(int id, ScreenBase parentScreen) {
        super(id, null);
        this.iconLeft = 0;
        this.viewWidth = 0;
        this.textWidth = 0;
        this.soundOffIcon = ImageLoader.get("/i/general/sound_off.png", true);
        this.maneuverIcon = ImageLoader.get("/i/maneuver/D11.png", true);
        this.gpsOffIcon = ImageLoader.get("/i/general/gps_off.png", true);
        this.trafficAhead = false;
        this.noticeVisible = false;
        this.useExtended = true;
        this.context = (RouteController) parentScreen;
        this.session = this.context.session;
        this.viewState = this.session.viewState;
        this.arrowPoints = new int[4][2];
        this.font = ServerConfig.boldFont;
        this.smallFont = this.font;
        this.textFont = ServerConfig.boldFont;
        this.titleFont = ServerConfig.smallFont;
        this.headerHeight = 2 * (this.font.height + 4);
        this.trafficEvent = new TrafficEvent();
        this.themeDay = false;
        this.labelFont = ServerConfig.bodyFont;
    }

    /**
     * Requires layout to be set and maneuverIcon to be loaded, since sizes are derived from both.
     * It ends with applyTheme(true); because themeDay starts false, that call is what first fills
     * the colour fields.
     */
    protected final void initLayout() {
        int maxWidth = this.layout.right - this.layout.left - 2;

        DisplayUtil.layoutText(590, this.font, 2, maxWidth);
        this.routeText = new TextBuffer();
        this.streetText = new TextBuffer();
        this.nextText = new TextBuffer();
        this.overlayImage = null;

        this.frameInset = (8 * this.width) / 100;

        int rightEdge = this.layout.right - edgePadding - 1;
        int topEdge = this.layout.top + innerPadding;
        int leftEdge = this.layout.left + edgePadding + 1;

        // Box width is the icon column plus a label column, each padded twice. For example, an
        // icon 40 wide, "88.8" 30 wide and padding 4 give 40+8+30+8 = 86.
        this.boxWidth = (short) (this.maneuverIcon.getWidth() + edgePadding * 2
                + this.textFont.stringWidth("88.8") + edgePadding * 2);
        int labelHeight = this.textFont.height;
        String platform = ((AppController) this.controller).midletHost.getPlatformName();
        // these Sony Ericsson models need extra room for the label
        if (platform.indexOf("SonyEricssonX123") >= 0 || platform.indexOf("SonyEricssonC90") >= 0) {
            labelHeight += 14;
        }
        this.boxHeight = (short) (labelHeight + this.titleFont.height + innerPadding * 2);
        // The box is never shorter than the icon plus padding. With an icon 40 high and padding 4,
        // the minimum is 49, even if the two text rows need less.
        if (this.boxHeight < (short) (this.maneuverIcon.getHeight() + innerPadding * 2 + 1)) {
            this.boxHeight = (short) (this.maneuverIcon.getHeight() + innerPadding * 2 + 1);
        }

        int iconSectionWidth = this.maneuverIcon.getWidth() + edgePadding * 2;
        int percentLabelWidth = this.textFont.stringWidth("88.8") + edgePadding * 2;

        this.dayBox = DisplayUtil.createSolidImage(this.boxWidth, this.boxHeight, 16185336, 200);
        this.nightBox = DisplayUtil.createSolidImage(this.boxWidth, this.boxHeight, 0, 100);
        this.boxX = rightEdge - this.boxWidth;
        this.boxY = topEdge;

        // The icon is centred in the left column, and the two labels are centred horizontally in
        // the right column, one above the other.
        this.maneuverX = this.boxX + iconSectionWidth / 2;
        this.maneuverY = this.boxY + this.boxHeight / 2;
        this.textX = rightEdge - percentLabelWidth / 2;
        this.textY = topEdge;
        this.subX = this.textX;
        this.subY = this.textY + this.textFont.height + innerPadding;
        if (platform.indexOf("SonyEricssonX123") >= 0 || platform.indexOf("SonyEricssonC90") >= 0) {
            this.subY += 14;
        }
        this.leftLabelX = leftEdge + percentLabelWidth / 2;


        // The notice overlay geometry is computed only when the extended feature is on. drawNotice
        // relies on these values, and noticeVisible can only become true under the same flag.
        if (Flags.extended) {
            this.imageX = this.layout.left + edgePadding;
            this.imageY = this.layout.top + innerPadding;
            this.imageAnchor = 20;

            this.line1 = DisplayUtil.shapeChars(Strings.getCharArray(343));
            this.line2 = DisplayUtil.shapeChars(this.useExtended
                ? Strings.getCharArray(344)
                : Strings.getCharArray(345));

            int w1 = this.labelFont.charsWidthAll(this.line1);
            int w2 = this.labelFont.charsWidthAll(this.line2);
            this.infoWidth = Math.max(w1, w2) + labelPadding * 2;
            this.infoHeight = this.labelFont.height * 2 + rowSpacing * 3;
            this.infoX = (this.width - this.infoWidth) / 2;
            this.infoY = this.layout.bottom - topOffset - this.infoHeight;
        }

        applyTheme(true);
    }

    /**
     * The array index of each command is its identity: onCommandSelected finds the picked command
     * by reference and passes the index to handleCommand, so slots must not be reordered without
     * updating both switches.
     */
    protected final void createMenuItems() {
        this.menuItems = new MenuCommand[14];
        this.menuItems[1] = new MenuCommand(null, 0);

        // useExtended only chooses between two sets of string ids for slots 2, 3, 5, 6 and 7; the
        // actions behind the slots stay the same.
        if (this.useExtended) {
            this.menuItems[2] = new MenuCommand((short) 511);
            if (Flags.extended && Settings.navEnabled) {
                this.menuItems[7] = new MenuCommand((short) 428);
            }
            this.menuItems[5] = new MenuCommand((short) 440);
            this.menuItems[3] = new MenuCommand((short) 437);
            this.menuItems[3] = new MenuCommand((short) 437);
            if (Flags.extended && Settings.navEnabled) {
                this.menuItems[6] = new MenuCommand((short) 430);
            }
        } else {
            this.menuItems[2] = new MenuCommand((short) 512);
            if (Flags.extended && Settings.navEnabled) {
                this.menuItems[7] = new MenuCommand((short) 429);
            }
            this.menuItems[5] = new MenuCommand((short) 441);
            this.menuItems[3] = new MenuCommand((short) 438);
            this.menuItems[3] = new MenuCommand((short) 438);
            if (Flags.extended && Settings.navEnabled) {
                this.menuItems[6] = new MenuCommand((short) 431);
            }
        }

        this.menuItems[4] = new MenuCommand((short) 513);
        this.menuItems[9] = new MenuCommand((short) 539);
        this.menuItems[10] = new MenuCommand((short) 540);
        this.menuItems[8] = new MenuCommand(null);
        this.menuItems[13] = new MenuCommand((short) 443);
        this.menuItems[11] = new MenuCommand(null);
        this.menuItems[12] = new MenuCommand((short) 371);

        if (Flags.extraItems) {
            this.menuItems[0] = new MenuCommand((short) 395);
        }

        // Commands are inserted in slot order, and empty slots are skipped, so the menu order
        // follows the indices.
        for (int i = 0; i < this.menuItems.length; i++) {
            if (this.menuItems[i] != null) {
                insertCommand(this.menuItems[i]);
            }
        }

        addSoftKey(0);
    }

    /**
     * Runs when the screen becomes active. It reapplies the theme, resets lastState, rebuilds
     * lines and stores this screen id as the route mode. Then it syncs enabled state and labels
     * with current settings so that toggles made elsewhere show correctly.
     */
    public void onStart() {
        applyTheme(Settings.enabled);
        this.lastState = (byte) -1;
        updateLines();
        Settings.setRouteMode(getId());

        if (this.menuItems[6] != null) {
            // Slots 6 and 7 are enabled only while a preview is active and navigation is ready;
            // both are switched together.
            if (this.context.progress.isPreviewActive() && this.session.navReady) {
                this.menuItems[6].enabled = true;
                this.menuItems[7].enabled = true;
            } else {
                this.menuItems[6].enabled = false;
                this.menuItems[7].enabled = false;
            }
        }

        if (this.menuItems[11] != null) {
            int labelId = Settings.enabled ? 515 : 514;
            this.menuItems[11].setLabel(Strings.getString(labelId));
            // Sets position to 2 for the theme toggle entry each time the screen starts.
            this.menuItems[11].position = (byte) 2;
        }

        if (this.menuItems[1] != null) {
            int labelId = Settings.soundMuted ? 524 : 522;
            this.menuItems[1].setLabel(Strings.getString((short) labelId));
        }

        if (this.menuItems[8] != null) {
            int labelId = Settings.showTraffic ? 542 : 541;
            this.menuItems[8].setLabel(Strings.getString(labelId));
        }
    }

    /**
     * Matches by reference over all 14 slots and stops at the first hit. The command runs first,
     * and the toggled labels are refreshed afterwards so that they show the new setting. A command
     * not found in the array is ignored.
     */
    protected final void onCommandSelected(MenuCommand cmd) {
        int i = 0;
        while (i < 14) {
            if (cmd == this.menuItems[i]) {
                handleCommand(i);
                if (i == 11) {
                    cmd.setLabel(Strings.getString(Settings.enabled ? 515 : 514));
                }
                if (i == 1) {
                    int labelId = Settings.soundMuted ? 524 : 522;
                    this.menuItems[1].setLabel(Strings.getString(labelId));
                    refreshCommands();
                    int w = this.soundOffIcon.getWidth() + 2;
                    int h = this.soundOffIcon.getHeight() + 2;
                    // Only the sound icon area is repainted, one icon size plus 2 pixels up and to
                    // the left of soundX/soundY, so those coordinates mark the icon's bottom-right
                    // corner.
                    repaintRegion(this.soundX - w, this.soundY - h, w, h);
                }
                if (i == 8) {
                    int labelId = Settings.showTraffic ? 542 : 541;
                    cmd.setLabel(Strings.getString(labelId));
                    return;
                }
                return;
            }
            i++;
        }
    }

    /**
     * Only acts on screen id 2 and when useExtended is set. Using the MIDP key codes, '1', '2',
     * '5', '7' and '9' run commands 2, 3, 5, 6 and 7; '#' stops the notice channel while a notice
     * is shown; '0' starts it when it has headers.
     */
    protected final void onDigitKey(int screenId, int key) {
        if (screenId != 2) {
            return;
        }
        if (!this.useExtended) {
            return;
        }

        switch (key) {
            case 49:
                handleCommand(2);
                return;
            case 50:
                handleCommand(3);
                return;
            case 51:
            default:
                return;
            case 52:
                return;
            case 53:
                handleCommand(5);
                return;
            case 54:
                if (this.id == 400) {
                    return;
                }
                break;
            case 55:
                handleCommand(6);
                return;
            case 56:
                return;
            case 57:
                handleCommand(7);
                return;
            case 35:
                if (Flags.extended && this.noticeVisible) {
                    this.context.progress.statusChannel.stop();
                    return;
                }
                break;
            case 48:
                if (Flags.extended) {
                    RouteOfferChannel cfg = this.context.progress.statusChannel;
                    if (cfg.headers != null) {
                        cfg.start();
                        return;
                    }
                }
                // When '0' did not start the channel, the input language is asked whether the key
                // maps to a space; both outcomes end the method without further action.
                if (this.controller.getInputLanguage().matches((char) key, ' ')) {
                    return;
                }
                break;
        }
    }

    /**
     * Central dispatcher for menu slots and digit keys. Slots 6 and 7 also require the navigation
     * setting and a ready session, and are silently ignored otherwise.
     */
    private void handleCommand(int cmdIndex) {
        RouteTracker tracker;
        RouteController ctx;
        switch (cmdIndex) {
            case 0:
                if (Flags.extraItems) {
                    ((AppController) this.controller).call(null);
                }
                break;
            case 1:
                this.controller.setMuted(!Settings.soundMuted);
                return;
            case 2:
                this.context.progress.stopTracking();
                return;
            case 3:
                this.context.progress.showLayer(403);
                return;
            case 4:
                tracker = this.context.progress;
                tracker.owner.start(false);
                return;
            case 5:
                this.context.progress.showLayer(404);
                return;
            case 6:
                if (Flags.extended && Settings.navEnabled && this.session.navReady) {
                    this.context.progress.showLayer(800);
                    return;
                }
                break;
            case 7:
                if (Flags.extended && Settings.navEnabled && this.session.navReady) {
                    this.context.progress.requestUpdate();
                    return;
                }
                break;
            case 8:
                ctx = this.context;
                // Toggles camera visibility, pushes it to the route result view and marks settings
                // dirty so the change is persisted.
                Settings.showTraffic = !Settings.showTraffic;
                ctx.result.setCamerasVisible(Settings.showTraffic);
                Settings.dirty = true;
                return;
            case 9:
                this.context.progress.showLayer(401);
                return;
            case 10:
                this.context.progress.showLayer(400);
                return;
            case 11:
                tracker = this.context.progress;
                // Flipping the theme also updates the map theme and flushes the parent's screens.
                // The static notice background is dropped because its colour and alpha depend on
                // the theme.
                Settings.enabled = !Settings.enabled;
                tracker.owner.result.setDayTheme(Settings.enabled);
                tracker.parent.flushScreens();
                ManeuverScreen.cachedBackground = null;
                return;
            case 12:
                this.context.progress.showLayer(101);
                return;
            case 13:
                this.context.progress.onPaused();
                return;
        }
    }

    /**
     * Down and up page through the tracker's layers relative to this screen id, and only on screen
     * id 2 once progress exists.
     */
    protected final void onDown(int screenId) {
        if (screenId == 2 && this.context.progress != null) {
            this.context.progress.showPreviousLayer(getId());
        }
    }

    protected final void onUp(int screenId) {
        if (screenId == 2 && this.context.progress != null) {
            this.context.progress.showNextLayer(getId());
        }
    }

    /**
     * Reapplies the theme, which does nothing when it is unchanged, reloads the maneuver icon and
     * re-enables the sound command.
     */
    public final void onRefresh() {
        super.onRefresh();
        applyTheme(Settings.enabled);
        updateImage();

        if (this.menuItems != null && this.menuItems[1] != null) {
            this.menuItems[1].enabled = true;
            refreshCommands();
        }
    }

    /**
     * Does nothing when the requested theme is already active, so colours are assigned only on a
     * change. A highlight or separator flag equal to the sentinel compared here falls back to a
     * fixed default colour.
     */
    private void applyTheme(boolean isDay) {
        if (this.themeDay == isDay) {
            return;
        }

        if (this.statusBar != null) {
            this.statusBar.setDayMode(isDay);
        }

        this.highlightColor = (Flags.highlight == -16777216) ? 4477012 : Flags.highlight;
        this.separatorColor = (Flags.separator == -16777216) ? 16777215 : Flags.separator;

        if (isDay) {
            this.backColor = 16185336;
            this.selectionColor = 9611967;
            this.borderColor = 1914697;
            this.arrowFill = 16768256;
            this.arrowLine = 0;
            this.arrowFillDay = 7309504;
            this.arrowLineDay = 3821955;
            this.panelColor = 16381423;
            this.textColor = 0;
            this.lineColor = 12244460;
            this.accentColor = 15528179;
            this.shadowColor = 14352384;
        } else {
            this.backColor = 0;
            this.selectionColor = 10987431;
            this.borderColor = 16777215;
            this.arrowFill = 16768256;
            this.arrowLine = 4564953;
            this.arrowFillDay = 9097717;
            this.arrowLineDay = 4564953;
            this.panelColor = 337998;
            this.textColor = 16777215;
            this.lineColor = 10987431;
            this.accentColor = 0;
            this.shadowColor = 16777215;
        }

        this.themeDay = isDay;
    }

    protected abstract void updateLines();

    /**
     * Returns the traffic event's distance only while traffic is ahead with the extended and
     * navigation features on; otherwise it returns 0.
     */
    public final int getTrafficDelay() {
        if (Flags.extended && Settings.navEnabled && this.trafficAhead) {
            return this.trafficEvent.distance;
        }
        return 0;
    }

    /**
     * Processes one tick of dirty bits. The flags argument decides what to rebuild, while the
     * matching bits are cleared on viewState so they are not handled twice. Subclass onTick runs
     * first, then the overlay icon, the street text (bit 2), the subtitle (bit 4), the maneuver
     * icon, traffic state, notice visibility and the view-specific layout.
     */
    protected final void processFlags(int flags) {
        onTick(flags);

        if ((flags & 4096) != 0) {
            ViewState gps = this.viewState;
            gps.dirtyFlags &= ~4096;
            this.overlayImage = gps.icon;
        }
        updateHeading(flags, false);
        if ((flags & 4) != 0) {
            this.viewState.dirtyFlags &= ~4;
            this.nextText.setText(this.viewState.subtitle);
            // The subtitle is laid out to at most one line because paintScene draws only its first
            // line.
            DisplayUtil.layoutLines(this.nextText, this.smallFont, 1, this.nextMaxWidth);
        }
        updateImage();

        if (Flags.extended && Settings.navEnabled) {
            Location ps = this.session.snapshot;
            // Traffic is checked only in snapshot modes 1 and 4. In every other case an existing
            // traffic state is cleared, with a forced relayout.
            if (ps.mode == 1 || ps.mode == 4) {
                if (this.context.progress.checkSegment(this.trafficEvent, ps.distanceLeft)) {
                    // The traffic icon is loaded only when the distance left minus the event's
                    // startTime is at most 1000. For example, 5800 - 5000 = 800 shows the icon,
                    // while 7000 - 5000 = 2000 hides it even though traffic is still ahead.
                    if (ps.distanceLeft - this.trafficEvent.startTime <= 1000) {
                        this.trafficIcon = ImageLoader.get(TrafficEvent.getIconPath(this.trafficEvent.routeEnd), true);
                    } else {
                        this.trafficIcon = null;
                    }
                    if (!this.trafficAhead) {
                        this.trafficAhead = true;
                        updateHeading(0, true);
                    }
                } else if (this.trafficAhead) {
                    this.trafficAhead = false;
                    updateHeading(0, true);
                }
            } else if (this.trafficAhead) {
                this.trafficAhead = false;
                updateHeading(0, true);
            }
        } else if (this.trafficAhead) {
            this.trafficAhead = false;
            updateHeading(0, true);
        }

        if (Flags.extended) {
            RouteOfferChannel sc = this.context.progress.statusChannel;
            boolean visible = false;
            if (sc.headers != null) {
                // The notice stays visible while headers exist and the expiry is either -1,
                // meaning no expiry, or still in the future.
                if (sc.expiry != -1L && sc.expiry - System.currentTimeMillis() <= 0) {
                    visible = false;
                } else {
                    visible = true;
                }
            }
            this.noticeVisible = visible;
        }
        switch (this.lastState) {
            case 1:
            case 2: {
                // Route text is wrapped to at most 5 lines within the space between the two frame
                // insets, less 6 pixels on each side.
                int avail = this.screenWidth - (this.frameInset + 6) * 2;
                this.routeText.setText(this.viewState.getLabelText());
                DisplayUtil.layoutLines(this.routeText, this.font, 5, avail);
                int cx = this.screenWidth / 2;
                int cy = (this.headerHeight + this.panelHeight) / 2;
                this.viewState.dirtyFlags &= ~256;
                int heading = this.viewState.routeBearing;
                // tip, two side corners and tail of the direction arrow
                int arrowLength = this.layout.height / 3;
                int tailLength = arrowLength / 4;
                int sinA = TrigMath.cosine(heading * 1000000) / 1000;
                int cosA = TrigMath.sine(heading * 1000000) / 1000;
                this.arrowPoints[0][0] = cx + arrowLength * cosA / 100000;
                this.arrowPoints[0][1] = cy - arrowLength * sinA / 100000;
                int sinB = TrigMath.cosine((225 - heading) * 1000000) / 1000;
                this.arrowPoints[1][0] = cx + sinB * arrowLength / 100000;
                int cosB = TrigMath.sine((225 - heading) * 1000000) / 1000;
                this.arrowPoints[1][1] = cy - cosB * arrowLength / 100000;
                this.arrowPoints[2][0] = cx - tailLength * cosA / 100000;
                this.arrowPoints[2][1] = cy + tailLength * sinA / 100000;
                int sinC = TrigMath.cosine((-45 - heading) * 1000000) / 1000;
                this.arrowPoints[3][0] = cx + sinC * arrowLength / 100000;
                int cosC = TrigMath.sine((-45 - heading) * 1000000) / 1000;
                this.arrowPoints[3][1] = cy - cosC * arrowLength / 100000;
                return;
            }
            case 3: {
                if ((flags & 1024) != 0) {
                    int avail = this.screenWidth - (this.frameInset + 6) * 2;
                    this.viewState.dirtyFlags &= ~1024;
                    this.routeText.setText(this.viewState.hint);
                    DisplayUtil.layoutLines(this.routeText, this.font, 5, avail);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    protected abstract void onTick(int flags);

    /**
     * Runs on bit 2 or when forced. The overlay image reserves its width plus 6 on both sides, so
     * a view 200 wide with a 20-wide image leaves 200-2*26 = 148 for text.
     */
    private void updateHeading(int flags, boolean force) {
        if (!force && (flags & 2) == 0) {
            return;
        }

        int w = this.viewWidth;
        if (this.overlayImage != null) {
            w -= (this.overlayImage.getWidth() + 6) * 2;
        }
        this.textWidth = w;

        this.streetText.setText(this.viewState.getLabelText());
        DisplayUtil.layoutLines(this.streetText, this.font, this.lineIndex, this.textWidth);
    }

    /**
     * The street text is centred vertically inside lineIndex line slots. For example, with
     * lineIndex 3, one text line and font height 16, the text starts at y = 2+(2*16)/2 = 18. It is
     * centred horizontally to the right of the overlay image when one is shown.
     */
    protected final void drawHighlight(Graphics g, int color) {
        int imgRightX = -1;

        if (this.overlayImage != null) {
            int lineY = 2 + (this.lineIndex * this.font.height >> 1);
            int x = this.iconLeft;
            g.drawImage(this.overlayImage, x, lineY, Graphics.VCENTER | Graphics.LEFT);
            imgRightX = x + this.overlayImage.getWidth() + 6;
        }

        if (this.streetText.isNotEmpty()) {
            g.setColor(color);
            int startY = 2 + ((this.lineIndex - this.streetText.length) * this.font.height >> 1);
            int cx = (imgRightX <= 0) ? this.iconLeft + this.textWidth / 2
                                      : imgRightX + this.textWidth / 2;
            int lineH = this.font.height;

            while (true) {
                // drawNext returns a negative value once the last line has been drawn, which ends
                // the loop.
                int remaining = this.streetText.drawNext(g, this.font, cx, startY, Graphics.HCENTER | Graphics.TOP);
                if (remaining < 0) {
                    break;
                }
                startY += lineH;
            }
        }
    }

    protected final void paintScene(Graphics g) {
        if (this.nextText.isNotEmpty()) {
            g.setColor(this.borderColor);
            this.nextText.drawNext(g, this.smallFont, this.nextX, this.nextY, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws the panel between frameInset and panelHeight with a 30-pixel accent strip at the top.
     * A small stacked marker sits at the centre of the strip, and the route text wraps below it. A
     * double border and a double rule under the strip are drawn last so they stay on top.
     */
    protected final void drawPanel(Graphics g) {
        int px = 0 + this.frameInset;
        int pw = 0 + this.screenWidth - this.frameInset;
        int py = this.frameInset;
        int ph = this.panelHeight;

        g.setColor(this.panelColor);
        g.fillRect(px, py, pw - px, ph - py);
        g.setColor(this.accentColor);
        g.fillRect(px, py, pw - px, py + 30 - py);

        g.setColor(this.shadowColor);
        int midX = (px + pw) / 2;
        int cursorY = this.frameInset + 4;
        g.fillRect(midX - 4, cursorY, 8, 5);
        cursorY += 5;
        g.fillRect(midX - 3, cursorY, 6, 5);
        cursorY += 5;
        g.fillRect(midX - 2, cursorY, 4, 5);
        cursorY += 7;
        g.fillRect(midX - 3, cursorY, 6, 6);

        g.setColor(this.textColor);
        int lineGap = ServerConfig.bodyFont.height + 5;
        int cx = this.screenWidth / 2;
        int cy = this.frameInset + 30 + 5;

        if (this.routeText.isNotEmpty()) {
            int result;
            do {
                result = this.routeText.drawNext(g, ServerConfig.bodyFont, cx, cy, Graphics.HCENTER | Graphics.TOP);
                cy += lineGap;
            } while (result >= 0);
        }

        g.setColor(this.lineColor);
        int bx = 0 + this.frameInset;
        int bw = 0 + this.screenWidth - this.frameInset;
        int by = this.frameInset;
        int bh = this.panelHeight - 4;
        g.drawRect(bx, by, bw - bx, bh - by);
        g.drawRect(bx + 1, by + 1, bw - bx - 2, bh - by - 2);

        int lineY = this.frameInset + 30;
        g.drawLine(bx, lineY, bw, lineY);
        g.drawLine(bx, lineY + 1, bw, lineY + 1);
    }

    /**
     * Fills the arrow as the two triangles 0-1-2 and 0-2-3, then outlines it three times at shifts
     * of (-1,0), (+1,+1) and (0,-1). The net shift is zero, so arrowPoints end where they started.
     * The header bar is painted afterwards and covers any part of the arrow that reaches it.
     */
    protected final void drawCompass(Graphics g, boolean isDay) {
        int fillColor = isDay ? this.arrowFillDay : this.arrowFill;
        int lineColor = isDay ? this.arrowLineDay : this.arrowLine;

        g.setColor(fillColor);
        g.fillTriangle(this.arrowPoints[0][0], this.arrowPoints[0][1],
                       this.arrowPoints[1][0], this.arrowPoints[1][1],
                       this.arrowPoints[2][0], this.arrowPoints[2][1]);
        g.fillTriangle(this.arrowPoints[0][0], this.arrowPoints[0][1],
                       this.arrowPoints[2][0], this.arrowPoints[2][1],
                       this.arrowPoints[3][0], this.arrowPoints[3][1]);

        g.setColor(lineColor);
        drawArrows(g);
        shiftArrows(-1, 0);
        drawArrows(g);
        shiftArrows(1, 1);
        drawArrows(g);
        shiftArrows(0, -1);

        g.setColor(this.panelColor);
        g.fillRect(0, 0, this.width, this.headerHeight);
        g.setColor(this.lineColor);
        g.drawLine(0, this.headerHeight, this.width, this.headerHeight);

        g.setColor(this.textColor);
        int cy = 4;
        int cx = this.screenWidth / 2;

        if (this.routeText.isNotEmpty()) {
            int lineH = this.font.height;
            int result;
            do {
                result = this.routeText.drawNext(g, this.font, cx, cy, Graphics.HCENTER | Graphics.TOP);
                cy += lineH;
            } while (result >= 0);
        }
    }

    /**
     * Joins each corner to the next and wraps from the last back to the first, closing the
     * outline.
     */
    private void drawArrows(Graphics g) {
        int len = this.arrowPoints.length;
        for (int i = 0; i < len; i++) {
            int next = (i + 1) % len;
            g.drawLine(this.arrowPoints[i][0], this.arrowPoints[i][1],
                       this.arrowPoints[next][0], this.arrowPoints[next][1]);
        }
    }

    private void shiftArrows(int dx, int dy) {
        int len = this.arrowPoints.length;
        for (int i = 0; i < len; i++) {
            int[] pt = this.arrowPoints[i];
            pt[0] += dx;
            pt[1] += dy;
        }
    }

    /**
     * Makes sure the route tracker exists before the screen is used, because most handlers
     * dereference context.progress.
     */
    public void onPush() {
        super.onPush();
        this.context.ensureProgress();
    }

    public final void onPop() {
    }

    public final void onUpdate() {
        updateLines();
        super.flush();
    }

    protected final void onBack() {
        this.context.progress.onPaused();
    }

    /**
     * On screen id 2, fire starts a pending route only when the parent says navigation is
     * possible.
     */
    protected final void onFire(int screenId) {
        if (screenId == 2) {
            RouteController ctx = this.context;
            if (ctx.session.pending && ctx.parent.canNavigate()) {
                ctx.parent.setMode(ctx.session.pendingRoute, ctx.session.finished, false);
            }
        }
    }

    /**
     * An arrow id of -1 keeps the current icon; otherwise the icon is reloaded in the current
     * theme.
     */
    private void updateImage() {
        int iconId = this.viewState.getArrowId();
        if (iconId != -1) {
            this.maneuverIcon = this.controller.loadImage(iconId, null, Settings.enabled);
        }
    }

    /**
     * Draws the themed box background, a border one pixel outside it and the centred maneuver
     * icon. It then draws the main and sub labels, so mainLabel and subLabel must be non-null
     * before this runs.
     */
    protected final void drawInfo(Graphics g) {
        if (Settings.enabled) {
            g.drawImage(this.dayBox, this.boxX, this.boxY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(this.nightBox, this.boxX, this.boxY, Graphics.TOP | Graphics.LEFT);
        }
        DisplayUtil.drawBorder(g, this.boxX - 1, this.boxY - 1, this.boxX + this.boxWidth, this.boxY + this.boxHeight, 0, 0);
        if (this.maneuverIcon != null) {
            g.drawImage(this.maneuverIcon, this.maneuverX, this.maneuverY, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(this.borderColor);
        this.textFont.drawChars(this.mainLabel, g, 0, this.mainLabel.length, this.textX, this.textY, Graphics.HCENTER | Graphics.TOP);
        this.titleFont.drawChars(this.subLabel, g, 0, this.subLabel.length, this.subX, this.subY, Graphics.HCENTER | Graphics.TOP);
    }

    protected final void drawSign(Graphics g) {
        if (this.trafficAhead && this.trafficIcon != null) {
            g.drawImage(this.trafficIcon, this.imageX, this.imageY, this.imageAnchor);
        }
    }

    /**
     * The background is built lazily at notice size in the theme's colour and alpha and reused
     * across frames. Hiding the notice drops it.
     */
    protected final void drawNotice(Graphics g) {
        if (this.noticeVisible) {
            Image bg = ManeuverScreen.cachedBackground;
            if (bg == null) {
                int color = Settings.enabled ? 16185336 : 0;
                int alpha = Settings.enabled ? 200 : 100;
                bg = DisplayUtil.createSolidImage(this.infoWidth, this.infoHeight, color, alpha);
                ManeuverScreen.cachedBackground = bg;
            }
            g.drawImage(bg, this.infoX, this.infoY, Graphics.TOP | Graphics.LEFT);
            DisplayUtil.drawBorder(g, this.infoX - 1, this.infoY - 1,
                                   this.infoX + this.infoWidth, this.infoY + this.infoHeight, 0, 0);
            g.setColor(this.borderColor);
            int cx = this.width / 2;
            int row1 = this.infoY + rowSpacing;
            this.labelFont.drawChars(this.line1, g, cx, row1, Graphics.HCENTER | Graphics.TOP);
            int row2 = row1 + (this.labelFont.height + rowSpacing);
            this.labelFont.drawChars(this.line2, g, cx, row2, Graphics.HCENTER | Graphics.TOP);
        } else {
            ManeuverScreen.cachedBackground = null;
        }
    }

    /**
     * Key 1 moves rowIndex back by one and flushes. Every key, handled or not, returns false.
     */
    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            case 1:
                this.rowIndex--;
                flush();
                return false;
            default:
                return false;
        }
    }
}
