/*
 * Drives content screens described in XML, which come either from a bundled resource or from a
 * server reply. ScreenManager parses them and calls back onElement, onElementEnd and onDocumentEnd
 * on this object. Menu actions arrive through dispatchAction, which navigates locally, opens an
 * item, or submits the action's property table as a request. The reply reaches responseReceived,
 * which fills the shared TableSet with images, screen parameters and data records, then loads the
 * named screen or hands the records to the current target. The flags pendingBack, deferred,
 * pendingReplace and parsing carry state between these calls, and screen-parameter tables can be
 * saved per deck into a record store as history.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Acts as listener for its own requests, as handler for the parser callbacks, and as a Routable
 * that receives picked items for the screen identified by requesterId.
 */
public final class DeckScreen extends ScreenBase implements Listener, ElementHandler, Callback, Routable, BoolListener {

    /**
     * Property table of the request in flight, set by navigate or by the location prompt;
     * onChanged adds the location to it and onFinished aborts its request.
     */
    private PropertyTable table;
    /**
     * Receiver of picked items and collected records, set by showScreen; openItem and the
     * item-handing actions do nothing while it is null.
     */
    private Routable target;
    public DataValue pickedItem;
    public String title;
    /**
     * Screen id that handleItem returns to; -1 means no screen is waiting.
     */
    public int requesterId;
    public LabelItem selectedLabel;
    /**
     * Per server reply, holds data records (primaryTable), named images (secondaryTable) and
     * screen parameters (tertiaryTable); version counts records carrying a value and sizes the
     * array built by collectItems.
     */
    public TableSet tables;
    /**
     * Record being built between a datarecord start tag and its end tag.
     */
    private Node currentNode;
    public String subtitle;
    public Image icon;
    public String currentName;
    /**
     * Screen found for a screen element, pushed by onDocumentEnd once the whole document has been
     * read.
     */
    private View pendingScreen;
    public Hashtable screenParams;
    /**
     * When true, onDocumentEnd registers the pending screen under currentName, so later loads of
     * that name push it without reparsing.
     */
    private boolean pendingReplace;
    /**
     * True only while parseXml runs, so datarecord, screenparameter and location elements are
     * recorded only for XML from a server reply, not for bundled resources.
     */
    private boolean parsing;
    /**
     * Set by navigate for action type 23 so one screen is popped when the reply arrives.
     */
    private boolean pendingBack;
    public static RecordStoreHelper recordStore;

	private DataValue startItem;
    /**
     * Set by navigate when a start item exists; the reply's records then go to target instead of
     * loading a screen.
     */
    private boolean deferred;
    /**
     * Name of the bundled XML that showScreen tries first.
     */
    private String startScreen;
    public String description;
    public String note;
    /**
     * Action held back while the location prompt runs, replayed by onChanged.
     */
    private ActionCommand pendingAction;

    public DeckScreen(int screenId, AppController config) {
        super(1000, config);
    }

    /**
     * Resets the start target to main with no item, so setStartTarget only takes effect when
     * called after entering.
     */
    public final void onEnter() {
        super.onEnter();
        tables = new TableSet(this);
        clearContent();
        pickedItem = null;
        new Waypoint();
        title = Strings.get(266);
        // The static store is what saveHistory and action type 24 use, so they rely on an entered
        // instance having set it.
        recordStore = super.parent.getRecordStore();
        parsing = false;
		startItem = null;
        
        startScreen = "main";
        resetFlags();
    }

    /**
     * Makes showScreen try the bundled XML named screen first and, when none exists, open the POI
     * search in multi-source mode around item; a non-null item also makes navigate defer replies
     * to the target.
     */
    public final void setStartTarget(String screen, DataValue item) {
    	startItem = item;
    	startScreen = screen;
    }
    
    private void resetFlags() {
        pendingBack = false;
        deferred = false;
    }

    /**
     * Ends a prompt: aborts the request for the current property table, dismisses the prompt if it
     * is current and clears pendingBack and deferred.
     */
    public final void onFinished(boolean flag) {
        super.parent.getSession().abortRequest(table);
        super.parent.dismissIfCurrent(true);
        super.parent.onIdle();
        resetFlags();
    }

