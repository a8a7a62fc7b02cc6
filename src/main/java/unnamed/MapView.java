/*
 * Draws a map image inside a framed viewport and lets keypad keys move a crosshair cursor over it,
 * snap to nearby markers, pan the map when the cursor reaches an edge, and change zoom through an
 * on-screen slider. The host MapScreen supplies the image, the item lists, the projection and
 * every actual map move. This view keeps the cursor, the marker arrays and the mode: 1 is the
 * cursor, 2 is the image drawn shifted, 3 is the zoom slider. It repaints only what changed.
 * setViewport must run before painting or key handling, because it builds the frame, the slider
 * and the fixed overlays that most methods index. Key handlers and the repeat callback valueAt
 * feed moveCursor, returnHome and the zoom methods, while loadMap and onUpdate reproject markers
 * after the host changes the map or the position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract because onLoaded and updateLines are empty hooks here; the timer scheduled in showLabel
 * calls back into this object.
 */
public abstract class MapView extends ItemContainer implements Callback, KeyListener {

    // Frame bounds
    private static int borderWidth = 5 * DisplayMetrics.unit / 100;
    /**
     * Viewport rectangle in component coordinates. Markers and the cursor are stored relative to
     * viewX/viewY, and that offset is added only when drawing or repainting.
     */
    private int viewX, viewY, viewWidth, viewHeight;
    /**
     * Bounds item inset by borderWidth on each side of the viewport; after setViewport clears the
     * children it is the only one.
     */
    private Bounds frame;

    // Marker images
    protected Marker[] overlays;
    /**
     * Result markers of type 99 built in onStart; null when there are none. findMarkerAt checks
     * them before slot items and overlays.
     */
    protected Marker[] markers;
    /**
     * Markers for the host's slot items, rebuilt by loadOverlays. They are drawn first, so
     * everything else paints over them.
     */
    private Marker[] extraMarkers;

    /**
     * Null before the first load and after onPop; paintScene then draws only the background and
     * separator.
     */
    private Image mapImage;
    /**
     * Marker under the cursor, or null. The normal draw loops skip it, and it is painted last with
     * a double black frame.
     */
    private Marker selected;

    /**
     * After a successful project call, the pixel position is read from projectedX/projectedY
     * relative to the viewport.
     */
    protected Projection projector;

    // Translucent row used to fill the range circle
    private int[] shadowPixels;

    /**
     * routing changes only through setRouting, which turns it back off unless the waypoint status
     * is 1.
     */
    private boolean routing,     // Following the current position
    cursorMoved, // Recentering already requested
    firstMove;   // Suppress initial position jump

    /**
     * home is the cursor's rest point, the viewport centre after resetCursor or routeToCursor; in
     * mode 2 the image is drawn offset by cursor minus home.
     */
    private int homeX, homeY, cursorX, cursorY;

    /**
     * When false, drawMarkers draws nothing; moveCursor in mode 2 and a successful returnHome
     * clear it, and loads and resets set it again.
     */
    private boolean overlaysVisible;
    /**
     * Set by loadMap when the range circle around cursorPos should be drawn.
     */
    private boolean hasRoute;
    /**
     * Centre and accuracy radius for the range circle, taken from the game state in loadMap.
     */
    private Coordinates cursorPos;

    private Image panTop, panLeft, panRight, panBottom;
    /**
     * Timer handle that showLabel cancels and reschedules each time it shows marker info.
     */
    private CacheNode timer;
    private ZoomSlider zoomSlider;
    protected String statusText;
    protected TextBuffer messageLabel;
    protected TextBuffer hintLabel;
    protected TextBuffer infoLabel;
    /**
     * Time of the last loadMap; onUpdate measures elapsed time from it to choose how far to zoom
     * when recentering.
     */
    private long lastMoveTime;

    protected int mode;

    protected MapScreen host;

    /**
     * While false in mode 1, the crosshair and pan arrows are not painted; it is cleared while a
     * map move is under way.
     */
    protected boolean redrawNeeded;
    protected boolean busy;
    private boolean active = true;

    /**
     * Each size is a percentage of DisplayMetrics.unit. The "| 1" sets the low bit, so the value
     * is odd (a shape can centre on one pixel) and never 0. Unit 100 gives scrollStep 3,
     * markerSize 9 and markerGap 3.
     */
    private static final int scrollStep = 2 * DisplayMetrics.unit / 100 | 1;
    private static int markerSize = 9 * DisplayMetrics.unit / 100 | 1;
    private static int markerGap = 3 * DisplayMetrics.unit / 100 | 1;
    private static int edgeMargin = 10 * DisplayMetrics.unit / 100;
    /**
     * Half the crosshair plus one (5 when markerSize is 9): a marker within this distance on both
     * axes counts as under the cursor.
     */
    private static int snapRadius = (markerSize >> 1) + 1;
    protected static final int smallMargin = 2 * DisplayMetrics.unit / 100;
    /**
     * Minimum cursor offset from home on either axis before returnHome asks the host to move the
     * map.
     */
    private static final int dragThreshold = 6 * DisplayMetrics.unit / 100;

    /**
     * Builds only the state that needs no viewport size; the frame, slider and overlays come later
     * from setViewport.
     */
    protected MapView(int params, ScreenBase screen, String title) {

        super(params, null);

        cursorPos = new Coordinates();
        // Cast at once, so a screen that is not a MapScreen fails here with ClassCastException.
        host = (MapScreen) screen;
        messageLabel = new TextBuffer(null, 1);
        hintLabel = new TextBuffer(null, 1);
        infoLabel = new TextBuffer(null, 1);
        statusText = Strings.text(143);
        mode = 1;
        overlaysVisible = true;
        redrawNeeded = true;
        busy = false;
        // Pan images are loaded only when panning is enabled; drawPanArrows and the digit keys
        // 2/4/6/8 test the same flag before use.
        if (Colors.panEnabled) {
            panTop = ImageLoader.get("/i/general/pan_top.png", true);
            panLeft = ImageLoader.get("/i/general/pan_left.png", true);
            panRight = ImageLoader.get("/i/general/pan_right.png", true);
            panBottom = ImageLoader.get("/i/general/pan_bottom.png", true);
        }
        cursorMoved = false;
        routing = false;
        // Makes the first onUpdate after a start skip recentering.
        firstMove = true;
        lastMoveTime = 0;
        timer = new CacheNode(0);

    }

    protected final void setSize(int w, int h) {
        super.setSize(w, h);
    }

