package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item of a BaseScreen: a row with an optional icon and wrapped text, and
 * (for select, radio and check items) a tree of child items. FormOptionItem
 * adds labels, buttons and the location item.
 *
 * Type bits (setFlag/setKind, isType): 15 text, 17 select, 19 location,
 * 20 toggle, 21 note text, 22 check box, 23/24 radio.
 * Style bits (flags): 2 icon on the right, 4 framed, 64 striped, 256 no
 * fill, 512 small font, 2048 icon centred.
 */
public class Cell extends ListItem implements ElementHandler {

    public static final int DEFAULT_MARGIN = 2 * DisplayMetrics.percent / 100;
    public static final int DEFAULT_GAP = 4 * DisplayMetrics.percent / 100;
    public static final int DEFAULT_INSET = 2 * DisplayMetrics.percent / 100;

    public BaseScreen screen;
    public Cell parent;
    public Cell firstChild;
    public Cell nextSibling;
    public Cell selectedChild;
    public int kind;
    /** Type bits, see the class comment. */
    public int types;
    /** Style bits, see the class comment. */
    public int flags;
    public String key;
    public String defaultKey;
    public String keyAttr;
    public String imageKeyAttr;
    /** Position in the screen's item list. */
    public int order;
    /** XML hidden="true": a template item of the deck (ItemScreen fills it in when it adds it). */
    public boolean hidden;
    /** Left out of the list for now (BaseScreen.setItemVisible). */
    public boolean invisible;
    public boolean active;
    public boolean expanded;
    public boolean hasStoredValue;
    public boolean refreshOnShow;
    public ActionCommand action;
    public DataValue dataValue;
    public short width;
    public short left;
    /** Height of the item body in pixels. */
    public int height;
    /** Height of the label strip above the body. */
    public byte rowHeight;
    public byte margin;
    public byte padding;
    public byte textInset;
    public byte iconGap;
    public byte iconPad;
    public byte iconAlign;
    public byte storedHeight;
    /** Most text lines shown (0: all). */
    public byte maxLines;
    public Image icon;
    public Image[] images = new Image[2];
    public String[] labels = new String[2];
    public String[] ids = new String[2];
    public int toggleIndex;
    /** Row state a list screen keeps (PrefixPicker: 0 a country, 1 a region). */
    public int state;
    public boolean checked;
    public boolean checkedFlag;
    public TextBuffer textBuffer;
    public FontRef baseFont;
    public int backColor;
    public int foreColor;
    public int selectedBack;
    public int selectedFore;
    public int outlineColor;
    public int outlineShadow;
    public int focusBgColor;
    public int focusTextColor;
    public int focusFrameColor;
    public int frameColor;

    public Cell(BaseScreen screen, int id) {
        super(id);
        this.screen = screen;
        kind = 1;
        order = -1;
        active = true;
        toggleIndex = -1;
        textBuffer = new TextBuffer(null, 8);
        baseFont = ServerConfig.bodyFont;
        backColor = 0xffffff;
        foreColor = 0x2b3b41;
        selectedBack = 0x2b3b41;
        selectedFore = 0xffffff;
        outlineColor = 0xff000000;
        outlineShadow = 0xff000000;
        focusBgColor = 0xff000000;
        focusTextColor = 0xff000000;
        focusFrameColor = 0xff000000;
        frameColor = 0xff000000;
        margin = (byte) DEFAULT_MARGIN;
        padding = (byte) DEFAULT_GAP;
        textInset = (byte) DEFAULT_INSET;
        iconGap = (byte) DEFAULT_GAP;
        width = (short) (screen != null ? screen.getAvailableWidth(false) : 0);
    }

    public Cell(BaseScreen screen, int id, Image icon, String label, int kind) {
        this(screen, id);
        this.icon = icon;
        if (kind > 0) {
            setKind(kind, true);
        }
        setLabel(label);
    }

