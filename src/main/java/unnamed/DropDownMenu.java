/*
 * A pop-up command menu holding up to 30 entries in a fixed array. configure runs once to set
 * direction, width mode and an optional two-entry sub menu. layout sizes the area for a screen,
 * loadItems fills the list and fixes the box height, and prepareDisplay measures labels and starts
 * an opening animation. size() then grows the box by scrollStep per call until it is fully shown.
 * Key input through pressKey, releaseKey and valueAt moves the selection, opens or closes the sub
 * menu, or returns the chosen command. repaintRange and drawMenu mark and repaint only the rows
 * that changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DropDownMenu extends Widget implements ValueSource
{
    /**
     * Fixed 30-slot store; only the first itemCount slots belong to the current list, and later
     * slots can still hold entries from an earlier load.
     */
    private MenuCommand[] items;
    /**
     * Pixel height of the full box: the shown rows plus twice pad plus 2 for the border, or 0
     * after an empty load.
     */
    private int menuHeight;

    private int rowHeight;
    private int viewWidth;
    private int menuWidth;

    /**
     * How many rows fit between top and bottom; lists longer than this scroll by moving
     * firstIndex.
     */
    private int visibleRows;
    /**
     * Index of the item drawn in the first visible row.
     */
    private int firstIndex;
    /**
     * Index of the highlighted item; it is set to -1 while the sub menu is open, so no row of this
     * list is highlighted.
     */
    private int selectedIndex;

    /**
     * True anchors the box at top and grows it downward; false anchors it at bottom and grows it
     * upward.
     */
    private boolean opensDown;
    /**
     * Wide mode sizes the box to its labels, pins it to the right screen edge and slides it in
     * sideways; otherwise it spans viewWidth from x = 0 and grows vertically.
     */
    private boolean isWide;
    private int borderColor;

    /**
     * Built once in configure; activeMenu points to it only while it is open, and key input is
     * routed to it then.
     */
    private SubMenuPopup subMenu;
    private SubMenuPopup activeMenu;

    /**
     * Current extent of the opening animation, in width for wide mode or height otherwise; size()
     * adds scrollStep until the full box is reached.
     */
    private int scrollPos;
    private int scrollStep;
    private int topOffset;

    /**
     * Horizontal step of the wide-mode slide: 40 percent of DisplayMetrics.scale, using integer
     * division.
     */
    private static int flingStep = 40 * DisplayMetrics.scale / 100;

    // Bit n set: a separator line is drawn above row n
    private int markerMask;

    private Bounds upArrow;
    private Bounds downArrow;

    /**
     * Timer used for the opening animation and for key auto-repeat; setHandler must run before
     * prepareDisplay or pressKey, which call it without a null check.
     */
    private RepeatTimer handler;

    private MainCanvas host;

    public DropDownMenu()
    {
        this.items = new MenuCommand[30];
        this.host = MainCanvas.instance;
        this.opensDown = false;
        this.isWide = false;
        this.activeMenu = null;
        this.prepared = false;
        this.loaded = false;
        this.scrolling = false;
        this.scrollPos = 0;
        this.selectedIndex = 0;
        this.firstIndex = 0;
        this.itemCount = 0;
        // topOffset is copied from the inherited topInset here and is later added below the title
        // bar in layout.
        this.topOffset = topInset;
        this.markerMask = 0;
    }

    /**
     * Resets the animation state and recomputes rowHeight as the font height plus lineGap above
     * and below the text.
     */
    public final void configure(boolean opensDown, boolean isWide)
    {
        this.opensDown = opensDown;
        this.isWide = isWide;
        this.scrolling = false;
        this.scrollPos = 0;
        this.rowHeight = host.currentFont.height + (lineGap << 1);
        this.borderColor = 2833217;
        // Only when two languages are configured is a sub menu created, holding two entries with
        // the display names and types -3 and -4.
        if (ServerConfig.twoLanguages)
        {
            this.subMenu = new SubMenuPopup(this.host);
            this.subMenu.init(2);
            MenuCommand cmd = new MenuCommand(DisplayUtil.getDisplayName(true, false), 2, -3);
            this.subMenu.setItem(cmd, 0);
            cmd = new MenuCommand(DisplayUtil.getDisplayName(false, false), 2, -4);
            this.subMenu.setItem(cmd, 1);
        }
        this.upArrow = new Bounds(0);
        this.downArrow = new Bounds(1);
    }

    /**
     * Clears the loaded list and derives viewWidth, the vertical band top..bottom and visibleRows
     * for the current screen and placement.
     */
    protected final void layout(Screen screen, Placement placement)
    {
        this.rowHeight = host.currentFont.height + (lineGap << 1);
        this.activeMenu = null;
        this.loaded = false;
        this.selectedIndex = 0;
        this.firstIndex = 0;
        this.itemCount = 0;
        this.viewWidth = host.screenWidth;
        // Landscape screens, screens wider than maxWidth, and wide mode all narrow the menu to 80
        // percent, so a 240 pixel width becomes 192.
        if (host.screenHeight < viewWidth || viewWidth > maxWidth || isWide)
        {
            viewWidth = viewWidth * 80 / 100;
        }
        this.menuWidth = -1;
        // In placement mode 2 the band starts just below placement.offset and reaches the screen
        // bottom; otherwise it starts below the title bar and stops placement.offset + 1 above the
        // screen bottom.
        if (placement.mode == 2)
        {
            top = placement.offset + 1;
            bottom = host.screenHeight;
        }
        else
        {
            top = host.getTitleBarHeight() + topOffset;
            bottom = host.screenHeight - placement.offset - 1;
        }
        if (subMenu != null)
        {
            subMenu.minY = top;
            subMenu.maxY = bottom;
        }
        // With a 300 pixel band, pad 4 and rowHeight 20: (300 - 8 - 2) / 20 = 14 rows.
        visibleRows = (bottom - top - (pad << 1) - 2) / rowHeight;
    }

    final void setHandler(RepeatTimer timer)
    {
        this.handler = timer;
        handler.start(this);
    }

    /**
     * Copies the enabled, labelled commands into items, records separator bits, sizes the box and
     * places the scroll arrows; it returns false when nothing is left to show.
     */
    protected final boolean loadItems(int count, MenuCommand[] list, MenuCommand extra, int level)
    {
        int i;
        int bit;
        MenuCommand item;
        // Input beyond 30 entries is dropped, so every index stays within the 32 bits of
        // markerMask.
        if (count > 30)
        {
            count = 30;
        }
        this.menuWidth = -1;
        this.itemCount = 0;
        this.markerMask = 0;
        // At level 2, host.menuItems[12] is put at row 0 when there is anything else to show,
        // which shifts every later row down by one.
        if ((level == 2) && ((count > 0) || (extra != null)))
        {
            items[(itemCount++)] = host.menuItems[12];
        }
        for (i = 0; i < count && itemCount < 30; i++)
        {
            item = list[i];
            if ((item != null) && (item.enabled))
            {
                // An entry with a null or empty label is disabled on the shared command object
                // itself, not only skipped here.
                if ((item.label == null) || (item.label.length() <= 0))
                {
                    item.enabled = false;
                }
                if (item.enabled)
                {
                    // Position bit 1 asks for a separator above this item's row.
                    bit = 1 << itemCount;
                    if (((markerMask & bit) == 0) && ((item.position & 1) != 0))
                    {
                        markerMask |= bit;
                    }
                    this.items[(itemCount++)] = item;
                    // Position bit 2 sets the bit of the next row, which draws the separator below
                    // this item.
                    bit = 1 << itemCount;
                    if (((markerMask & bit) == 0) && ((item.position & 2) != 0))
                    {
                        markerMask |= bit;
                    }
                }
            }
        }
        // The extra command goes last and can only request a separator above itself.
        if ((itemCount < 30) && (extra != null) && (extra.enabled) && (extra.label != null) && (extra.label.length() > 0))
        {
            bit = 1 << itemCount;
            if (((markerMask & bit) == 0) && ((extra.position & 1) != 0))
            {
                markerMask |= bit;
            }
            this.items[(itemCount++)] = extra;
        }
        if (itemCount <= 0)
        {
            menuHeight = 0;
            return false;
        }
        // At level 0, a list whose only entry has priority 9 is treated as empty.
        if ((level == 0) && (itemCount == 1) && (items[0].priority == 9))
        {
            itemCount = 0;
            items[0] = null;
            return false;
        }
        // Five items with rowHeight 20 and pad 4 give 5 * 20 + 8 + 2 = 110; more than visibleRows
        // items are capped at visibleRows rows.
        menuHeight = ((itemCount > visibleRows ? visibleRows : itemCount) * rowHeight + (pad << 1) + 2);
        // Only the edge away from the anchor moves, so the box shrinks toward top when opening
        // down and toward bottom when opening up.
        if (opensDown)
        {
            bottom = (top + menuHeight);
        }
        else
        {
            top = (bottom - menuHeight);
        }
        if (subMenu != null)
        {
            subMenu.minY = top;
            subMenu.maxY = bottom;
        }
        firstIndex = 0;
        selectedIndex = firstIndex;
        loaded = true;
        // The arrows sit one and a half pads inside the right edge in left-to-right layout, or
        // inside the left edge otherwise; prepareDisplay moves them again once the real width is
        // known.
        int arrowX = ServerConfig.ltrLayout ? right - pad - (pad >> 1) : left + pad + (pad >> 1);
        if (upArrow != null)
        {
            int arrowY = top + (pad >> 1);
            upArrow.width = (pad + 1);
            upArrow.height = ((pad >> 1) + 1);
            upArrow.setAnchor(arrowY, 10);
            upArrow.setAnchor(arrowX, -1);
        }
        if (downArrow != null)
        {
            int arrowY = bottom - pad + (pad >> 2);
            downArrow.width = (pad + 1);
            downArrow.height = ((pad >> 1) + 1);
            downArrow.setAnchor(arrowY, 10);
            downArrow.setAnchor(arrowX, -1);
        }
        return true;
    }

    /**
     * Measures and wraps labels, fixes menuWidth and the horizontal position, then resets the
     * selection and starts the opening animation; a second call does nothing while prepared stays
     * set.
     */
    protected final void prepareDisplay()
    {
        if (prepared)
        {
            return;
        }
        int i = 0;
        // Any item that still has no wrapped label forces the width to be measured again.
        while (i < itemCount)
        {
            if (items[i].labelChars == null)
            {
                this.menuWidth = -1;
                break;
            }
            i++;
        }
        int j;
        MenuCommand item;
        if (menuWidth < 0)
        {
            // The room left for text after the paddings on both sides: a 192 pixel view with
            // leftPad + rightPad = 6 leaves 180, and 178 when not wide.
            int textWidth = this.viewWidth - ((leftPad + rightPad) << 1);
            if (!isWide)
            {
                textWidth -= 2;
            }
            this.menuWidth = 0;
            for (j = 0; j < itemCount; j++)
            {
                item = items[j];
                if ((item.labelChars == null) && (item.label != null))
                {
                    item.labelChars = DisplayUtil.wrapText(item.label, host.currentFont, textWidth);
                }
                int width = host.currentFont.charsWidthAll(item.labelChars);
                if (width > menuWidth)
                {
                    menuWidth = width;
                }
            }
            // A wide menu is at least half of textWidth plus the paddings: with the widest label
            // 60 and textWidth 180 it becomes 90 + 12 = 102. A narrow menu, or a label that fills
            // the text area, uses the whole viewWidth.
            if ((!isWide) || (menuWidth >= textWidth))
            {
                menuWidth = viewWidth;
            }
            else
            {
                if (menuWidth < textWidth >> 1)
                {
                    menuWidth = (textWidth >> 1);
                }
                menuWidth = (menuWidth + (leftPad + rightPad << 1));
            }
            if (isWide)
            {
                this.right = host.screenWidth;
                this.left = (right - menuWidth);
            }
            else
            {
                this.left = 0;
                this.right = (left + viewWidth);
            }
            int arrowX = ServerConfig.ltrLayout ? left + menuWidth - pad - (pad >> 1) : left + pad + (pad >> 1);
            if (upArrow != null)
            {
                upArrow.width = (pad + 1);
                upArrow.setAnchor(arrowX, -1);
            }
            if (downArrow != null)
            {
                downArrow.width = (pad + 1);
                downArrow.setAnchor(arrowX, -1);
            }
        }
        // The animation always begins from the first row, with no row highlighted and no sub menu
        // open.
        prepared = true;
        this.firstIndex = 0;
        this.selectedIndex = 0;
        this.activeMenu = null;
        this.scrolling = true;
        // A wide menu starts a quarter of its width in; a narrow one starts two rows plus the top
        // padding tall and grows two rows per step.
        if (isWide)
        {
            this.scrollPos = (menuWidth >> 2);
            this.scrollStep = flingStep;
        }
        else
        {
            this.scrollPos = ((rowHeight << 1) + pad + 1);
            this.scrollStep = (rowHeight << 1);
        }
        // Arms the repeat timer with code 327681 and a 25/25 delay pair while scrolling is true.
        handler.startRepeat(327681, 25, 25);
    }

    /**
     * The bound check is against the 30-slot array and not itemCount; -1 after openSubMenu yields
     * null.
     */
    protected final MenuCommand currentItem()
    {
        MenuCommand item;
        if ((this.selectedIndex >= 0) && (this.selectedIndex < 30))
        {
            item = items[this.selectedIndex];
        }
        else
        {
            item = null;
        }
        return item;
    }

    /**
     * Opens the sub menu next to the highlighted row on the side set by host.leftToRight; after
     * this, key input goes to activeMenu.
     */
    final void openSubMenu()
    {
        if ((selectedIndex < 0) || (selectedIndex >= 30) || (subMenu == null))
        {
            return;
        }
        boolean alignLeft;
        int arrowX;
        // The row centre is measured from the top of the box: with selectedIndex 3, firstIndex 1,
        // rowHeight 20 and pad 4 it is 40 + 10 + 5 = 55, shown at top + 55.
        int y = (rowHeight * (selectedIndex - firstIndex) + (rowHeight >> 1));
        if (host.leftToRight)
        {
            alignLeft = false;
            arrowX = right - highlight;
        }
        else
        {
            alignLeft = true;
            arrowX = left + highlight;
        }
        y += pad + 1;
        activeMenu = subMenu;
        activeMenu.show(arrowX, top + y, alignLeft);
        // Clearing the selection removes this list's highlight while the sub menu is shown.
        selectedIndex = -1;
    }

    /**
     * Returns the command chosen by a key release, or null; no command can be chosen while the
     * opening animation runs.
     */
    protected final MenuCommand releaseKey(int i)
    {
        if (scrolling)
        {
            return null;
        }
        MenuCommand item = null;
        if (activeMenu != null)
        {
            item = activeMenu.getItemAt(i);
        }
        else
        {
            if ((selectedIndex >= 0) && (selectedIndex < 30))
            {
                item = items[selectedIndex];
                // An item with a sub menu also opens on the key pointing away from the menu edge
                if (item.type == -2)
                {
                    if (host.leftToRight)
                    {
                        if (i == 262144)
                        {
                            i = 327680;
                        }
                    }
                    else if (i == 131072)
                    {
                        i = 327680;
                    }
                }
            }
            else
            {
                // With no valid selection the key becomes 0, which falls to the default branch
                // below.
                i = 0;
            }
            // Only keys 327680 and 3145728 return the selected item; any other key yields null and
            // stops the repeat timer.
            switch (i)
            {
                case 327680:
                case 3145728:
                    break;
                default:
                    item = null;
                    handler.stop();
            }
        }
        return item;
    }

    /**
     * Moves the selection or steers the open sub menu; it always returns null, and selection
     * happens on release.
     */
    protected final MenuCommand pressKey(int i)
    {
        boolean flag;
        int oldFirst;
        int oldSelected;
        if (scrolling)
        {
            return null;
        }
        if (activeMenu != null)
        {
            flag = false;
            // The key pointing back toward this menu (131072 when left-to-right, 262144 otherwise)
            // closes the sub menu; every other key is passed to it.
            switch (i)
            {
                case 131072:
                    if (host.leftToRight)
                    {
                        flag = true;
                    }
                    break;
                case 262144:
                    if (!host.leftToRight)
                    {
                        flag = true;
                    }
                    break;
                default:
                    flag = false;
            }
            if (flag)
            {
                activeMenu = null;
                host.markDirty(left, top, menuWidth, menuHeight);
            }
            else
            {
                activeMenu.moveSelection(i);
            }
        }
        else
        {
            oldFirst = firstIndex;
            oldSelected = selectedIndex;
            switch (i)
            {
                // Moving up from row 0 wraps to the last item and scrolls to the last page: with
                // 20 items and 14 visible rows, selected becomes 19 and firstIndex 6.
                case 65536:
                    selectedIndex -= 1;
                    if (selectedIndex < 0)
                    {
                        selectedIndex = (itemCount - 1);
                        if (itemCount <= visibleRows)
                        {
                            firstIndex = 0;
                        }
                        else
                        {
                            firstIndex = (itemCount - visibleRows);
                        }
                    }
                    else if (selectedIndex < firstIndex)
                    {
                        firstIndex = selectedIndex;
                    }
                    // Holding the key repeats the move, first after 500 and then every 200.
                    handler.startRepeat(65536, 500, 200);
                    break;
                // Moving down past the last item wraps to the top; otherwise the window scrolls by
                // one row only when the selection leaves it.
                case 196608:
                    selectedIndex += 1;
                    if (selectedIndex >= itemCount)
                    {
                        selectedIndex = 0;
                        firstIndex = 0;
                    }
                    else if (selectedIndex - firstIndex >= visibleRows)
                    {
                        firstIndex += 1;
                    }
                    handler.startRepeat(196608, 500, 200);
            }
            repaintRange(oldSelected, oldFirst);
        }
        return null;
    }

    /**
     * Marks the smallest region affected by a change of firstIndex or selectedIndex and returns
     * whether anything was marked.
     */
    private boolean repaintRange(int oldSelected, int oldFirst)
    {
        boolean flag = true;
        if (oldFirst != firstIndex)
        {
            host.markDirty(left, top, menuWidth, menuHeight);
        }
        else if (oldSelected != selectedIndex)
        {
            int min;
            int max;
            if (oldSelected > selectedIndex)
            {
                min = selectedIndex;
                max = oldSelected;
            }
            else
            {
                min = oldSelected;
                max = selectedIndex;
            }
            // The band covers both rows plus 3 pixels above and 4 below. With top 100, pad 4,
            // rowHeight 20 and rows 2 to 3: 141 to 188, a height of 47, kept inside the border.
            int dirtyStart = top + pad + (min - firstIndex) * rowHeight - 3;
            int dirtyEnd = top + pad + (max - firstIndex + 1) * rowHeight + 4;
            if (dirtyStart <= top)
            {
                dirtyStart = top + 1;
            }
            if (dirtyEnd >= bottom)
            {
                dirtyEnd = bottom - 1;
            }
            host.markDirty(left, dirtyStart, menuWidth, dirtyEnd - dirtyStart);
        }
        else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Like pressKey, but the selection stops at both ends instead of wrapping; returns 0 when a
     * repaint was marked and -1 when nothing moved.
     */
    public final int valueAt(int i)
    {
        int oldFirst = firstIndex;
        int oldSelected = selectedIndex;
        switch (i)
        {
            case 65536:
                if (selectedIndex > 0)
                {
                    selectedIndex -= 1;
                    if (selectedIndex < firstIndex)
                    {
                        firstIndex = selectedIndex;
                    }
                }
                break;
            case 196608:
                if (selectedIndex < itemCount - 1)
                {
                    selectedIndex += 1;
                    if (selectedIndex - firstIndex >= visibleRows)
                    {
                        firstIndex += 1;
                    }
                }
        }
        if (repaintRange(oldSelected, oldFirst))
        {
            return 0;
        }
        return -1;
    }

    /**
     * Advances the opening animation by one step, redraws the box and flushes the dirty span.
     * Non-wide, rowHeight 20, pad 4 and menuHeight 110: 45 becomes 85 (returns 1), then 125
     * (returns -1).
     */
    public final int size()
    {
        this.scrollPos += scrollStep;
        if (isWide)
        {
            this.scrolling = scrollPos < menuWidth;
        }
        else
        {
            this.scrolling = scrollPos < menuHeight;
        }
        drawMenu(host.graphics);
        int span = host.dirtyRight - host.dirtyLeft;
        host.flushBuffer(span);
        if (scrolling)
        {
            return 1;
        }
        return -1;
    }

    public final void select(int i)
    {
    }

    /**
     * Draws the box at its current animated size, extending the host's dirty rectangle to cover
     * it.
     */
    public final void drawMenu(Graphics g)
    {
        int boxTop = 0;
        int boxLeft = 0;
        int boxWidth = 0;
        int boxHeight = 0;
        // While opening, a wide box grows leftward from right and a narrow box grows in height;
        // afterwards the full box is drawn.
        if (scrolling)
        {
            if (isWide)
            {
                boxLeft = right - scrollPos;
                boxWidth = scrollPos;
                boxHeight = menuHeight;
            }
            else
            {
                boxLeft = left;
                boxWidth = menuWidth;
                boxHeight = scrollPos;
            }
        }
        else
        {
            boxLeft = left;
            boxWidth = menuWidth;
            boxHeight = menuHeight;
        }
        // The growing box stays pinned to the anchored edge, top when opening down and bottom
        // otherwise.
        if (opensDown)
        {
            boxTop = top;
        }
        else
        {
            boxTop = bottom - boxHeight;
        }
        int boxBottom = boxTop + boxHeight;
        int boxRight = boxLeft + boxWidth;
        // The host's dirty rectangle is only widened here, never shrunk, so the flush in size()
        // covers the box.
        if (boxRight > host.dirtyRight)
        {
            host.dirtyRight = boxRight;
        }
        if (boxLeft < host.dirtyLeft)
        {
            host.dirtyLeft = boxLeft;
        }
        if (boxBottom > host.dirtyBottom)
        {
            host.dirtyBottom = boxBottom;
        }
        if (boxTop < host.dirtyTop)
        {
            host.dirtyTop = boxTop;
        }
        g.setClip(boxLeft, boxTop, boxWidth + 1, boxHeight + 1);
        g.setColor(16777215);
        g.fillRect(boxLeft + 1, boxTop + 1, boxWidth - 1, boxHeight - 1);
        int innerLeft = boxLeft + leftPad + 1;
        int innerRight = boxLeft + boxWidth - leftPad - 2 - 1;
        int textX = 0;
        int textAnchor = 0;
        // 20 and 24 are the MIDP anchors TOP|LEFT and TOP|RIGHT, so text is placed from the
        // leading edge for the layout direction.
        if (host.leftToRight)
        {
            textX = innerLeft + rightPad;
            textAnchor = 20;
        }
        else
        {
            textX = innerRight - rightPad;
            textAnchor = 24;
        }
        g.setColor(Colors.text);
        // No row is highlighted during the animation.
        int highlighted = scrolling ? -1 : selectedIndex;
        // Rows are laid out from the final top, so the growing box uncovers them in place rather
        // than moving them.
        int rowTop = (top + pad + 1);
        for (int index = firstIndex; index < itemCount; index++)
        {
            int bit = 1 << index;
            // Rows above the box's current top are skipped while opening upward, but rowTop still
            // advances past them.
            if (rowTop >= boxTop)
            {
                MenuCommand cmd = items[index];
                // The separator moves markerGap away from a highlighted row, up when this row is
                // highlighted and down when the row above is.
                if ((markerMask & bit) != 0)
                {
                    int lineY = rowTop;
                    if (index == highlighted)
                    {
                        lineY -= markerGap;
                    }
                    if (index - 1 == highlighted)
                    {
                        lineY += markerGap;
                    }
                    g.setColor(9410199);
                    g.drawLine(innerLeft + rightPad, lineY, innerRight - rightPad, lineY);
                }
                int rowBottom = rowTop + rowHeight;
                // The separator is drawn before this check, so the line above the first row that
                // doesn't fit can still appear.
                if (rowBottom > boxBottom)
                {
                    break;
                }
                if (index == highlighted)
                {
                    g.setColor(Colors.highlight);
                    g.fillRect(innerLeft + 1, rowTop + 1, innerRight - innerLeft - 1, rowHeight - 1);
                    DisplayUtil.drawBorder(g, innerLeft, rowTop, innerRight, rowBottom, 1, 1);
                    g.setColor(Colors.highlightText);
                    host.currentFont.drawChars(cmd.labelChars, g, textX, rowTop +
                                       lineGap, textAnchor);
                }
                else
                {
                    g.setColor(Colors.text);
                    host.currentFont.drawChars(cmd.labelChars, g, textX, rowTop +
                                       lineGap, textAnchor);
                }
                // Type -2 entries get a tapered mark on the trailing side, showing they open a sub
                // menu.
                if (cmd.type == -2)
                {
                    // Shift binds looser than addition, so this is the midpoint (rowTop +
                    // rowBottom) / 2.
                    int arrowY = rowTop + rowBottom >> 1;
                    int arrowX = 0;
                    int direction = 0;
                    if (host.leftToRight)
                    {
                        arrowX = innerRight - pad - 1;
                        direction = 4;
                    }
                    else
                    {
                        arrowX = innerLeft + pad;
                        direction = 3;
                    }
                    g.setColor(borderColor);
                    DisplayUtil.drawTaperedLine(g, arrowX, arrowY, pad, direction);
                }
            }
            rowTop += rowHeight;
        }
        // The animation draws only a plain outline; the finished box gets the full border, the
        // scroll marks and the sub menu.
        if (scrolling)
        {
            g.setColor(2833217);
            g.drawRect(boxLeft, boxTop, boxWidth, boxHeight);
        }
        else
        {
            DisplayUtil.drawBorder(g, left, top, right, bottom, 0, isWide ?
                                   -1 : 1);
            // The up mark appears when rows are hidden above, and the mark below appears when more
            // than visibleRows items remain from firstIndex.
            if (firstIndex > 0)
            {
                g.setColor(borderColor);
                int arrowY = upArrow.bottom;
                DisplayUtil.drawTaperedLine(g, upArrow.left +
                                            upArrow.width / 2, arrowY, pad, 1);
            }
            if ((itemCount - firstIndex) > visibleRows)
            {
                g.setColor(borderColor);
                int arrowY = downArrow.top;
                DisplayUtil.drawTaperedLine(g, downArrow.left +
                                            downArrow.width / 2, arrowY, pad, 2);
            }
            // The sub menu is painted last so it lies over this list.
            if (activeMenu != null)
            {
                activeMenu.paint(g);
            }
        }
    }
}