    protected final void setViewport(int x, int y, int w, int h) {
        // viewX is always 0; the parameter x is reused below to hold measured string widths.
        viewX = 0;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
        clearChildren();
        frame = new Bounds(viewX + borderWidth, viewY + borderWidth, viewX + viewWidth - borderWidth,
                viewY + viewHeight - borderWidth, 0);
        frame.addFlags(2, true);
        addItem(frame);
        host.setOrigin(viewWidth, viewHeight);
        zoomSlider = new ZoomSlider(host, active);
        // Bar width is 15% of the unit and forced odd so the glyph midlines in drawZoomSlider fall
        // on a pixel.
        zoomSlider.barWidth = 15 * DisplayMetrics.unit / 100;
        if (zoomSlider.barWidth % 2 == 0) {
            zoomSlider.barWidth++;
        }
        // The slider height is fitted to the view: a 15 px button at each end plus 13 level rows
        // of index px. With viewHeight 200, y is first 180, index is (180-30)/13 = 11, y becomes
        // 30 + 11*13 = 173, and rowHeight (200-173)/2 = 13 centres it vertically.
        zoomSlider.y = viewHeight - 10 - 10;
        zoomSlider.index = (zoomSlider.y - 15 - 15) / 13;
        // Row height is capped at the bar width, so rows are never taller than they are wide.
        if (zoomSlider.index > zoomSlider.barWidth) {
            zoomSlider.index = zoomSlider.barWidth;
        }
        zoomSlider.y = 15 + 15 + zoomSlider.index * 13;
        zoomSlider.rowHeight = (viewHeight - zoomSlider.y) / 2;
        // columnWidth holds the viewport top; drawZoomSlider translates by columnWidth +
        // rowHeight.
        zoomSlider.columnWidth = viewY;
        String s1 = Strings.text(358);
        // The label box is the widest of the three slider strings in the body font plus 2 px; its
        // height is the font height plus 2.
        zoomSlider.width = ServerConfig.bodyFont.charsWidth(s1.toCharArray(), 0, s1.length());
        s1 = Strings.text(359);
        if ((x = ServerConfig.bodyFont.charsWidth(s1.toCharArray(), 0, s1.length())) > zoomSlider.width) {
            zoomSlider.width = x;
        }
        s1 = Strings.text(360);
        if ((x = ServerConfig.bodyFont.charsWidth(s1.toCharArray(), 0, s1.length())) > zoomSlider.width) {
            zoomSlider.width = x;
        }
        zoomSlider.width += 2;
        zoomSlider.height = ServerConfig.bodyFont.height + 1 + 1;
        // drawLabel draws these three shaped strings beside rows 1, 5 and 11.
        zoomSlider.label = DisplayUtil.getShapedText(358);
        zoomSlider.hint = DisplayUtil.getShapedText(359);
        zoomSlider.detail = DisplayUtil.getShapedText(360);
        // Fixed overlays, each built with its own index as the second argument. 0 is the selected
        // item (plain cross or its icon), 1 the origin, 2 the destination, 3 the current position
        // moved by onUpdate, 4 the pin dropped at the cursor, and 5 the maneuver.
        overlays = new Marker[6];
        Marker marker;
        (marker = new Marker(this, 0)).setImage(0, null, null, true);
        overlays[0] = marker;
        (marker = new Marker(this, 1)).setImage(0, ImageLoader.get("/i/general/origin.png"), null, true);
        overlays[1] = marker;
        (marker = new Marker(this, 2)).setImage(0, ImageLoader.get("/i/general/destination.png"), null, true);
        overlays[2] = marker;
        (marker = new Marker(this, 3)).setImage(0, ImageLoader.get("/i/general/ur_here.png"), null, true);
        overlays[3] = marker;
        (marker = new Marker(this, 4)).setImage(0, ImageLoader.get("/i/general/pin.png"), null, true);
        overlays[4] = marker;
        (marker = new Marker(this, 5)).setImage(0, ImageLoader.get("/i/general/maneuver_marker.png"), null, true);
        overlays[5] = marker;
        // No range circle until loadMap finds a usable position.
        hasRoute = false;
        // The same projector is passed to host.checkAvailability in onUpdate, whose result
        // onUpdate then reads from it.
        projector = host.getMapView();

    }

    /**
     * When inactive, every digit goes to the superclass. Otherwise digits are dispatched by mode
     * and screenId, and any key left unhandled is passed up as well.
     */
    protected void onDigitKey(int screenId, int key) {
        if(!active){
            super.onDigitKey(screenId, key);
        }
        else{
            boolean handled = true;
            // In cursor mode, screenId 2 handles navigation digits; other screens use * and # to
            // open the zoom slider.
            if (mode == 1) {
                if (screenId == 2) {
                    switch (key) {
                        // * and # do nothing on this screen but still count as handled.
                        case 42: // '*'
                        case 35: // '#'
                            break;
                        case 48: // '0'
                            // 0 turns on following of the current position (action 3 calls
                            // setRouting(true)).
                            runAction(3);
                            break;
                        case 50: // '2'
                            // A pan key places the cursor at the middle of an edge and lets
                            // returnHome move the map by the offset from home. With viewWidth 240,
                            // key 2 puts the cursor at (120, 0).
                            if (Colors.panEnabled) {
                                cursorX = viewWidth >> 1;
                                cursorY = 0;
                                returnHome(true);
                                break;
                            }
                            // without pan images the remaining arrow keys fall through
                        case 56: // '8'
                            if (Colors.panEnabled) {
                                cursorX = viewWidth >> 1;
                                cursorY = viewHeight;
                                returnHome(true);
                                break;
                            }
                        case 52: // '4'
                            if (Colors.panEnabled) {
                                cursorX = 0;
                                cursorY = viewHeight >> 1;
                                returnHome(true);
                                break;
                            }
                        case 54: // '6'
                            if (Colors.panEnabled) {
                                cursorX = viewWidth;
                                cursorY = viewHeight >> 1;
                                returnHome(true);
                                break;
                            }
                            // Reached by 6 without pan images, and by 2, 8 and 4 through the
                            // fall-through.
                            setRouting(false);
                            handled = false;
                            break;
                        case 55: // '7'
                            // 7 and 9 run actions 7 and 8 (host resume or pause when auto-pan is
                            // set) unless busy; both stop following.
                            if (!busy) {
                                runAction(7);
                            }
                            setRouting(false);
                            break;
                        case 57: // '9'
                            if (!busy) {
                                runAction(8);
                            }
                            setRouting(false);
                            break;
                        default:
                            setRouting(false);
                            handled = false;
                            break;
                    }
                } else {
                    switch (key) {
                        case 42: // '*'
                        case 35: // '#'
                            enterZoom(key);
                            break;
                        default:
                            handled = false;
                            break;
                    }
                }
            } else if (screenId == 1) {
                switch (key) {
                    case 35: // '#'
                        zoomStep(true);
                        break;
                    case 42: // '*'
                        zoomStep(false);
                        break;
                    default:
                        container.cancel();
                        break;
                }
            } else {
                switch (key) {
                    case 35: // '#'
                    case 42: // '*'
                        finishZoom();
                        break;
                    default:
                        container.cancel();
                        break;
                }
            }
            if (!handled) {
                super.onDigitKey(screenId, key);
            }
        }
    }

    /**
     * Paints the background and a separator line just above the map. If an image is loaded, it
     * then draws the map clipped to the viewport plus what the mode adds: mode 2 the shifted image
     * only, mode 1 markers with crosshair and pan arrows, mode 3 markers with the slider.
     */
    protected final void paintScene(Graphics gc) {
        gc.setColor(Colors.backgroundColor);
        gc.fillRect(0, 0, width, height);
        gc.setColor(2833217);
        gc.drawLine(0, viewY - 1, width, viewY - 1);
        if (mapImage == null) {
            return;
        }
        // Everything below is clipped to the viewport; both return paths call restoreClip to undo
        // it.
        gc.clipRect(viewX, viewY, viewWidth, viewHeight);
        if (mode == 2) {
            // The image moves by the cursor's distance from home: cursor 240 with home 120 shifts
            // it 120 px right. Markers are not drawn in this mode.
            int x = viewX + (cursorX - homeX);
            int y = viewY + (cursorY - homeY);
            gc.drawImage(mapImage, x, y, 0);
            restoreClip(gc);
            return;
        }
        gc.drawImage(mapImage, viewX, viewY, 0);
        drawMarkers(gc);
        switch (mode) {
            default:
                break;

            case 1:
                // The crosshair and arrows are hidden while redrawNeeded is false.
                if (redrawNeeded) {
                    drawCrosshair(gc);
                    if (Colors.panEnabled) {
                        drawPanArrows(gc);
                    }
                }
                break;

            case 3:
                drawZoomSlider(gc);
                break;
        }
        restoreClip(gc);
    }

