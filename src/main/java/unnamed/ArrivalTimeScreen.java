/*
 * Shows the current route's destination, remaining distance, remaining time (with an optional
 * traffic delay), a clock time and a compass heading in five bordered boxes. onEnter creates the
 * buffers, calendar, date and shaped labels, so it has to run before onStart and paintBody.
 * onStart fills the text fields: for routeKind 5 it works out distance and clock time itself, and
 * for other kinds it calls computeTimes. onUpdate and onPop recompute only for kinds other than 5.
 * paintBody sizes the boxes from font heights and shares out any spare view height among them.
 * With GPS enabled, key code 2 on up or down moves between the tracker's layers.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

/**
 * Screen showing distance, remaining time and arrival time of the current route. Renders a five-box status panel.
 */
public final class ArrivalTimeScreen extends ListPanel {
    /** Small spacing unit derived from display metrics */
    public static final int smallGap = 2 * DisplayMetrics.unit / 100;
    /** Medium spacing unit */
    public static final int mediumGap = 3 * DisplayMetrics.unit / 100;
    /** Large spacing unit */
    public static final int largeGap = 10 * DisplayMetrics.unit / 100;

    private RouteTracker tracker;
    private NavigationState routeInfo;
    private Date currentDate;
    private Calendar calendar;
    /**
     * Scratch buffer shared by the distance, delay, arrival and heading boxes; each box replaces
     * its contents just before it is drawn.
     */
    private TextBuffer distanceRow;
    private TextBuffer timeRow;
    /**
     * Filled by computeTimes and shown in the second box when routeKind is not 5.
     */
    private char[] distanceText;
    private char[] timeLeftText;
    /**
     * Filled by onStart only when routeKind is 5; shown in place of distanceText and
     * arrivalTimeText.
     */
    private char[] activeDistanceText;
    private char[] arrivalTimeText;
    private char[] activeTimeText;
    private char[] headingText;
    /**
     * Null unless the delay flag is set and a traffic event reports a positive value; when
     * non-null it also makes the third box one text line taller.
     */
    private char[] delayText;
    /**
     * Destination text for the first box, wrapped to at most four lines when painted.
     */
    private String subtitle;
    private char[] destinationLabel;
    private char[] timeLabel;
    private char[] distanceTitle;
    private char[] headingLabel;
    private char[] arrivalLabel;

    public ArrivalTimeScreen(int id, ScreenBase parent) {
        super(id, Strings.getString(182));
        // Throws ClassCastException if the parent is not a RouteTracker.
        tracker = (RouteTracker) parent;
        routeInfo = tracker.routeContext;
        showBorder = false;
    }

    public final void onEnter() {
        super.onEnter();
        addSoftKey(6);
        // No background image; the body is filled with white instead.
        background = null;
        backColor = 0xFFFFFF;
        distanceRow = new TextBuffer();
        timeRow = new TextBuffer();
        // The calendar and date are reused by onStart and computeTimes to turn millisecond times
        // into hour and minute values.
        calendar = Calendar.getInstance();
        currentDate = new Date();
        destinationLabel = DisplayUtil.shapeChars(Strings.getChars(0xee));
        timeLabel = DisplayUtil.shapeChars(Strings.getChars(0x14e));
        headingLabel = DisplayUtil.shapeChars(Strings.getChars(0x129));
        distanceTitle = DisplayUtil.shapeChars(Strings.getChars(0x14d));
        arrivalLabel = DisplayUtil.shapeChars(Strings.getChars(300));
    }

    protected final void onDown(int keyCode) {
        // Any other key, or key code 2 with GPS disabled, is ignored.
        if (ServerConfig.useGps && keyCode == 2) {
            tracker.showPreviousLayer(getId());
        }
    }

    protected final void onUp(int keyCode) {
        if (ServerConfig.useGps && keyCode == 2) {
            tracker.showNextLayer(getId());
        }
    }

    protected final void onBack() {
        // Back goes to whichever layer the stored route-mode setting names, not to a fixed
        // previous screen.
        tracker.showLayer(Settings.getRouteMode());
    }

