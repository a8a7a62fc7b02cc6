/*
 * Builds a form of rows from the model's item groups on every push and picks a row style per
 * group: a parent row with child options, rows set up with setupToggle, action rows, or rows that
 * take no action. A group of type 1 takes its style from the game state's result code. On each
 * focus change or selection, the commands are rebuilt from the focused row's style and from its
 * ItemEntry's detail and primary fields. The chosen command opens detail, submits the selected ids
 * through the model, starts login, or exits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen listing the model's item groups as rows, with commands that depend
 * on the selected row.
 */
public final class ResultScreen extends BaseScreen {

    /**
     * Owner cast from the parent; its nested model supplies itemGroups, and its selection,
     * selectedIndex, onCommand and submitSelection receive the user's choices.
     */
    private NavigationScreen model;
    private FontRef font;
    /**
     * Order matters: 0 opens detail help, 1 submits, 2 submits negated ids or starts login, and 3
     * exits; onCommandSelected maps a pressed command back to its index.
     */
    private MenuCommand[] buttons;

    public ResultScreen(int controllerId, ScreenBase parent) {
        super(controllerId, null, 1);
        this.model = (NavigationScreen) parent;
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        super.setTitle(model.title, -1);

        // The subtitle band is sized and the bold font set only for a real subtitle, meaning one
        // that is non-empty and not "NA".
        if (!model.subtitle.equalsIgnoreCase("NA") && model.subtitle.length() > 0 && model.subtitle != null) {
            this.font = ServerConfig.boldFont;
            setSubHeight(this.font.height + (ListPanel.padding << 1) + 1);
        }
        super.resetLayout();

        // Labels come from Strings; the commands are recreated on each enter, which resets the
        // identity checks in onCommandSelected.
        buttons = new MenuCommand[4];
        buttons[0] = new MenuCommand(Strings.get(377), 9);
        buttons[1] = new MenuCommand(Strings.get(477), 9);
        buttons[2] = new MenuCommand(Strings.get(432), 9);
        buttons[3] = new MenuCommand(Strings.get(416), 0);
    }