    /**
     * Draws back to front: slot items and results (each array from last to first), then overlays
     * in index order, then the selected marker and its frame on top, then the range circle.
     * Markers with state 0 are skipped.
     */
    private void drawMarkers(Graphics g) {
        if (!overlaysVisible) {
            return;
        }
        Marker mark;
        int j = extraMarkers == null ? 0 : extraMarkers.length;
        for (int l = j - 1; l >= 0; l--) {
            if ((mark = extraMarkers[l]) != selected && mark.state != 0) {
                mark.draw(g, viewX, viewY, viewWidth, viewHeight);
            }
        }
        j = markers == null ? 0 : markers.length;
        for (int l = j - 1; l >= 0; l--) {
            if ((mark = markers[l]) != selected && mark.state != 0) {
                mark.draw(g, viewX, viewY, viewWidth, viewHeight);
            }
        }

        for (int j2 = 0; j2 < overlays.length; j2++) {
            if ((mark = overlays[j2]) != selected && mark.state != 0) {
                mark.draw(g, viewX, viewY, viewWidth, viewHeight);
            }
        }

        // The pin is reset after the overlay loop on every paint, so it shows only in passes where
        // something set its state beforehand.
        overlays[4].state = 0;
        if (selected != null && selected.state != 0) {
            // The frame box uses the rounded-up half size around the centre. Width 9 gives half 5,
            // so the box runs from x-5 to x+5. The two black rectangles are then drawn 1 and 2 px
            // outside it.
            int half = selected.width + 1 >> 1;
            int left = selected.x - half;
            int right = selected.x + half;
            half = selected.height + 1 >> 1;
            int top = selected.y - half;
            int bottom = selected.y + half;
            // Nothing is drawn when the box starts past the right or bottom edge of the viewport.
            if (left >= viewWidth || top >= viewHeight) {
                return;
            }
            selected.draw(g, viewX, viewY, viewWidth, viewHeight);
            left--;
            right++;
            top--;
            bottom++;
            g.setColor(0);
            g.drawRect(viewX + left, viewY + top, right - left, bottom - top);
            g.drawRect(viewX + left - 1, viewY + top - 1, right - left + 2, bottom - top + 2);
        }
        if (hasRoute) {
            drawRangeCircle(g);
        }
    }

    /**
     * Fills a translucent disc around the current position with a midpoint circle walk. The radius
     * comes from the zoom level when the position has no accuracy radius, otherwise from that
     * radius scaled by the host's zoom scale. It is always clamped to 9..maxRadius.
     */
    private void drawRangeCircle(Graphics g) {
        // Created on first use at the full component width. No row is wider than 2*maxRadius,
        // which never exceeds width, so one buffer serves every row.
        if (shadowPixels == null) {
            shadowPixels = new int[width];
            for (int i = 0; i < width; i++) {
                shadowPixels[i] = 1882692068;
            }
        }
        // A position that cannot be projected draws nothing.
        if (!projector.project(cursorPos.x, cursorPos.y, 0)) {
            return;
        }
        int centerX = projector.projectedX + viewX;
        int centerY = projector.projectedY + viewY;
        int maxRadius = width > height ? height / 2 : width / 2;
        int radius;
        if (cursorPos.radius <= 0) {
            // Without a radius the disc shrinks as the level rises. With maxRadius 120, level 0
            // gives 9 + 12*111/13 = 111 and level 12 gives 9.
            radius = 9 + (13 - host.getZoomLevel() - 1) * (maxRadius - 9) / 13;
        } else {
            int span;
            // A zoom scale of 0 is treated as 1 so the division below cannot fail.
            if ((span = host.getZoomScale()) == 0) {
                span = 1;
            }
            // Scales the accuracy radius into pixels: maxRadius 120, radius 50 and span 400 give
            // 120*100/400/2 = 15.
            radius = maxRadius * (cursorPos.radius << 1) / span / 2;
        }
        if (radius < 9) {
            radius = 9;
        }
        if (radius > maxRadius) {
            radius = maxRadius;
        }
        // Midpoint circle, filled one horizontal row at a time
        int error = 1 - radius;
        // error decides when dy steps inward, and stepX and stepY carry the running increments.
        // Each pass fills the rows at centerY±dy (width 2dx) and centerY±dx (width 2dy), so
        // horizontal spans cover all eight octants.
        int stepX = 1;
        int stepY = radius * -2;
        int dx = 0;
        int dy = radius;
        // The centre row spans the full diameter; the last drawRGB argument enables alpha
        // blending.
        g.drawRGB(shadowPixels, 0, width, centerX - radius, centerY, radius * 2, 1, true);
        while (dx < dy) {
            if (error >= 0) {
                g.drawRGB(shadowPixels, 0, width, centerX - dx, centerY + dy, dx * 2, 1, true);
                g.drawRGB(shadowPixels, 0, width, centerX - dx, centerY - dy, dx * 2, 1, true);
                dy--;
                stepY += 2;
                error += stepY;
            }
            dx++;
            stepX += 2;
            error += stepX;
            g.drawRGB(shadowPixels, 0, width, centerX - dy, centerY + dx, dy * 2, 1, true);
            g.drawRGB(shadowPixels, 0, width, centerX - dy, centerY - dx, dy * 2, 1, true);
        }
    }

    /**
     * Draws each arrow 2 px inside the middle of a viewport edge, using MIDP anchor constants: 17
     * HCENTER|TOP, 6 VCENTER|LEFT, 10 VCENTER|RIGHT, 33 HCENTER|BOTTOM.
     */
    private void drawPanArrows(Graphics g) {
        if (Colors.panEnabled) {
            int midX = viewX + viewWidth / 2;
            int midY = viewY + viewHeight / 2;
            g.drawImage(panTop, midX, viewY + 2, 17);
            g.drawImage(panLeft, viewX + 2, midY, 6);
            g.drawImage(panRight, viewX + viewWidth - 2, midY, 10);
            g.drawImage(panBottom, midX, viewY + viewHeight - 2, 33);
        }
    }