    protected final void paintBody(Graphics g) {
        int bottomY = 0;

        // When beginPaint declines, nothing is drawn here and paintContent receives a bottom of 0.
        if (super.beginPaint(g)) {
            FontRef smallFont = ServerConfig.secondaryFont;
            FontRef bodyFont = ServerConfig.bodyFont;
            int labelHeight = smallFont.height;
            int textHeight = bodyFont.height;
            int contentWidth = getInnerWidth();
            int smallPad = 0;
            // Minimum box height: one label line, one value line and smallGap.
            int rowHeight = labelHeight + textHeight + smallGap;
            int extraRows = 0;

            timeRow.setText(subtitle);
            // Wraps the subtitle to at most four lines, inset by largeGap on both sides. Every
            // line after the first adds textHeight to the first box, e.g. three lines at height 20
            // add 40.
            int timeLines = DisplayUtil.layoutLines(timeRow, bodyFont, 4, contentWidth - (largeGap << 1));
            int timeRowHeight = (timeLines - 1) * textHeight;

            int availableHeight = getViewHeight() - 2;
            int totalMinHeight = rowHeight * 4 + timeRowHeight;
            // Spare height is split evenly over the four box rows. Example: view 300 gives 298
            // available; rowHeight 50 and timeRowHeight 40 need 240; the remaining 58 gives
            // cellHeight 50 + 14 = 64 and smallPad 14 / 3 = 4.
            int remaining = availableHeight - totalMinHeight;

            int cellHeight = rowHeight;
            // The delay line is not part of totalMinHeight, so it adds to the third box without
            // reducing the spare space.
            if (delayText != null) {
                extraRows += textHeight + 1;
            }
            // With no spare height, boxes keep their minimum size, smallPad stays 0 and the panel
            // can run past the view.
            if (remaining > 0) {
                cellHeight += remaining / 4;
                smallPad += (cellHeight - rowHeight) / 3;
            }

            // Boxes stack one pixel apart, each starting under the previous bottom; the fourth and
            // fifth share a row, the fourth ending at half width and the fifth starting just right
            // of it.
            Bounds rowOneBounds = new Bounds(2, 1, contentWidth - 2 - 1, cellHeight + timeRowHeight, 0);
            Bounds rowTwoBounds = new Bounds(2, rowOneBounds.bottom + 1, contentWidth - 2 - 1, rowOneBounds.bottom + cellHeight, 1);
            Bounds rowThreeBounds = new Bounds(2, rowTwoBounds.bottom + 1, contentWidth - 2 - 1, rowTwoBounds.bottom + cellHeight + extraRows, 2);
            Bounds rowFourBounds = new Bounds(2, rowThreeBounds.bottom + 1, contentWidth / 2, rowThreeBounds.bottom + cellHeight, 3);
            Bounds rowFiveBounds = new Bounds(rowFourBounds.right + 1, rowFourBounds.top, contentWidth - 2 - 1, rowFourBounds.bottom, 4);

            g.setColor(borderColor);
            g.drawRect(rowOneBounds.left, rowOneBounds.top, rowOneBounds.width, rowOneBounds.height);
            // Each box draws its label at top plus smallPad, then its value another smallPad plus
            // label height below.
            int y = rowOneBounds.top + smallPad;
            drawText(destinationLabel, smallFont, largeGap, y);
            y += smallPad + labelHeight;
            drawMultiline(timeRow, bodyFont, largeGap, y, textHeight);

            g.drawRect(rowTwoBounds.left, rowTwoBounds.top, rowTwoBounds.width, rowTwoBounds.height);
            y = rowTwoBounds.top + smallPad;
            drawText(distanceTitle, smallFont, largeGap, y);
            y += smallPad + labelHeight;
            FontRef valueFont = bodyFont;
            // For routeKind 5 the value comes from onStart rather than from computeTimes.
            char[] distanceSource = (routeInfo.routeKind == 5) ? activeDistanceText : distanceText;
            distanceRow.setCharsCopy(distanceSource, true);
            DisplayUtil.layoutLines(distanceRow, valueFont, 1, rowTwoBounds.width);
            drawMultiline(distanceRow, valueFont, largeGap, y, textHeight);

            g.drawRect(rowThreeBounds.left, rowThreeBounds.top, rowThreeBounds.width, rowThreeBounds.height);
            y = rowThreeBounds.top + smallPad;
            drawText(timeLabel, smallFont, largeGap, y);
            y += smallPad + labelHeight;
            drawText(timeLeftText, bodyFont, largeGap, y);
            // The delay goes on the line under the remaining time, and only when both the flag and
            // delayText are set.
            if (Flags.showDelay && delayText != null) {
                drawText(timeLeftText, bodyFont, largeGap, y);
                y += textHeight;
                distanceRow.setCharsCopy(delayText, true);
                DisplayUtil.layoutLines(distanceRow, bodyFont, 1, rowThreeBounds.width - 2);
                drawMultiline(distanceRow, bodyFont, largeGap, y, textHeight);
            }

            g.drawRect(rowFourBounds.left, rowFourBounds.top, rowFourBounds.width, rowFourBounds.height);
            y = rowFourBounds.top + smallPad;
            // For routeKind 5 the fourth box reuses the time label and shows the clock time
            // derived from the route timestamp.
            char[] labelChars = (routeInfo.routeKind == 5) ? timeLabel : arrivalLabel;
            drawText(labelChars, smallFont, largeGap, y);
            y += smallPad + labelHeight;
            FontRef timeFont = bodyFont;
            char[] departureSource = (routeInfo.routeKind == 5) ? activeTimeText : arrivalTimeText;
            distanceRow.setCharsCopy(departureSource, true);
            DisplayUtil.layoutLines(distanceRow, timeFont, 1, rowFourBounds.width - 2);
            drawMultiline(distanceRow, timeFont, largeGap, y, textHeight);

            g.drawRect(rowFiveBounds.left, rowFiveBounds.top, rowFiveBounds.width, rowFiveBounds.height);
            y = rowFiveBounds.top + smallPad;
            // The fifth box starts mid-width, so its text x is offset by the box's left edge.
            drawText(headingLabel, smallFont, rowFiveBounds.left + largeGap, y);
            y += smallPad + labelHeight;
            distanceRow.setCharsCopy(headingText, true);
            DisplayUtil.layoutLines(distanceRow, bodyFont, 1, rowFiveBounds.width - 2);
            drawMultiline(distanceRow, bodyFont, rowFiveBounds.left + largeGap, y, textHeight);

            // Two pixels under the last row, passed to paintContent as the body's bottom.
            bottomY = rowFiveBounds.bottom + 2;
        }

        super.paintContent(g, bottomY);
    }