    @Override
    public final void onPush() {
        super.onPush();
        clearItems();

        // One running index across all groups, so parent and child rows get consecutive numbers
        // that getItemAt and selectedIndex refer to.
        int cellIndex = 0;
        for (int i = 0; i < model.model.itemGroups.length; i++) {
            ItemGroup group = model.model.itemGroups[i];
            // Group type 1 takes its mode from the game state's result code; other types are used
            // as they are, and modes outside 2 to 5 add no rows.
            byte mode = group.type == 1
                    ? ((AppController) controller).gameState.resultCode
                    : group.type;

            ItemEntry[] items = group.items;
            boolean showSeparator = true;

            switch (mode) {
                case 2: { // Expandable: a parent row with child rows
                    FormOptionItem parent = new FormOptionItem(this, cellIndex++);
                    parent.setFlag(23, true);
                    parent.setFlag(4, true);
                    addItem(parent);

                    // addRow's return value is carried in pendingPrefix, so only the first
                    // secondary child gets the group name.
                    boolean pendingPrefix = true;
                    for (int j = 0; j < items.length; j++) {
                        FormOptionItem child = new FormOptionItem(this, cellIndex++);
                        child.setKind(30, true);
                        child.setFlag(24, true);
                        child.setFlag(16, true);
                        parent.addRadioOption(child, items[j].name, items[j].primary);
                        addItem(child);
                        pendingPrefix = addRow(child, items[j], group.name, pendingPrefix);
                    }
                    // If addRadioOption left no selected child, the first child is used, so
                    // updateButtons can always read selectedChild.data for these children.
                    if (parent.selectedChild == null) {
                        parent.selectedChild = parent.firstChild;
                    }
                    break;
                }
                case 3: {
                    for (int j = 0; j < items.length; j++) {
                        FormOptionItem child = new FormOptionItem(this, cellIndex++);
                        child.setKind(30, true);
                        child.setFlag(22, true);
                        child.setFlag(16, true);
                        child.setupToggle((byte) 0, items[j].name, items[j].primary);
                        addItem(child);
                        showSeparator = addRow(child, items[j], group.name, showSeparator);
                    }
                    break;
                }
                case 4: {
                    for (int j = 0; j < items.length; j++) {
                        FormOptionItem child = new FormOptionItem(this, cellIndex++);
                        child.setKind(30, true);
                        child.setFlag(26, true);
                        child.setLabel(items[j].name);
                        addItem(child);
                        showSeparator = addRow(child, items[j], group.name, showSeparator);
                    }
                    break;
                }
                case 5: {
                    for (int j = 0; j < items.length; j++) {
                        FormOptionItem child = new FormOptionItem(this, cellIndex++);
                        child.setKind(30, true);
                        child.setFlag(15, true);
                        child.setFlag(21, true);
                        // Flags.framedCheckboxes adds style 16, which modes 2 and 3 set on every
                        // row.
                        if (Flags.framedCheckboxes) {
                            child.setFlag(16, true);
                        }
                        child.setLabel(items[j].name);
                        addItem(child);
                        showSeparator = addRow(child, items[j], group.name, showSeparator);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        clearCommands();
        resetLayout();

        // Select the first item that does not have both styles 15 and 21
        Cell selectable = findDefaultItem((Cell) null);
        // Rows with both styles 15 and 21 (mode 5) are skipped; if no row qualifies, the loop ends
        // with null.
        while (selectable != null && selectable.isType(15) && selectable.isType(21)) {
            selectable = findDefaultItem(selectable);
        }
        moveFocusTo(selectable, false);
        updateButtons();
    }

    @Override
    public final void onUpdate() {
        updateButtons();
    }

    @Override
    protected final void onStart() {
        refreshCommands();
    }

    /**
     * Clears and rebuilds the commands for the focused row, falling back to the default row when
     * nothing has focus; the row's data is read as an ItemEntry.
     */
    private void updateButtons() {
        this.clearCommands();

        Cell selected = this.getSelectedItem();
        if (selected == null) {
            selected = this.findDefaultItem((Cell) null);
        }

        // Help is offered only when the entry's detail text is non-empty and not "NA".
        boolean hasHelp = ((ItemEntry) selected.data).detail.length() > 0
                && !((ItemEntry) selected.data).detail.equalsIgnoreCase("NA");

        // For a child of a parent row (mode 2), a secondary entry (style 10 off) gets command 2 if
        // the parent's selected child is primary, and command 1 otherwise.
        if (selected.isType(24)) {
            if (hasHelp) {
                this.addCommand(buttons[0]);
            }
            if (!selected.isType(10)) {
                ItemEntry parentData = (ItemEntry) selected.parent.selectedChild.data;
                if (parentData.primary) {
                    this.addCommand(buttons[2]);
                } else {
                    this.addCommand(buttons[1]);
                }
            }
        } else if (selected.isType(22)) {
            if (hasHelp) {
                this.addCommand(buttons[0]);
            }
            // Rows set up with setupToggle offer command 2 or 1 only while on, chosen by the
            // entry's primary flag.
            ItemEntry itemData = (ItemEntry) selected.data;
            if (itemData.primary && selected.isOn()) {
                this.addCommand(buttons[2]);
            } else if (!itemData.primary && selected.isOn()) {
                this.addCommand(buttons[1]);
            }
        } else if (selected.isType(26) && hasHelp) {
            this.addCommand(buttons[0]);
        }

        // Server parameter 17 set to "true" removes command 2 after it may have been added above.
        if (ServerConfig.getParam((short) 17).equalsIgnoreCase("true")) {
            this.removeCommand(buttons[2]);
        }

        // While StartupScreen is busy, soft key 6 takes the place of the exit command.
        if (StartupScreen.busy) {
            this.addSoftKey(6);
        } else {
            this.addCommand(buttons[3]);
        }

        this.refreshCommands();
    }

    @Override
    protected final void paintExtra(Graphics g) {
        model.subtitle.equalsIgnoreCase("NA");
        int startY = 0;
        // Separator line at the top of the sub band, then the shaped subtitle centered below it
        // with anchor 17 (HCENTER|TOP).
        g.drawLine(0, startY, width, startY);
        startY += 1 + ListPanel.padding;
        int centerX = width >> 1;
        char[] subtitleChars = DisplayUtil.shapeChars(model.subtitle.toCharArray());
        font.drawChars(subtitleChars, g, centerX, startY, 17);
    }

    /**
     * Sets up a row for a result item; the group name is shown on the first
     * shown row of the group.
     * @return whether the group name is still to be shown
     */
    private static boolean addRow(FormOptionItem item, ItemEntry result, String groupName, boolean prepend) {
        // Styles 10 and 4 mark primary entries. Example: two secondary entries in a group named
        // "Fares", with prepend true. The first gets the name and returns false, so the second
        // does not.
        boolean shouldPrepend = prepend;
        item.setKind(30, true);
        item.setFlag(10, !result.secondary);
        item.setFlag(4, !result.secondary);
        if (prepend && result.secondary && groupName != null
                && groupName.length() > 0 && !groupName.equalsIgnoreCase("NA")) {
            item.setTextLoaded(groupName.toCharArray(), 0, true);
            shouldPrepend = false;
        }
        item.data = result;
        item.setActive(true);
        return shouldPrepend;
    }

    @Override
    public final void onCommandSelected(MenuCommand button) {
        // Identity match against the four commands; a command that matches none of them falls to
        // the default case and does nothing.
        int buttonIndex = -1;
        for (int i = 0; i < 4; i++) {
            if (button == buttons[i]) {
                buttonIndex = i;
                break;
            }
        }
        switch (buttonIndex) {
            // Records the focused entry and its row index on the model before handing the row to
            // onCommand.
            case 0: {
                model.selection = (ItemEntry) this.getSelectedItem().data;
                model.selectedIndex = this.getSelectedItem().index;
                model.onCommand(this.getSelectedItem());
                return;
            }
            case 1: {
                // Reads the row at the model's last recorded index, not the focused row, to set
                // the submit flag: true when that row is a child of a parent row (style 24).
                Cell item = this.getItemAt(model.selectedIndex);
                if (item != null && item.isType(24)) {
                    model.submitSelection(this.selectedIds(), true);
                    return;
                }
                model.submitSelection(this.selectedIds(), false);
                return;
            }
            case 2: {
                // With Flags.directSubmit, ids are negated before submitting, e.g. [7, 12] becomes
                // [-7, -12]; otherwise screen 211, registered on the model's parent controller,
                // starts login.
                if (Flags.directSubmit) {
                    model.selection = (ItemEntry) this.getSelectedItem().data;
                    model.selectedIndex = this.getSelectedItem().index;
                    // Negate all selected IDs
                    int[] ids = this.selectedIds();
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = -ids[i];
                    }
                    model.submitSelection(ids, true);
                    return;
                }
                StartupScreen startup = (StartupScreen) ((AppController) ((ScreenBase) model).parent).getRegistered(211);
                startup.startLogin();
                return;
            }
            case 3:
                controller.exitApp(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onItemSelected(Cell item) {
        // Toggle rows flip their state and children of parent rows become the model's selection,
        // both refreshing the commands; style 21 rows are ignored, and style 26 rows go straight
        // to onCommand. The layout refresh runs in every case.
        if (item.isType(22)) {
            item.toggle();
            updateButtons();
        } else if (item.isType(24)) {
            ItemEntry itemData = (ItemEntry) item.data;
            model.selection = itemData;
            model.selectedIndex = item.index;
            ((FormOptionItem) item).select();
            updateButtons();
        } else if (item.isType(21)) {
            // Rows with style 21 take no action here
        } else if (item.isType(26)) {
            ItemEntry itemData = (ItemEntry) item.data;
            model.selection = itemData;
            model.selectedIndex = item.index;
            model.onCommand(item);
        }
        this.refreshLayout();
    }

    /**
     * Collect the IDs of all selectable rows with styles 22 or 24.
     */
    private int[] selectedIds() {
        // The row count is taken from getMinHeight; the first pass sizes the array and the second
        // fills it in row order, e.g. rows that are on with ids 7 and 12 give [7, 12].
        int itemCount = this.getMinHeight();
        int count = 0;
        for (int i = 0; i < itemCount; i++) {
            Cell item = this.getItemAt(i);
            if ((item.isType(22) || item.isType(24))
                    && item.isOn() && item.data != null) {
                count++;
            }
        }
        int[] result = new int[count];
        int idx = 0;
        for (int i = 0; i < itemCount; i++) {
            Cell item = this.getItemAt(i);
            if ((item.isType(22) || item.isType(24))
                    && item.isOn() && item.data != null) {
                result[idx++] = ((ItemEntry) item.data).id;
            }
        }
        return result;
    }
}