    /**
     * Draws the slider 5 px from the left, translated down by columnWidth + rowHeight. It has a 15
     * px button at each end and 13 level rows between them, a filled block on the current level,
     * and a double frame, pointer and labels at the slider cursor. The early return comes before
     * the translate, which is undone at the end.
     */
    private void drawZoomSlider(Graphics g) {
        ZoomSlider slider = zoomSlider;
        // Nothing is drawn until enterZoom sets focused.
        if (!slider.focused) {
            return;
        }
        int level = slider.screen.getZoomLevel();
        int top = slider.columnWidth + slider.rowHeight;
        g.translate(5, top);
        g.setColor(0);
        g.drawLine(0, 1, 0, slider.y - 1);
        g.drawLine(slider.barWidth, 1, slider.barWidth, slider.y - 1);
        // "zoom in" button
        g.setColor(0);
        g.fillRect(1, 0, slider.barWidth - 1, 16);
        g.setColor(16777215);
        // The glyph is 13 px on bars wider than 15, otherwise 90% of the bar width.
        int size = 15 < slider.barWidth ? 13 : 9 * slider.barWidth / 10;
        int mid = slider.barWidth / 2;
        // Two slanted strokes crossed by two horizontal ones form a # glyph, centred on y 7 in the
        // top button.
        g.drawLine(mid - size / 6 + 1, 7 - size / 2, mid - size / 6 - 1, 7 + size / 2);
        g.drawLine(mid + size / 6 + 1, 7 - size / 2, mid + size / 6 - 1, 7 + size / 2);
        g.drawLine(mid - size / 2, 7 - size / 6, mid + size / 2, 7 - size / 6);
        g.drawLine(mid - size / 2, 7 + size / 6, mid + size / 2, 7 + size / 6);
        // "zoom out" button
        g.setColor(0);
        g.fillRect(1, slider.y - 15, slider.barWidth - 1, 16);
        g.setColor(16777215);
        // The bottom button gets an X plus a horizontal stroke through y-7, an * glyph. half is
        // the X's vertical inset, kept at least 2.
        int third = slider.barWidth / 3;
        int inset = third - 1;
        int half;
        if ((half = third >> 1) <= 2) {
            half = 2;
        }
        int crossTop = slider.y - 15 + half;
        g.drawLine(inset, crossTop, slider.barWidth - inset, slider.y - half);
        g.drawLine(slider.barWidth - inset, crossTop, inset, slider.y - half);
        int lineInset = slider.barWidth / 3 - half;
        int lineY = slider.y - 7;
        g.drawLine(lineInset, lineY, slider.barWidth - lineInset, lineY);
        // level rows
        g.setColor(16777215);
        // A white well between the buttons, with a black separator line every index px.
        g.fillRect(1, 16, slider.barWidth - 1, slider.y - 15 - 15 - 1);
        g.setColor(0);
        for (int row = 15 + slider.index; row < slider.y - 15 - 1; row += slider.index) {
            g.drawLine(1, row, slider.barWidth - 1, row);
        }
        g.setColor(0);
        // The current zoom level's row is filled black, inset inside its separators.
        g.fillRect(3, 15 + slider.index * level + 1 + 2, slider.barWidth - 1 - 2 - 2, slider.index - 2 - 2 - 1);
        // A cursor of -1 means unset, and it then starts on the current level.
        if (slider.cursor == -1) {
            slider.cursor = level;
        }
        g.setColor(0);
        g.drawRect(-1, 15 + slider.index * slider.cursor - 1, slider.barWidth + 2, slider.index + 2);
        g.drawRect(1, 15 + slider.index * slider.cursor + 1, slider.barWidth - 2, slider.index - 2);
        // The pointer right of the bar is a black shape over the cursor row with a white one 3 px
        // smaller inside it.
        int rowTop = 15 + slider.index * slider.cursor;
        g.setColor(0);
        ZoomSlider.drawMarker(g, slider.barWidth + 2, rowTop, rowTop + slider.index, true);
        g.setColor(16777215);
        ZoomSlider.drawMarker(g, slider.barWidth + 2, rowTop + 3, rowTop + slider.index - 3, true);
        slider.drawLabel(g, 1, slider.label, slider.cursor);
        slider.drawLabel(g, 5, slider.hint, slider.cursor);
        slider.drawLabel(g, 11, slider.detail, slider.cursor);
        g.translate(-5, -top);
    }

    /**
     * Four tapered arms point at the cursor from half of markerSize plus markerGap away (7 px for
     * 9 and 3). Each arm is drawn in black, then outlined in white.
     */
    private final void drawCrosshair(Graphics gc) {
        gc.setColor(0);
        int j = (markerSize >> 1) + markerGap;
        int k = viewX + cursorX;
        int l = viewY + cursorY;
        DisplayUtil.drawTaperedLine(gc, k + j, l, markerSize, 4);
        DisplayUtil.drawTaperedLine(gc, k - j, l, markerSize, 3);
        DisplayUtil.drawTaperedLine(gc, k, l + j, markerSize, 2);
        DisplayUtil.drawTaperedLine(gc, k, l - j, markerSize, 1);
        gc.setColor(16777215);
        DisplayUtil.drawOutlinedTaper(gc, k + j, l, markerSize, 4);
        DisplayUtil.drawOutlinedTaper(gc, k - j, l, markerSize, 3);
        DisplayUtil.drawOutlinedTaper(gc, k, l + j, markerSize, 2);
        DisplayUtil.drawOutlinedTaper(gc, k, l - j, markerSize, 1);
    }

    /**
     * Centres cursor and home, and returns to cursor mode with overlays and crosshair shown.
     */
    protected final void resetCursor(int zoom, boolean visible) {
        cursorX = viewWidth >> 1;
        cursorY = viewHeight >> 1;
        homeX = cursorX;
        homeY = cursorY;
        mode = 1;
        overlaysVisible = true;
        redrawNeeded = true;
    }

    /**
     * Moves the cursor by a step given in hundredths of the unit. It returns -1 on or past a
     * viewport edge, 1 inside the edgeMargin band while moving toward that edge, and 0 otherwise.
     * In cursor mode it also drops a selection the cursor has left and picks up a marker now in
     * reach. It then repaints either everything or just the strip the crosshair crossed.
     */
    private int moveCursor(int dx, int dy, boolean repeat, boolean redraw) {
        int outcome = 0;
        int oldX = cursorX;
        int oldY = cursorY;
        // A step that scales to 0 keeps its raw value, so a small unit still moves: unit 50 with
        // dx 1 gives 0, so dx stays 1.
        int scaledX = dx * DisplayMetrics.unit / 100;
        if (scaledX == 0) {
            scaledX = dx;
        }
        dx = scaledX;
        scaledX = dy * DisplayMetrics.unit / 100;
        if (scaledX == 0) {
            scaledX = dy;
        }
        dy = scaledX;
        cursorX += dx;
        cursorY += dy;
        // The edge test uses the new position: with viewWidth 240, a cursor at 0 or 240 is out.
        if (cursorX <= 0 || cursorX >= viewWidth || cursorY <= 0 || cursorY >= viewHeight) {
            outcome = -1;
        } else {
            // Only the side the step heads toward is checked, so stepping away from a nearby edge
            // returns 0.
            if (dx < 0 && cursorX < edgeMargin) {
                outcome = 1;
            } else if (dx > 0 && cursorX > viewWidth - edgeMargin) {
                outcome = 1;
            }
            if (dy < 0 && cursorY < edgeMargin) {
                outcome = 1;
            } else if (dy > 0 && cursorY > viewHeight - edgeMargin) {
                outcome = 1;
            }
        }
        boolean flush = false;
        if (mode == 1) {
            boolean deselect = false;
            if (selected != null) {
                if (outcome >= 0) {
                    int ax = selected.x - cursorX;
                    if (ax < 0) {
                        ax = -ax;
                    }
                    int ay = selected.y - cursorY;
                    if (ay < 0) {
                        ay = -ay;
                    }
                    // A selection holds while the cursor stays within snapRadius on both axes;
                    // leaving the view always drops it.
                    if (ax > snapRadius || ay > snapRadius) {
                        deselect = true;
                    }
                } else {
                    deselect = true;
                }
                if (deselect) {
                    // A dropped pin is hidden too.
                    if (selected.type == 4) {
                        selected.state = 0;
                    }
                    selected = null;
                    flush = true;
                }
            }
            // showLabel runs even when nothing is found, which clears the info label.
            if (selected == null && outcome >= 0) {
                selected = findMarkerAt(cursorX, cursorY, snapRadius);
                showLabel(selected, 1);
                if (selected != null) {
                    flush = true;
                }
            }
        } else {
            // Outside cursor mode every move repaints everything; mode 2 also hides overlays and
            // crosshair.
            flush = true;
            if (mode == 2) {
                overlaysVisible = false;
                redrawNeeded = false;
            }
        }
        int drawX, drawY, drawX2, drawY2;
        if (outcome >= 0) {
            if (flush) {
                flush();
            } else {
                // The partial repaint covers old and new cursor, padded by markerSize + markerGap
                // + 2. With pad 14, a move from (50,50) to (53,50) repaints x 36..67 and y 36..64.
                if (cursorX >= oldX) {
                    drawX = cursorX + (markerSize + markerGap + 2);
                    drawX2 = oldX - (markerSize + markerGap + 2);
                } else {
                    drawX = oldX + (markerSize + markerGap + 2);
                    drawX2 = cursorX - (markerSize + markerGap + 2);
                }
                if (cursorY >= oldY) {
                    drawY = cursorY + (markerSize + markerGap + 2);
                    drawY2 = oldY - (markerSize + markerGap + 2);
                } else {
                    drawY = oldY + (markerSize + markerGap + 2);
                    drawY2 = cursorY - (markerSize + markerGap + 2);
                }
                repaintRegion(drawX2 + viewX, drawY2 + viewY, drawX - drawX2, drawY - drawY2);
            }
        }
        // Any cursor move stops following the current position.
        setRouting(false);
        return outcome;
    }