    /** Copies what the item shows and holds into another item. */
    public void copyStateTo(Cell cell) {
        cell.index = index;
        cell.data = data;
        cell.screen = screen;
        cell.kind = kind;
        cell.types = types;
        cell.flags = flags;
        cell.key = key;
        cell.defaultKey = defaultKey;
        cell.keyAttr = keyAttr;
        cell.imageKeyAttr = imageKeyAttr;
        cell.hidden = hidden;
        cell.active = active;
        cell.hasStoredValue = hasStoredValue;
        cell.refreshOnShow = refreshOnShow;
        cell.action = action;
        cell.dataValue = dataValue;
        cell.width = width;
        cell.left = left;
        cell.height = height;
        cell.rowHeight = rowHeight;
        cell.margin = margin;
        cell.padding = padding;
        cell.textInset = textInset;
        cell.iconGap = iconGap;
        cell.iconPad = iconPad;
        cell.iconAlign = iconAlign;
        cell.storedHeight = storedHeight;
        cell.maxLines = maxLines;
        cell.icon = icon;
        cell.images[0] = images[0];
        cell.images[1] = images[1];
        cell.labels[0] = labels[0];
        cell.labels[1] = labels[1];
        cell.ids[0] = ids[0];
        cell.ids[1] = ids[1];
        cell.toggleIndex = toggleIndex;
        cell.checked = checked;
        cell.checkedFlag = checkedFlag;
        cell.textBuffer.setCharsCopy(textBuffer.chars, true);
        cell.baseFont = baseFont;
        cell.backColor = backColor;
        cell.foreColor = foreColor;
        cell.selectedBack = selectedBack;
        cell.selectedFore = selectedFore;
        cell.outlineColor = outlineColor;
        cell.outlineShadow = outlineShadow;
        cell.focusBgColor = focusBgColor;
        cell.focusTextColor = focusTextColor;
        cell.focusFrameColor = focusFrameColor;
        cell.frameColor = frameColor;
        cell.updateLayout(true);
    }

    public Cell copy() {
        Cell cell = new Cell(screen, index);
        copyStateTo(cell);
        return cell;
    }

    public final boolean isType(int type) {
        return (types & (1 << type)) != 0;
    }

    /** Sets or clears a type bit. */
    public final void setFlag(int type, boolean on) {
        if (on) {
            types |= 1 << type;
        } else {
            types &= ~(1 << type);
        }
    }

    /** Sets or clears a type bit; setting it also makes it the item's kind. */
    public final void setKind(int type, boolean on) {
        setFlag(type, on);
        if (on) {
            kind = type;
        }
    }

    public final void addChild(Cell child) {
        child.parent = this;
        child.nextSibling = null;
        if (firstChild == null) {
            firstChild = child;
            return;
        }
        Cell last = firstChild;
        while (last.nextSibling != null) {
            last = last.nextSibling;
        }
        last.nextSibling = child;
    }

    public final boolean isSelectable() {
        return active && !invisible && !(isType(15) && isType(21));
    }

    public final void setActive(boolean on) {
        active = on;
    }

