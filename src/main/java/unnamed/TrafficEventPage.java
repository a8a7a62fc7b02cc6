/*
 * Shows a scrolling page of traffic events taken from the record passed to the constructor.
 * onEnter sets the title, font, commands and icons. onPush, and onRefresh when the record is
 * valid, rebuild the parallel arrays of text, icon and updated flag, one entry per event.
 * paintBody draws an optional delay header, then each row between separator lines. When the record
 * is enabled, it is cast to RouteTracker for updates and for layer changes driven by keys and
 * Back.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrafficEventPage extends ListPanel implements Callback {
	public TrafficEventPage(int i, ScreenBase handler) {
		super(i, null);
		// The handler must really be a RecordBase, or this throws ClassCastException.
		traffic = (RecordBase) handler;
		delayLabel = new TextBuffer();
		titleLabel = new TextBuffer();
	}

	public final void onEnter() {
		super.onEnter();
		setTitle(Strings.get(traffic.getCount()), -1);
		font = ServerConfig.bodyFont;
		// The sub-header height is the font height plus twice the screen scale plus one pixel.
		setSubHeight(font.height + (Screen.scale << 1) + 1);
		recalcLayout();
		traffic.getLabel();
		calendar = Calendar.getInstance();
		updateDate = new Date();
		eventCount = 0;
		delayText = null;
		eventTexts = null;
		eventIcons = null;
		eventUpdated = null;
		titleChars = Strings.getPlain(331);
		titleLabel.setCharsCopy(titleChars, true);
		// The title is wrapped to the inner width less one arrow margin on each side.
		DisplayUtil.layoutLines(titleLabel, ServerConfig.bodyFont, 2, getInnerWidth() - (ListPanel.arrowSize << 1));
		// The update command is offered only for an enabled record, the same condition under which
		// onCommandSelected casts it to RouteTracker.
		if (traffic.enabled) {
			updateCommand = new MenuCommand((short) 460, 9);
			insertCommand(updateCommand);
		}
		addSoftKey(6);
		closeCommand = new MenuCommand((short) 486, -1, -15);
		updatedIcon = ImageLoader.get("/i/general/updated_traffic_event_ind.png");
	}

	public final void onPush() {
		super.onPush();
		loadEvents();
		scrollToTop();
	}

	public final void onPop() {
		for (int i = 0; i < eventCount; i++) {
			eventTexts[i].setCharsCopy(null, false);
			eventIcons[i] = null;
			eventUpdated[i] = false;
		}
		eventCount = 0;
	}

	private void loadEvents() {
		TrafficEvent events[] = traffic.getItems();
		noEventsText = new TextBuffer();
		noEventsText.setText(traffic.getLabel());
		DisplayUtil.layoutLines(noEventsText, font, 20, getInnerWidth() - (ListPanel.arrowSize << 1));
		// The record timestamp goes through the controller's time offset before the hour and
		// minute are read from it.
		updateDate.setTime(controller.applyTimeOffset(traffic.getTimestamp()));
		calendar.setTime(updateDate);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		calendar.get(Calendar.AM_PM);
		// The formatted time replaces the <update-time> placeholder in the text, which is then
		// wrapped to the full width less one arrow.
		updateTimeText = DisplayUtil.wrapText(Strings
				.get(310, "<update-time>", DisplayUtil.formatHourMinute(hour, minute)), font, width - ListPanel.arrowSize);
		// eventCount stays 0 while the arrays are rebuilt and is set only once every slot is
		// filled.
		eventCount = 0;
		delayText = null;
		eventTexts = new TextBuffer[events.length];
		eventIcons = new Image[events.length];
		eventUpdated = new boolean[events.length];
		for (int k = 0; k < events.length; k++) {
			Image image = ImageLoader.get(TrafficEvent.getIconPath(events[k].routeEnd), true);
			eventIcons[k] = image;
			eventTexts[k] = new TextBuffer();
			eventTexts[k].setText(events[k].description);
			// Text width is the inner width less three arrows and the icon. Example: inner 200,
			// arrow 8 and icon 24 give 152.
			int textWidth = getInnerWidth() - ListPanel.arrowSize * 3 - image.getWidth();
			DisplayUtil.layoutLines(eventTexts[k], font, 20, textWidth);
			// Bit 1 of the event flags marks the event as updated, which draws the badge.
			eventUpdated[k] = (events[k].flags & 1) != 0;
		}

		eventCount = events.length;
		// The delay header appears only when the first event has a positive distance. That number
		// fills the <minutes> placeholder.
		hasDelay = eventCount > 0 && events[0].distance > 0;
		if (hasDelay) {
			delayText = Strings.formatDefault(332, "<minutes>", String.valueOf(events[0].distance));
			delayLabel.setCharsCopy(delayText, true);
			DisplayUtil.layoutLines(delayLabel, ServerConfig.bodyFont, 1, getInnerWidth() - (ListPanel.arrowSize << 1));
		}
	}

	protected final void onCommandSelected(MenuCommand command) {
		// enabled is checked again because only then is the record treated as a RouteTracker.
		if (command == updateCommand && traffic.enabled) {
			((RouteTracker) traffic).requestUpdate();
			showMessage(this, Strings.get(155), closeCommand, 0);
		}
	}

	protected final void paintExtra(Graphics g) {
		g.drawLine(0, 0, width, 0);
		// The time text sits 1 + scale pixels below the line at y 0. Anchor 17 is TOP|HCENTER, so
		// it is centred at half the width.
		int i = 0 + (1 + Screen.scale);
		int j = width >> 1;
		font.drawChars(updateTimeText, g, j, i, 17);
	}

	protected final void onDown(int i) {
		// Only key code 2, with GPS in use and the record enabled, moves to the previous layer.
		// onUp mirrors this with the next layer.
		if (ServerConfig.useGps && traffic.enabled && i == 2)
			((RouteTracker) traffic).showPreviousLayer(getId());
	}

	protected final void onUp(int i) {
		if (ServerConfig.useGps && traffic.enabled && i == 2)
			((RouteTracker) traffic).showNextLayer(getId());
	}

	public final void onRefresh() {
		// An invalid record leaves the current lists and page state untouched.
		if (traffic.isValid()) {
			loadEvents();
			finish(true);
		}
	}

	protected final void onBack() {
		// An enabled record returns to the route layer for the current route mode instead of the
		// usual back navigation.
		if (traffic.enabled)
			((RouteTracker) traffic).showLayer(Settings.getRouteMode());
		else
			super.onBack();
	}

	protected final void paintBody(Graphics g) {
		int i = 0;
		int iconX, iconAnchor, badgeAnchor;
		// icons sit on the left or right edge depending on the layout direction
		if (ServerConfig.ltrLayout) {
			// Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT. The badge takes the opposite anchor, so
			// after the icon-width offset it touches the icon's inner side.
			iconX = ListPanel.arrowSize;
			iconAnchor = 20;
			badgeAnchor = 24;
		} else {
			iconX = getInnerWidth() - ListPanel.arrowSize;
			iconAnchor = 24;
			badgeAnchor = 20;
		}
		// i holds the running y position. If beginPaint fails, paintContent still runs with i at
		// 0.
		if (super.beginPaint(g)) {
			if (eventCount > 0) {
				g.setColor(0x2b3b41);
				FontRef fontref = ServerConfig.bodyFont;
				if (hasDelay) {
					i = super.drawMultiline(titleLabel, fontref, ListPanel.arrowSize << 1, 0, 0);
					i = super.drawMultiline(delayLabel, fontref, ListPanel.arrowSize << 1, i, 0);
					i += ListPanel.arrowSize >> 1;
				}
				for (int j = 0; j < eventCount; j++) {
					// Drawing stops if the arrays are shorter than eventCount.
					if (eventTexts.length < eventCount || eventIcons.length < eventCount)
						break;
					TextBuffer textbuffer = eventTexts[j];
					Image image = eventIcons[j];
					boolean updated = eventUpdated[j];
					int textX = (ListPanel.arrowSize << 1) + image.getWidth();
					g.setColor(0x2b3b41);
					g.fillRect(ListPanel.arrowSize, i, getInnerWidth() - (ListPanel.arrowSize << 1), separatorHeight);
					int rowY = i + (ListPanel.arrowSize >> 1);
					g.drawImage(image, iconX, rowY, iconAnchor);
					if (updated && updatedIcon != null) {
						// the "updated" marker is drawn next to the event icon, towards the text
						int iconWidth = image.getWidth();
						int badgeX = iconX;
						if (ServerConfig.ltrLayout)
							badgeX += iconWidth;
						else
							badgeX -= iconWidth;
						g.drawImage(updatedIcon, badgeX, rowY, badgeAnchor);
					}
					g.setColor(0x2b3b41);
					i = super.drawMultiline(textbuffer, font, textX, rowY, 0);
					int iconHeight = image.getHeight();
					// The next row starts below whichever is taller, the text or the icon.
					// Example: rowY 40, icon 24 and text ending at 58 give 64. Text ending at 70
					// gives 70 plus half an arrow.
					i = rowY + iconHeight <= i ? i + (ListPanel.arrowSize >> 1) : rowY + iconHeight;
				}

				g.setColor(0x2b3b41);
				// A closing separator follows the last row, and i then moves one pixel past it.
				g.fillRect(ListPanel.arrowSize, i, getInnerWidth() - (ListPanel.arrowSize << 1), separatorHeight);
				i++;
			} else {
				g.setColor(0x2b3b41);
				// With no events, only the wrapped label from the record is drawn.
				i = super.drawWrapped(noEventsText, font, ListPanel.arrowSize, 0, 0, true);
			}
		}
		// paintContent receives the final y reached by the body.
		super.paintContent(g, i);
	}

	public final void onFinished(boolean flag) {
		finish(true);
	}

	/**
	 * Precedence makes this (density / 100) | 1, so the height is always odd. Density 150 gives 1
	 * and density 250 gives 3.
	 */
	private static int separatorHeight = 1 * DisplayMetrics.density / 100 | 1;
	private int eventCount;
	private TextBuffer eventTexts[];
	private Image eventIcons[];
	private boolean eventUpdated[];
	private TextBuffer noEventsText;
	private boolean hasDelay;
	private char delayText[];
	private char titleChars[];
	private TextBuffer delayLabel;
	private TextBuffer titleLabel;
	private Date updateDate;
	private Calendar calendar;
	private char updateTimeText[];
	private FontRef font;
	private RecordBase traffic;
	private MenuCommand updateCommand;
	private MenuCommand closeCommand;
	private Image updatedIcon;

}