    /**
     * Installs the host's current slot image and rebuilds everything drawn over it: slot markers,
     * reprojected result and overlay markers, the origin marker and the range circle. The previous
     * image is kept and restored if the host gives null or anything throws; a throw also shows an
     * error naming the app.
     */
    protected final void loadMap(boolean flag) {
        overlaysVisible = true;
        redrawNeeded = true;
        // Moving the cursor back to home removes any pan offset used while the image was shifted.
        cursorX = homeX;
        cursorY = homeY;
        Image image = mapImage;
        loadOverlays();
        host.flagged = false;
        overlays[4].state = 0;
        try {
            mapImage = host.getSlotImage();
            // When isReady is true, finish(false) runs and flag is forced on, so the view is
            // flushed at the end.
            if (isReady()) {
                finish(false);
                flag = true;
            }
            if (mapImage == null) {
                mapImage = image;
            } else {
                int k = markers == null ? 0 : markers.length;
                int l;
                DataValue dv;
                // Only visible markers are reprojected. Positions are stored as short, so
                // projected coordinates outside the 16-bit range wrap.
                for (l = 0; l < k; l++) {
                    Marker marker;
                    if ((marker = markers[l]).state != 0) {
                        dv = marker.action;
                        projector.project(dv.x, dv.y, 0);
                        marker.x = (short) projector.projectedX;
                        marker.y = (short) projector.projectedY;
                    }
                }

                k = extraMarkers == null ? 0 : extraMarkers.length;
                for (l = 0; l < k; l++) {
                    Marker marker1;
                    if ((marker1 = extraMarkers[l]).state != 0) {
                        dv = marker1.action;
                        projector.project(dv.x, dv.y, 0);
                        marker1.x = (short) projector.projectedX;
                        marker1.y = (short) projector.projectedY;
                    }
                }

                // Overlay 0 follows the host's selected item: hidden for kind 16, its own icon for
                // kinds 13 and 15 (a 10x10 box if it has none), and the plain cross otherwise.
                Marker origin;
                (origin = overlays[0]).state = 0;
                origin.action = host.getSelectedItem();
                if (origin.action != null) {
                    switch (origin.action.kind) {
                        case 16:
                            origin.state = 0;
                            break;

                        case 13:
                        case 15:
                            Image image2 = origin.action.getIcon(true);
                            origin.image = image2;
                            if (image2 == null) {
                                origin.width = 10;
                                origin.height = 10;
                            } else {
                                origin.width = (short) image2.getWidth();
                                origin.height = (short) image2.getHeight();
                            }
                            origin.state = 1;
                            break;

                        default: // a place without an icon: the plain cross of marker 0
                            origin.setImage(0, null, origin.action, false);
                            break;
                    }
                }
                // The range circle appears only when the waypoint status is not 1, routing is
                // allowed in settings, and the game state's coordinates are valid.
                hasRoute = false;
                Waypoint waypoint = new Waypoint();
                ((AppController) controller).gameState.readWaypoint(waypoint, 60);
                if (waypoint.status != 1 && Settings.routeAllowed
                        && ((AppController) controller).gameState.coordinates.isValid()) {
                    cursorPos.copyFrom(((AppController) controller).gameState.coordinates);
                    hasRoute = true;
                }
                // Overlays with no item are hidden; the rest are reprojected.
                for (k = 0; k < overlays.length; k++) {
                    Marker marker2;
                    if ((marker2 = overlays[k]).state != 0) {
                        if (marker2.action == null) {
                            marker2.state = 0;
                        } else {
                            projector.project(marker2.action.x, marker2.action.y, 0);
                            marker2.x = (short) projector.projectedX;
                            marker2.y = (short) projector.projectedY;
                        }
                    }
                }

                // Selection is recomputed at the restored cursor before the full repaint and the
                // command refresh.
                selected = findMarkerAt(cursorX, cursorY, snapRadius);
                repaintRegion(0, 0, width, height);
                updateLines();
                super.refreshCommands();
            }
            showLabel(selected, 1);
            // Resets the recentering state so onUpdate skips its next call and measures time from
            // this load.
            cursorMoved = false;
            firstMove = true;
            lastMoveTime = System.currentTimeMillis();
            if (flag) {
                flush();
            }
        } catch (Throwable throwable) {
            finish(false);
            mapImage = image;
            host.showError(Strings.format(8, "<app_name>", ServerConfig.appName), 0);
        }
    }

    /**
     * Hook run after markers change. onStart passes false after clearing everything; onStart's
     * results case, onRefresh, onFinished and action 6 pass true.
     */
    protected void onLoaded(boolean flag) {

    }

    /**
     * Hook run after mode or selection changes, just before refreshCommands.
     */
    protected void updateLines() {

    }

    /**
     * For i == 2, zoom mode confirms the slider level. Otherwise it opens the selected item, first
     * dropping the pin at the cursor if nothing is selected and letting onTap fill in a missing
     * item. The caption depends on marker type: 99 none, 0 the item's own icon, 1 and 2 strings
     * 247 and 248, any other string 252.
     */
    protected final void onFire(int i) {
        container.cancel();
        if (i == 2) {
            if (mode == 3) {
                confirmZoom();
                return;
            }
            if (selected == null) {
                selected = overlays[4];
                selected.setPosition(cursorX, cursorY, false);
            }
            if ((selected.action) == null) {
                selected.onTap(viewWidth, viewHeight);
            }
            String s = null;
            Image icon = selected.image;
            switch (selected.type) {
                case 99:
                    break;

                default:
                    s = Strings.text(252);
                    break;

                case 0:
                    icon = selected.action.getIcon(true);
                    break;

                case 1:
                case 2:
                    s = Strings.text(selected.type != 1 ? 248 : 247);
                    break;
            }
            setRouting(false);
            host.showItemImage(selected.action, icon, s);
        }
    }

