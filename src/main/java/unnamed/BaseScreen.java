package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen showing a scrolling list of Cells (menus, lists and forms): one
 * item has the focus, up/down move it, fire selects it.
 *
 * Life cycle (besides Screen's): onEnter runs activate once; activate calls
 * buildLayout, where subclasses make their items; saveState runs when the
 * screen leaves the stack, restoreState is the subclass's hook to read back
 * what it saved.
 */
public abstract class BaseScreen extends Screen {

    /** Gap around the items. */
    public static final int MARGIN = 2 * DisplayMetrics.percent / 100 + 1;
    /** Width of the scroll bar. */
    public static final int BAR_WIDTH = 3 * DisplayMetrics.percent / 100 + 1;

    private Cell[] items = new Cell[8];
    private int itemCount;
    /** Width of the items. */
    public int m_width;
    /** Index of the focused item, -1 for none. */
    public int m_focusIndex;
    /** Index of the first item shown. */
    public int m_scrollIndex;
    /** Room below the last item. */
    public int extraHeight;
    /** Scroll so that no item is cut at the bottom. */
    public boolean avoidCuttingItems;
    public Image titleIcon;
    /** Text input of the screen's text items. */
    public DialogManager textInput;
    /** 1 list, 2 form. */
    protected int listMode;
    protected int screenFlags;
    private boolean wrap;
    private int defaultFocus;
    private int savedFocus;
    private String emptyNotice;
    /** Pixels the content is scrolled up. */
    private int scrollY;
    private int contentHeight;
    /** Text of the strip under the title (showHeader), or null. */
    private char[] header;
    /** Multi-tap text entry: the key last pressed, when, and how often in a row. */
    private int tapKey;
    private long tapTime;
    private int tapCount;
    /**
     * The items are being rebuilt (MainMenuScreen.onStart sets it before
     * clearItems): the focus goes back to the item with the id it was on, and
     * the list is scrolled to it before the next paint.
     */
    public boolean dirty;
    private int refocusId = -1;

    public BaseScreen(int id, String title, int mode) {
        this(id, title, mode, true);
    }

    /**
     * @param mode 1 list, 2 form
     * @param wrap the focus goes round from the last item to the first
     */
    public BaseScreen(int id, String title, int mode, boolean wrap) {
        super(id, title);
        listMode = mode;
        this.wrap = wrap;
        m_focusIndex = -1;
        m_scrollIndex = 0;
        defaultFocus = 0;
        savedFocus = -1;
        textInput = display.dialogManager;
        m_width = getAvailableWidth(false);
    }

    public void onEnter() {
        activate();
    }

    /** One-time set-up of the screen. */
    public void activate() {
        buildLayout();
    }

    /** Makes the items; subclasses add theirs after calling this. */
    public void buildLayout() {
        resetLayout();
    }

    /** Forgets the scroll position and the measures of the items. */
    public void resetLayout() {
        m_width = getAvailableWidth(false);
        m_scrollIndex = 0;
        scrollY = 0;
    }

    public void exit() {
        saveState();
        super.exit();
    }

    public void saveState() {
        savedFocus = m_focusIndex;
    }

    public void restoreState() {
        if (savedFocus >= 0 && savedFocus < itemCount) {
            moveFocusTo(items[savedFocus], false);
        }
    }

    public void resume() {
        commitChanges();
        super.resume();
    }

    public void release() {
        if (textInput != null) {
            textInput.active = false;
        }
        super.release();
    }

    /** Data changed: the screen's hook (onRefresh) runs, then the items are measured again. */
    public void refresh() {
        super.refresh();
        refreshLayout();
    }

    public final void setFlags(int flags) {
        screenFlags = flags;
    }

    public final void setEmptyNotice(String notice) {
        emptyNotice = notice;
    }

    /** String id of the label of the screen's menu (MessageActionsScreen: 304); 0 the default. */
    public int menuTextId;

    public final void setMenuTextId(int stringId) {
        menuTextId = stringId;
    }

    public final void setTitleId(int stringId) {
        setTitle(Strings.get(stringId), -1);
    }

    /** A caption line under the title (the strip of showHeader). */
    public final void setCaption(String text, int align) {
        showHeader(text, align);
    }

    /**
     * Whether the screen may put an Exit command on its right soft key: true
     * while no command of its own holds that key.
     */
    protected final boolean allowsExit() {
        return !hasDefaultCommand();
    }

    /** Width for items, less the scroll bar when asked. */
    public final int getAvailableWidth(boolean withBar) {
        int w = width - (MARGIN << 1);
        if (withBar) {
            w -= BAR_WIDTH + 1;
        }
        return w;
    }

    /* ---------------- items ---------------- */

    public final void addItem(Cell cell) {
        if (cell == null) {
            return;
        }
        if (itemCount >= items.length) {
            Cell[] larger = new Cell[items.length + 8];
            System.arraycopy(items, 0, larger, 0, items.length);
            items = larger;
        }
        cell.screen = this;
        cell.order = itemCount;
        items[itemCount++] = cell;
        if (cell.width <= 0 || cell.width > m_width) {
            cell.width = (short) m_width;
        }
        cell.updateLayout(true);
        if (m_focusIndex < 0 && cell.isSelectable() || dirty && cell.index == refocusId && cell.isSelectable()) {
            m_focusIndex = itemCount - 1;
        }
        measure();
    }

    /** A command given as an item goes to the soft keys / menu. */
    public final void addItem(MenuCommand command) {
        addCommand(command);
    }

    public final void setItems(Cell[] cells) {
        clearItems();
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                addItem(cells[i]);
            }
        }
        flush();
    }

    public final void clearItems() {
        refocusId = dirty && m_focusIndex >= 0 && m_focusIndex < itemCount ? items[m_focusIndex].index : -1;
        for (int i = 0; i < itemCount; i++) {
            items[i] = null;
        }
        itemCount = 0;
        m_focusIndex = -1;
        m_scrollIndex = 0;
        scrollY = 0;
        contentHeight = 0;
    }

    public final Cell getItemAt(int index) {
        if (index < 0 || index >= itemCount) {
            return null;
        }
        return items[index];
    }

    /** The number of items. */
    protected int getMinHeight() {
        return itemCount;
    }

    public final Cell getSelectedItem() {
        return getItemAt(m_focusIndex);
    }

    /** The first item after the given one (null: from the start) that can take the focus. */
    public final Cell findDefaultItem(Cell after) {
        int i = after == null ? 0 : after.order + 1;
        for (; i < itemCount; i++) {
            if (items[i].isSelectable()) {
                return items[i];
            }
        }
        return null;
    }

    /** The item (by index) that gets the focus when the screen is filled. */
    public final void setDefaultFocus(int index) {
        defaultFocus = index;
        if (index >= 0 && index < itemCount && items[index].isSelectable()) {
            m_focusIndex = index;
        }
    }

    public final void moveFocusTo(Cell cell, boolean repaint) {
        if (cell == null || cell.order < 0 || cell.order >= itemCount || items[cell.order] != cell) {
            return;
        }
        m_focusIndex = cell.order;
        scrollToFocus();
        onSelectionChanged();
        if (repaint) {
            flush();
        }
    }

    /** Shows or hides the items made with the given id (ListItem.index). */
    public final void setItemVisible(int id, boolean visible) {
        for (int i = 0; i < itemCount; i++) {
            if (items[i].index == id) {
                items[i].invisible = !visible;
            }
        }
        measure();
    }

    /** Lets the items made with the given id take the focus or not. */
    public final void setItemEnabled(int id, boolean enabled) {
        for (int i = 0; i < itemCount; i++) {
            if (items[i].index == id) {
                items[i].setActive(enabled);
            }
        }
    }

    /** Room the items leave free in the view (0 when they fill it). */
    public final int getExtraHeight() {
        int free = viewHeight() - contentHeight;
        return free > 0 ? free : 0;
    }

    /** Shows a line of text in the strip under the title (null: no strip). */
    public final void showHeader(String text, int align) {
        header = text == null ? null : DisplayUtil.shapeString(text).toCharArray();
        setSubHeight(header == null ? 0 : ServerConfig.smallFont.height + (MARGIN << 1));
        flush();
    }

    protected void paintExtra(Graphics g) {
        if (header != null) {
            g.setColor(0x2b3b41);
            ServerConfig.smallFont.drawChars(header, g, width >> 1, MARGIN, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** The focus may have moved to another item (subclasses update their commands). */
    protected void onSelectionChanged() {
    }

    /** Measures every item again (after labels or sizes changed) and repaints. */
    public final void refreshLayout() {
        m_width = getAvailableWidth(false);
        for (int i = 0; i < itemCount; i++) {
            Cell cell = items[i];
            if (cell.width <= 0 || cell.width > m_width) {
                cell.width = (short) m_width;
            }
            cell.updateLayout(true);
        }
        measure();
        scrollToFocus();
        flush();
    }

    /** Makes the layout fit before the screen is shown. */
    public final void commitChanges() {
        if (m_focusIndex < 0 || m_focusIndex >= itemCount || !items[m_focusIndex].isSelectable()) {
            Cell first = null;
            if (defaultFocus >= 0 && defaultFocus < itemCount && items[defaultFocus].isSelectable()) {
                first = items[defaultFocus];
            } else {
                first = findDefaultItem(null);
            }
            m_focusIndex = first == null ? -1 : first.order;
        }
        measure();
        scrollToFocus();
        onSelectionChanged();
    }

    private void measure() {
        int h = 0;
        for (int i = 0; i < itemCount; i++) {
            if (!items[i].invisible) {
                h += items[i].getFullHeight();
            }
        }
        contentHeight = h + MARGIN + extraHeight;
    }

    private int itemTop(int index) {
        int y = MARGIN;
        for (int i = 0; i < index; i++) {
            if (!items[i].invisible) {
                y += items[i].getFullHeight();
            }
        }
        return y;
    }

    private int viewHeight() {
        return height - contentTop;
    }

    private void scrollToFocus() {
        if (textInput != null && state >= 0) {
            textInput.active = getSelectedItem() instanceof FormField;
        }
        int view = viewHeight();
        if (m_focusIndex >= 0 && m_focusIndex < itemCount) {
            Cell cell = items[m_focusIndex];
            int top = itemTop(m_focusIndex);
            int bottom = top + cell.rowHeight + cell.height + cell.margin;
            if (top < scrollY) {
                scrollY = top - MARGIN;
            } else if (bottom > scrollY + view) {
                scrollY = bottom - view;
                if (avoidCuttingItems) {
                    int y = MARGIN;
                    for (int i = 0; i <= m_focusIndex; i++) {
                        if (y >= scrollY) {
                            scrollY = y - MARGIN;
                            break;
                        }
                        y += items[i].invisible ? 0 : items[i].getFullHeight();
                    }
                }
            }
        }
        if (scrollY > contentHeight - view) {
            scrollY = contentHeight - view;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        m_scrollIndex = 0;
        int y = MARGIN;
        for (int i = 0; i < itemCount; i++) {
            y += items[i].invisible ? 0 : items[i].getFullHeight();
            if (y > scrollY) {
                m_scrollIndex = i;
                break;
            }
        }
    }

    /** Moves the focus one selectable item up (-1) or down (1); false at the end. */
    private boolean moveFocus(int step) {
        int i = m_focusIndex;
        for (int n = 0; n < itemCount; n++) {
            i += step;
            if (i < 0 || i >= itemCount) {
                if (!wrap || m_focusIndex < 0) {
                    break;
                }
                i = i < 0 ? itemCount - 1 : 0;
            }
            if (items[i].isSelectable()) {
                m_focusIndex = i;
                scrollToFocus();
                onSelectionChanged();
                flush();
                return true;
            }
        }
        // nothing more to focus: scroll the rest into view
        int old = scrollY;
        scrollY += step * ServerConfig.bodyFont.height;
        scrollToFocus();
        if (scrollY != old) {
            flush();
            return true;
        }
        return false;
    }

    /* ---------------- commands and keys ---------------- */

    protected void onCommandSelected(MenuCommand command) {
        handleCommand(command);
    }

    /** A command of the menu or soft keys: the select command selects the focused item. */
    public void handleCommand(MenuCommand command) {
        if (command == display.menuItems[12] || command == display.menuItems[4]) {
            Cell cell = getSelectedItem();
            if (cell != null) {
                onItemSelected(cell);
            }
            return;
        }
        super.onCommandSelected(command);
    }

    /** The focused item was selected (fire or the select command). */
    protected void onItemSelected(Cell cell) {
    }

    protected void onLeft(int type) {
        if (type == 1) {
            if (moveFocus(-1)) {
                container.startRepeat(65536, 500, 100);
            }
            return;
        }
        container.stop();
    }

    protected void onRight(int type) {
        if (type == 1) {
            if (moveFocus(1)) {
                container.startRepeat(196608, 500, 100);
            }
            return;
        }
        container.stop();
    }

    protected void onFire(int type) {
        if (type == 2) {
            Cell cell = getSelectedItem();
            if (cell != null) {
                onItemSelected(cell);
            }
        }
    }

    /**
     * Text entry into a focused text field (FormField): the digit keys give
     * the letters of the input language (pressed again within a second: the
     * next letter of the key), or digits in a numeric field; clear deletes
     * the last character.
     */
    protected void onDigitKey(int type, int key) {
        Cell cell = getSelectedItem();
        if (!(cell instanceof FormField)) {
            super.onDigitKey(type, key);
            return;
        }
        if (type != 2) {
            return;
        }
        FormField field = (FormField) cell;
        String text = field.text2 == null ? "" : field.text2;
        if (key == 5242880) {
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
            tapKey = 0;
        } else if (key >= '0' && key <= '9' || key == '*' || key == '#') {
            long now = System.currentTimeMillis();
            boolean again = key == tapKey && now - tapTime < 1000 && field.inputType != 11 && field.inputType != 12 && text.length() > 0;
            tapCount = again ? tapCount + 1 : 0;
            tapKey = key;
            tapTime = now;
            int c;
            if (field.inputType == 11 || field.inputType == 12) {
                c = key;
            } else {
                Place place = textInput != null ? textInput.getPlace() : null;
                c = place != null ? place.mapChar(key, tapCount, false) : key;
            }
            if (c == 0) {
                return;
            }
            if (again) {
                text = text.substring(0, text.length() - 1);
            }
            text = text + (char) c;
        } else {
            super.onDigitKey(type, key);
            return;
        }
        field.setText(text);
        refreshLayout();
    }

    /** Key repeat of up/down: one more step while there is somewhere to go. */
    public int valueAt(int key) {
        if (key == 65536) {
            return moveFocus(-1) ? 0 : -1;
        }
        if (key == 196608) {
            return moveFocus(1) ? 0 : -1;
        }
        return -1;
    }

    /* ---------------- painting ---------------- */

    protected void paintBody(Graphics g) {
        if (dirty) {
            dirty = false;
            measure();
            scrollToFocus();
        }
        paintBackground(g);
        int top = contentTop;
        int view = viewHeight();
        g.clipRect(0, top, width, view);
        if (itemCount == 0) {
            if (emptyNotice != null) {
                g.setColor(0x2b3b41);
                ServerConfig.bodyFont.drawString(emptyNotice, g, width >> 1, top + MARGIN * 4, Graphics.TOP | Graphics.HCENTER);
            }
            restoreClip(g);
            return;
        }
        int y = top + MARGIN - scrollY;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        for (int i = 0; i < itemCount; i++) {
            Cell cell = items[i];
            if (cell.invisible) {
                continue;
            }
            int full = cell.getFullHeight();
            if (y + full > cy && y < cy + ch) {
                int bodyTop = y + cell.rowHeight;
                g.translate(MARGIN, bodyTop);
                g.clipRect(-MARGIN, -cell.rowHeight, width, cell.rowHeight + cell.height);
                cell.paintItem(g, cell.height, i == m_focusIndex);
                g.translate(-MARGIN, -bodyTop);
                g.setClip(cx, cy, cw, ch);
            }
            y += full;
        }
        if (contentHeight > view) {
            int barX = width - BAR_WIDTH - 1;
            g.setColor(0xdde3e6);
            g.fillRect(barX, top + 1, BAR_WIDTH, view - 2);
            int thumb = (view - 2) * view / contentHeight;
            int thumbY = top + 1 + (view - 2 - thumb) * scrollY / (contentHeight - view);
            g.setColor(0x2b3b41);
            g.fillRect(barX, thumbY, BAR_WIDTH, thumb);
        }
        restoreClip(g);
    }

    protected void setSize(int w, int h) {
        super.setSize(w, h);
        refreshLayout();
    }
}
