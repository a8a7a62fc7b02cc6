/*
 * A form screen where the user enters an address in one of two layouts, held in mode as the
 * command slot index 4 or 5. Mode 4 uses street and houseNumber, and mode 5 uses street and
 * crossStreet. buildLayout fills seven item slots and eight command slots, and the code skips any
 * slot left null. onPush clears the fields and sets needsRefresh. onStart then reloads the country
 * row from CountryScreen and calls updateItems, which shows or hides fields, toggles the two
 * layout commands and writes owner.addressMode. Selecting row 6, or command slot 0, reads the
 * field texts and passes them to owner.submitForm.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AddressFormScreen extends BaseScreen
{
    /**
     * Caps the extra height added to the search row, at 20 percent of screen height; for example,
     * a screen height of 320 gives 64.
     */
    private static final int itemHeight = (20 * DisplayMetrics.screenHeight) / 100;
    private int selectedIndex;
    private String postcode;
    private String crossStreet;
    private String houseNumber;
    private String street;
    private String city;
    /**
     * Holds the command slot index of the active layout, 4 or 5, so handleCommand can compare it
     * directly with the pressed slot.
     */
    private int mode;
    /**
     * Set by onPush and before the country picker is pushed; onStart does work only while it is
     * set, then clears it.
     */
    private boolean needsRefresh;
    private CountryScreen owner;
    private MenuCommand[] buttons;
    private FormOptionItem[] items;
    private PrefixPicker countryPicker;
    private ChoiceListScreen historyList;
    private char[] titleChars;
    private String[] names;
    private Image[] images;
    private FontRef font;
    /**
     * Three percent of screen height with integer division; for example, 320 gives 960 / 100 = 9.
     */
    private static final int itemGap = (3 * DisplayMetrics.screenHeight) / 100;

    /**
     * screenBase must be a CountryScreen, or the cast throws ClassCastException. The sub-header
     * height is the small font height plus twice the scale plus one; for example, 12 + 4 + 1 = 17.
     * paintExtra draws the title in this strip.
     */
    public AddressFormScreen(final int i, final ScreenBase screenBase) {
        super(i, null, 2);
        this.owner = (CountryScreen)screenBase;
        this.mode = 4;
        this.setTitle(Strings.getString(166), -1);
        this.titleChars = DisplayUtil.shapeChars(Strings.getText(317));
        this.setSubHeight((this.font = ServerConfig.smallFont).height + (Screen.scale << 1) + 1);
    }
    
    /**
     * Slot 4 gets its field only when Flags.layoutMode is non-zero, so any code that reads
     * items[4] must check it for null. Items are added in index order, skipping null slots.
     */
    public final void buildLayout() {
        super.buildLayout();
        super.resetLayout();
        this.countryPicker = new PrefixPicker(this, Strings.getString(227));
        this.countryPicker.bind(this);
        this.historyList = new ChoiceListScreen(this);
        this.historyList.show(this);
        (this.items = new FormOptionItem[7])[0] = new FormOptionItem(this, 0);
        this.items[0].setStyle(1, 2, 1, 6);
        (this.items[1] = new FormField(this, 1, 0)).setStyle(1, 2, 1, 0);
        this.items[1].setText(Strings.getText(225), 0);
        (this.items[2] = new FormField(this, 2, 1)).setStyle(1, 2, 1, 0);
        this.items[2].setText(Strings.getText(222), 0);
        (this.items[5] = new FormField(this, 5, -1)).setStyle(1, 2, 1, 0);
        ((FormField)this.items[5]).inputType = 11;
        this.items[5].setText(Strings.getText(221), 0);
        (this.items[3] = new FormField(this, 3, 1)).setStyle(1, 2, 1, 0);
        this.items[3].setText(Strings.getText(224), 0);
        // Starts with flag 4 set on items[3], matching what updateItems sets for the initial mode
        // 4.
        this.items[3].setFlag(4, true);
        final FormField optionalField = new FormField(this, 4, -1);
        optionalField.setStyle(1, 2, 1, 0);
        optionalField.setText(Strings.getText(220), 0);
        // This field is only part of the form in the non-zero layout modes
        if (Flags.layoutMode != 0) {
            this.items[4] = optionalField;
            if (Flags.layoutMode == 2) {
                optionalField.inputType = 11;
            }
        }
        (this.items[6] = new FormOptionItem(this, 6)).setStyle(1, 0, 0, 0);
        final FormOptionItem searchButton = this.items[6];
        // Makes the search row taller by half the body font height plus one; for example, a
        // 16-pixel font adds 9.
        searchButton.rowHeight += (ServerConfig.bodyFont.height >> 1) + 1;
        this.items[6].setLabel(Strings.getString(388), 1, -1);
        this.items[6].setFlag(8, true);
        this.items[6].setLabelPosition(this.width >> 2, -1);
        for (int j = 0; j < 7; ++j) {
            if (this.items[j] != null) {
                this.addItem(this.items[j]);
            }
        }
        // Any leftover height above 1 goes to the search row, capped at itemHeight. For example,
        // 100 spare pixels with itemHeight 64 adds 64, and 30 adds 30.
        final int extraHeight = this.getExtraHeight();
        if (extraHeight > 1) {
            int n;
            if (extraHeight > AddressFormScreen.itemHeight) {
                n = AddressFormScreen.itemHeight;
            }
            else {
                n = extraHeight;
            }
            this.items[6].rowHeight += n;
        }
        (this.buttons = new MenuCommand[8])[0] = new MenuCommand((short) 388);
        this.buttons[1] = new MenuCommand((short) 424);
        this.buttons[2] = new MenuCommand((short) 468);
        this.buttons[4] = new MenuCommand((short) 419);
        this.buttons[5] = new MenuCommand((short) 420);
        this.buttons[6] = new MenuCommand((short) 467);
        super.addSoftKey(6);
        for (int k = 0; k < 8; ++k) {
            if (this.buttons[k] != null) {
                this.insertCommand(this.buttons[k]);
            }
            else if (k == 3) {
                this.addSoftKey(9);
                this.addSoftKey(8);
            }
        }
        super.addSoftKey(0);
    }
    
    @Override
    protected final void paintExtra(final Graphics graphics) {
        // Draws a separator along the top edge, then the title centred at half the width and scale
        // + 1 pixels down. The anchor 17 is Graphics.HCENTER | Graphics.TOP.
        graphics.drawLine(0, 0, this.width, 0);
        final int scale = Screen.scale;
        int n = 0;
        final int n2 = n + (1 + scale);
        final int n3 = this.width >> 1;
        this.font.drawChars(this.titleChars, graphics, n3, n2, 17);
    }
    
    /**
     * buildLayout must have run first, because buttons[4] is dereferenced without a null check.
     * When b is true, focus returns to the first item and the screen is flushed.
     */
    private void updateItems(final boolean b) {
        for (int i = 0; i < 8; ++i) {
            this.setItemVisible(i, true);
        }
        // In city-only mode, every field except the city and the country row is hidden, and both
        // layout commands are disabled whatever the mode is.
        if (this.owner.isCityOnly()) {
            this.setItemVisible(5, false);
            this.setItemVisible(2, false);
            this.setItemVisible(3, false);
            this.setItemVisible(4, false);
            this.buttons[4].enabled = false;
            if (this.buttons[5] != null) {
                this.buttons[5].enabled = false;
            }
        }
        else {
            // Each mode disables its own command and enables the other, so the menu only offers a
            // switch. It also tells the owner the layout as 0 for mode 4 or 1 for mode 5.
            switch (this.mode) {
                case 4: {
                    this.buttons[4].enabled = false;
                    if (this.buttons[5] != null) {
                        this.buttons[5].enabled = true;
                    }
                    this.items[3].setFlag(4, true);
                    if (this.items[5] != null) {
                        this.items[5].setFlag(4, false);
                    }
                    this.owner.addressMode = 0;
                    break;
                }
                case 5: {
                    this.buttons[5].enabled = false;
                    if (this.buttons[4] != null) {
                        this.buttons[4].enabled = true;
                    }
                    this.items[3].setFlag(4, false);
                    if (this.items[5] != null) {
                        this.items[5].setFlag(4, true);
                    }
                    this.owner.addressMode = 1;
                    break;
                }
            }
        }
        this.refreshCommands();
        super.refreshLayout();
        if (b) {
            super.moveFocusTo(super.getItemAt(0), false);
            super.flush();
        }
    }
    
    @Override
    protected final void onSelectionChanged() {
        // Enables the history command only for a focused text field (kind 3) whose margin is 0 to
        // 3 and whose history exists. Margin 1 asks CountryScreen.getHistory(true); margins 0, 2
        // and 3 ask getHistory(false).
        final Cell focused = this.getSelectedItem();
        boolean enabled = false;
        check: {
            if (focused != null && focused.kind == 3) {
                final short margin = ((FormField)focused).margin;
                if (margin > -1 && margin < 4) {
                    enabled = true;
                    if (CountryScreen.getHistory(margin == 1) != null) {
                        break check;
                    }
                }
                enabled = false;
            }
        }
        this.buttons[1].enabled = enabled;
        return;
    }
    
    @Override
    public final void onPush() {
        // Empties every text field so each push starts with a blank form; onStart then rebuilds
        // from needsRefresh.
        super.onPush();
        for (int i = 0; i < 7; ++i) {
            final Cell cell;
            if ((cell = this.items[i]) != null && cell.kind == 3) {
                ((FormField)cell).setText((String)null);
            }
        }
        this.needsRefresh = true;
    }
    
    @Override
    public final void onStart() {
        if (this.needsRefresh) {
            // With the fixed-country flag, only the label is set. Otherwise the screen takes the
            // selection index, labels and icons from CountryScreen, and a negative index leaves
            // row 0 unchanged.
            if (ServerConfig.israelCountry) {
                this.items[0].setLabel("** Israel **");
            }
            else {
                this.selectedIndex = CountryScreen.getSelectedIndex();
                this.names = CountryScreen.getLabels();
                this.images = CountryScreen.getIcons();
                if (this.selectedIndex >= 0) {
                    this.items[0].setIcon(this.images[this.selectedIndex], true);
                    this.items[0].setLabel(this.names[this.selectedIndex]);
                }
                if (this.items[4] != null) {
                    // Keys DE-- and FR--, and keys starting with US, always get input type 11.
                    // Other keys get 11 in layout mode 2 and 1 otherwise.
                    if (!CountryScreen.getSelectedKey().equals("DE--") && !CountryScreen.getSelectedKey().equals("FR--") && !CountryScreen.getSelectedKey().startsWith("US")) {
                        ((FormField)this.items[4]).inputType = ((Flags.layoutMode == 2) ? 11 : 1);
                    }
                    else {
                        ((FormField)this.items[4]).inputType = 11;
                    }
                }
            }
            // needsRefresh is true here, so updateItems also moves focus to the first row.
            this.updateItems(this.needsRefresh);
            this.needsRefresh = false;
        }
    }
    
    /**
     * Puts the screen back to mode 4 and empties the fields. owner.addressMode changes only at the
     * next updateItems.
     */
    public final void exit() {
        super.exit();
        this.mode = 4;
        for (int i = 0; i < 7; ++i) {
            final Cell cell;
            if ((cell = this.items[i]) != null && cell.kind == 3) {
                ((FormField)cell).setText((String)null);
            }
        }
    }
    
    @Override
    public final void handleCommand(final MenuCommand command) {
        // Finds the command by identity among the command slots. If no slot matches, n stays -1
        // and the command goes to the superclass.
        int n = -1;
        for (int i = 0; i < 8; ++i) {
            if (command == this.buttons[i]) {
                n = i;
                break;
            }
        }
        switch (n) {
            case 0: {
                this.onItemSelected(this.items[6]);
                break;
            }
            case 4:
            case 5: {
                // A layout command rebuilds only when it differs from the current mode. It leaves
                // the menu through onBackPressed in both cases.
                if (n != this.mode) {
                    this.mode = n;
                    this.updateItems(true);
                }
                super.onBackPressed();
                break;
            }
            // Opens the history list for a focused field whose margin is 0 to 3; any other focused
            // row does nothing. When nothing is focused, the command acts as back.
            case 1: {
                final Cell focused;
                if ((focused = this.getSelectedItem()) != null) {
                    if (focused.kind == 3) {
                        final short margin;
                        if ((margin = ((FormField)focused).margin) > -1 && margin < 4) {
                            ChoiceListScreen.showChoices(this.historyList, focused.index);
                        }
                        break;
                    }
                    break;
                }
                else {
                    super.onBackPressed();
                    break;
                }
            }
            // Does the same as selecting row 0: it marks the form for refresh and pushes the
            // country picker.
            case 2: {
                this.needsRefresh = true;
                this.controller.pushScreen(this.countryPicker);
                break;
            }
            // Empties every text field that exists in this layout. It then re-lays out the screen
            // and restores focus to the row that was focused before.
            case 6: {
                final Cell focused = this.getSelectedItem();
                super.refreshLayout();
                ((FormField)this.items[1]).setText(null);
                ((FormField)this.items[2]).setText(null);
                if (this.items[5] != null) {
                    ((FormField)this.items[5]).setText(null);
                }
                if (this.items[4] != null) {
                    ((FormField)this.items[4]).setText(null);
                }
                ((FormField)this.items[2]).setText(null);
                ((FormField)this.items[3]).setText(null);
                super.refreshLayout();
                super.moveFocusTo(focused, true);
                break;
            }
            case 7: {
                this.controller.showHelp(601, 0);
                break;
            }
            default: {
                super.handleCommand(command);
                break;
            }
        }
    }
    
    @Override
    protected final void onItemSelected(final Cell cell) {
        switch (cell.index) {
            case 0: {
                this.needsRefresh = true;
                this.controller.pushScreen(this.countryPicker);
                break;
            }
            case 1:
            case 2:
            case 3: {
                ChoiceListScreen.showChoices(this.historyList, cell.index);
                break;
            }
            case 6: {
                // Resets all five values first, so that those the current mode does not read reach
                // submitForm as null.
                this.postcode = null;
                this.crossStreet = null;
                this.houseNumber = null;
                this.street = null;
                this.city = null;
                this.city = ((FormField)this.items[1]).text2;
                // Reads the postcode only when layoutMode is non-zero, the same condition under
                // which buildLayout puts a field in items[4].
                if (Flags.layoutMode != 0) {
                    this.postcode = ((FormField)this.items[4]).text2;
                }
                // The city always comes from items[1]. Mode 4 adds the street and items[5] as the
                // house number, and mode 5 adds the street and items[3] as the cross street.
                switch (this.mode) {
                    case 4: {
                        this.street = ((FormField)this.items[2]).text2;
                        if (this.items[5] != null) {
                            this.houseNumber = ((FormField)this.items[5]).text2;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        this.street = ((FormField)this.items[2]).text2;
                        this.crossStreet = ((FormField)this.items[3]).text2;
                        break;
                    }
                }
                this.owner.submitForm(this.city, this.street, this.houseNumber, this.crossStreet, this.postcode);
                break;
            }
        }
    }
    
    /**
     * Ignores an index outside 0 to 6 or an empty slot. The index must name a FormField slot,
     * because slots 0 and 6 hold plain FormOptionItem rows and the cast would throw.
     */
    final void setItemText(final String text, final int n) {
        Cell cell = null;
        if (n >= 0 && n < 7) {
            cell = this.items[n];
        }
        if (cell != null) {
            ((FormField)cell).setText(text);
        }
    }
    
    // Accessors for the screen state, used by other classes of the package
    static String[] getNames(final AddressFormScreen optionsScreen6) {
        return optionsScreen6.names;
    }
    
    static Image[] getImages(final AddressFormScreen optionsScreen6) {
        return optionsScreen6.images;
    }
    
    static int getSelectedIndex(final AddressFormScreen optionsScreen6) {
        return optionsScreen6.selectedIndex;
    }
    
    /**
     * Each setter returns the value it assigned.
     */
    static int setSelectedIndex(final AddressFormScreen optionsScreen6, final int selectedIndex) {
        return optionsScreen6.selectedIndex = selectedIndex;
    }
    
    static String[] setNames(final AddressFormScreen optionsScreen6, final String[] names) {
        return optionsScreen6.names = names;
    }
    
    static Image[] setImages(final AddressFormScreen optionsScreen6, final Image[] images) {
        return optionsScreen6.images = images;
    }
}