    /**
     * With i == 1, steps the cursor up by cursorStep (negative dy). While the cursor stays inside
     * the view it arms repeat code 0x10000, which valueAt turns into further upward steps; at the
     * edge returnHome takes over. In zoom mode it steps the slider instead, and any other i there
     * calls finishZoom.
     */
    protected final void onLeft(int i) {
        container.cancel();
        if (i == 1) {
            if (mode == 3) {
                zoomStep(true);
                return;
            }
            if (moveCursor(0, -ServerConfig.cursorStep, true, true) >= 0) {
                container.setDelays(200, 2);
                container.startRepeat(0x10000, 200, 0);
            } else {
                returnHome(true);
            }
        } else if (mode == 3) {
            finishZoom();
        }
    }

    /**
     * Same as onLeft downward (positive dy, repeat code 0x30000); in zoom mode it steps the slider
     * the other way.
     */
    protected final void onRight(int i) {
        container.cancel();
        if (i == 1) {
            if (mode == 3) {
                zoomStep(false);
                return;
            }
            if (moveCursor(0, ServerConfig.cursorStep, true, true) >= 0) {
                container.setDelays(200, 2);
                container.startRepeat(0x30000, 200, 0);
            } else {
                returnHome(true);
            }
        } else if (mode == 3) {
            finishZoom();
        }
    }

    /**
     * Steps the cursor left (negative dx) with repeat code 0x20000; does nothing in zoom mode.
     */
    protected final void onDown(int i) {
        container.cancel();
        if (i == 1) {
            if (mode == 3) {
                return;
            }
            if (moveCursor(-ServerConfig.cursorStep, 0, true, true) >= 0) {
                container.setDelays(200, 2);
                container.startRepeat(0x20000, 200, 0);
            } else {
                returnHome(true);
            }
        }
    }

    /**
     * Steps the cursor right (positive dx) with repeat code 0x40000; does nothing in zoom mode.
     */
    protected final void onUp(int i) {
        container.cancel();
        if (i == 1) {
            if (mode == 3) {
                return;
            }
            if (moveCursor(ServerConfig.cursorStep, 0, true, true) >= 0) {
                container.setDelays(200, 2);
                container.startRepeat(0x40000, 200, 0);
            } else {
                returnHome(true);
            }
        }
    }

    /**
     * Key-repeat callback. Each code moves one scrollStep: 0x10000 up, 0x20000 left, 0x30000 down,
     * 0x40000 right. In zoom mode, 0x10000 and 0x30000 move the slider instead. It returns -1 when
     * the horizontal codes arrive in zoom mode, when the slider cannot move, or when the cursor
     * hit the edge and returnHome ran; otherwise it returns 0.
     */
    public final int valueAt(int i) {
        int level = 0;
        if (mode == 3) {
            switch (i) {
                case 131072:
                case 262144:
                    level = -1;
                    break;

                case 65536:
                case 196608:
                    if (zoomSlider.moveCursor(i == 65536)) {
                        flush();
                        break;
                    }
                    level = -1;
                    break;
            }
        } else {
            int dx = 0;
            int dy = 0;
            switch (i) {
                case 65536:
                    dy = -scrollStep;
                    break;
                case 131072:
                    dx = -scrollStep;
            }
            switch (i) {
                case 196608:
                    dy = scrollStep;
                    break;
                case 262144:
                    dx = scrollStep;
                    break;
            }
            int outcome = moveCursor(dx, dy, true, true);
            if (outcome < 0) {
                level = -1;
                returnHome(true);
            } else if (outcome > 0) {
                // Inside the edge band the repeat switches to delays (50, 1).
                container.setDelays(50, 1);
            }
        }
        return level;
    }

    /**
     * Commits a pending slider level and always returns -1.
     */
    public final int size() {
        if (mode == 3) {
            confirmZoom();
        }
        return -1;
    }

    /**
     * Dispatches numbered actions. updateLines and refreshCommands follow only for action 0,
     * unknown codes, and action 1 when host.handleTap returns true.
     */
    public final void runAction(int i) {
        boolean refresh = false;
        switch (i) {
            case 0:
                // Opens the slider and at once schedules its close through finishZoom.
                enterZoom(0);
                finishZoom();
                // falls through
            default:
                refresh = true;
                break;

            case 1:
                // Taps the host at the viewport centre.
                refresh = host.handleTap(viewWidth >> 1, viewHeight >> 1);
                break;

            case 7:
                if (Settings.autoPan) {
                    host.handleResume();
                }
                break;

            case 8:
                if (Settings.autoPan) {
                    host.handlePause();
                }
                break;

            case 2:
                showSelectedInfo();
                break;

            case 3:
                setRouting(true);
                break;

            case 4:
                // Shows the item's text, or string 252 when the selection is the pin.
                ensureCursorSelected();
                if (selected.type != 4) {
                    host.showItemMessage(selected.action, selected.action.getText(true));
                } else {
                    host.showItemMessage(selected.action, Strings.text(252));
                }
                break;

            case 5:
                ensureCursorSelected();
                DataValue action = selected.action;
                host.openItem(action);
                break;

            case 6:
                // Drops the result markers before reloading.
                markers = null;
                onLoaded(true);
                break;
        }
        if (refresh) {
            updateLines();
            super.refreshCommands();
        }
    }

    /**
     * Ensures there is a selected marker. With nothing under the cursor, the pin is placed at the
     * cursor, and a marker without an item asks onTap to resolve one from the viewport size.
     */
    private final void ensureCursorSelected() {
        if (selected == null) {
            selected = overlays[4];
            selected.setPosition(cursorX, cursorY, false);
        }
        if (selected.action == null) {
            selected.onTap(viewWidth, viewHeight);
        }
    }

    /**
     * CountryScreen.selectItem sees only a marker already selected on entry. After the same
     * fallback as ensureCursorSelected, it marks the item's notes with string 252 and hands it to
     * the host as pending; if no item can be resolved, it shows error string 92.
     */
    protected final void showSelectedInfo() {
        if (selected != null) {
            CountryScreen.selectItem(selected.action);
        }
        if (selected == null) {
            selected = overlays[4];
            selected.setPosition(cursorX, cursorY, false);
        }
        if ((selected.action) == null) {
            selected.onTap(viewWidth, viewHeight);
        }
        if ((selected.action) == null) {
            host.showError(Strings.text(92), 0);
        } else {
            (selected.action).notes = Strings.text(252);
            host.setPendingItem(selected.action);
        }
    }

    /**
     * Consumes host.mode, resetting it to 0. Modes 1 and 4 clear all markers and recentre, 2
     * builds result markers from host.items, 3 moves the map to the cursor at zoom level plus
     * pageIndex, and 0 just recentres. Following is switched on only for mode 4.
     */
    public void onStart() {
        int j = host.mode;
        host.mode = 0;
        switch (j) {
            default:
                break;

            case 1:
            case 4:
                markers = null;
                extraMarkers = null;
                for (int i = 0; i < overlays.length; i++) {
                    overlays[i].state = 0;
                }
                resetCursor(1, true);
                onLoaded(false);
                break;

            case 2:
                overlaysVisible = true;
                redrawNeeded = true;
                DataValue[] results = host.items;
                int count;
                // At most pageCount results are shown, and never more than the array holds:
                // pageCount 10 with 6 items gives 6 markers.
                if ((count = host.pageCount) > results.length) {
                    count = results.length;
                }
                markers = null;
                if (count > 0) {
                    markers = new Marker[count];
                    for (int i = 0; i < count; i++) {
                        Image image = results[i].getIcon(true);
                        markers[i] = new Marker(this, 99);
                        markers[i].setImage(i, image, results[i], false);
                    }
                }
                onLoaded(true);
                break;

            case 3:
                routeToCursor(-1, -1, true, host.getZoomLevel() + host.pageIndex);
                break;

            case 0:
                resetCursor(1, true);
                break;
        }
        cursorMoved = false;
        firstMove = true;
        setRouting(j == 4);
    }

