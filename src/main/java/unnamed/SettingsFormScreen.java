/*
 * Builds a settings form of checkbox and value rows and keeps their icons and labels in step with
 * the static Settings fields. buildLayout creates each row into a 19-slot array at the same index
 * as its row id, adds the non-null slots in index order, and then adds two footer commands and two
 * soft keys. refreshCheckmarks reads Settings and sets every row's icon and text, and it runs from
 * onStart and onRefresh. Selecting a row changes Settings directly or through the parent
 * SettingsHandler, and then marks Settings dirty. handleCommand handles restoring defaults and
 * opening help. The menuItems array is the state that buildLayout, the refresh and the selection
 * handling share.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SettingsFormScreen extends BaseScreen {
    private Image checkedIcon;
    private Image uncheckedIcon;

    /**
     * The constructor casts the parent to this type, so the parent passed in must be a
     * SettingsHandler or a ClassCastException is thrown. Route-flag, hint-flag and auto-route
     * toggles go through it, and its parent controller is told to flush screens after direct
     * Settings writes.
     */
    private SettingsHandler parentHost;
    /**
     * Digits typed through onDigitKey. It is reset to empty by each buildLayout and by any key
     * other than 5, 6, 8 or 9.
     */
    private String codeEntry;
    /**
     * Each row is stored at the id passed to FormOptionItem, which is also the rowItem.index that
     * onItemSelected switches on. Slots for rows that were not built stay null, so the refresh
     * checks each slot before using it; slot 0 is the exception because it is always built.
     */
    private FormOptionItem[] menuItems;
    private MenuCommand[] footerButtons;

    public SettingsFormScreen(int id, ScreenBase parent) {
        super(id, Strings.getString(176), 2);
        parentHost = (SettingsHandler) parent;
    }
    
    /**
     * Only fixed texts are set here. Texts that depend on current settings (rows 0, 1, 3, 9, 10,
     * 13, 14 and 15) are set in refreshCheckmarks, so this method must run before that refresh.
     */
    public final void buildLayout() {
        super.buildLayout();
        super.clearItems();
        codeEntry = "";
        checkedIcon = ImageLoader.get("/i/general/check_box_full.png");
        uncheckedIcon = ImageLoader.get("/i/general/check_box_empty.png");
        
        // Display order follows the slot index, not creation order, because rows are added by
        // looping over the indices. Row 16 is created before row 2, for example, yet it is listed
        // after rows 2 to 15.
        menuItems = new FormOptionItem[19];
        FormOptionItem item;
        
        // The label of row 0 comes from Settings.routeModes[routeIndex] at refresh, and selecting
        // the row flips routeIndex between 0 and 1.
        item = new FormOptionItem(this, 0);
        item.setStyle(1, 0, 5, 0);
        item.setText(Strings.getChars(228), 0);
        menuItems[0] = item;
        
        item = new FormOptionItem(this, 1);
        item.setStyle(1, 0, 5, 0);
        menuItems[1] = item;
        
        item = new FormOptionItem(this, 3);
        item.setStyle(1, 0, 0, 0);
        item.setIcon(checkedIcon, true);
        menuItems[3] = item;
        
        item = new FormOptionItem(this, 4);
        item.setStyle(1, 0, 0, 0);
        item.setIcon(checkedIcon, true);
        item.setTextId(507, 2, 0);
        menuItems[4] = item;
        
        item = new FormOptionItem(this, 5);
        item.setStyle(1, 0, 0, 0);
        item.setIcon(checkedIcon, true);
        item.setTextId(508, 2, 0);
        menuItems[5] = item;
        
        // Row 16 exists only when more than one entry is in Flags.languages, GPS is supported and
        // the app is not offline.
        if (Flags.languages.length > 1 && Flags.gpsSupported && !Flags.offline) {
            item = new FormOptionItem(this, 16);
            item.setStyle(1, 0, 5, 0);
            item.setText(Strings.getChars(204), 0);
            menuItems[16] = item;
        }
        
        // Rows 2, 6 and 7 need both the compile-time switch and the matching Flags option. Each
        // row shows one bit of Settings.routeFlags: row 2 is 0x10, row 6 is 4 and row 7 is 8.
        if (FeatureSwitches.AVOID_TRAFFIC && Flags.avoidTrafficOption) {
            item = new FormOptionItem(this, 2);
            item.setStyle(1, 0, 0, 0);
            item.setIcon(checkedIcon, true);
            item.setTextId(457, 2, 0);
            menuItems[2] = item;
        }
        
        if (FeatureSwitches.AVOID_FERRIES && Flags.avoidFerriesOption) {
            item = new FormOptionItem(this, 6);
            item.setStyle(1, 0, 0, 0);
            item.setIcon(checkedIcon, true);
            item.setTextId(509, 2, 0);
            menuItems[6] = item;
        }
        
        if (FeatureSwitches.AVOID_UNPAVED && Flags.avoidUnpavedOption) {
            item = new FormOptionItem(this, 7);
            item.setStyle(1, 0, 0, 0);
            item.setIcon(checkedIcon, true);
            item.setTextId(456, 2, 0);
            menuItems[7] = item;
        }
        
        if (Flags.trafficEnabled) {
            item = new FormOptionItem(this, 8);
            item.setStyle(1, 0, 0, 0);
            item.setText(Strings.getChars(236), 0);
            menuItems[8] = item;
            
            item = new FormOptionItem(this, 9);
            item.setStyle(1, 0, 0, 0);
            menuItems[9] = item;
        }
        
        // item is cleared so that the shared text 455 is applied only if one of the next two rows
        // is built. If both are built, the text goes to row 10, the last one created, and row 11
        // keeps only its label.
        item = null;
        if (Flags.hasExtraOption) {
            item = new FormOptionItem(this, 11);
            item.setStyle(1, 0, 0, 0);
            item.setLabel(Strings.getString(536), 3, 0);
            menuItems[11] = item;
        }
        if (Flags.hasAutoRoute) {
            item = new FormOptionItem(this, 10);
            item.setStyle(1, 0, 0, 0);
            menuItems[10] = item;
        }
        if (item != null) {
            item.setText(Strings.getChars(455), 0);
        }
        
        // Rows 12 to 14 are hint-flag checkboxes whose texts are set at refresh. Row 15 cycles
        // Settings.displayMode.
        item = new FormOptionItem(this, 12);
        item.setStyle(1, 0, 0, 0);
        item.setText(Strings.getChars(235), 0);
        menuItems[12] = item;
        
        item = new FormOptionItem(this, 13);
        item.setStyle(1, 0, 0, 0);
        menuItems[13] = item;
        
        item = new FormOptionItem(this, 14);
        item.setStyle(1, 0, 0, 0);
        menuItems[14] = item;
        
        item = new FormOptionItem(this, 15);
        item.setStyle(1, 0, 5, 0);
        item.setText(Strings.getChars(217), 0);
        menuItems[15] = item;
        
        for (int i = 0; i < 19; i++) {
            if (menuItems[i] != null) {
                addItem(menuItems[i]);
            }
        }
        
        // handleCommand maps a pressed button to its slot by reference: slot 0 restores defaults
        // and slot 1 opens help.
        footerButtons = new MenuCommand[3];
        footerButtons[0] = new MenuCommand((short) 399);
        addItem(footerButtons[0]);
        footerButtons[1] = new MenuCommand((short) 595);
        addItem(footerButtons[1]);
        
        addSoftKey(0);
        addSoftKey(6);
    }
    
    public final void onPop() {
        super.onPop();
        // Slot 0 is always built and is added first, so focus returns to row 0 whenever the screen
        // is shown again.
        moveFocusTo(getItemAt(0), false);
    }
    
    protected final void onRefresh() {
        refreshCheckmarks();
    }
    
    /**
     * Each checkbox icon is checked when its Settings value or bit is true or set, and unchecked
     * otherwise. setFlag(10, ...) links a row's flag to the negation of a Settings switch such as
     * defaultEnabled or simpleMode.
     */
    private void refreshCheckmarks() {
        FormOptionItem item;
        int resourceId;
        
        if ((item = menuItems[8]) != null) {
            item.setIcon(Settings.showTraffic ? checkedIcon : uncheckedIcon, true);
            item.setTextId(473, 3, 0);
            item.setLabelPosition(4, Settings.fontSize);
            item.setFlag(10, !Settings.defaultEnabled);
        }
        
        if ((item = menuItems[9]) != null) {            
            item.setIcon(Settings.showIncidents ? checkedIcon : uncheckedIcon, true);
            item.setTextId(474, 3, 0);
            item.setLabelPosition(4, Settings.fontSize);
            item.setFlag(10, !Settings.defaultEnabled);
        }
        
        if ((item = menuItems[10]) != null) {
            item.setIcon(Settings.autoRoute ? checkedIcon : uncheckedIcon, true);
            item.setLabel(Strings.getString(453), 2, 0);
            if (item != null) {
                item.setLabelPosition(4, Settings.fontSize);
                item.setFlag(10, !Settings.showLabels);
            }
        }
        
        if ((item = menuItems[11]) != null) {
            item.setIcon(Settings.vibrate ? checkedIcon : uncheckedIcon, true);
        }
        
        if ((item = menuItems[1]) != null) {
           
            // unitSystem 3 maps to text 579, 1 to 580 and 0 to 578. Any other value, such as 2,
            // leaves -1 to be passed to setTextId.
            resourceId = -1;
            if (Settings.unitSystem == 3) {
                resourceId = 579;
            } else if (Settings.unitSystem == 1) {
                resourceId = 580;
            } else if (Settings.unitSystem == 0) {
                resourceId = 578;
            }
            item.setTextId(resourceId, 0, 0);
        }
        
        if ((item = menuItems[15]) != null) {
            // displayMode 0 shows text 496. Mode 2 and any other value fall to 497.
            switch (Settings.displayMode) {
                case 0:
                    resourceId = 496;
                    break;
                case 2:
                default:
                    resourceId = 497;
                    break;
            }
            item.setTextId(resourceId, 2, 0);
        }
        
        if ((item = menuItems[16]) != null) {
            item.setLabel(DisplayUtil.getDisplayName(true, true), 2, 0);
        }
        
        if ((item = menuItems[17]) != null) {
            if (Settings.volume <= 60) {
                resourceId = 526;
            } else if (Settings.volume <= 80) {
                resourceId = 527;
            } else {
                resourceId = 528;
            }
            item.setTextId(resourceId, 0, 0);
        }
        
        // No null check is needed here because buildLayout always fills slot 0. routeIndex is
        // expected to stay within routeModes, and the toggle keeps it at 0 or 1.
        item = menuItems[0];
        item.setLabel(Settings.routeModes[Settings.routeIndex], 2, 0);
        
        // The bit masks match the toggleRouteFlag arguments in onItemSelected: row 4 uses 1, row 5
        // uses 2, row 6 uses 4, row 7 uses 8 and row 2 uses 0x10.
        if ((item = menuItems[4]) != null) {
            item.setIcon((Settings.routeFlags & 1) == 0 ? uncheckedIcon : checkedIcon, true);
        }
        
        if ((item = menuItems[5]) != null) {
            item.setIcon((Settings.routeFlags & 2) == 0 ? uncheckedIcon : checkedIcon, true);
        }
        
        if ((item = menuItems[6]) != null) {
            item.setIcon((Settings.routeFlags & 4) == 0 ? uncheckedIcon : checkedIcon, true);
        }
        
        if ((item = menuItems[7]) != null) {
            item.setIcon((Settings.routeFlags & 8) == 0 ? uncheckedIcon : checkedIcon, true);
        }
        
        if ((item = menuItems[2]) != null) {
            item.setIcon((Settings.routeFlags & 0x10) == 0 ? uncheckedIcon : checkedIcon, true);
        }
        
        if ((item = menuItems[3]) != null) {
            item.setIcon(Settings.notifications ? checkedIcon : uncheckedIcon, true);
            item.setTextId(552, 2, 0);
        }
        
        // Hint bits are not in row order: row 12 uses bit 1, row 13 uses 4 and row 14 uses 2,
        // matching the toggleHintFlag calls.
        if ((item = menuItems[12]) != null) {
            item.setIcon((Settings.hintFlags & 1) == 0 ? uncheckedIcon : checkedIcon, true);
            item.setTextId(469, 2, 0);
            item.setFlag(10, !Settings.simpleMode);
        }
        
        if ((item = menuItems[13]) != null) {
            item.setIcon((Settings.hintFlags & 4) == 0 ? uncheckedIcon : checkedIcon, true);
            item.setTextId(470, 2, 0);
            item.setFlag(10, !Settings.simpleMode);
        }
        
        if ((item = menuItems[14]) != null) {
            item.setIcon((Settings.hintFlags & 2) == 0 ? uncheckedIcon : checkedIcon, true);
            item.setTextId(471, 2, 0);
            item.setFlag(10, !Settings.simpleMode);
        }
        
        if ((item = menuItems[18]) != null) {
            item.setLabel(((Result) null).getValue());
        }
        
        refreshLayout();
    }
    
    /**
     * The button is found by reference in the footer slots. If it matches none of them, idx stays
     * -1 and the command is passed on to the superclass.
     */
    public final void handleCommand(MenuCommand btn) {
        int idx = -1;
        for (int i = 0; i < 3; i++) {
            if (btn == footerButtons[i]) {
                idx = i;
                break;
            }
        }
        
        switch (idx) {
            case 0: // Restore Defaults
                Settings.showTraffic = Settings.defaultEnabled;
                Settings.showIncidents = Settings.defaultEnabled;
                Settings.autoRoute = Flags.hasAutoRoute && Settings.showLabels;
                // The unit system comes from server parameter 14 when it exists and parses to a
                // value below 4. If the parameter is missing or the value is 4 or more,
                // Flags.defaultUnitSystem is used instead. For example, "2" is kept and "7" is
                // replaced. A non-numeric value makes Byte.parseByte throw NumberFormatException
                // out of this method.
                if (!ServerConfig.hasParam((short) 14) || (Settings.unitSystem = Byte.parseByte(ServerConfig.getParam((short) 14))) >= 4) {
                    Settings.unitSystem = Flags.defaultUnitSystem;
                }
                Settings.autoStart = false;
                Settings.displayMode = 2;
                Settings.volume = 100;
                Settings.routeIndex = 0;
                Settings.lastMode = 0;
                Settings.routeFlags = Flags.defaultRouteFlags;
                // 7 sets all three hint bits (1, 2 and 4) in simple mode. 0 clears them all.
                if (Settings.simpleMode) {
                    Settings.hintFlags = 7;
                } else {
                    Settings.hintFlags = 0;
                }
                Settings.notifications = true;
                Settings.dirty = true;
                Settings.vibrate = Flags.hasExtraOption;
                Settings.setRouteMode(400);
                parentHost.parent.flushScreens();
                return;
            case 1:
                controller.showHelp(100, 0);
                return;
            default:
                super.handleCommand(btn);
                return;
        }
    }
    
    /**
     * Settings are mirrored into the rows before the base start runs, so the screen first appears
     * with current values.
     */
    protected final void onStart() {
        refreshCheckmarks();
        refreshLayout();
        super.onStart();
    }

    /**
     * Rows whose values are written directly flush the parent's screens right away. Toggles routed
     * through parentHost leave any further update to it. Every path, including an index that
     * matches no case, ends by marking Settings dirty.
     */
    protected final void onItemSelected(Cell rowItem) {
        switch (rowItem.index) {
            case 0:
                Settings.routeIndex = (byte) (Settings.routeIndex == 0 ? 1 : 0);
                parentHost.parent.flushScreens();
                break;
            
            case 1:
                // This toggles between 0 and Flags.altUnit, and any non-zero value goes back to 0.
                // With altUnit 1, for example, the sequence is 0, 1, 0.
                Settings.unitSystem = (byte) (Settings.unitSystem == 0 ? Flags.altUnit : 0);
                parentHost.parent.flushScreens();
                break;
            
            case 2:
                parentHost.toggleRouteFlag(16);
                break;
            
            case 3:
                Settings.notifications = !Settings.notifications;
                parentHost.parent.flushScreens();
                break;
            
            case 4:
                parentHost.toggleRouteFlag(1);
                break;
                
            case 5:
                parentHost.toggleRouteFlag(2);
                break;
                
            case 6:
                parentHost.toggleRouteFlag(4);
                break;
            
            case 7:
                parentHost.toggleRouteFlag(8);
                break;
                
            case 8:
                Settings.showTraffic = !Settings.showTraffic;
                parentHost.parent.flushScreens();
                break;
            
            case 9:
                Settings.showIncidents = !Settings.showIncidents;
                parentHost.parent.flushScreens();
                break;
                
            case 10:
                parentHost.setAutoRoute(!Settings.autoRoute);
                break;
            
            case 11:
                Settings.vibrate = !Settings.vibrate;
                parentHost.parent.flushScreens();
                break;
                
            case 12:
                parentHost.toggleHintFlag(1);
                break;
                
            case 13:
                parentHost.toggleHintFlag(4);
                break;
            
            case 14:
                parentHost.toggleHintFlag(2);
                break;
            
            case 15:
                // Mode 0 becomes 2 and mode 2 becomes 0. Any other mode is left unchanged.
                switch (Settings.displayMode) {
                    case 0:
                        Settings.displayMode = 2;
                        break;
                    case 2:
                        Settings.displayMode = 0;
                    default:
                        break;
                }
                parentHost.parent.flushScreens();
                break;
            
            case 16:
                // The screen registered as 214 must be a ContentLoader. It is marked failed before
                // the stack is popped back to it.
                ContentLoader loader;
                (loader = (ContentLoader) parentHost.parent.getRegistered(214)).failed = true;
                parentHost.parent.popToScreen(214);
                break;
                
            case 17:
                parentHost.parent.pushScreenById(7, parentHost);
                break;
            
            case 18:
                String text = menuItems[18].getLabel();
                ApnSettings resultScr;
                (resultScr = (ApnSettings) parentHost.parent.getRegistered(220)).autoExit = true;
                resultScr.message = text;
                parentHost.parent.popToScreen(220);
                break;
        }
        Settings.dirty = true;
    }
    
    /**
     * MIDP key codes 53, 54, 56 and 57 are the keys 5, 6, 8 and 9. Those digits are appended to
     * codeEntry and are not forwarded. Any other key clears codeEntry and goes to the superclass.
     */
    protected final void onDigitKey(int type, int keyCode) {
        switch (keyCode) {
            case 53:
                codeEntry += "5";
                if (codeEntry == "9865") {
                    return;
                }
                break;
            case 54:
                codeEntry += "6";
                return;
            case 56:
                codeEntry += "8";
                return;
            case 57:
                codeEntry += "9";
                return;
            default:
                codeEntry = "";
                super.onDigitKey(type, keyCode);
                return;
        }
    }
}