    public final void clearContent() {
        currentName = "";
        requesterId = -1;
        selectedLabel = null;
        resetFlags();
        parsing = false;
    }

    /**
     * MenuDispatcher gets the first chance at the error code; only when it does not handle it is
     * the prompt dismissed and the looked-up label shown at level 2. Exceptions are swallowed, so
     * the error path never throws back into the session.
     */
    public final void errorReceived(ServerRequest connection, byte b, String s) {
        resetFlags();
        try {
            if (!MenuDispatcher.handleCommand(b, connection, this)) {
                super.parent.dismissIfCurrent(false);
                String s1;
                s1 = MenuDispatcher.lookupLabel(b, s);
                super.parent.showMessage(null, s1, 2);
            }
        } catch (Exception exception) { }
    }

    public final void requestCancelled() {
    }

    public final void endOfResponse(ServerRequest connection) {
    }

    /**
     * Reads a type-26 reply in order: screen name (UTF), image count (short), per image a UTF key,
     * an int length and that many bytes, then an int length and the screen XML bytes. Other reply
     * types are ignored, and any read or decode failure ends the method silently with the tables
     * partly filled.
     */
    public final void responseReceived(ServerRequest connection, byte replyType, byte[] data) {
        if(replyType != 26)
            return;
        try {
            TableSet tables;
            (tables = this.tables).primaryTable.clear();
            tables.tertiaryTable.clear();
            tables.secondaryTable.clear();
            tables.version = 0;

            super.parent.dismissIfCurrent(false);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            currentName = dis.readUTF();
            short l;
            l = dis.readShort();

            // named images sent along with the screen
            for(int i = 0; i < l; i++){

                String s3 = dis.readUTF();
                int i2 = 0;
                i2 = dis.readInt();
                // A zero or negative length adds no entry for that key, so getImage then falls
                // back to DeckCleaner.load.
                if(i2 > 0){
                    // A length beyond the bytes left is treated as a truncated reply.
                    if (i2 > dis.available())
                        throw new EOFException();
                    byte imageBytes[] = new byte[i2];
                    dis.read(imageBytes);

                    Image image = Image.createImage(imageBytes, 0, i2);
                    this.tables.secondaryTable.put(s3, image);
                }
            }
            int i = 0;
            i = dis.readInt();
            // A negative XML length skips parsing, so the header's name is loaded as a registered
            // or bundled screen; a failed parse clears currentName and stops here.
            if(i >= 0){
                if (i > dis.available())
                    throw new EOFException();
                byte screenBytes[] = new byte[i];

                dis.read(screenBytes);
                if(!parseXml(new DataInputStream(new ByteArrayInputStream(screenBytes))))
                    currentName = null;
            }

            if (currentName == null) {
                return;
            }
            // For action type 23 the prompting screen is popped before the result is shown.
            if (pendingBack) {
                super.parent.popScreen(1);
                pendingBack = false;
            }
            // Without a start item the named screen is loaded without registering it; with one,
            // deferred is cleared and every record value goes to the target instead.
            if (!deferred) {
                loadScreen(currentName, false);
                return;
            }
            deferred = false;
            DataValue allItems[] = collectItems();
            target.onItemsChanged(allItems, allItems.length);
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Runs one menu action chosen by cmd.type; item2 stands in for a null item except for type 6,
     * and x and s are used only by types 14 and 24. Types -1, 1, 5, 16 and unknown types do
     * nothing.
     */
    public final void dispatchAction(ActionCommand cmd, PropertyTable table, DataValue item, int x, String s, DataValue item2) {
        selectedLabel = null;
        if (cmd == null) {
            return;
        }
        if (item == null && cmd.type != 6) {
            item = item2;
        }
        switch (cmd.type) {
	        case -1:
	            return;

	        case 0:
	            // Replace true means the parsed screen is registered under its name at document
	            // end.
	            loadScreen(cmd.parameter, true);
	            return;

	        case 1:
	            return;

	        case 2:
	            super.parent.popAndShow(1);
	            return;

	        case 3:
	            super.parent.showHome(false, false);
	            return;

	        case 4:
	        case 23:
	            // The prompt path needs every condition: location enabled, an item that is absent
	            // or of kind 12, 14, 16 or -1, server param 8, a poisearch parameter, no valid
	            // coordinates and no secondary action. Then the action and table are kept and
	            // onChanged finishes the search when the session reports back; otherwise the
	            // action is sent at once.
	            if (Settings.locationEnabled && Flags.locationSearch) {
	                // a location search needs a position first
	                if ((item == null || item.kind == 12 || item.kind == 14 || item.kind == 16 || item.kind == -1)
	                        && ServerConfig.hasParam((short) 8)
	                        && cmd.parameter.equals("poisearch")
	                        && !super.parent.gameState.coordinates.isValid()
	                        && !super.parent.trySecondaryAction(false)) {
	                    super.parent.showPrompt(this, Strings.get(139));
	                    super.parent.startSession(this, false, 50, false);
	                    this.pendingAction = cmd;
	                    this.table = table;
	                    return;
	                }
	            }
	            navigate(cmd, table);
	            return;

	        case 5:
	            return;

	        case 6:
	            // A label item is remembered in selectedLabel; without a parameter the stack pops
	            // back to screen 901.
	            if (item != null && item.kind == 15) {
	                selectedLabel = (LabelItem) item;
	            }
	            if (cmd.parameter != null && cmd.parameter.length() > 0) {
	                loadScreen(cmd.parameter, false);
	                return;
	            }
	            super.parent.popToScreen(901);
	            return;

	        case 7:
	            // Navigable position other than 1 gives mode 0; position 1 gives mode 0 with the
	            // extra flag when all three feature flags hold, else mode 2.
	            if (super.parent.gameState.navigable.getPosition() != 1) {
	                openItem(item, 0, false);
	                return;
	            }
	            if (FeatureSwitches.enabled && Flags.available && Settings.allowed) {
	                openItem(item, 0, true);
	                return;
	            }
	            openItem(item, 2, false);
	            return;

	        case 8:
	            openItem(item, 1, false);
	            return;

	        case 9:
	            // Without both item and target the action breaks out and does nothing.
	            if (item != null && target != null) {
	                CountryScreen.selectItem(item);
	                target.handleItem(item.copy());
	                return;
	            }
	            break;

	        case 10:
	            // The item is handed over when possible, but the parameter screen loads with
	            // replace true either way.
	            if (item != null && target != null) {
	                target.handleItem(item.copy());
	            }
	            loadScreen(cmd.parameter, true);
	            return;

	        case 11:
	            super.parent.showOnMap(item);
	            return;

	        case 12:
                // Only label items (kind 15) and named items (kind 13) give a name to call; a null
                // item shows string 76 as a timed message and other kinds do nothing.
                String name = null;
                if (item == null) {
	            	super.parent.showMessageTimed(null, Strings.get(76), 4, -1);
	            } else if (item.kind == 15) {
	                name = ((LabelItem) item).name;
	            } else if (item.kind == 13) {
	                name = ((NamedItem) item).name;
	            }
	            if (name != null && name.length() > 0) {
	                super.parent.call(name);
	            }
	            return;

	        case 13:
	            if (item != null && Flags.sms) {
	                super.parent.sendPlaceBySms(item.getText(false), null, item);
	            }
	            return;

	        case 14:
	            if (item != null) {
	                super.parent.savePlace(item, x);
	            }
	            return;

	        case 15:
	            // The action parameter wins; the url attribute of a label item is the fallback.
	            String url = cmd.parameter;
	            if (url == null && item != null
	                    && item.kind == 15
	                    && ((LabelItem) item).attributes.containsKey("url"))
	                url = (String) ((LabelItem) item).attributes.get("url");

	            if (url != null && url.length() > 0) {
	                String s1 = url;
	                if (url != null && s1.length() > 0) {
	                    String s2 = s1.toLowerCase();
	                    if (!s2.startsWith("http://")
	                            && !s2.startsWith("https://"))
	                        s1 = (new StringBuffer("http://"))
	                                .append(s1).toString();
	                }
	                super.parent.midletHost.openUrl(s1, Strings.get(4));
	                AppController app;
	                if ((app = super.parent).auditLog != null)
	                	app.auditLog.record(104);
	                return;
	            }
	            // An absent or empty URL shows string 119 instead.
	            super.parent.showMessage(null, Strings.get(119), 4);
	            break;

	        case 17:
	            // Types 17 to 22 each pop back to one fixed screen id.
	            super.parent.popToScreen(101);
	            return;

	        case 18:
	            super.parent.popToScreen(5);
	            return;

	        case 19:
	            super.parent.popToScreen(110);
	            return;

	        case 20:
	            super.parent.popToScreen(213);
	            return;

	        case 21:
	            super.parent.popToScreen(6);
	            return;

	        case 22:
	            super.parent.popToScreen(1);
	            return;

	        case 24:
	            // Deletes the saved history of the deck named by s, under the same store name
	            // saveHistory writes.
	            recordStore.deleteStore((new StringBuffer("cdeck_history_")).append(s)
	                    .toString());
	            super.parent.flushScreens();
	            return;

	        default:
	            break;
	    }
	}

    /**
     * Needs both item and target; stores item.copy() as the navigation destination, then switches
     * to the given mode.
     */
    private void openItem(DataValue item, int mode, boolean flag3) {
        if (item != null && target != null) {
            CountryScreen.selectItem(item);
            super.parent.gameState.currentTo = item.copy();
            super.parent.setMode(mode, false, flag3);
        }
    }

    /**
     * Prefers the current item given by trySecondaryAction; when that fails or gives null and
     * location is enabled with valid coordinates, builds a kind-16 map marker at the current
     * latitude and longitude. Returns null when neither source applies.
     */
    public final DataValue getSelectedItem() {
        DataValue selected = null;
        boolean flag = false;
        
        if( (flag = super.parent.trySecondaryAction(false)) )
            selected = super.parent.gameState.currentItem;
        
        if ((selected == null || !flag) && Settings.locationEnabled && super.parent.gameState.coordinates.isValid()) {
            selected = new MapMarker((byte) 16);
            ItemFactory factory;
            (factory = new ItemFactory()).setFrom(super.parent.gameState.coordinates);
            selected.x = factory.lat;
            selected.y = factory.lon;
            
        }
        return selected;
    }

    /**
     * Reports which source getSelectedItem would use: 2 for the secondary-action item, 1 for a
     * valid location, 0 for none.
     */
    public final byte getSelectionState() {
        byte state = 0;
        boolean flag = false;
        DataValue dataValue = null;
        
        if( (flag = (super.parent.trySecondaryAction(false))) )
            dataValue = super.parent.gameState.currentItem;
        
        if(dataValue != null && flag)
            state = 2;
        else if(Settings.locationEnabled && super.parent.gameState.coordinates.isValid())
            state = 1;

        return state;
    }

    /**
     * Tries three entry paths in order: a bundled XML for startScreen, the POI search around the
     * start item, or the POI search with the country screen as callback. The probe stream is
     * opened only to test existence; loadScreen reopens it with replace true.
     */
    public final void showScreen(Routable target) {
        this.target = target;
        // Without server param 8, a session starts before any screen is shown.
        if (!ServerConfig.hasParam((short) 8)) {
            super.parent.startSession(this, false, 50, false);
        }
        
        InputStream stream = openXml(startScreen);
        if (stream != null) {
            try { stream.close(); } catch (Exception exception) { }
        	loadScreen(startScreen, true);
        	return;
        }
        
		if (hasStartItem()) {
			AppController app = super.parent;
			// Multi-source search gets the start item as location and the caller's target as
			// source.
			PoiListScreen poi = (PoiListScreen) app.getRegistered(610);
	        DataValue origin = this.startItem;
	        Routable source = target;
            poi.multiSource = true;
            poi.setQuery("");
            poi.setPlace(DataCache.getInstance().getPoiData().getRoot());
            poi.setSource(source);
			poi.setLocation(origin == null ? poi.navigationState.currentItem : origin);
            poi.parent.pushScreen(poi.searchScreen);
            return;
        }
        CountryScreen next = (CountryScreen)
        		super.parent.getRegistered(601);
        PoiListScreen poi = (PoiListScreen)
        		super.parent.getRegistered(610);
        poi.multiSource = false;
        poi.setQuery("");
        poi.setPlace(DataCache.getInstance().getPoiData().getRoot());
        poi.setSource(this.target);
        Navigable view;
        // Precedence groups this as (navigable present and position not 0) or location enabled;
        // when neither holds the search starts without a location.
        if ((view = poi.parent.gameState.navigable) != null
                && view.getPosition() != 0 || Settings.locationEnabled) {
            poi.setLocation(poi.navigationState.currentItem);
        } else {
            poi.setLocation(null);
        }
        poi.callback = next;
        poi.parent.pushScreen(poi.searchScreen);
    }

    /**
     * Sets parsing for the duration so data elements are recorded; a null stream or a parser
     * exception shows the parse error and returns false, which responseReceived treats as no
     * screen.
     */
    private boolean parseXml(DataInputStream stream) {
        parsing = true;
        boolean parsed = false;
        String message = "Missing XML for the content";
        try {
            if (stream != null) {
                ScreenManager.parse(this, stream);
                parsed = true;
            } else {
                showParseError(message);
            }
        } catch (Exception e) {
            showParseError(e.toString());
        }
        parsing = false;
        return parsed;
    }

    /**
     * Resource name is the screen name plus .xml, so main gives main.xml.
     */
    private static InputStream openXml(String name) {
        return DeckCleaner.openResource((new StringBuffer()).append(name)
                .append(".xml").toString());
    }

    /**
     * Lowercases the name so lookups ignore case. A registered screen is pushed directly without
     * parsing; otherwise the bundled XML is parsed, and its screen element plus onDocumentEnd push
     * the result. A missing resource shows string 55 with the app name.
     */
    private void loadScreen(String name, boolean replace) {
        String screenName = name;
        if (screenName == null) {
            return;
        }
        currentName = screenName.toLowerCase();
        pendingReplace = replace;
        // Clearing these keeps a previous document's screen from being pushed when this one has no
        // screen element.
        screenParams = null;
        pendingScreen = null;
        if (super.parent.hasRegistered(currentName)) {
            View screen = super.parent.findScreen(currentName,
                    this, false);
            super.parent.pushScreen(screen);
            return;
        }
        InputStream inputstream;
        inputstream = openXml(currentName);
        try {
            if (inputstream != null) {
                DataInputStream datainputstream;
                datainputstream = new DataInputStream(inputstream);
                ScreenManager.parse(this, datainputstream);
                datainputstream.close();
            } else {
                super.parent.dismissIfCurrent(false);
                String s;
                s = Strings.format(55, "<app_name>",
                        ServerConfig.appName);
                super.parent.showMessage(null, s, 2);
            }
        } catch (Exception e) {
            String s2;
            s2 = e.toString();
            showParseError(s2);
        }
    }

    /**
     * Shows the generic string 55 with the app name at level 0, then clears content and the
     * pending screen so onDocumentEnd pushes nothing.
     */
    public final void showParseError(String s) {
        String s1 = s;
        if (s1 == null) {
            s1 = "";
        }
        super.parent.showMessage(null, Strings.format(55, "<app_name>",
                ServerConfig.appName), 0);
        (new StringBuffer("C-Deck parsing error: ")).append(s1).toString();
        clearContent();
        pendingScreen = null;
    }

    /**
     * Copies every server screen parameter into table and returns how many; the put in the loop
     * update runs after each key and value are read. A null table still yields the count.
     */
    public final int copyScreenParams(Hashtable table) {
        if (table == null) {
            table = new Hashtable();
        }
        int i = 0;
        String key = null;
        Object value = null;
        
        Enumeration keys;
        for (keys = (tables.tertiaryTable.keys());
        		keys.hasMoreElements(); 
        		table.put(key, value)) {
            key = (String) keys.nextElement();
            value = tables.tertiaryTable.get(key);
            i++;
        }

        return i;
    }

    /**
     * Walks every record chain in primaryTable and adds each non-null value, in Hashtable key
     * order rather than document order. The i < length guard stops at the array's end if more
     * values exist than version counted.
     */
    private DataValue[] collectItems() {
        DataValue items[] = new DataValue[tables.version];
        Enumeration enumeration = tables.primaryTable.keys();
        int i = 0;
        while (enumeration.hasMoreElements()) {
            String s = (String) enumeration.nextElement();
            SlotPair slot = null;
            if ((slot = (SlotPair) tables.primaryTable.get(s
                    .toLowerCase())) != null
                    && slot.kind > 0) {
                for (Node node = slot.first; node != null
                        && i < items.length; node = node.next) {
                    if (node.value != null) {
                        items[i++] = node.value;
                    }
                }
            }
        }
        return items;
    }

    /**
     * Images sent with the last server reply take precedence, with DeckCleaner.load as the
     * fallback; a null or empty name gives null.
     */
    public final Image getImage(String s) {
        Image image = null;
        if (s != null && s.length() > 0) {
            if (tables.secondaryTable.containsKey(s)) {
                image = (Image) tables.secondaryTable
                        .get(s);
            }
            if (image == null) {
                image = DeckCleaner.load(s);
            }
        }
        return image;
    }

    public final int getKind() {
        return 0;
    }

    public final String getLabel() {
        return title;
    }

    public final int getType() {
        return 13;
    }

    public final int getKindId() {
        return 13;
    }

    public final void onHide() {
    }

    public final void onClose() {
    }

    public final void execute() {
        requesterId = -1;
    }

    public final void onItemsChanged(DataValue adataitem[], int i) {
    }

    /**
     * Keeps the picked item for the screen that asked, returns to that screen id and clears the id
     * so a later pick does not reuse it.
     */
    public final void handleItem(DataValue dataitem) {
        pickedItem = dataitem;
        parent.popToAndShow(requesterId);
        requesterId = -1;
    }

    public final String getDescription() {
        return null;
    }

    /**
     * A screen element is handled in any parse and looks up the screen for currentName; other
     * elements count only while parsing is true.
     */
    public final void onElement(String tag, Hashtable params) {

        if (tag.equals("screen")) {
            screenParams = params;
            pendingScreen = super.parent.findScreen(currentName, this, false);
            return;
        }
        
        if (!parsing) {
            return;
        }

		// tag == "content"
        if (tag.equals("content")) {
			// (currently empty)
			
		// 'datarecord'
		} else if (tag.equals("datarecord")) {
			
            // A datarecord without itemid starts no record, so later location elements fill the
            // previous currentNode, if any.
            if (!params.containsKey("itemid"))
            	return;

            currentNode = new Node(this);
            currentNode.label = (String) params.get("itemid");
            return;
            
		// 'screenparameter'
		} else if (tag.equals("screenparameter")) {
			
			// Each screenparameter becomes a SavedValue keyed by its key attribute; a later one
			// with the same key overwrites the earlier one.
			SavedValue pref;
            (pref = new SavedValue()).readAttributes(params);
            if (pref.key != null && tables.tertiaryTable != null)
            	tables.tertiaryTable.put(pref.key, pref);
            
            return;
            
		} else if (tag.equals("location")) {
			if (currentNode == null) 
				return;
            currentNode.value = new LabelItem();
            currentNode.value.setTag(tag);
            currentNode.value.attributes = params;
            currentNode.value.name = (String) params.get("name");
            currentNode.value.x = Integer.parseInt((String) params.get("lat"));
            currentNode.value.y = Integer.parseInt((String) params.get("lon"));
            return;
        }
    }
    
    /**
     * Pushes the document's screen only after all elements are seen; with replace set, it is first
     * registered under currentName so loadScreen finds it next time.
     */
    public final void onDocumentEnd() {
        if (pendingScreen == null)
        	return;

        if (pendingReplace) {
            parent.registerScreen(currentName, pendingScreen);
            pendingReplace = false;
        }
        parent.pushScreen(pendingScreen);
        pendingScreen = null;
    }

	/**
	 * Files currentNode under its lowercased item id: the first record for an id creates a
	 * SlotPair with it as head and tail and count 1, later ones are appended after the tail.
	 * Example: three records with id A give a chain of three nodes and kind 3.
	 */
	public final void onElementEnd(String s) {
        if (s.equals("datarecord")) {
        	Node node = currentNode;
            if (tables == null || node == null) {
                return;
            }
            
            String key = node.label == null ? null : node.label
                    .toLowerCase();
            // Only records with a value are counted, matching what collectItems copies.
            if (node.value != null) {
                tables.version++;
            }
            
            // records sharing an item id are chained behind each other
            if (tables.primaryTable.containsKey(key)) {
                SlotPair slot;
                if ((slot = (SlotPair) 
                		tables.primaryTable.get(key)).second != null) {
                    slot.second.next = node;
                }
                slot.second = node;
                slot.kind++;
                return;
            }
            
            SlotPair slotPair;
            (slotPair = new SlotPair(this)).first = node;
            slotPair.second = node;
            slotPair.kind = 1;
            tables.primaryTable.put(key, slotPair);
        }
    }

    public final void onText(String key, String value) {
    }

    /**
     * Callback of the session started by the location prompt: when the location search still
     * applies, a type-5 location entry built from getSelectedItem is added to the held table and
     * the held action is sent. The active screen is closed in every case.
     */
    public final void onChanged(boolean flag) {
        if (Flags.locationSearch && ServerConfig.hasParam((short) 8)) {
            super.parent.dismissIfCurrent(false);
            SavedValue savedPreference;
            (savedPreference = new SavedValue()).key = "location";
            savedPreference.type = 5;
            savedPreference.value = getSelectedItem();
            table.entries.put("location", savedPreference);
            // Keeps count equal to the number of entries after the add.
            table.count = (short) table.entries.size();
            navigate(pendingAction, table);
        }
        super.parent.closeActiveScreen();
    }

    /**
     * Writes int 0, the table size, then each non-null SavedValue through its own write method. A
     * null or empty table writes nothing, and a failure while writing returns silently.
     */
    public static void saveHistory(String name, Hashtable table) {
        if (table == null) {
            return;
        }
        int i;
        if ((i = table.size()) <= 0) {
            return;
        }
        RecordFile store;
        if ((store = recordStore.openStore((new StringBuffer(
        		"cdeck_history_")).append(name).toString(), true)) != null) {
            ByteArrayOutputStream bytearrayoutputstream;
            DataOutputStream dataoutputstream;
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            try {
                dataoutputstream.writeInt(0);
                dataoutputstream.writeInt(i);
                String key = null;
                SavedValue pref = null;
                
                Enumeration enumeration;
                for (enumeration = table.keys(); enumeration
                        .hasMoreElements();) {
                    key = (String) enumeration.nextElement();
                    if ((pref = (SavedValue) table.get(key)) != null) {
                        pref.write(dataoutputstream, true);
                    }
                }

                // Record 1 is added when it does not exist and overwritten otherwise, so each deck
                // keeps one history record.
                bytearrayoutputstream.flush();
                // the history is kept in record 1
                if (null == store.readRecord(1)) {
                    store.addRecord(
                            bytearrayoutputstream.toByteArray(), 0,
                            bytearrayoutputstream.size());
                } else {
                    store.setRecord(
                            1, bytearrayoutputstream.toByteArray(),
                            0, bytearrayoutputstream.size());
                }
                dataoutputstream.close();
                store.close();
            } catch (Exception exception) {
                return;
            }
        }
    }
    
    /**
     * Falls back to getSelectedItem when no start item was set.
     */
    public final DataValue getStartItem(){
    	DataValue item = startItem;
    	item = (item == null) ? getSelectedItem() : startItem;
    	return item;
    }
    
    public final boolean hasStartItem () {
    	return startItem != null;
    }
 
    /**
     * With a start item set, the reply is deferred to the target; otherwise type 23 asks for one
     * back-pop. Only a table with a name is submitted, with a prompt showing the action's message
     * and currentName cleared while waiting; a nameless table sends nothing but still becomes
     * this.table.
     */
    private void navigate(ActionCommand cmd, PropertyTable table) {
        resetFlags();
        if (hasStartItem()) {
            deferred = true;
        } else if (cmd.type == 23) {
            pendingBack = true;
        }
        this.table = table;
        String label;
        label = cmd.message;
        if (this.table.name != null) {
            super.parent.showPrompt(this, label);
            currentName = "";
            super.parent.getSession()
                    .submit(this.table, this, 50);
            return;
        }
        return;
    }

}