    /**
     * Hides and detaches every overlay, drops the image and marker arrays, and resets the host.
     */
    public final void onPop() {
        for (int j = 0; j < overlays.length; j++) {
            (overlays[j]).state = 0;
            (overlays[j]).action = null;
        }

        mapImage = null;
        markers = null;
        extraMarkers = null;
        host.reset(true);
    }

    /**
     * Recentres, then checks the host result. For -1 with an error text it shows that error and
     * skips the reload. Otherwise it reloads slot items if the host flagged them, then calls
     * onLoaded.
     */
    public final void onRefresh() {
        boolean flag = true;
        resetCursor(1, true);
        switch (host.result) {
            case -1:
                if (host.getErrorText() != null) {
                    host.showError((String) null, 0);
                    flag = false;
                }
                break;

            default:
                break;
        }
        if (flag) {
            if (host.flagged) {
                loadOverlays();
                host.flagged = false;
            }
            onLoaded(true);
        }
    }

    /**
     * Level 0 clears the message label and puts the host's slot label in the hint label (string
     * 203 when none). Any other level sets the info label: text appears only for markers of type
     * above 6 whose item kind is 13 or 15, and such markers also restart the 5 s timer. In every
     * other case the info label is cleared. Non-null text is wrapped to width - 2.
     */
    protected final void showLabel(Marker marker, int level) {
        String text = null;
        TextBuffer buffer = null;
        if (level == 0) {
            buffer = hintLabel;
            messageLabel.setText((String) null);
            text = host.getSlotLabel();
            if (text == null) {
                text = Strings.text(203);
            }
        } else {
            buffer = infoLabel;
            if (marker != null && marker.type > 6) {
                Marker mark = marker;
                String description = null;
                if (mark.action != null && (mark.action.kind == 13 || mark.action.kind == 15)) {
                    description = mark.action.getText(true);
                }
                text = description;
                TimerUtil.cancel(timer);
                TimerUtil.schedule(timer, this, 5000);
            }
        }
        buffer.setText(text);
        if (text != null) {
            int stringWidth = width - 2;
            DisplayUtil.layoutLines(buffer, ServerConfig.bodyFont, 1, stringWidth);
        }
    }

    /**
     * Asks the host to bring a point to the viewport centre at the given zoom level. The point
     * falls back to the cursor, then to the centre. The offset is centre minus point: viewWidth
     * 240 with x 200 gives -80. Cursor and home are recentred whatever the host answers; 1 shows
     * statusText and -1 the host's error.
     */
    private int routeToCursor(int pointX, int pointY, boolean animate, int level) {
        if (pointX < 0 || pointY < 0) {
            pointX = cursorX;
            pointY = cursorY;
        }
        if (pointX < 0 || pointY < 0) {
            pointX = viewWidth >> 1;
            pointY = viewHeight >> 1;
        }
        int x = (viewWidth >> 1) - pointX;
        int y = (viewHeight >> 1) - pointY;
        int outcome = host.moveAndStart(level, x, y);
        cursorX = (homeX = viewWidth >> 1);
        cursorY = (homeY = viewHeight >> 1);
        if (outcome == 1) {
            redrawNeeded = false;
            showMessage(this, statusText, null, 0);
        } else if (outcome == -1) {
            host.showError((String) null, 0);
        }
        return outcome;
    }

    /**
     * Turns a cursor pushed away from home into a map move once the offset reaches dragThreshold
     * on either axis. The move is home minus cursor, and the cursor is mirrored about home so that
     * cursor minus home equals the move for mode 2 painting: home 120 and cursor 0 give dx 120 and
     * cursor 240. Success (1) hides overlays and crosshair and shows statusText; otherwise the
     * cursor returns home.
     */
    private int returnHome(boolean state) {
        int outcome = 0;
        int dx = cursorX > homeX ? cursorX - homeX : homeX - cursorX;
        int dy = cursorY > homeY ? cursorY - homeY : homeY - cursorY;
        if (dx >= dragThreshold || dy >= dragThreshold) {
            dx = homeX - cursorX;
            dy = homeY - cursorY;
            cursorX = homeX + dx;
            cursorY = homeY + dy;
            outcome = host.tryMoveTo(7, dx, dy);
        }
        if (outcome == 1) {
            overlaysVisible = false;
            redrawNeeded = false;
            showMessage(this, statusText, null, 0);
        } else {
            cursorX = homeX;
            cursorY = homeY;
            if (outcome == -1) {
                host.showError((String) null, 0);
            }
        }
        setRouting(false);
        return outcome;
    }

    /**
     * Opens the slider on the current level and remembers that level for confirmZoom. For # it
     * starts repeat 0x10000 unless the cursor is 0; for * it starts 0x30000 unless it is 13. Both
     * begin after 400 ms and repeat every 150 ms.
     */
    private void enterZoom(int key) {
        if (mode != 3) {
            zoomSlider.focused = true;
            zoomSlider.cursor = zoomSlider.screen.getZoomLevel();
            zoomSlider.openedLevel = zoomSlider.cursor;
            mode = 3;
            updateLines();
            refreshCommands();
            switch (key) {
                case 35:
                    if (zoomSlider.cursor > 0) {
                        container.setDelays(150, 1);
                        container.startRepeat(0x10000, 400, 150);
                    }
                    break;
                case 42:
                    if (zoomSlider.cursor < 13) {
                        container.setDelays(150, 1);
                        container.startRepeat(0x30000, 400, 150);
                    }
                    break;
            }
            flush();
        }
    }

    /**
     * If the slider moved, repaints and repeats the same direction every 150 ms; returns whether
     * it moved.
     */
    private boolean zoomStep(boolean direction) {
        boolean moved;
        if (moved = zoomSlider.moveCursor(direction)) {
            flush();
            int i = (direction ? 0x10000 : 0x30000);
            container.startRepeat(i, 150, 150);
        }
        return moved;
    }

    /**
     * Does not leave zoom mode itself; it arms repeat code 0x50001 to fire after 2000 ms.
     */
    private void finishZoom() {
        if (mode == 3) {
            container.startRepeat(0x50001, 2000, 2000);
        }
    }

    /**
     * Back to cursor mode; clearState runs on the slider before the command lines are rebuilt.
     */
    protected final void exitZoom() {
        if (mode == 3) {
            zoomSlider.clearState();
            mode = 1;
            updateLines();
            refreshCommands();
            flush();
        }
    }