    public final void onStart() {
        // Uses the destination's own text, except for kinds 0xb and 0xc, which get fixed strings.
        subtitle = routeInfo.currentTo.getText(false);
        if (routeInfo.currentTo.kind == 0xb) {
            subtitle = Strings.getString(0xfc);
        } else if (routeInfo.currentTo.kind == 0xc) {
            subtitle = Strings.getString(0x1f5);
        }

        if (routeInfo.routeKind == 5) {
            // The segment index is taken only when positionHolder.mode is 1 or 4; otherwise it is
            // 0.
            int currentSegmentIndex = tracker.positionHolder.mode == 1 || tracker.positionHolder.mode == 4 
                    ? tracker.positionHolder.segment : 0;

            int distanceValue = -1;
            // On the route source's current segment the distance is the absolute offset
            // difference, e.g. offsets 1200 and 500 give 700.
            if (currentSegmentIndex == tracker.routeContext.routeSource.getCurrentIndex()) {
                distanceValue = tracker.positionHolder.offset - tracker.routeContext.routeSource.getCurrentOffset();
                if (distanceValue < 0) {
                    distanceValue = -distanceValue;
                }
            } else {
                // Sum up the lengths of the route's segments
                int segmentCount = tracker.routeContext.routeSource.getCount();
                for (int i = 0; i < segmentCount; i++) {
                    int segmentKey = i + 1;

                    if (segmentKey == currentSegmentIndex) {
                        distanceValue += tracker.positionHolder.offset;
                    } else if (tracker.routeContext.routeSource.writeState(segmentKey, tracker.segmentState) == 1) {
                        int derivedDistance = distanceValue;
                        DataAccess da = tracker.routeContext.routeSource;
                        RouteNode stateRecord = tracker.segmentState;
                        int fallbackDistance = -1;
                        if (stateRecord.selected) {
                            boolean matchesPrimary = false;
                            int[] segments = da.getIds();
                            // matchesPrimary is set when the state id equals the first or second
                            // id from getIds; a null array leaves it false.
                            if (segments != null && (segments[0] == stateRecord.id || segments.length > 1 && segments[1] == stateRecord.id)) {
                                matchesPrimary = true;
                            }
                            if (!matchesPrimary && da.writeState(stateRecord.mode, tracker.nextSegmentState) == 1) {
                                // A depth difference is used only when the next state's depth is
                                // smaller, so the value is positive.
                                if (tracker.nextSegmentState.depth < stateRecord.depth) {
                                    fallbackDistance = stateRecord.depth - tracker.nextSegmentState.depth;
                                }
                            }
                        }
                        // When no depth difference was found, the polyline length of the segment's
                        // path is used instead.
                        if (fallbackDistance < 0 && da.readPath(stateRecord.row, tracker.segmentPath) == 1) {
                            fallbackDistance = PolylineUtil.routeLength(tracker.segmentPath);
                        }
                        distanceValue = derivedDistance + fallbackDistance;
                    }
                }
            }

            activeDistanceText = DisplayUtil.formatDistance(Settings.isMetric(), distanceValue, (byte) 1, '\u001a', false);
            // The route timestamp passes through the controller's time offset and is shown as a
            // 24-hour hour and minute.
            currentDate.setTime(controller.applyTimeOffset(routeInfo.timestamp));
            calendar.setTime(currentDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            calendar.get(Calendar.AM_PM);
            activeTimeText = DisplayUtil.formatHourMinute(hour, minute);
        } else {
            computeTimes();
        }
    }

    public final void onPop() {
        // Returning to this screen refreshes values the same way a regular update does.
        onUpdate();
    }

    public final void onUpdate() {
        // routeKind 5 values stay as onStart set them; other kinds are recomputed and then
        // flushed.
        if (routeInfo.routeKind != 5) {
            computeTimes();
            flush();
        }
    }

    private void computeTimes() {
        // Overwrites the tracker's shared positionHolder with the route target before reading
        // segment state.
        tracker.positionHolder.copyFrom(tracker.routeContext.target);

        // A return value of 1 from writeState means the segment state was loaded into
        // tracker.segmentState.
        boolean hasSegment = tracker.routeContext.routeSource.writeState(tracker.positionHolder.segment, tracker.segmentState) == 1;
        if (hasSegment) {
            // Remaining distance is segment depth minus offset, e.g. 5000 − 1200 = 3800.
            int distanceValue = tracker.segmentState.depth - tracker.positionHolder.offset;
            int durationSeconds = 0;
            if (tracker.routeContext.routeSource.writeState(tracker.segmentState.mode, tracker.nextSegmentState) == 1) {
                // Duration starts at the next state's extent and adds a share of the extent span
                // scaled by depth. Example: extents 900 and 600, depths 5000 and 3000, offset 1200
                // give 600 + 300 × 800 / 2000 = 720.
                int distanceSpan = tracker.segmentState.extent - tracker.nextSegmentState.extent;
                int depthSpan = tracker.segmentState.depth - tracker.nextSegmentState.depth;
                durationSeconds = tracker.nextSegmentState.extent;
                // The depthSpan > 0 check avoids division by zero; in that case only the next
                // extent counts. If the next state fails to load, the duration stays 0.
                if (depthSpan > 0) {
                    durationSeconds += distanceSpan * (depthSpan - tracker.positionHolder.offset) / depthSpan;
                }
            }
            distanceText = DisplayUtil.formatDistance(Settings.isMetric(), distanceValue, (byte) 1, '\u001a', false);
            StringBuffer sb = new StringBuffer();
            sb.append(DisplayUtil.formatTime(durationSeconds, false, (byte) 0));
            sb.append(' ');
            sb.append(Strings.getString(0x14a));
            timeLeftText = DisplayUtil.shapeChars(sb.toString().toCharArray());
            // Arrival clock time is now plus the duration in milliseconds, passed through the
            // controller's time offset.
            currentDate.setTime(controller.applyTimeOffset(System.currentTimeMillis() + durationSeconds * 1000));
            calendar.setTime(currentDate);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            calendar.get(Calendar.AM_PM);
            arrivalTimeText = DisplayUtil.formatHourMinute(hour, minute);
            // Reset on every run so an old delay does not stay on screen once the event is gone.
            delayText = null;
            if (Flags.showDelay) {
                TrafficEvent te = new TrafficEvent();
                if (tracker.checkSegment(te, tracker.maxDistance) && te.distance > 0) {
                    // The event's distance value replaces the "<minutes>" placeholder in the
                    // format string.
                    delayText = Strings.formatChars(0x15c, "<minutes>", String.valueOf(te.distance));
                }
            }
        }

        // Uses the live state when a segment was found, otherwise the saved one; a status of 0 or
        // a heading of -1 shows a dash.
        Waypoint wp = hasSegment ? routeInfo.state : routeInfo.savedState;
        if (wp.status != 0 && wp.heading != -1) {
            headingText = DisplayUtil.getCompassDirection(wp.heading);
        } else {
            headingText = DisplayUtil.emptyDash;
        }
    }
}
