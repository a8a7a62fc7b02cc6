/*
 * Developer settings form. onPush copies the current values from Settings, Engine and ServerConfig
 * into private fields and clamps the enumerated ones into range. onStart writes those fields into
 * the form items, and onItemSelected toggles or cycles the choice values in place. buildLayout
 * must run before onStart, because onStart reads the items array it creates. Text fields are read
 * back only when the save path of handleCommand runs, which parses them and hands everything to
 * the owning ScreenState. handleCommand also deletes the record store or scans the string table
 * for characters the fonts cannot draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DeveloperScreen extends BaseScreen
{
    /**
     * Slot i holds the item built with index i, so items[i].index == i. Slot 10 stays null when
     * the traffic option is hidden, and every loop over this array skips nulls.
     */
    private FormOptionItem[] items;
    /**
     * Matched by identity in handleCommand. Slot 2 is never filled, so the save path is reached
     * through the indexOfCommand check instead of a menu entry.
     */
    private MenuCommand[] actions;
    /**
     * Receives the deleteRms and saveSettings calls.
     */
    private ScreenState owner;
    private String navServer;
    private String userName;
    /**
     * Index into LOG_LEVEL_NAMES, kept within 0..5 by onPush and onItemSelected.
     */
    private int logLevel;
    /**
     * Index into LOGGING_METHOD_NAMES, kept within 0..4.
     */
    private int loggingMethod;
    private int loggerBufferSize;
    private int loggerHttpBufferSize;
    private int repositoryMaxSize;
    /**
     * No item edits this value; it is read in onPush and written back unchanged on save.
     */
    private int tileSize;
    /**
     * Percent, kept within 25..400. Each select adds 25 and wraps.
     */
    private int demoSpeedFactor;
    private boolean logGps;
    private boolean israelCountry;
    private boolean disableTraffic;
    private boolean forceBtGps;
    private boolean testDriveMode;
    private boolean doProfiling;
    /**
     * The position of each name is the stored numeric value, so reordering this array changes what
     * each stored level means.
     */
    private static final String[] LOG_LEVEL_NAMES = {"NONE", "FATAL", "ERROR", "WARN", "INFO", "DEBUG"};
    private static final String[] LOGGING_METHOD_NAMES = {"None", "Console", "Http", "Memory", "RMS"};
    
    public DeveloperScreen(int id, ScreenBase screen)
    {
        super(id, "Developer", 2);
        // Throws ClassCastException unless the given screen is a ScreenState.
        owner = (ScreenState)screen;
    }
    
    public final void buildLayout()
    {
        super.buildLayout();
        super.clearItems();
        items = new FormOptionItem[14];
        // Chosen from the layout direction and passed to every label's setText.
        final int style = ServerConfig.ltrLayout ? 0 : -2;

        // Items 0, 1, 6, 7 and 8 are FormField text inputs. The rest are choice items whose value
        // label is set in onStart and changed in onItemSelected.
        FormOptionItem navServerItem = new FormField(this, 0, -1);
        navServerItem.setStyle(3, 0, 0, 0);
        navServerItem.setText("Nav Server".toCharArray(), style);
        items[0] = navServerItem;
        
        FormField userNameItem = new FormField(this, 1, -1);
        userNameItem.setText("User Name".toCharArray(), style);
        items[1] = userNameItem;
        
        FormOptionItem logGpsItem = new FormOptionItem(this, 2);
        logGpsItem.setText("Log GPS".toCharArray(), style);
        items[2] = logGpsItem;
        
        FormOptionItem debugLevelItem = new FormOptionItem(this, 3);
        debugLevelItem.setText("Debug Level".toCharArray(), style);
        items[3] = debugLevelItem;
        
        FormOptionItem loggingMethodItem = new FormOptionItem(this, 4);
        loggingMethodItem.setText("Logging Method".toCharArray(), style);
        items[4] = loggingMethodItem;
        
        FormOptionItem demoSpeedItem = new FormOptionItem(this, 5);
        demoSpeedItem.setText("Demo Mode Speed Factor".toCharArray(), style);
        items[5] = demoSpeedItem;
        
        FormField loggerBufferItem = new FormField(this, 6, -1);
        loggerBufferItem.setText("Logger buffer size".toCharArray(), style);
        // The three size fields share inputType 11, and on save their text is parsed with
        // Integer.parseInt.
        loggerBufferItem.inputType = 11;
        items[6] = loggerBufferItem;
        
        FormField loggerHttpBufferItem = new FormField(this, 7, -1);
        loggerHttpBufferItem.setText("Logger HTTP buffer size".toCharArray(), style);
        loggerHttpBufferItem.inputType = 11;
        items[7] = loggerHttpBufferItem;
        
        FormField repositoryItem = new FormField(this, 8, -1);
        repositoryItem.inputType = 11;
        repositoryItem.setText("Repository Max Size".toCharArray(), style);
        items[8] = repositoryItem;
        
        /*OPTIONS*/
        
        FormOptionItem countryItem = new FormOptionItem(this, 9);
        countryItem.setText("Country".toCharArray(), style);
        items[9] = countryItem;
        
        // When the flag is off, slot 10 stays null, and onStart, onItemSelected and save never see
        // index 10.
        if (Flags.showTrafficOption)
        {
            FormOptionItem disableTrafficItem = new FormOptionItem(this, 10);
            disableTrafficItem.setText("Disable traffic".toCharArray(), style);
            items[10] = disableTrafficItem;
        }
        
        FormOptionItem forceBtGpsItem = new FormOptionItem(this, 13);
        forceBtGpsItem.setText("Force BT GPS".toCharArray(), style);
        items[13] = forceBtGpsItem;
        
        FormOptionItem testDriveItem = new FormOptionItem(this, 11);
        testDriveItem.setText("Test drive mode".toCharArray(), style);
        items[11] = testDriveItem;
        
        FormOptionItem profilingItem = new FormOptionItem(this, 12);
        profilingItem.setText("Do Profiling".toCharArray(), style);
        items[12] = profilingItem;
        
        // Items are added in slot order, not construction order, so Force BT GPS (slot 13) is
        // listed last, after Test drive mode and Do Profiling.
        for (int i = 0; i < 14; ++i)
            if (items[i] != null)
                addItem(items[i]);

        // The null slot 2 is skipped by the add loop below.
        actions = new MenuCommand[4];
        actions[0] = new MenuCommand("Copy Jar->RMS");
        actions[1] = new MenuCommand("Delete RMS");
        actions[3] = new MenuCommand("UnSupported Chars");
        addSoftKey(5);
        addSoftKey(7);
        
        for (int i = 0; i < 4; ++i)
            if (actions[i] != null)
                addItem(actions[i]);

        addSoftKey(9);
        addSoftKey(8);
    }
    
    public final void onPush()
    {
        super.onPush();
        // Snapshot of the current values. Edits change only these fields until the save path runs,
        // so leaving without saving writes nothing to Settings.
        navServer = Settings.serverAddress;
        userName = Settings.userName;
        logGps = Settings.logGps;
        tileSize = Settings.tileSize;
        repositoryMaxSize = Settings.repositoryMaxSize;
        loggerBufferSize = Settings.loggerBufferSize;
        loggerHttpBufferSize = Settings.loggerHttpBufferSize;
        logLevel = Settings.logLevel;
        
        // Out-of-range stored values are clamped rather than rejected: -1 becomes 0 (NONE) and 9
        // becomes 5 (DEBUG). This keeps the array lookups in onStart in bounds.
        if (logLevel < 0)
            logLevel = 0;
        else if (logLevel >= LOG_LEVEL_NAMES.length)
            logLevel = LOG_LEVEL_NAMES.length - 1;
            
        loggingMethod = Settings.loggingMethod;
        
        if (loggingMethod < 0)
            loggingMethod = 0;
        else if (loggingMethod >= LOGGING_METHOD_NAMES.length)
            loggingMethod = LOGGING_METHOD_NAMES.length - 1;
            
        demoSpeedFactor = Engine.demoSpeedFactor;
        
        // Any value outside 25..400 resets to 100, so 10 becomes 100. A value of 110 passes
        // unchanged even though it is not a multiple of 25.
        if (demoSpeedFactor < 25 || demoSpeedFactor > 400)
            demoSpeedFactor = 100;
            
        israelCountry = ServerConfig.israelCountry;
        disableTraffic = Settings.trafficDisabled;
        forceBtGps = Settings.forceBtGps;
        testDriveMode = Settings.testDriveMode;
        doProfiling = Settings.doProfiling;
    }
    
    protected final void onStart()
    {
        // Pushes each field into its item by index. Text fields get the value as text, and choice
        // items get it as a label.
        for (int i = 0; i < items.length; ++i)
        {
            FormOptionItem item;
            
            if ((item = items[i]) != null)
            {
                switch (item.index)
                {
                case 0: //'\0'
                    ((FormField)item).setText(navServer);
                    break;

                case 1: //'\001'
                    ((FormField)item).setText(userName);
                    break;

                case 2: //'\002'
                    item.setLabel(logGps ? "YES" : "NO", 1, -1);
                    break;

                case 3: //'\003'
                    item.setLabel(LOG_LEVEL_NAMES[logLevel], 1, -1);
                    break;

                case 4: //'\004'
                    item.setLabel(LOGGING_METHOD_NAMES[loggingMethod], 1, -1);
                    break;

                case 5: //'\005'
                    // Shown as a percentage, e.g. 100 becomes "100%".
                    item.setLabel((new StringBuffer()).append(Integer.toString(demoSpeedFactor)).append("%").toString(), 1, -1);
                    break;

                case 6: //'\006'
                    ((FormField)item).setText(Integer.toString(loggerBufferSize));
                    break;

                case 7: //'\007'
                    ((FormField)item).setText(Integer.toString(loggerHttpBufferSize));
                    break;

                case 8: //'\b'
                    ((FormField)item).setText(Integer.toString(repositoryMaxSize));
                    break;

                case 9: //'\t'
                    item.setLabel(israelCountry ? "Israel" : "Country list", 1, -1);
                    break;

                case 10: //'\n'
                    item.setLabel(disableTraffic ? "YES" : "NO", 1, -1);
                    break;

                case 13: //'\r'
                    item.setLabel(forceBtGps ? "YES" : "NO", 1, -1);
                    break;

                case 11: //'\013'
                    item.setLabel(testDriveMode ? "ON" : "OFF", 1, -1);
                    break;

                case 12: //'\f'
                    item.setLabel(doProfiling ? "ON" : "OFF", 1, -1);
                    break;
                }
            }
        }

        // Relayout and commit after every item has its value.
        refreshLayout();
        commitChanges();
    }
    
    protected final void onItemSelected(Cell item)
    {
        // Only choice items react here. Text fields (0, 1, 6, 7, 8) fall through and are read only
        // on save.
        switch (item.index)
        {
        case 2: //'\002'
            logGps = !logGps;
            item.setLabel(logGps ? "YES" : "NO");
            break;

        case 3: //'\003'
            // Cycles with wrap: from 5 (DEBUG) the next select gives 6, which resets to 0 (NONE).
            logLevel++;
            if (logLevel >= LOG_LEVEL_NAMES.length)
                logLevel = 0;
            item.setLabel(LOG_LEVEL_NAMES[logLevel]);
            break;

        case 4: //'\004'
            loggingMethod++;
            if (loggingMethod >= LOGGING_METHOD_NAMES.length)
                loggingMethod = 0;
            item.setLabel(LOGGING_METHOD_NAMES[loggingMethod]);
            break;

        case 5: //'\005'
            // Steps by 25 and wraps past 400 to 25: 375 goes to 400, then 425 wraps to 25. A start
            // value of 110 runs 135, 160 … 385, 410, then wraps to 25.
            demoSpeedFactor += 25;
            if (demoSpeedFactor > 400)
                demoSpeedFactor = 25;
            item.setLabel((new StringBuffer()).append(Integer.toString(demoSpeedFactor)).append("%").toString());
            break;

        case 9: //'\t'
            israelCountry = !israelCountry;
            item.setLabel(israelCountry ? "Israel" : "Country list");
            break;

        case 10: //'\n'
            disableTraffic = !disableTraffic;
            item.setLabel(disableTraffic ? "YES" : "NO");
            break;

        case 13: //'\r'
            forceBtGps = !forceBtGps;
            item.setLabel(forceBtGps ? "YES" : "NO");
            break;

        case 11: //'\013'
            testDriveMode = !testDriveMode;
            item.setLabel(testDriveMode ? "ON" : "OFF");
            break;

        case 12: //'\f'
            doProfiling = !doProfiling;
            item.setLabel(doProfiling ? "ON" : "OFF");
            break;
        }
        // Relayout so the changed label is shown.
        super.refreshLayout();
    }
    
    protected final void paint(Graphics graphics)
    {
        super.paint(graphics);
    }
    
    public final void handleCommand(MenuCommand command)
    {
        // Finds which menu action was chosen by reference comparison. It stays -1 for soft keys
        // and other commands.
        int commandIndex = -1;
        
        for (int i = 0; i < 4; ++i)
        {
            if (command != actions[i])
                continue;
            commandIndex = i;
            break;
        }

        // A command that is none of the menu actions and for which indexOfCommand reports 7 takes
        // path 2, which applies the edits.
        if (commandIndex < 0 && indexOfCommand(command) == 7)
            commandIndex = 2;
            
        switch (commandIndex)
        {
        case 0: //'\0'
            break;

        case 1: //'\001'
            owner.deleteRms();
            break;

        case 3: //'\003'
            // The seven fonts whose glyph coverage is checked. Results are collected per font in
            // the matching fontBuffers slot.
            FontRef[] fontList = new FontRef[7];
            fontList[0] = ServerConfig.primaryFont;
            fontList[1] = ServerConfig.secondaryFont;
            fontList[2] = ServerConfig.titleFont;
            fontList[3] = ServerConfig.smallFont;
            fontList[4] = ServerConfig.bodyFont;
            fontList[5] = ServerConfig.boldFont;
            fontList[6] = ServerConfig.headerFont;
            StringBuffer[] fontBuffers = new StringBuffer[7];
            for (int i1 = 0; i1 < fontBuffers.length; ++i1)
                fontBuffers[i1] = new StringBuffer();

            // Walks string ids 0..606 and skips whitespace characters.
            for (int i1 = 0; i1 < 607; i1++)
            {
                String s1 = Strings.get(i1);

                for (int i2 = 0; i2 < s1.length(); i2++)
                {
                    char c1 = s1.charAt(i2);
                    if (c1 == ' ' || c1 == '\r' || c1 == '\n' || c1 == '\t')
                    {
                        continue;
                    }
                    // The bound is length - 1, so this pass checks only the first six fonts. The
                    // header font at index 6 is checked separately below.
                    for (int i3 = 0; i3 < fontList.length - 1; i3++)
                    {
                        if (null == fontList[i3].getGlyph(c1))
                        {
                            // Each miss is appended once per occurrence, e.g. "A 0x41\n". A
                            // missing character that appears in many strings is listed many times.
                            fontBuffers[i3].append((new StringBuffer()).append(c1)
                                .append(" 0x").append(Integer.toHexString(c1)).append("\n").toString());
                        }
                    }
                }
            }
            // The header font is checked only against the digits plus the strings with these ids.
            StringBuffer symbolBuffer = new StringBuffer();
            
            String s = "0123456789";
            symbolBuffer.append(s);
            short[] symbolIds = {
                326, 567, 568, 569, 570, 571, 572, 573, 574, 575,
                576, 577, 578, 579, 580, 581, 582
            };
            for (int i1 = 0; i1 < symbolIds.length; i1++)
            {
                symbolBuffer.append(Strings.get(symbolIds[i1]));
            }
            for (int i1 = 0; i1 < symbolBuffer.length(); i1++)
            {
                char c1;
                if ((c1 = symbolBuffer.charAt(i1)) == ' ' || c1 == '\r' || c1 == '\n' || c1 == '\t')
                {
                    continue;
                }

                if (null == fontList[6].getGlyph(c1))
                {
                    fontBuffers[6].append((new StringBuffer()).append(c1)
                        .append(" 0x").append(Integer.toHexString(c1)).append("\n").toString());
                }
            }
            String s1 = "List of unsupported chars from TxtKeys:\n";
            boolean hasUnsupported = false;
            
            // Only fonts with misses are listed, numbered by position plus one. If only fonts 0
            // and 6 miss characters, the entries are "1) …" and "7) …".
            for (int i1 = 0; i1 < fontList.length; ++i1)
            {
                if (fontBuffers[i1].toString().length() != 0)
                {
                    hasUnsupported = true;
                    s1 = (new StringBuffer()).append(s1).append(i1 + 1).append(") ")
                        .append(fontList[i1].label).append(":\n").toString();
                    s1 = (new StringBuffer()).append(s1).append(fontBuffers[i1].toString()).toString();
                    s1 = (new StringBuffer()).append(s1).append("\n").toString();
                }
            }

            // With no misses anywhere, the whole listing is replaced by a single line.
            if (!hasUnsupported)
                s1 = "All chars are supported";
            new StringBuffer().append("Unsupported chars : ").append(s1).toString();
            // The result is shown as a timed message titled with the same text as the menu entry.
            controller.showMessageTimed("UnSupported Chars", s1, 0, -1);
            break;

        case 2: //'\002'
            // Save path. It first pulls the typed text out of the FormField items.
            for (int i = 0; i < this.items.length; ++i)
            {
                FormOptionItem item;
                
                // Only items whose kind is 3 are read; the switch then picks the target field by
                // index.
                if ((item = this.items[i]) == null || item.kind != 3)
                    continue;
                
                String text = ((FormField)item).text2;
                switch (item.index)
                {
                case 0: //'\0'
                    this.navServer = ((FormField)item).text2;
                    break;

                case 1: //'\001'
                    this.userName = ((FormField)item).text2;
                    break;

                case 6: //'\006'
                    // An empty field keeps the previous value. Non-numeric text makes
                    // Integer.parseInt throw NumberFormatException out of handleCommand, after
                    // earlier fields in the loop were updated but before anything is saved.
                    if (text != null && text.length() > 0)
                        this.loggerBufferSize = Integer.parseInt(text);
                    break;

                case 7: //'\007'
                    if (text != null && text.length() > 0)
                        this.loggerHttpBufferSize = Integer.parseInt(text);
                    break;

                case 8: //'\b'
                    if (text != null && text.length() > 0)
                        this.repositoryMaxSize = Integer.parseInt(text);
                    break;
                }
            }

            // tileSize and the two logger buffer sizes go straight into Settings. Everything else,
            // including repositoryMaxSize, is handed to owner.saveSettings.
            Settings.tileSize = this.tileSize;
            Settings.loggerBufferSize = this.loggerBufferSize;
            Settings.loggerHttpBufferSize = this.loggerHttpBufferSize;
            this.owner.saveSettings(this.navServer, this.userName, this.logLevel, this.loggingMethod, 
                this.logGps, this.demoSpeedFactor, this.repositoryMaxSize, 
                this.israelCountry, this.disableTraffic, this.forceBtGps, 
                this.testDriveMode, this.doProfiling);
            // The controller's sessionManager is cleared after every save.
            this.controller.sessionManager = null;
            break;

        default:
            // Reached for commandIndex -1, meaning any command this screen does not handle itself.
            super.handleCommand(command);
            break;
        }
    }
}
