/*
 * Lists the owner's step rows as MenuCell entries, each with an icon from the parent's cell source
 * when the row is cached, or from the owner's image table otherwise. Behavior splits on the
 * owner's mode. In mode 1 only soft key 6 is shown, and selecting a row either clears the owner's
 * message or goes back. In mode 0 four commands and digit shortcuts are added, and back cancels
 * the owner. Cells are rebuilt on every push and dropped on pop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List screen of the owner's rows, with commands that depend on the owner's mode.
 */
public final class RouteStepsScreen extends BaseScreen {

    private SyncScreen owner;
    private MenuCell[] cells;
    private MenuCommand[] buttons;
    private char[] titleChars;
    private FontRef font;
    /**
     * Set true in the constructor and not changed in this class, so buttons 1 and 2 use labels 511
     * and 437.
     */
    private boolean showExtras;

    public RouteStepsScreen(int controllerId, ScreenBase owner) {
        super(controllerId, null, 1);
        this.showExtras = true;
        this.owner = (SyncScreen) owner;
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        super.resetLayout();
        super.setTitle(Strings.get(173), -1);
        this.font = ServerConfig.bodyFont;
        // The sub band holds one line of the shaped title, a margin above and below it, and the
        // 1-pixel separator.
        setSubHeight(this.font.height + (BaseScreen.MARGIN << 1) + 1);
        this.titleChars = DisplayUtil.shapeChars(Strings.getChars(318));
    }

    @Override
    protected final void onStart() {
        // Focus starts on the row at the index stored as the owner's current route selection.
        moveFocusTo(getItemAt(owner.currentRoute.selection), false);
    }

    @Override
    public final void onPush() {
        // Cells are sized to the available width, measured before the items are set.
        int contentWidth = super.getAvailableWidth(false);

        // Process each option into a menu cell
        int optionCount = owner.stepRows.length;
        cells = new MenuCell[optionCount];
        for (int i = 0; i < optionCount; i++) {
            RowView option = owner.stepRows[i];
            Image icon = null;
            if (option.fromCache) {
                icon = owner.parent.cellSource.loadPoiImage(option.iconId, true);
            }
            else {
                icon = ScreenState.loadImage(option.iconId, owner.stepImages, true);
            }
            cells[i] = new MenuCell(contentWidth, icon, null, option.label, option.detailText, 0);
        }
        setItems(cells);
        clearCommands();

        // buttons is created only in mode 0, so onCommandSelected checks it for null, and
        // onDigitKey reads it only in mode 0.
        if (owner.mode == 1) {
            addSoftKey(6);
            visible = false;
            return;
        }
        else if (owner.mode == 0) {
            buttons = new MenuCommand[4];
            buttons[0] = new MenuCommand((short) 464);
            if (showExtras) {
                buttons[1] = new MenuCommand((short) 511);
                buttons[2] = new MenuCommand((short) 437);
            }
            else {
                buttons[1] = new MenuCommand((short) 512);
                buttons[2] = new MenuCommand((short) 438);
            }
            buttons[3] = new MenuCommand((short) 443);
            addCommand(buttons[0]);
            addCommand(buttons[1]);
            addCommand(buttons[2]);
            addCommand(buttons[3]);
            addSoftKey(0);
        }
    }

    @Override
    protected final void onItemSelected(Cell item) {
        if (owner.mode == 1) {
            // Status -1 clears the owner's message and keeps this screen; any other status leaves
            // through onBack, which pops in this mode.
            int status = owner.select(item.order, true);
            if (status == -1) {
                owner.setMessage((String) null, 0);
            }
            else {
                onBack();
            }
        }
        else if (owner.mode == 0) {
            // Status 0 submits at once; any other status marks a step as pending on the owner.
            int status = owner.select(item.order, true);
            if (status == 0) {
                owner.submitSelection(true);
            }
            else {
                ((ModelBase) owner).stepPending = 1;
            }
        }
    }

    @Override
    protected final void onBack() {
        // In mode 0, back cancels the owner instead of popping the screen.
        if (owner.mode == 0) {
            owner.cancel();
        }
        else {
            super.onBack();
        }
    }

    @Override
    public final void onCommandSelected(MenuCommand button) {
        int buttonIndex = -1;
        // The unmatched index 0 (command 464) falls to the default case, which acts like selecting
        // the focused row.
        for (int i = 0; buttons != null && i < 4; i++) {
            if (button == buttons[i]) {
                buttonIndex = i;
                break;
            }
        }
        if (buttonIndex >= 0) {
            switch (buttonIndex) {
                case 1:
                    owner.selectAlternative((byte) -1);
                    break;
                case 2:
                    owner.showSummary();
                    break;
                case 3:
                    owner.cancel();
                    return;
                default:
                    onItemSelected(getSelectedItem());
                    break;
            }
        }
        else {
            super.onCommandSelected(button);
        }
    }

    @Override
    protected final void onDigitKey(int action, int keyCode) {
        boolean consumed = false;
        // Only key presses with action 1 in mode 0 are handled, and only while the matching
        // command is enabled; anything else goes to the base handler.
        if (action == 1 && owner.mode == 0) {
            MenuCommand button;
            switch (keyCode) {
                case 49: // key '1'
                    button = buttons[1];
                    if (button.enabled) {
                        owner.selectAlternative((byte) -1);
                        consumed = true;
                    }
                    break;
                case 50: // key '2'
                    button = buttons[2];
                    if (button.enabled) {
                        owner.showSummary();
                        consumed = true;
                    }
                    break;
                default:
                    break;
            }
        }
        if (!consumed) {
            super.onDigitKey(action, keyCode);
        }
    }

    @Override
    public final void onPop() {
        // Clears the items and drops the cells so onPush rebuilds them.
        super.clearItems();
        cells = null;
    }

    @Override
    protected final void paintExtra(Graphics g) {
        int startY = 0;
        g.drawLine(0, startY, width, startY);
        startY += 1 + BaseScreen.MARGIN;
        int centerX = width >> 1;
        font.drawChars(titleChars, g, centerX, startY, 17);
    }
}
