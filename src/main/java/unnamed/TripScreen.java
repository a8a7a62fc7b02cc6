package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The moving-map guidance view (ad 400, handler RouteController): the map that RouteController.result
 * (RouteInfo) draws around the car fills the screen under the street bar, with the maneuver box (arrow and
 * distance), the next street, the traffic sign and the status notice of ManeuverScreen over it. The
 * ManeuverScreen menu and layer keys switch to the arrow view (401) and back; up tilts the map (3D),
 * down lays it flat (2D); day and night follow Settings.enabled (RouteInfo.setDayTheme).
 */
public final class TripScreen extends ManeuverScreen {
    private static final String DESTINATION_ICON = "/i/general/destination.png";
    private int mapTop;
    private GuidanceMap startedMap;
    private boolean tilted;
    private char[] distanceText = new char[0];

    public TripScreen(int id, ScreenBase parent) {
        super(id, parent);
    }

    public final void onEnter() {
        super.onEnter();
        lineIndex = 1;
        mapTop = lineIndex * font.height + 4;
        layout = new Bounds(0, mapTop, width - 1, height - 1, 2);
        screenWidth = width;
        viewWidth = width - (ManeuverScreen.edgePadding << 1);
        iconLeft = ManeuverScreen.edgePadding;
        nextMaxWidth = width - (ManeuverScreen.edgePadding << 1);
        nextX = width / 2;
        nextY = height - smallFont.height - ManeuverScreen.innerPadding;
        soundX = width - ManeuverScreen.edgePadding;
        soundY = nextY - ManeuverScreen.innerPadding;
        mainLabel = distanceText;
        subLabel = distanceText;
        // the size RouteInfo draws the map at (GameNavigationThread.getAudioPlayer passes it on)
        context.mapWidth = width;
        context.mapHeight = height - mapTop;
        super.initLayout();
    }

    // the guidance menu, without "moving map" (this view)
    public final void onPush() {
        super.onPush();
        clearCommands();
        createMenuItems();
        removeCommand(menuItems[10]);
    }

    public final void onStart() {
        super.onStart();
        tilted = Settings.soundLevel != 0;
        GuidanceMap map = context.result;
        if (map != null && map != startedMap) {
            startedMap = map;
            map.start(width, height - mapTop, ServerConfig.secondaryFont, DESTINATION_ICON);
            map.setDayTheme(Settings.enabled);
            map.updateLocation(null, false, true);
        }
    }

    protected final void updateLines() {
        synchronized (viewState) {
            byte state = context.currentState();
            int flags;
            if (lastState != state) {
                flags = 65535;
                lastState = state;
            } else {
                flags = viewState.dirtyFlags;
            }
            super.processFlags(flags);
        }
    }

    protected final void onTick(int flags) {
        if ((flags & 0x20) != 0) {
            int distance = viewState.getDistanceLeft();
            if (distance < 0) {
                distanceText = new char[0];
            } else {
                distanceText = DisplayUtil.shapeChars(DisplayUtil.formatDistance(Settings.isMetric(), distance, (byte) 1, ' ', false));
            }
            mainLabel = distanceText;
        }
    }

    protected final void paintBody(Graphics g) {
        switch (lastState) {
            case 1:
                drawCompass(g, false);
                return;
            case 2:
                drawCompass(g, true);
                return;
            case 3:
                g.setColor(backColor);
                g.fillRect(0, 0, width, height);
                drawPanel(g);
                return;
        }
        g.setColor(backColor);
        g.fillRect(0, mapTop, width, height - mapTop);
        GuidanceMap map = context.result;
        if (map != null) {
            map.paint(g, 0, mapTop);
        }
        g.setColor(highlightColor != -16777216 ? highlightColor : Flags.highlight);
        g.fillRect(0, 0, width, mapTop);
        drawHighlight(g, separatorColor);
        if (viewState.getNextArrowId() != -1) {
            drawInfo(g);
        }
        paintScene(g);
        drawSign(g);
        drawNotice(g);
        if (Settings.soundMuted) {
            g.drawImage(soundOffIcon, soundX, soundY, 40);
        }
        if (viewState.visible) {
            g.drawImage(gpsOffIcon, layout.left + ManeuverScreen.edgePadding, layout.bottom - ManeuverScreen.innerPadding, 36);
        }
    }

    /** Up: the tilted (3D) map. */
    protected final void onLeft(int key) {
        if (key == 2 && !tilted) {
            setTilt(true);
        }
    }

    /** Down: the flat (2D) map. */
    protected final void onRight(int key) {
        if (key == 2 && tilted) {
            setTilt(false);
        }
    }

    private void setTilt(boolean on) {
        tilted = on;
        Settings.soundLevel = on ? 1 : 0;
        if (context.result != null) {
            context.result.setViewMode(on ? 1 : 0);
        }
        flush();
    }
}
