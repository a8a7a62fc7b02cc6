/*
 * A form cell that paints a background, an optional icon, wrapped text from textBuffer and a
 * separate one-line label (text) placed by left, width and textAlign. It also carries
 * location-picker settings (locationFlags, GPS texts and images) and checkbox, radio and toggle
 * images. Markup drives it: startElement resets the style and loads box images by kind, then
 * passes each attribute to setAttribute; parseElement creates child options and reads label
 * settings; setProperty stores named values. setStyle and setLabelPosition size the cell against
 * the screen's available width, and select keeps one chosen radio child per parent through
 * parent.selectedChild.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FormOptionItem extends Cell
{
	public char[] text;
	private short posX;
	private byte align;
	private byte textAlign;
	private int textColor;
	private FontRef font;
	private boolean textLoaded;
	public int locationFlags;
	public String gpsFixText;
	public String noGpsFixText;
	public String lowAccuracyText;
	public Image gpsFixImage;
	public Image noGpsFixImage;
	public Image lowAccuracyImage;
	public String screenTitle;

	/**
	 * Restores the spacing fields to their defaults and clamps a negative height to 0. setStyle
	 * calls it first, so its deltas are added to the defaults each time instead of building up
	 * across calls.
	 */
	private final void reset(int height) {
		this.rowHeight = 0;
		this.margin = (byte) DEFAULT_MARGIN;
		this.padding = (byte) DEFAULT_GAP;
		this.textInset = (byte) DEFAULT_INSET;
		this.iconGap = (byte) DEFAULT_GAP;
		this.storedHeight = 0;
		this.maxLines = (byte) (height > 0?height:0);
		this.textLoaded = false;
		this.align = 0;
		this.posX = 0;
	}

	public FormOptionItem(BaseScreen screen, int id) {
		super(screen, id);
		this.kind = 2;
		this.flags |= 4;
		this.backColor = Flags.DEFAULT_BACK;
		this.foreColor = Flags.DEFAULT_FORE;
		this.textColor = 0x2B3B41;
		this.font = ServerConfig.bodyFont;
		this.selectedBack = Flags.SELECTED_BACK;
		this.selectedFore = Flags.SELECTED_FORE;
		this.outlineColor = -16777216;
		this.outlineShadow = -16777216;
		this.textAlign = 0;
		this.noGpsFixText = Strings.get(266);
		this.gpsFixText = Strings.get(531);
		this.lowAccuracyText = Strings.get(328);
		this.gpsFixImage = ImageLoader.get("/i/general/near_me.png");
		this.noGpsFixImage = ImageLoader.get("/i/general/gps_off.png");
		this.lowAccuracyImage = ImageLoader.get("/i/general/gps_off.png");
		this.screenTitle = Strings.get(249);
		// 125 sets the bits that setAttribute uses for address search (1), current location (4),
		// recent (8), address book (16), inbox (32) and contacts (64), and clears city-search-only
		// (128).
		this.locationFlags = 125;
		this.reset(0);
	}

	/**
	 * The cast throws ClassCastException for a plain Cell. Arrays and images are assigned by
	 * reference, so the copy shares the same text char[].
	 */
	public void copyStateTo(Cell cell) {
		FormOptionItem target = (FormOptionItem) cell;
		super.copyStateTo(target);
		target.text = this.text;
		target.posX = this.posX;
		target.align = this.align;
		target.width = this.width;
		target.left = this.left;
		target.textAlign = this.textAlign;
		target.textColor = this.textColor;
		target.locationFlags = this.locationFlags;
		target.font = this.font;
		target.gpsFixText = this.gpsFixText;
		target.noGpsFixText = this.noGpsFixText;
		target.lowAccuracyText = this.lowAccuracyText;
		target.noGpsFixImage = this.noGpsFixImage;
		target.gpsFixImage = this.gpsFixImage;
		target.lowAccuracyImage = this.lowAccuracyImage;
		target.screenTitle = this.screenTitle;
	}

	/**
	 * The constructor's defaults are overwritten at once by copyStateTo; id -1 is passed to the
	 * new item.
	 */
	public Cell copy() {
		FormOptionItem item = new FormOptionItem(this.screen, -1);
		this.copyStateTo(item);
		return item;
	}

	/**
	 * Order matters: reset restores the defaults, kind 3 adds one to inset and padding, and then
	 * the deltas are added. For example, startElement's call setStyle(1, 2, 2, 0) yields padding
	 * DEFAULT_GAP+2, inset DEFAULT_INSET+2 and maxLines = storedHeight = 1. Finally the text
	 * buffer is emptied and the layout is redone.
	 */
	public final void setStyle(int height, int paddingDelta, int insetDelta, int gapDelta) {
		this.reset(height);
		if (this.kind == 3) {
			++this.textInset;
			++this.padding;
		}

		this.padding += (byte) paddingDelta;
		this.textInset += (byte) insetDelta;
		this.iconGap += (byte) gapDelta;
		if (this.text != null) {
			// Bit 512 of flags switches the label to smallFont; the row is the font height plus 2
			// here, but only the bare height in setText.
			FontRef labelFont = (this.flags & 512) != 0?ServerConfig.smallFont:this.font;
			this.rowHeight = (byte) (labelFont.height + 2);
		}

		if (height <= 0) {
			this.storedHeight = 0;
			this.maxLines = 0;
		} else {
			this.maxLines = this.storedHeight = (byte) height;
		}

		this.textBuffer.setCharsCopy(null, false);
		this.updateLayout(true);
	}

	/**
	 * posX and align are stored before clamping so setAlignedWidth can run this again later.
	 * Example: available 200, x 150 gives width 50; with content 80 the label shifts to x 120 and
	 * width becomes 80. If the content already fills the available width, width and left stay
	 * unchanged.
	 */
	public final void setLabelPosition(int x, int alignment) {
		this.posX = (short) x;
		this.align = (byte) alignment;
		int available = this.screen.getAvailableWidth(false);
		if (x > available - 20) {
			x = available - 20;
		}

		int contentWidth;
		if ((contentWidth = this.getContentWidth()) >= available) {
			return;
		}

		int newWidth = available - x;
		// keep enough room for the content by moving the label to the left
		if (contentWidth > newWidth) {
			x -= contentWidth - newWidth;
			newWidth = contentWidth;
		}

		this.width = (short) newWidth;
		// In right-to-left mode a left alignment places the label like -2; alignment 0 in
		// left-to-right mode leaves left as it was.
		if (!ServerConfig.ltrLayout && alignment == 0) {
			alignment = -2;
		}

		if (alignment == -2) {
			this.left = (short) x;
			return;
		}

		if (alignment == -1) {
			// Centres by taking half of the leftover room, e.g. x 120 gives left 60.
			this.left = (short) (x >> 1);
		}
	}

	/**
	 * left is overwritten with half the shrink, not added to: going from width 100 to 80 sets left
	 * to 10. The second argument is ignored.
	 */
	public final void setSize(int newWidth, int unused) {
		int delta = this.width - newWidth;
		this.width = (short) newWidth;
		this.left = (short) (delta >> 1);
	}

	/**
	 * Four times the padding, plus the icon and its gap, plus textBuffer.maxWidth when there is
	 * text; padding 3, icon 16, gap 2 and maxWidth 50 give 12+18+50 = 80.
	 */
	public final int getContentWidth() {
		int contentWidth = this.padding << 2;
		if (this.icon != null) {
			contentWidth += this.icon.getWidth() + this.iconGap;
		}

		if (this.textBuffer.length > 0) {
			contentWidth += this.textBuffer.maxWidth;
		}

		return contentWidth;
	}

	public final void setText(char[] text, int alignment) {
		this.text = text;
		// left and right alignment are swapped in this mode
		if (!ServerConfig.ltrLayout) {
			if (alignment == 0) {
				alignment = -2;
			} else if (alignment == -2) {
				alignment = 0;
			}
		}

		this.textAlign = (byte) alignment;
		if (this.text != null) {
			FontRef labelFont = (this.flags & 512) != 0?ServerConfig.smallFont:this.font;
			this.rowHeight = (byte) labelFont.height;
		}
	}

	public final void setTextId(int stringId, int maxLines, int alignment) {
		this.setLabel(Strings.get(stringId), maxLines, alignment);
	}

	public final void setTextLoaded(char[] text, int alignment, boolean unused) {
		this.setText(text, alignment);
		// textLoaded makes paintLabel use the full textColor instead of the blended one when bit
		// 64 is set.
		this.textLoaded = true;
	}

	/**
	 * A posX of 0 skips repositioning. In right-to-left mode a stored -2 is passed as 0, which
	 * setLabelPosition stores as align while still placing the label by the -2 path.
	 */
	public final void setAlignedWidth(int width, boolean relayout) {
		this.width = (short) width;
		if (this.posX != 0) {
			byte alignment = this.align;
			if (!ServerConfig.ltrLayout && alignment == -2) {
				alignment = 0;
			}

			this.setLabelPosition(this.posX, alignment);
		}

		this.updateLayout(relayout);
	}

	protected void paintItem(Graphics g, int height, boolean selected) {
		int left = this.left;
		int top = 0;
		// Bit 256 suppresses the fill; with it set, only a selected cell gets an outline. Bit 64
		// keeps the unselected colours even when selected.
		if ((this.flags & 256) == 0) {
			g.setColor(selected && (this.flags & 64) == 0?this.selectedBack:this.backColor);
			g.fillRect(left + 1, 1, this.width - 2, height - 2);
		} else if (selected) {
			g.setColor(this.backColor);
			g.drawRect(left + 1, 1, this.width - 1, height - 1);
		}

		// A filled, selected cell draws its contents one pixel right and down.
		if (selected && (this.flags & 256) == 0 && (this.flags & 64) == 0) {
			++left;
			++top;
		}

		int textLeft = left + this.padding;
		int textRight = left + this.width - this.padding - 1;
		if (this.icon != null) {
			// An icon at least as wide as the cell widens the text bounds to the whole cell.
			if (this.icon.getWidth() >= this.width) {
				textLeft = 0;
				textRight = this.width;
			}

			int iconHeight;
			int iconTop;
			if ((iconHeight = this.icon.getHeight()) >= height) {
				iconTop = top;
			} else {
				// Centres the icon vertically: height 30 and icon 16 give top + ((30-16+1)>>1) - 1
				// = top + 6.
				iconTop = top + (height - iconHeight + 1 >> 1) - 1;
			}

			// Bit 2048 centres the icon in the cell (anchor 3 is HCENTER|VCENTER); otherwise bit 2
			// puts it at the right end and moves textRight left, and if bit 2 is clear it goes at
			// the left and moves textLeft right.
			if ((this.flags & 2048) != 0) {
				g.drawImage(this.icon, this.width / 2, this.height / 2, 3);
			} else if ((this.flags & 2) == 0) {
				g.drawImage(this.icon, textLeft, iconTop, 0);
				textLeft += this.icon.getWidth() + DEFAULT_GAP;
				if (this.iconAlign == 0) {
					textLeft += this.iconPad;
				}
			} else {
				int iconX = textRight - this.icon.getWidth();
				g.drawImage(this.icon, iconX, iconTop, 0);
				textRight = iconX - DEFAULT_GAP;
				if (this.iconAlign == -2) {
					textRight -= this.iconPad;
				}
			}
		}

		if ((this.flags & 256) == 0 && (this.flags & 64) == 0) {
			g.setColor(selected?this.selectedFore:this.foreColor);
		} else {
			g.setColor(this.foreColor);
		}

		this.paintText(g, top, height, textLeft, textRight);
		if ((this.flags & 64) != 0) {
			this.screen.paintStripes(g, 2, left + 1, top + 1, this.width - 2, height - 2);
		}

		if ((this.flags & 256) == 0) {
			short borderLeft = this.left;
			int borderRight = borderLeft + this.width - 1;
			DisplayUtil.drawBorder(g, borderLeft, 0, borderRight, height - 1, 2, selected?1:0, this.outlineColor, this.outlineShadow);
		}

		this.paintLabel(g);
	}

	protected final void paintText(Graphics g, int top, int height, int textLeft, int textRight) {
		FontRef textFont = (this.flags & 512) != 0?ServerConfig.smallFont:this.baseFont;
		if (this.textBuffer.restart()) {
			int lineHeight = textFont.height;
			int y;
			// Type 6 centres the whole block of lines vertically; other types start at textInset
			// below the top.
			if (this.isType(6)) {
				y = top + (height - lineHeight * this.textBuffer.length) / 2;
			} else {
				y = top + this.textInset;
			}

			int x;
			int anchor;
			// Anchors are Graphics flags: 24 = RIGHT|TOP, 17 = HCENTER|TOP, 20 = LEFT|TOP. The
			// centre uses (textLeft+textRight+2)/2, so bounds 10 and 90 give x 51.
			switch (this.iconAlign) {
				case -2:
					x = textRight;
					anchor = 24;
					break;
				case -1:
					x = (textLeft + textRight + 2) / 2;
					anchor = 17;
					break;
				default:
					x = textLeft;
					anchor = 20;
					break;
			}

			// draw one line per call until the buffer is exhausted
			for (; this.textBuffer.drawNext(g, textFont, x, y, anchor) >= 0; y += lineHeight) {
			}
		}
	}

	protected final void paintLabel(Graphics g) {
		if (this.text != null) {
			FontRef labelFont = (this.flags & 512) != 0?ServerConfig.smallFont:this.font;
			if ((this.flags & 64) != 0 && !this.textLoaded) {
				g.setColor(DisplayUtil.blendColors(126, this.textColor, this.screen.backColor));
			} else {
				g.setColor(this.textColor);
			}

			int offset;
			int anchor;
			// Anchors 72, 65 and 68 combine BASELINE with RIGHT, HCENTER and LEFT. Because the
			// baseline sits at y -2, the label is drawn above the cell's top edge.
			switch (this.textAlign) {
				case -2:
					offset = this.width - 2;
					anchor = 72;
					break;
				case -1:
					offset = this.width >> 1;
					anchor = 65;
					break;
				default:
					offset = 2;
					anchor = 68;
					break;
			}

			int x = offset + this.left;
			new TextBuffer(this.text, 1).restart();
			int maxWidth;
			// Right-aligned text may use the room to the left of x; other alignments use the room
			// up to the cell's right edge.
			if (this.textAlign == -2) {
				maxWidth = x - 1;
			} else {
				maxWidth = this.width - x - 1;
			}

			TextBuffer lines = DisplayUtil.layoutText(new String(this.text), labelFont, 1, maxWidth);
			lines.drawNext(g, labelFont, x, -2, anchor);
		}
	}

	/**
	 * A "selectoption" or "radioitem" needs an id and creates a child that inherits colours, font,
	 * icon alignment and flags; a radio item also takes this cell's layout and box images and has
	 * no label. Only tags other than "label" reach super.parseElement, including those two.
	 */
	public final void parseElement(String tag, Hashtable attributes) {
		Enumeration keys = attributes.keys();
		if (tag.equals("selectoption")) {
			if (attributes.containsKey("id")) {
				Cell option;
				if (attributes.containsKey("style") && ((String) attributes.get("style")).equalsIgnoreCase("listitem")) {
					option = new Cell(this.screen, -1);
				} else {
					option = new FormOptionItem(this.screen, -1);
				}

				option.setFlag(17, true);
				option.setFlag(5, this.isType(5));
				option.backColor = this.backColor;
				option.foreColor = this.foreColor;
				option.baseFont = this.baseFont;
				option.iconAlign = this.iconAlign;
				option.flags = this.flags;
				option.parent = this;
				this.addChild(option);
				option.applyElement(tag, attributes);
			}
		} else if (tag.equals("radioitem")) {
			if (attributes.containsKey("id")) {
				FormOptionItem radio = new FormOptionItem(this.screen, -1);
				radio.setFlag(23, true);
				radio.backColor = this.backColor;
				radio.foreColor = this.foreColor;
				radio.baseFont = this.baseFont;
				radio.iconAlign = this.iconAlign;
				radio.posX = this.posX;
				radio.align = this.align;
				radio.width = this.width;
				radio.left = this.left;
				radio.maxLines = this.maxLines;
				radio.storedHeight = this.storedHeight;
				radio.text = null;
				radio.flags = this.flags;
				radio.images[0] = this.images[0];
				radio.images[1] = this.images[1];
				radio.parent = this;
				this.addChild(radio);
				radio.applyElement(tag, attributes);
			}
		} else if (tag.equals("toggleoption") && this.kind == 20) {
			++this.toggleIndex;
			if (attributes.containsKey("id") && (this.toggleIndex == 0 || this.toggleIndex == 1)) {
				this.ids[this.toggleIndex] = (String) attributes.get("id");
			}
		}

		if (tag.equals("label")) {
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				String value = (String) attributes.get(name);
				if (name.equals("alignment")) {
					int alignment = 0;
					if (value.equalsIgnoreCase("right")) {
						alignment = -2;
					} else if (value.equalsIgnoreCase("center")) {
						alignment = -1;
					}

					this.setText(this.text, alignment);
					continue;
				}

				if (name.equals("font")) {
					// Byte.parseByte throws NumberFormatException on non-numeric input; numbers
					// outside 0-6 leave the font unchanged.
					switch (Byte.parseByte(value)) {
						case 0:
							this.font = ServerConfig.primaryFont;
							continue;
						case 1:
							this.font = ServerConfig.secondaryFont;
							continue;
						case 2:
							this.font = ServerConfig.titleFont;
							continue;
						case 3:
							this.font = ServerConfig.headerFont;
							continue;
						case 4:
							this.font = ServerConfig.smallFont;
							continue;
						case 5:
							this.font = ServerConfig.bodyFont;
							continue;
						case 6:
							this.font = ServerConfig.boldFont;
							continue;
						default:
							continue;
					}
				}

				if (name.equals("color")) {
					// The colour is hexadecimal without a prefix, e.g. "FF0000" gives 0xFF0000.
					this.textColor = Integer.parseInt(value, 16);
				}
			}
		} else {
			super.parseElement(tag, attributes);
		}
	}

	public final void endElement(String tag) {
		// For kind 3, closing an "item" copies maxLines into storedHeight before the parent class
		// handles the tag.
		if (tag.equals("item") && this.kind == 3) {
			this.storedHeight = this.maxLines;
		}

		super.endElement(tag);
	}

	/**
	 * setStyle runs first so the attributes can override its defaults. A checkbox (kind 22) starts
	 * checked with tick-box images, and a radio (kind 23) gets radio images; the layout is redone
	 * once after all attributes.
	 */
	public void startElement(String tag, Hashtable attributes) {
		this.setStyle(1, 2, 2, 0);
		if (this.kind == 22) {
			this.images[0] = ImageLoader.get("/i/general/tick_box_full.png");
			this.images[1] = ImageLoader.get("/i/general/tick_box_empty.png");
			this.checked = true;
		} else if (this.kind == 23) {
			this.images[0] = ImageLoader.get("/i/general/radio_box_full.png");
			this.images[1] = ImageLoader.get("/i/general/radio_box_empty.png");
		}

		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			this.setAttribute(tag, name, (String) attributes.get(name));
		}

		this.updateLayout(true);
	}

	public final void setAttribute(String tag, String name, String value) {
		if (name.equals("width")) {
			byte percent = Byte.parseByte(value);
			// The value is a percentage for the label area: width 200 and "60" give x = 200 - 120
			// = 80. Values beyond -128..127 make parseByte throw.
			this.setLabelPosition(this.width - this.width * percent / 100, this.align);
			return;
		}

		if (name.equals("alignment")) {
			int alignment = 0;
			if (value.equalsIgnoreCase("right")) {
				alignment = -2;
			} else if (value.equalsIgnoreCase("center")) {
				alignment = -1;
			}

			this.setLabelPosition(this.posX, alignment);
		} else if (name.equals("iscurrentlocationrequired") && this.kind == 19) {
			if (value.equalsIgnoreCase("true")) {
				this.locationFlags |= 4;
			} else {
				this.locationFlags &= -5;
			}
		} else if (name.equals("isaddressbookrequired") && this.kind == 19) {
			if (value.equalsIgnoreCase("true")) {
				this.locationFlags |= 16;
			} else {
				this.locationFlags &= -17;
			}
		} else if (name.equals("isaddresssearchrequired") && this.kind == 19) {
			if (value.equalsIgnoreCase("true")) {
				this.locationFlags |= 1;
			} else {
				this.locationFlags &= -2;
			}
		} else if (name.equals("isinboxrequired") && this.kind == 19) {
			if (value.equalsIgnoreCase("true")) {
				this.locationFlags |= 32;
			} else {
				this.locationFlags &= -33;
			}
		} else if (name.equals("iscontactsrequired") && this.kind == 19) {
			if (value.equalsIgnoreCase("true")) {
				this.locationFlags |= 64;
			} else {
				this.locationFlags &= -65;
			}
		} else if (name.equals("isrecentrequired") && this.kind == 19) {
			if (value.equalsIgnoreCase("true")) {
				this.locationFlags |= 8;
			} else {
				this.locationFlags &= -9;
			}
		} else if (name.equals("iscitysearchonly") && this.kind == 19) {
			if (value.equalsIgnoreCase("true")) {
				this.locationFlags |= 128;
			} else {
				this.locationFlags &= -129;
			}
		} else if (name.equals("boxtype") && this.kind == 22) {
			// Only "v" replaces the tick-box images that startElement loaded.
			if (value.equalsIgnoreCase("v")) {
				this.images[0] = ImageLoader.get("/i/general/check_box_full.png");
				this.images[1] = ImageLoader.get("/i/general/check_box_empty.png");
			}
		} else if (name.equals("ischecked") && this.kind == 22) {
			this.checked = this.checkedFlag = value.equalsIgnoreCase("true");
		} else {
			super.setAttribute(tag, name, value);
		}
	}

	public final void setProperty(String key, String value) {
		if (key.equals("label")) {
			byte alignment = this.textAlign;	// already swapped for this mode: setText must not swap it again
			this.setText(value != null && value.length() != 0?value.toCharArray():null, alignment);
			this.textAlign = alignment;
		} else if (key.equals("gpsfixtext")) {
			this.gpsFixText = value;
		} else if (key.equals("nogpsfixtext")) {
			this.noGpsFixText = value;
		} else if (key.equals("wheretoscreentitle")) {
			this.screenTitle = value;
		} else if (key.equals("gpsfiximg")) {
			this.gpsFixImage = DeckCleaner.load(value);
		} else if (key.equals("nogpsfiximg")) {
			this.noGpsFixImage = DeckCleaner.load(value);
		} else if (key.equals("lowaccuracyimg")) {
			this.lowAccuracyImage = DeckCleaner.load(value);
		} else if (key.equals("lowaccuracytext")) {
			this.lowAccuracyText = value;
		} else if (key.equals("toggleimg") && this.kind == 20) {
			// The index is the one set by the latest "toggleoption", so these properties must
			// follow it; before any option or after the second one they are dropped.
			if (this.toggleIndex == 0 || this.toggleIndex == 1) {
				this.images[this.toggleIndex] = DeckCleaner.load(value);
			}
		} else if (key.equals("toggletext") && this.kind == 20) {
			if (this.toggleIndex == 0 || this.toggleIndex == 1) {
				this.labels[this.toggleIndex] = value;
			}
		} else {
			super.setProperty(key, value);
		}
	}

	/**
	 * The first argument is ignored; both states share one label and differ only by box image.
	 */
	public final void setupToggle(byte unused, String label, boolean selected) {
		this.setFlag(22, true);
		this.labels[1] = label;
		this.labels[0] = label;
		this.images[0] = ImageLoader.get("/i/general/check_box_full.png");
		this.images[1] = ImageLoader.get("/i/general/check_box_empty.png");
		this.setSelected(selected);
	}

	/**
	 * Without a parent this does nothing. Only a previous child of type 23 or 24 is cleared, so
	 * other kinds of selected child stay selected.
	 */
	public final void select() {
		Cell parent;
		if ((parent = this.parent) != null) {
			Cell previous;
			// deselect the previously chosen radio option of the group
			if ((previous = parent.selectedChild) != null && (previous.isType(24) || previous.isType(23))) {
				previous.setSelected(false);
			}

			this.setSelected(true);
			parent.selectedChild = this;
		}
	}

	public final void addRadioOption(FormOptionItem option, String label, boolean selected) {
		option.setFlag(24, true);
		option.labels[1] = label;
		option.labels[0] = label;
		option.images[0] = ImageLoader.get("/i/general/radio_box_full.png");
		option.images[1] = ImageLoader.get("/i/general/radio_box_empty.png");
		this.addChild(option);
		// When selected, select clears the group's previous radio choice and records this option
		// in the parent.
		if (selected) {
			option.select();
			return;
		}

		option.setSelected(false);
	}
}