    public final void setExpanded(boolean on) {
        expanded = on;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    /** Check box, toggle and radio state: shows the image and label of the state. */
    public final void setSelected(boolean on) {
        checked = on;
        int i = on ? 0 : 1;
        if (images[i] != null) {
            icon = images[i];
        }
        if (labels[i] != null) {
            textBuffer.setText(labels[i]);
        }
        updateLayout(true);
    }

    public final void toggle() {
        setSelected(!checked);
    }

    public final boolean isOn() {
        return checked;
    }

    public final String getLabel() {
        if (textBuffer.chars == null) {
            return null;
        }
        return new String(textBuffer.chars);
    }

    public final void setLabel(String label) {
        textBuffer.setText(label != null ? DisplayUtil.shapeString(label) : null);
        updateLayout(true);
    }

    public final void setLabel(String label, int alignment) {
        iconAlign = (byte) alignment;
        setLabel(label);
    }

    /** The text, shown in at most maxLines lines (0: all), aligned (0 left, -1 centre, -2 right). */
    public final void setLabel(String label, int maxLines, int alignment) {
        this.maxLines = (byte) (maxLines > 0 ? maxLines : 0);
        setLabel(label, alignment);
    }

    public final Image getIcon() {
        return icon;
    }

    public final void setIcon(Image image) {
        setIcon(image, true);
    }

    public final void setIcon(Image image, boolean relayout) {
        icon = image;
        if (relayout) {
            updateLayout(true);
        }
    }

    public final void setContent(Image image, String label, FontRef font) {
        icon = image;
        if (font != null) {
            baseFont = font;
        }
        setLabel(label);
    }

    public final void setPadding(int pad) {
        padding = (byte) pad;
        updateLayout(true);
    }

    /** The font of text line number line (all lines use the item font). */
    public FontRef getLineFont(int line) {
        return (flags & 512) != 0 ? ServerConfig.smallFont : baseFont;
    }

    /** Width left for the text beside the icon. */
    protected int getTextWidth() {
        int textWidth = width - (padding << 1) - 2;
        if (icon != null && (flags & 2048) == 0) {
            textWidth -= icon.getWidth() + DEFAULT_GAP + iconPad;
        }
        return textWidth;
    }

    /** Lays the text out again and computes the height of the item. */
    public void updateLayout(boolean relayout) {
        FontRef font = getLineFont(0);
        if (font == null) {
            return;
        }
        if (relayout && textBuffer.chars != null) {
            Text.layoutText(textBuffer, font, null, new char[] { '\n' }, maxLines, getTextWidth());
        }
        int textHeight = textBuffer.length * font.height + (textInset << 1);
        int minHeight = font.height + (textInset << 1);
        int iconHeight = icon != null ? icon.getHeight() + 2 : 0;
        int h = textHeight > minHeight ? textHeight : minHeight;
        if (iconHeight > h) {
            h = iconHeight;
        }
        height = h;
    }

    /** Total height in the list: label strip, body and margin. */
    public int getFullHeight() {
        return rowHeight + height + margin;
    }

    /**
     * Paints the body of the item at (0,0); height is the body height.
     */
    protected void paintItem(Graphics g, int height, boolean selected) {
        int back = selected ? (focusBgColor != 0xff000000 ? focusBgColor : selectedBack) : backColor;
        int fore = selected ? (focusTextColor != 0xff000000 ? focusTextColor : selectedFore) : foreColor;
        if ((flags & 256) == 0) {
            g.setColor(back);
            g.fillRect(left, 0, width, height);
        }
        int frame = selected ? focusFrameColor : frameColor;
        if (frame != 0xff000000) {
            g.setColor(frame);
            g.drawRect(left, 0, width - 1, height - 1);
        }
        int x = left + padding;
        int right = left + width - padding;
        if (icon != null) {
            int iconTop = (height - icon.getHeight()) >> 1;
            if ((flags & 2048) != 0) {
                g.drawImage(icon, left + (width >> 1), height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            } else if ((flags & 2) != 0) {
                right -= icon.getWidth();
                g.drawImage(icon, right, iconTop, 0);
                right -= DEFAULT_GAP + iconPad;
            } else {
                g.drawImage(icon, x, iconTop, 0);
                x += icon.getWidth() + DEFAULT_GAP + iconPad;
            }
        }
        FontRef font = getLineFont(0);
        g.setColor(fore);
        if (textBuffer.restart()) {
            int y = (height - textBuffer.length * font.height) >> 1;
            int anchor = Graphics.TOP | Graphics.LEFT;
            int tx = x;
            if (iconAlign == -2) {
                tx = right;
                anchor = Graphics.TOP | Graphics.RIGHT;
            } else if (iconAlign == -1) {
                tx = (x + right) >> 1;
                anchor = Graphics.TOP | Graphics.HCENTER;
            }
            while (textBuffer.drawNext(g, font, tx, y, anchor) >= 0) {
                y += font.height;
            }
        }
    }

    /** Reads the item from the attributes of its XML element. */
    public final void applyElement(String tag, Hashtable attributes) {
        startElement(tag, attributes);
    }

    /**
     * Reads the item from its XML element (ItemScreen) and takes the
     * elements inside it (<action>, <selectoption>, <label> ...) until its
     * end tag.
     */
    public final void loadFrom(String tag, Hashtable attributes) {
        applyElement(tag, attributes);
        ScreenManager.attach(this);
    }

    public void onElement(String tag, Hashtable attributes) {
        if (tag.equals("action")) {
            action = new ActionCommand();
            action.load(tag, attributes);
        } else {
            parseElement(tag, attributes);
        }
    }

    public void onElementEnd(String tag) {
        endElement(tag);
        if (tag.equals("item")) {
            ScreenManager.refresh();
        }
    }

    public void onText(String tag, String text) {
        setProperty(tag, text);
    }

    public void onDocumentEnd() {
    }

    /** Start of the item's own element. */
    public void startElement(String tag, Hashtable attributes) {
        Enumeration keys = attributes.keys();
        while (keys.hasMoreElements()) {
            String name = (String) keys.nextElement();
            setAttribute(tag, name, (String) attributes.get(name));
        }
        updateLayout(true);
    }

    /** An element inside the item's element (items with parts handle theirs). */
    public void parseElement(String tag, Hashtable attributes) {
    }

    public void endElement(String tag) {
        updateLayout(true);
    }

    public void setAttribute(String tag, String name, String value) {
        if (name.equals("id")) {
            key = value;
        } else if (name.equals("default") || name.equals("defaultid")) {
            defaultKey = value;
        } else if (name.equals("label") || name.equals("text")) {
            setLabel(value);
        } else if (name.equals("img") || name.equals("image")) {
            icon = DeckCleaner.load(value);
        } else if (name.equals("bgcolor")) {
            backColor = Integer.parseInt(value, 16);
        } else if (name.equals("textcolor") || name.equals("color")) {
            foreColor = Integer.parseInt(value, 16);
        } else if (name.equals("focusbgcolor")) {
            focusBgColor = Integer.parseInt(value, 16);
        } else if (name.equals("focustextcolor")) {
            focusTextColor = Integer.parseInt(value, 16);
        } else if (name.equals("focusframecolor")) {
            focusFrameColor = Integer.parseInt(value, 16);
        } else if (name.equals("framecolor")) {
            frameColor = Integer.parseInt(value, 16);
        } else if (name.equals("hidden")) {
            hidden = value.equalsIgnoreCase("true");
        } else if (name.equals("persistent") || name.equals("store")) {
            hasStoredValue = value.equalsIgnoreCase("true");
        } else if (name.equals("refreshonshow")) {
            refreshOnShow = value.equalsIgnoreCase("true");
        } else if (name.equals("keyattr")) {
            keyAttr = value;
        } else if (name.equals("imagekeyattr")) {
            imageKeyAttr = value;
        } else if (name.equals("font")) {
            switch (Byte.parseByte(value)) {
                case 0: baseFont = ServerConfig.primaryFont; break;
                case 1: baseFont = ServerConfig.secondaryFont; break;
                case 2: baseFont = ServerConfig.titleFont; break;
                case 3: baseFont = ServerConfig.headerFont; break;
                case 4: baseFont = ServerConfig.smallFont; break;
                case 5: baseFont = ServerConfig.bodyFont; break;
                case 6: baseFont = ServerConfig.boldFont; break;
                default: break;
            }
        } else if (name.equals("textalignment")) {
            iconAlign = (byte) (value.equalsIgnoreCase("right") ? -2 : value.equalsIgnoreCase("center") ? -1 : 0);
        } else {
            setProperty(name, value);
        }
    }

    public void setProperty(String key, String value) {
        if (key.equals("label") || key.equals("text")) {
            setLabel(value);
        } else if (key.equals("img")) {
            setIcon(DeckCleaner.load(value));
        }
    }
}