    /**
     * If the level is unchanged, the slider just closes. Otherwise the level is read before
     * exitZoom clears the slider, then the map recentres on the position marker while following,
     * or on the cursor when passed (-1, -1).
     */
    protected final void confirmZoom() {
        if (mode == 3) {
            if (zoomSlider.cursor != zoomSlider.openedLevel) {
                int dx = -1;
                int dy = -1;
                int level = zoomSlider.cursor;
                if (routing) {
                    dx = overlays[3].x;
                    dy = overlays[3].y;
                }
                exitZoom();
                routeToCursor(dx, dy, true, level);
            } else {
                exitZoom();
            }
        }
    }

    /**
     * Position update. While following, it decides whether to recentre the map, then moves the
     * position overlay to the projector's latest result and repaints the union of its old and new
     * boxes. From checkAvailability, a negative result hides the marker, -1 also stops following,
     * -2 forces a recentre, 0 gives state 2 and a positive result state 1.
     */
    public final void onUpdate() {
        // Skipped while isReady reports true.
        if (isReady()) {
            return;
        }
        Marker marker = overlays[3];
        int i = host.checkAvailability(projector);
        // Following is ignored on low-end monochrome devices with reduced effects; 0 with a saved
        // state older than 30 s also stops it.
        if (routing && (!FeatureSwitches.lowEndDevice || !Colors.monochrome || !Settings.reduceEffects)) {
            if (i == 0
                    && System.currentTimeMillis() - ((AppController) controller).gameState.savedState.timestamp > 30000L || i == -1) {
                setRouting(false);
            } else if (!cursorMoved) {
                if (firstMove) {
                    firstMove = false;
                } else {
                    // Recentres once the marker leaves the middle 60% of the view: viewWidth 240
                    // allows x 48..192.
                    int j1 = viewWidth * 20 / 100;
                    int j2 = viewHeight * 20 / 100;
                    if (marker.x < j1 || marker.x > viewWidth - j1 || marker.y < j2 || marker.y > viewHeight - j2 || i == -2) {
                        long time;
                        // Within 10 s of the last load, the zoom level rises by the number of
                        // doublings from the elapsed time to 10 s: 1250 ms gives 3. The sum stays
                        // below 13, so level 11 plus 3 becomes 12. After 10 s a location is
                        // requested instead.
                        if ((time = System.currentTimeMillis() - lastMoveTime) < 10000L) {
                            int k1 = 0;
                            // An elapsed time of 0 counts as 1 ms, so the loop ends (after 14
                            // doublings).
                            for (time = time > 0L ? time : 1L; time < 10000L; time *= 2) {
                                k1++;
                            }

                            int l1 = host.getZoomLevel();
                            if (k1 + l1 >= 13) {
                                k1 = 13 - l1 - 1;
                            }
                            repaintRegion(0, 0, width, height);
                            routeToCursor(marker.x, marker.y, true, l1 + k1);
                        } else {
                            host.requestLocation();
                        }
                        // Only one recentre per load; loadMap and onStart clear cursorMoved.
                        cursorMoved = true;
                    }
                }
            }
        }
        if (i < 0) {
            if (marker.state != 0) {
                flush();
            }
            marker.state = 0;
            return;
        }
        // The old box spans the half width plus 1 px each side, and height+2 above and below y: x
        // 100, width 20, height 20 gives 89..111 and 78..122.
        int i1 = (marker.x - (marker.width >> 1)) - 1;
        int k = i1 + (marker.width + 2);
        int l = (marker.y - marker.height) - 2;
        int i2 = l + ((marker.height << 1) + 4);
        marker.x = (short) projector.projectedX;
        marker.y = (short) projector.projectedY;
        // Hidden when more than (width+height)/2 px outside the component.
        int j2 = marker.width + marker.height >> 1;
        if (marker.x < -j2 || marker.x > width + j2 || marker.y < -j2 || marker.y > height + j2) {
            marker.state = 0;
        } else {
            marker.state = (i > 0 ? (byte) 1 : (byte) 2);
            int newLeft = (marker.x - (marker.width >> 1)) - 1;
            if (newLeft < i1) {
                i1 = newLeft;
            }
            int newRight = newLeft + (marker.width + 2);
            if (newRight > k) {
                k = newRight;
            }
            int newTop = (marker.y - marker.height) - 2;
            if (newTop < l) {
                l = newTop;
            }
            int newBottom = newTop + ((marker.height << 1) + 4);
            if (newBottom > i2) {
                i2 = newBottom;
            }
        }
        // The low-end monochrome reduced-effects setting hides the position marker without
        // repainting.
        if (FeatureSwitches.lowEndDevice && Colors.monochrome && Settings.reduceEffects) {
            marker.state = 0;
            return;
        }
        // Repaints only a non-empty box.
        if (k > i1 && i2 > l) {
            repaintRegion(viewX + i1, viewY + l, k - i1, i2 - l);
        }
    }

    /**
     * One type-99 marker per slot item with its icon; null when the host has none.
     */
    private void loadOverlays() {
        extraMarkers = null;
        NamedItem[] items;
        int i = (items = host.getSlotItems()) == null ? 0 : items.length;
        if (i > 0) {
            extraMarkers = new Marker[i];
            for (int j = 0; j < i; j++) {
                Image image = items[j].getIcon(true);
                extraMarkers[j] = new Marker(this, 99);
                extraMarkers[j].setImage(j, image, items[j], false);
            }

        }
    }

    /**
     * Cancels the host's pending work, recentres, stops following, then reloads before finishing.
     */
    public final void onFinished(boolean flag) {
        host.cancelPending();
        resetCursor(1, true);
        setRouting(false);
        onLoaded(true);
        finish(true);
    }

    /**
     * Returns the first visible marker near the point. It searches results, then slot items, then
     * overlays except types 3 and 5, so results win when markers overlap.
     */
    private Marker findMarkerAt(int x, int y, int radius) {
        Marker found = null;
        int count = markers == null ? 0 : markers.length;
        for (int i = 0; i < count; i++) {
            Marker marker;
            if ((marker = markers[i]).state != 0 && marker.isNear(x, y, radius)) {
                found = marker;
                break;
            }

        }

        if (found == null) {
            count = extraMarkers == null ? 0 : extraMarkers.length;
            for (int i = 0; i < count; i++) {
                Marker marker;
                if ((marker = extraMarkers[i]).state != 0 && marker.isNear(x, y, radius)) {
                    found = marker;
                    break;
                }
            }

        }
        if (found == null) {
            for (int i = 0; i < overlays.length; i++) {
                Marker marker;
                if ((marker = overlays[i]).state != 0 && marker.type != 3 && marker.type != 5 && marker.isNear(x, y, radius)) {
                    found = marker;
                    break;
                }
            }

        }
        return found;
    }

    /**
     * Clears the info label, repaints, and returns false.
     */
    public final boolean handleKey(int interrupt) {
        showLabel(null, 1);
        flush();
        return false;
    }

    /**
     * Acts only on a real change. Turning it on reverts to off unless the waypoint status is 1, or
     * on low-end monochrome devices with reduced effects. It then requests a location, and a
     * result of 1 shows statusText.
     */
    protected final void setRouting(boolean state) {
        if (routing == state) {
            return;
        }
        routing = state;
        if (routing) {
            Waypoint waypoint = new Waypoint();
            ((AppController) controller).gameState.readWaypoint(waypoint, 60);
            if (waypoint.status != 1 || FeatureSwitches.lowEndDevice && Colors.monochrome && Settings.reduceEffects) {
                routing = false;
            }
            int i;
            if ((i = host.requestLocation()) == 1) {
                showMessage(this, statusText, null, -1);
            }
        }
    }
}
