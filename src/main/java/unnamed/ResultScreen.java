package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen listing the model's item groups as rows, with commands that depend
 * on the selected row.
 */
public final class ResultScreen extends BaseScreen {

    private NavigationScreen model;
    private FontRef font;
    private Command3[] buttons;

    public ResultScreen(int controllerId, ScreenBase parent) {
        super(controllerId, null, 1);
        this.model = (NavigationScreen) parent;
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        super.setTitle(model.title, -1);

        if (!model.subtitle.equalsIgnoreCase("NA") && model.subtitle.length() > 0 && model.subtitle != null) {
            this.font = ServerConfig.boldFont;
            setSubHeight(this.font.height + (ScreenBase.padding << 1) + 1);
        }
        super.resetLayout();

        buttons = new Command3[4];
        buttons[0] = new Command3(Strings.get(377), 9);
        buttons[1] = new Command3(Strings.get(477), 9);
        buttons[2] = new Command3(Strings.get(432), 9);
        buttons[3] = new Command3(Strings.get(416), 0);
    }

    @Override
    public final void onShow() {
        super.onShow();
        clearItems();

        int cellIndex = 0;
        for (int i = 0; i < model.model.itemGroups.length; i++) {
            ItemGroup group = model.model.itemGroups[i];
            byte mode = group.type == 1
                    ? ((AppController) controller).gameState.resultCode
                    : group.type;

            ItemEntry[] items = group.items;
            boolean showSeparator = true;

            switch (mode) {
                case 2: { // Expandable: a parent row with child rows
                    FormOptionItem parent = new FormOptionItem(this, cellIndex++);
                    parent.setStyle(23, true);
                    parent.setStyle(4, true);
                    addItem(parent);

                    boolean pendingPrefix = true;
                    for (int j = 0; j < items.length; j++) {
                        FormOptionItem child = new FormOptionItem(this, cellIndex++);
                        child.setKind((byte) 30);
                        child.setStyle(24, true);
                        child.setStyle(16, true);
                        parent.addChild(child, items[j].name, items[j].primary);
                        addItem(child);
                        pendingPrefix = addRow(child, items[j], group.name, pendingPrefix);
                    }
                    if (parent.selectedChild == null) {
                        parent.selectedChild = parent.firstChild;
                    }
                    break;
                }
                case 3: {
                    for (int j = 0; j < items.length; j++) {
                        FormOptionItem child = new FormOptionItem(this, cellIndex++);
                        child.setKind((byte) 30);
                        child.setStyle(22, true);
                        child.setStyle(16, true);
                        child.setOption((byte) 0, items[j].name, items[j].primary);
                        addItem(child);
                        showSeparator = addRow(child, items[j], group.name, showSeparator);
                    }
                    break;
                }
                case 4: {
                    for (int j = 0; j < items.length; j++) {
                        FormOptionItem child = new FormOptionItem(this, cellIndex++);
                        child.setKind((byte) 30);
                        child.setStyle(26, true);
                        child.setLabel(items[j].name);
                        addItem(child);
                        showSeparator = addRow(child, items[j], group.name, showSeparator);
                    }
                    break;
                }
                case 5: {
                    for (int j = 0; j < items.length; j++) {
                        FormOptionItem child = new FormOptionItem(this, cellIndex++);
                        child.setKind((byte) 30);
                        child.setStyle(15, true);
                        child.setStyle(21, true);
                        if (Flags.framedCheckboxes) {
                            child.setStyle(16, true);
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

        setCommandsVisible(false);
        clearState();

        // Select the first item that does not have both styles 15 and 21
        ListItem selectable = nextItem((ListItem) null);
        while (selectable != null && selectable.hasStyle(15) && selectable.hasStyle(21)) {
            selectable = nextItem(selectable);
        }
        selectItem(selectable, false);
        updateButtons();
    }

    @Override
    protected final void onPrepare() {
        updateButtons();
    }

    @Override
    protected final void onStart() {
        refreshCommands();
    }

    private void updateButtons() {
        this.clearCommands();

        ListItem selected = this.getSelectedItem();
        if (selected == null) {
            selected = this.nextItem((ListItem) null);
        }

        boolean hasHelp = ((ItemEntry) selected.data).detail.length() > 0
                && !((ItemEntry) selected.data).detail.equalsIgnoreCase("NA");

        if (selected.hasStyle(24)) {
            if (hasHelp) {
                this.addCommand(buttons[0]);
            }
            if (!selected.hasStyle(10)) {
                ItemEntry parentData = (ItemEntry) selected.parentItem.selectedChild.data;
                if (parentData.primary) {
                    this.addCommand(buttons[2]);
                } else {
                    this.addCommand(buttons[1]);
                }
            }
        } else if (selected.hasStyle(22)) {
            if (hasHelp) {
                this.addCommand(buttons[0]);
            }
            ItemEntry itemData = (ItemEntry) selected.data;
            if (itemData.primary && selected.isSelectable()) {
                this.addCommand(buttons[2]);
            } else if (!itemData.primary && selected.isSelectable()) {
                this.addCommand(buttons[1]);
            }
        } else if (selected.hasStyle(26) && hasHelp) {
            this.addCommand(buttons[0]);
        }

        if (ServerConfig.getParam((short) 17).equalsIgnoreCase("true")) {
            this.removeCommand(buttons[2]);
        }

        if (StartupScreen.busy) {
            this.setState(6);
        } else {
            this.addCommand(buttons[3]);
        }

        this.refreshCommands();
    }

    @Override
    protected final void paintHeader(Graphics g) {
        model.subtitle.equalsIgnoreCase("NA");
        int startY = 0;
        g.drawLine(0, startY, width, startY);
        startY += 1 + ScreenBase.padding;
        int centerX = width >> 1;
        char[] subtitleChars = DisplayUtil.shapeChars(model.subtitle.toCharArray());
        font.drawText(subtitleChars, g, centerX, startY, 17);
    }

    /**
     * Sets up a row for a result item; the group name is shown on the first
     * shown row of the group.
     * @return whether the group name is still to be shown
     */
    private static boolean addRow(FormOptionItem item, ItemEntry result, String groupName, boolean prepend) {
        boolean shouldPrepend = prepend;
        item.setKind((byte) 30);
        item.setStyle(10, !result.secondary);
        item.setStyle(4, !result.secondary);
        if (prepend && result.secondary && groupName != null
                && groupName.length() > 0 && !groupName.equalsIgnoreCase("NA")) {
            item.setText(groupName.toCharArray(), 0, true);
            shouldPrepend = false;
        }
        item.data = result;
        item.setActive(true);
        return shouldPrepend;
    }

    @Override
    public final void onCommandSelected(Command3 button) {
        int buttonIndex = -1;
        for (int i = 0; i < 4; i++) {
            if (button == buttons[i]) {
                buttonIndex = i;
                break;
            }
        }
        switch (buttonIndex) {
            case 0: {
                model.selection = (ItemEntry) this.getSelectedItem().data;
                model.selectedIndex = this.getSelectedItem().value;
                model.onCommand(this.getSelectedItem());
                return;
            }
            case 1: {
                ListItem item = this.getItemAt(model.selectedIndex);
                if (item != null && item.hasStyle(24)) {
                    model.submitSelection(this.selectedIds(), true);
                    return;
                }
                model.submitSelection(this.selectedIds(), false);
                return;
            }
            case 2: {
                if (Flags.directSubmit) {
                    model.selection = (ItemEntry) this.getSelectedItem().data;
                    model.selectedIndex = this.getSelectedItem().value;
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
                controller.cancelNavigation();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void handleSelect(ListItem item) {
        if (item.hasStyle(22)) {
            item.reset();
            updateButtons();
        } else if (item.hasStyle(24)) {
            ItemEntry itemData = (ItemEntry) item.data;
            model.selection = itemData;
            model.selectedIndex = item.value;
            ((FormOptionItem) item).toggleExpanded();
            updateButtons();
        } else if (item.hasStyle(21)) {
            // Rows with style 21 take no action here
        } else if (item.hasStyle(26)) {
            ItemEntry itemData = (ItemEntry) item.data;
            model.selection = itemData;
            model.selectedIndex = item.value;
            model.onCommand(item);
        }
        this.updateLines();
    }

    /**
     * Collect the IDs of all selectable rows with styles 22 or 24.
     */
    private int[] selectedIds() {
        int itemCount = this.getItemCount();
        int count = 0;
        for (int i = 0; i < itemCount; i++) {
            ListItem item = this.getItemAt(i);
            if ((item.hasStyle(22) || item.hasStyle(24))
                    && item.isSelectable() && item.data != null) {
                count++;
            }
        }
        int[] result = new int[count];
        int idx = 0;
        for (int i = 0; i < itemCount; i++) {
            ListItem item = this.getItemAt(i);
            if ((item.hasStyle(22) || item.hasStyle(24))
                    && item.isSelectable() && item.data != null) {
                result[idx++] = ((ItemEntry) item.data).id;
            }
        }
        return result;
    }
}
