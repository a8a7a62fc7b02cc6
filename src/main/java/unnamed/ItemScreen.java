/*
 * Builds and runs a form-style list screen from element callbacks (onElement, onText,
 * onElementEnd), which append parsed items to a linked list (itemHead to itemTail) and set
 * colours, subtitle, timeout, menu commands and screen parameters. rebuildItems turns that parsed
 * list into displayed rows, applying values that restoreState reads back from a per-screen record
 * and that saveState writes through DeckScreen.saveHistory. Choosing an item or command gathers
 * every row's value plus the screen parameters into pageState and hands it to the owning
 * DeckScreen through dispatchAction. A select item can replace the rows with its children;
 * pendingItem marks that state until collapseItem restores the form.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemScreen extends BaseScreen implements ElementHandler, KeyListener {
  /**
   * Owning deck, cast from the parent passed to the constructor; it receives dispatched actions
   * and carries shared subtitle, icon, title, requester and picked-item state between screens.
   */
  private DeckScreen context;
  private String screenName;
  /**
   * Set by an "action" element; onItemSelected uses it for any item that has no action of its own.
   */
  private ActionCommand fallbackAction;
  /**
   * Key from the items element's selecteditem attribute; rebuildItems puts focus on an item whose
   * key equals it.
   */
  private String selectedItemName;
  /**
   * One-shot focus target: rebuildItems or onStart set it and selectInitialItem uses it and then
   * resets it to null.
   */
  private Cell focusItem;
  /**
   * Rebuilt by buildScreenState right before each dispatchAction call, so it always reflects the
   * rows at that moment.
   */
  private PropertyTable pageState;
  /**
   * The select item whose children currently replace the form rows; while non-null, back and the
   * state-1 key collapse instead of leaving the screen.
   */
  private Cell pendingItem;
  private MenuCommand[] menuCommands;
  /**
   * -1 until activate or a menucommands element resets it; otherwise the number of command slots
   * filled in menuCommands.
   */
  private byte menuCount;
  /**
   * Head and tail of the parsed items chained through nextSibling in parse order; this list is the
   * template rebuildItems reads, separate from the displayed rows.
   */
  private Cell itemHead;
  private Cell itemTail;
  /**
   * Row order of the location item that opened the picker, or -1 when no pick is pending; onStart
   * consumes it.
   */
  private int focusIndex;
  /**
   * The four colours start at the unset marker; addItem copies only the ones an items attribute
   * has replaced.
   */
  private int focusBgColor;
  private int focusTextColor;
  private int frameColor;
  private int focusFrameColor;
  private String subtitle;
  private Image subtitleImage;
  private int subtitleAlignment;
  private FontRef itemFont;
  /**
   * -1 means no timeout; enter schedules the timer only for values above zero.
   */
  private int timeoutSeconds;
  private CacheNode timeoutTask;
  /**
   * Copied from the deck on every activate and keyed by parameter key; title, subtitle, subtitle
   * image and template labels may name one of these entries.
   */
  private Hashtable screenParams;
  /**
   * Values read back from this screen's history record, keyed by item key; rebuildItems looks here
   * only for items with hasStoredValue.
   */
  private Hashtable savedItemStates;
  /**
   * The deck's selected label captured on activate; when its kind is 15 it fills hidden template
   * items, and updateMenuEnabled prefers it over the focused row's data.
   */
  private DataValue defaultItemValue;
  
  /**
   * Starts with no parsed items, no focus target, no expanded select, no pending pick and no
   * timeout; the messageType argument is not read, and super.messageType is set to 0.
   */
  private ItemScreen(int id, String screenName, ScreenBase parent, int messageType) {
    super(id, ServerConfig.appName, 2, false);
    this.context = (DeckScreen)parent;
    this.screenName = screenName;
    pendingItem = null;
    focusIndex = -1;
    itemFont = ServerConfig.bodyFont;
    subtitleAlignment = 0;
    // 0xFF000000 marks a color that was not set
    focusBgColor = 0xFF000000;
    focusTextColor = 0xFF000000;
    frameColor = 0xFF000000;
    focusFrameColor = 0xFF000000;
    // No timeout until a timeout text element supplies one.
    timeoutSeconds = -1;
    focusItem = null;
    super.messageType = 0;
    extraHeight = 0;
    itemHead = null;
    itemTail = null;
    // -1 marks that menu commands have not been parsed yet.
    menuCount = -1;
    defaultItemValue = null;
    savedItemStates = new Hashtable();
  }
  
  /**
   * Only public entry point; it forwards a fixed message type of 2 to the private constructor.
   */
  public ItemScreen(int id, String screenName, ScreenBase parent) {
    this(id, screenName, parent, 2);
  }
  
  /**
   * Parsing happens only when the deck's current name equals this screen's name, ignoring case;
   * otherwise the deck is told of a parse error with no message. The screen parameters are copied
   * again on every call, so the values of an earlier activation do not carry over.
   */
  public final void activate() {
    super.activate();
    super.commitChanges();
    super.setFlags(304);
    // The deck's table is used as the attribute set of the screen element, so only its bgcolor key
    // has an effect through applyItemAttributes.
    Hashtable screenParams = context.currentName.equalsIgnoreCase(screenName) ? context.screenParams : null;
    this.screenParams = new Hashtable();
    context.copyScreenParams(this.screenParams);
    this.defaultItemValue = context.selectedLabel;
    if (screenParams != null) {
      try {
        // Reset before attaching so any command elements count from slot zero.
        menuCount = 0;
        ScreenManager.attach(this);
        applyItemAttributes("screen", screenParams);
      }
      catch (Exception e) {
        context.showParseError(e.toString());
        return;
      }
    }
    else {
      context.showParseError(null);
    }
  }
  
  /**
   * Saved values must be restored before the timer starts. The delay is in milliseconds, so a
   * timeout of 30 schedules 30000; release and onBack cancel it.
   */
  public final void enter() {
    super.enter();
    restoreState();
    if (timeoutSeconds > 0) {
      timeoutTask = TimerUtil.schedule(null, this, timeoutSeconds * 1000);
    }
  }
  
  /**
   * Only rows marked hasStoredValue go into the history (flag 0), saved under this screen's name;
   * the displayed rows are then cleared, so the next restoreState must rebuild them.
   */
  public final void saveState() {
    Hashtable states = new Hashtable();
    collectItemValues(states, (byte) 0);
    DeckScreen.saveHistory(screenName, states);
    super.saveState();
    clearItems();
  }
  
  /**
   * The focused row may have changed while another screen was shown, so enabled flags are
   * recomputed.
   */
  public final void resume() {
    super.resume();
    updateMenuEnabled();
  }
  
  /**
   * Reads record 1 of the store named "cdeck_history_" plus the screen name, then rebuilds the
   * rows with those values, refreshes location labels and sets initial focus. A wrong version or
   * any read failure deletes the whole store, but entries already read before a failure stay in
   * savedItemStates. Without a store the rows are still rebuilt, just with defaults.
   */
  public final void restoreState() {
    super.restoreState();
    savedItemStates.clear();
    String screenName = this.screenName;
    Hashtable states = savedItemStates;
    RecordFile record;
    int size;
    if ((record = DeckScreen.recordStore.openStore(new StringBuffer().append("cdeck_history_").append(screenName).toString(), false)) != null) {
      byte[] data = record.readRecord(1);
      if (data != null) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
          // Record layout: version (must be 0), entry count, then the entries
          int version;
          if ((version = in.readInt()) != 0) {
            DeckScreen.recordStore.deleteStore(new StringBuffer().append("cdeck_history_").append(screenName).toString());
            size = 0;
          }
          else {
            size = in.readInt();
          }
          // A non-positive count, or a rejected version forcing size to zero, skips the entry loop
          // and leaves the table empty.
          if (size > 0) {
            if (states == null) {
              states = new Hashtable();
            }
            for (int i = 0; i < size; i++) {
              SavedValue item = new SavedValue();
              item.key = in.readUTF();
              // Each entry is a UTF key, a type byte, then a value in the layout for that type: 0
              // int, 1 boolean, 2 short, 3 byte, 5 a data value, and 4 or any unknown type a UTF
              // string.
              switch (item.type = in.readByte()) {
                case 0: {
                  item.value = new Integer(in.readInt());
                  break;
                }
                case 1: {
                  item.value = new Boolean(in.readBoolean());
                  break;
                }
                case 2: {
                  item.value = new Short(in.readShort());
                  break;
                }
                case 3: {
                  item.value = new Byte(in.readByte());
                  break;
                }
                case 5: {
                  // A type 5 value starts with its own kind byte: 13 builds a NamedItem, 15 a
                  // LabelItem, and any other kind a MapMarker built with that kind.
                  byte itemType;
                  if ((itemType = in.readByte()) == 13) {
                    item.value = new NamedItem();
                  }
                  else if (itemType == 15) {
                    item.value = new LabelItem();
                  }
                  else {
                    item.value = new MapMarker(itemType);
                  }
                  ((DataValue)item.value).read(in, true, 1);
                  break;
                }
                case 4:
                default: {
                  item.value = new String(in.readUTF());
                  break;
                }
              }
              // A repeated key replaces the earlier entry.
              states.put(item.key, item);
            }
          }
          in.close();
        }
        catch (Exception e) {
          DeckScreen.recordStore.deleteStore(new StringBuffer().append("cdeck_history_").append(screenName).toString());
        }
      }
      // Closed whether or not the record parsed, but only after a successful open.
      record.close();
    }
    // Rows are rebuilt from the parsed template with restorePrevious true, so saved values and
    // selectedItemName both apply.
    clearItems();
    rebuildItems(true);
    updateMenuEnabled();
    refreshItemLabels();
    selectInitialItem(true);
  }
  
  /**
   * Does nothing when state is negative. The target is focusItem if already set, else the current
   * selection, else findDefaultItem(null); sync commits pending changes before focus moves.
   */
  private void selectInitialItem(boolean sync) {
    if (state >= 0) {
      focusItem = (focusItem == null ? getSelectedItem() : focusItem);
      if (focusItem == null) {
        focusItem = findDefaultItem(null);
      }
      if (sync) {
        commitChanges();
      }
      moveFocusTo(focusItem, false);
      focusItem = null;
    }
  }
  
  /**
   * Commands with an action are handled here; the deck's subtitle and icon are cleared first for
   * every such command. Type 1 goes back, type 25 on a focused text item (type 21) opens screen
   * 1001 with its label as the note, and every other type collects the page state and dispatches.
   * Type 25 on any other row does nothing.
   */
  public final void handleCommand(MenuCommand command) {
    Cell focused = getSelectedItem();
    if (command.action != null) {
      DataValue selected = null;
      context.subtitle = "";
      context.icon = null;
      if (command.action.type == 1) {
        onBack();
        return;
      }
      if (command.action.type == 25) {
        if (focused != null && focused.isType(21)) {
          context.note = focused.getLabel();
          context.description = title;
          context.parent.pushScreenById(1001, context);
          return;
        }
      }
      else {
        if (focused != null) {
          selected = focused.dataValue;
          // Type 5 first runs the same selection as a key press on the focused row, then still
          // dispatches the command below.
          if (command.action.type == 5) {
            onItemSelected(focused);
          }
          else if (command.action.type == 6) {
            context.subtitle = focused.getLabel();
            context.icon = focused.getIcon();
          }
        }
        buildScreenState(command.action.parameter);
        DataValue startItem = null;
        // With no data on the focused row, the first parsed item that holds data is passed as the
        // start item instead.
        if (selected == null) {
          startItem = findItemData();
        }
        context.dispatchAction(command.action, pageState, selected, id, screenName, startItem);
      }
    }
    else {
      super.handleCommand(command);
    }
  }
  
  /**
   * Cancels the timeout so it cannot fire after the screen is released.
   */
  public final void release() {
    TimerUtil.cancel(timeoutTask);
    timeoutTask = null;
    super.release();
  }
  
  /**
   * Runs when the screen shows again. If a location item started a pick and the deck's requester
   * is this screen, the picked value replaces that row's data, icon and label; a row with an
   * action dispatches at once and skips the refresh below, otherwise it becomes the focus target.
   */
  protected final void onStart() {
    if (focusIndex >= 0 && context.requesterId == id) {
      Cell item = getItemAt(focusIndex);
      focusIndex = -1;
      if (item != null) {
        item.dataValue = context.pickedItem;
        if (item.dataValue != null) {
          item.setIcon(item.dataValue.getIcon(true));
          item.setLabel(item.dataValue.getText(true));
        }
        if (item.action != null) {
          buildScreenState(item.action.parameter);
          context.dispatchAction(item.action, pageState, item.dataValue, id, screenName, null);
          return;
        }
        focusItem = item;
      }
    }
    refreshItemLabels();
    selectInitialItem(false);
    updateMenuEnabled();
  }
  
  /**
   * Behaviour depends on item type: a select with children expands; a select without children is
   * taken as the choice for the expanded select (collapseItem ignores it if none is expanded);
   * radio items select; toggles and checkboxes flip; location items open a picker; anything else
   * runs its own action or the fallback action.
   */
  protected final void onItemSelected(Cell item) {
    if (item.isType(17)) {
      if (item != null && item.firstChild != null) {
        expandItem(item);
        return;
      }
      collapseItem(item);
    }
    else {
      if (item.isType(23) || item.isType(24)) {
        ((FormOptionItem)item).select();
        flush();
        return;
      }
      if (item.isType(20) || item.isType(22)) {
        item.toggle();
        flush();
      }
      else if (item.isType(19)) {
        // Stored so onStart can find this row by order when the picker returns.
        focusIndex = item.order;
        // The registered screen 601 is configured with the item's location flags and this screen
        // as requester, then pushed only if it allows another level.
        CountryScreen headerScreen = (CountryScreen)context.parent.getRegistered(601);
        headerScreen.setMenuFlags(((FormOptionItem)item).locationFlags);
        context.title = ((FormOptionItem)item).screenTitle;
        context.requesterId = id;
        headerScreen = (CountryScreen)context.parent.getRegistered(601);
        if (headerScreen.canPushLevel()) {
          headerScreen.pushLevel(context);
        }
      }
      else {
        ActionCommand itemCommand;
        if ((itemCommand = item.action != null ? item.action : fallbackAction) != null) {
          // Page state is built before the type check, so even a back action rebuilds it.
          buildScreenState(itemCommand.parameter);
          if (itemCommand.type == 1) {
            this.onBack();
            return;
          }
          if (itemCommand.type == 6) {
            context.subtitle = item.getLabel();
            context.icon = item.getIcon();
          }
          DataValue startItem = null;
          if (item.dataValue == null) {
            startItem = findItemData();
          }
          context.dispatchAction(itemCommand, pageState, item.dataValue, id, screenName, startItem);
        }
      }
    }
  }
  
  /**
   * Walks the parsed template list, not the displayed rows, and returns the first non-null data
   * value or null when none has one.
   */
  private DataValue findItemData() {
    DataValue value = null;
    for (Cell item = itemHead; item != null; item = item.nextSibling) {
      if (item.dataValue != null) {
        value = item.dataValue;
        break;
      }
    }
    return value;
  }
  
  /**
   * Location items that have no data, or data of kind 12 or 16, take text and icon matching the
   * deck's selection state: 2 uses the fix pair, 0 the no-fix pair, 1 the low-accuracy pair. Any
   * other state, or a null text or icon, leaves the current value in place.
   */
  private void refreshItemLabels() {
    byte gpsState = context.getSelectionState();
    for (Cell item = itemHead; item != null; item = item.nextSibling) {
      if (item != null && item.isType(19)) {
        Image icon = null;
        String text = null;
        DataValue data;
        if ((data = item.dataValue) == null || data.kind == 12 || data.kind == 16) {
          if (gpsState == 2) {
            text = ((FormOptionItem)item).gpsFixText;
            icon = ((FormOptionItem)item).gpsFixImage;
          }
          else if (gpsState == 0) {
            text = ((FormOptionItem)item).noGpsFixText;
            icon = ((FormOptionItem)item).noGpsFixImage;
          }
          else if (gpsState == 1) {
            text = ((FormOptionItem)item).lowAccuracyText;
            icon = ((FormOptionItem)item).lowAccuracyImage;
          }
          if (icon != null) {
            item.setIcon(icon);
          }
          if (text != null) {
            item.setLabel(text);
          }
        }
      }
    }
    super.refreshLayout();
  }
  
  /**
   * Labels change only when the deck's selection is absent or of kind 12, -1 or 16, which are the
   * cases where location rows show state text.
   */
  protected final void onRefresh() {
    DataValue current;
    if ((current = context.getSelectedItem()) == null || current.kind == 12 || current.kind == -1 || current.kind == 16) {
      refreshItemLabels();
    }
  }
  
  /**
   * Walks the displayed rows by index, with getMinHeight() as the row count. Flag 0 keeps only
   * rows marked hasStoredValue; any other value keeps all. Selects and radios store the chosen
   * child's key (or their own key), toggles and checkboxes a Boolean, location rows their data,
   * others their label. Rows sharing a key overwrite each other in the table.
   */
  private void collectItemValues(Hashtable table, byte usePageState) {
    int count = getMinHeight();
    for (int i = 0; i < count; ++i) {
      Cell item;
      if ((item = getItemAt(i)) != null && (usePageState != 0 || item.hasStoredValue)) {
        if (item.isType(17) || item.isType(23)) {
          SavedValue value;
          (value = new SavedValue()).key = item.key;
          value.value = new String(item.selectedChild == null ? item.key : item.selectedChild.key);
          value.type = 4;
          table.put(value.key, value);
        }
        else if (item.isType(20) || item.isType(22)) {
          SavedValue value;
          (value = new SavedValue()).key = item.key;
          value.value = new Boolean(item.isOn());
          value.type = 1;
          table.put(value.key, value);
        }
        else if (item.isType(19)) {
          // A location row without real data is given the deck's start item; this change stays on
          // the row after the call.
          if (item.dataValue == null || item.dataValue.kind == 12 || item.dataValue.kind == 16) {
            item.dataValue = context.getStartItem();
          }
          // In history mode, placeholder kinds 12 and 16 are never stored, so a restore cannot
          // bring back a placeholder.
          if (item.dataValue != null && (usePageState != 0 || (item.dataValue.kind != 12 && item.dataValue.kind != 16))) {
            SavedValue value;
            (value = new SavedValue()).key = item.key;
            value.type = 5;
            value.value = item.dataValue;
            table.put(value.key, value);
          }
        }
        else {
          SavedValue value;
          (value = new SavedValue()).key = item.key;
          value.type = 4;
          String label = item.getLabel();
          // A null label is stored as an empty string so every text entry has a value.
          value.value = label != null ? new String(label) : new String();
          table.put(value.key, value);
        }
      }
    }
  }
  
  /**
   * Collects every row's value, then adds the screen parameters, which replace any row value with
   * the same key. A "location" parameter gets the deck's start item; the SavedValue object is the
   * one held in screenParams, so that change also stays in screenParams.
   */
  private void buildScreenState(String actionName) {
    pageState = new PropertyTable();
    pageState.count = 0;
    pageState.name = actionName;
    collectItemValues(pageState.entries, (byte) 1);
    int paramCount = screenParams == null ? 0 : screenParams.size();
    if (paramCount > 0) {
      Enumeration keys = screenParams.keys();
      while (keys.hasMoreElements()) {
        String name = (String)keys.nextElement();
        SavedValue param;
        if ((param = (SavedValue)screenParams.get(name)) != null) {
          pageState.entries.put(param.key, param);
          if (param.key.equals("location")) {
            param.value = context.getStartItem();
          }
        }
      }
    }
    // Count is the final number of distinct keys, stored as a short.
    pageState.count = (short)pageState.entries.size();
  }
  
  /**
   * At the end of "screen" the subtitle band height is the larger of the font height (when there
   * is subtitle text) and the image height, plus two scale units and one line. For example a
   * 12-pixel font with scale 2 gives 12 + 4 + 1 = 17.
   */
  public final void onElementEnd(String key) {
    if (key.equals("screen")) {
      ScreenManager.beginScreen();
      int subtitleHeight = subtitle == null ? 0 : itemFont.height;
      if (subtitleImage != null && subtitleImage.getHeight() > subtitleHeight) {
        subtitleHeight = subtitleImage.getHeight();
      }
      if (subtitleHeight > 0) {
        setSubHeight(subtitleHeight + (Screen.scale << 1) + 1);
      }
      refreshCommands();
      commitChanges();
    }
    else if (key.equals("menucommands")) {
      int validCount = 0;
      if (menuCommands != null) {
        for (int i = 0; i < menuCommands.length; ++i) {
          if (menuCommands[i] != null) {
            MenuCommand command;
            if ((command = menuCommands[i]).action.type == 1) {
              addSoftKey(6);
              ++validCount;
            }
            else if (command.label == null || command.label.length() <= 0) {
              menuCommands[i] = null;
            }
            else {
              command.enabled = true;
              insertCommand(command);
              ++validCount;
            }
          }
        }
        if (validCount <= 0) {
          addSoftKey(6);
        }
        refreshCommands();
      }
    }
  }
  
  /**
   * Nothing needs to happen at document end; layout is finished in onElementEnd for "screen".
   */
  public final void onDocumentEnd() {}
  
  /**
   * Dispatches on element name. Item elements default to listitem and map their lowercased type to
   * an item kind; unknown types add nothing. Command elements before any menucommands element are
   * ignored.
   */
  public final void onElement(String name, Hashtable attributes) {
    if (name.equals("items")) {
      applyItemAttributes(name, attributes);
    }
    else if (name.equals("item")) {
      String type = "listitem";
      if (attributes.containsKey("type")) {
        type = ((String)attributes.get("type")).toLowerCase();
      }
      if (type.equals("listitem")) {
        addItem(1, name, attributes);
      }
      else if (type.equals("text")) {
        addItem(21, name, attributes);
      }
      else if (type.equals("button")) {
        addItem(2, name, attributes);
      }
      else if (type.equals("select")) {
        addItem(17, name, attributes);
      }
      else if (type.equals("checkbox")) {
        addItem(22, name, attributes);
      }
      else if (type.equals("radiobutton")) {
        addItem(23, name, attributes);
      }
      else if (type.equals("toggle")) {
        addItem(20, name, attributes);
      }
      else if (type.equals("textbox")) {
        addItem(3, name, attributes);
      }
      else if (type.equals("locationitem")) {
        addItem(19, name, attributes);
      }
    }
    else if (name.equals("subtitleimg")) {
      // Alignment "right" gives -2, "center" gives -1, and any other value 0, which paintExtra
      // draws as image on the left.
      Enumeration keys = attributes.keys();
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        String value = (String)attributes.get(key);
        if (key.equals("alignment")) {
          int alignment = 0;
          if (value.equalsIgnoreCase("right")) {
            alignment = -2;
          }
          else if (value.equalsIgnoreCase("center")) {
            alignment = -1;
          }
          subtitleAlignment = alignment;
        }
      }
    }
    else if (name.equals("menucommands")) {
      // Each menucommands element discards earlier commands and starts a fresh ten-slot array.
      menuCommands = new MenuCommand[10];
      menuCount = 0;
    }
    else if (name.equals("command")) {
      if (menuCommands != null) {
        // The array grows by ten when full, so the eleventh command moves the ten existing ones
        // into a twenty-slot array.
        if (menuCount >= menuCommands.length) {
          MenuCommand[] arr = new MenuCommand[menuCommands.length + 10];
          System.arraycopy(menuCommands, 0, arr, 0, menuCommands.length);
          menuCommands = arr;
        }
        MenuCommand command = new MenuCommand(null);
        if (name.equals("command")) {
          ScreenManager.initCommand(command);
          Enumeration keys = attributes.keys();
          while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)attributes.get(key);
            if (key.equals("isrightside")) {
              // A right-side command gets priority 0; anything else gets 9.
              command.priority = value.equalsIgnoreCase("true") ? (short) 0 : (short) 9;
              continue;
            }
            if (key.equals("label")) {
              command.label = value;
            }
          }
        }
        menuCommands[menuCount++] = command;
      }
    }
    else if (name.equals("action")) {
      fallbackAction = new ActionCommand();
      fallbackAction.load(name, attributes);
    }
    else if (name.equals("screenparameters")) {
      // applyItemAttributes only reads keys for "screen" and "items", so attributes of this
      // element have no effect.
      applyItemAttributes(name, attributes);
    }
    else if (name.equals("screenparameter") && screenParams != null) {
      // A parameter without a key is read but not stored.
      SavedValue item;
      (item = new SavedValue()).readAttributes(attributes);
      if (item.key != null) {
        screenParams.put(item.key, item);
      }
    }
  }
  
  /**
   * Title, subtitle and subtitle image text may name a screen parameter; when that entry is a
   * string (type 4), its value is used instead of the literal text. These lookups need
   * screenParams, which activate creates.
   */
  public final void onText(String name, String text) {
    if (name.equals("title")) {
      String value = text;
      SavedValue param;
      if (screenParams.containsKey(text) && (param = (SavedValue)screenParams.get(text)) != null && param.type == 4) {
        value = (String)param.value;
      }
      setTitle(value, -1);
      return;
    }
    if (name.equals("subtitle")) {
      String value = text;
      SavedValue param;
      if (screenParams.containsKey(text) && (param = (SavedValue)screenParams.get(text)) != null && param.type == 4) {
        value = (String)param.value;
      }
      subtitle = value;
      return;
    }
    if (name.equals("timeout")) {
      // A non-numeric value throws NumberFormatException out of this callback.
      timeoutSeconds = Integer.parseInt(text);
      return;
    }
    if (name.equals("emptylistnotice")) {
      setEmptyNotice(text);
      return;
    }
    if (name.equals("autolayout")) {
      // Layout mode 1 sets message type 3; mode 2 also adds 100 extra height; any other value
      // resets both to 0.
      switch (Byte.parseByte(text)) {
        case 1:
          super.messageType = 3;
          return;
        case 2:
          super.messageType = 3;
          extraHeight = 100;
          return;
        default:
          super.messageType = 0;
          extraHeight = 0;
          return;
      }
    }
    if (name.equals("subtitleimg")) {
      String value = text;
      SavedValue param;
      if (screenParams.containsKey(text) && (param = (SavedValue)screenParams.get(text)) != null && param.type == 4) {
        value = (String)param.value;
      }
      subtitleImage = ImageLoader.get(value);
    }
  }
  
  /**
   * Colours are parsed as hexadecimal, so "FF0000" gives 0xFF0000. Integer.parseInt rejects values
   * above 7FFFFFFF, so an attribute can never produce the unset marker 0xFF000000. Keys outside
   * each element's set are ignored.
   */
  private void applyItemAttributes(String element, Hashtable attributes) {
    Enumeration keys = attributes.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String value = (String)attributes.get(key);
      if (element.equals("screen")) {
        if (key.equals("bgcolor")) {
          backColor = Integer.parseInt(value, 16);
        }
      }
      else if (element.equals("items")) {
        if (key.equals("selecteditem")) {
          selectedItemName = value;
        }
        else if (key.equals("focusbgcolor")) {
          focusBgColor = Integer.parseInt(value, 16);
        }
        else if (key.equals("focustextcolor")) {
          focusTextColor = Integer.parseInt(value, 16);
        }
        else if (key.equals("focusframecolor")) {
          focusFrameColor = Integer.parseInt(value, 16);
        }
        else if (key.equals("framecolor")) {
          frameColor = Integer.parseInt(value, 16);
        }
        else if (key.equals("shouldavoidcuttingitems")) {
          avoidCuttingItems = value.equalsIgnoreCase("true");
        }
      }
    }
  }
  
  /**
   * Picks the cell class by kind, copies only the colours an items element has set, appends the
   * cell to the template list and then lets it load its attributes. An item only receives colours
   * parsed before it.
   */
  private void addItem(int kind, String key, Hashtable attributes) {
    Cell item;
    switch (kind) {
      case 1:
        item = new Cell(this, -1);
        break;
      case 2:
      case 17:
      case 19:
      case 20:
      case 22:
      case 23:
        item = new FormOptionItem(this, -1);
        break;
      case 3:
        item = new FormField(this, -1, -1);
        break;
      // Kinds 15 and 21 are both marked with kind 15 before the common setKind call below.
      case 15:
        (item = new FormOptionItem(this, -1)).setKind(15, true);
        break;
      case 21:
        (item = new FormOptionItem(this, -1)).setKind(15, true);
        break;
      default:
        item = new Cell(this, -1);
        break;
    }
    item.setKind(kind, true);
    if (focusBgColor != 0xFF000000) {
      item.focusBgColor = focusBgColor;
    }
    if (focusTextColor != 0xFF000000) {
      item.focusTextColor = focusTextColor;
    }
    if (focusFrameColor != 0xFF000000) {
      item.focusFrameColor = focusFrameColor;
    }
    if (frameColor != 0xFF000000) {
      item.frameColor = frameColor;
    }
    if (itemHead == null) {
      itemHead = item;
    }
    else {
      itemTail.nextSibling = item;
    }
    itemTail = item;
    item.loadFrom(key, attributes);
  }
  
  /**
   * Turns the parsed template into displayed rows; each row's order is the row count at the moment
   * it is added, so orders run 0, 1, 2 in display order. restorePrevious applies saved values and
   * focus choices; collapseItem passes false so the current choices stay as they are.
   */
  private void rebuildItems(boolean restorePrevious) {
    if (getMinHeight() > 0) {
      clearItems();
    }
    Cell choice;
    for (Cell current = itemHead; current != null; current = current.nextSibling) {
      SavedValue saved = null;
      if (current.hasStoredValue) {
        saved = (SavedValue)savedItemStates.get(current.key);
      }
      if (current.isType(23)) {
        // A radio group is added as a kind 4 header row followed by each radio child; with
        // restorePrevious, the first child whose key matches the saved or default key is expanded
        // and selected, and every other child is collapsed.
        if ((choice = current.firstChild) != null && choice.isType(23)) {
          String selectedKey = null;
          if (saved != null && saved.type == 4) {
            selectedKey = (String)saved.value;
          }
          String key = selectedKey == null ? current.defaultKey : selectedKey;
          ((FormOptionItem)choice).setText(((FormOptionItem)current).text, 0);
          current.order = (short)getMinHeight();
          current.setKind(4, true);
          addItem(current);
          while (choice != null) {
            if (choice.isType(23)) {
              ((FormOptionItem)choice).setText(null, 0);
              choice.order = (short)getMinHeight();
              addItem(choice);
              if (restorePrevious) {
                if (choice.key.equals(key) && current.selectedChild == null) {
                  choice.setExpanded(true);
                  current.selectedChild = choice;
                }
                else {
                  choice.setExpanded(false);
                }
              }
            }
            choice = choice.nextSibling;
          }
          // If no child key matched, the first child becomes the selected one.
          if (restorePrevious && current.selectedChild == null) {
            current.firstChild.setExpanded(true);
            current.selectedChild = current.firstChild;
          }
        }
      }
      else if (current.isType(17)) {
        // A select shows the icon and label of the child matching the saved or default key, or the
        // first child if none matches; a select without children is not shown.
        Cell first = current.firstChild;
        if (current.firstChild != null) {
          String selectedKey = null;
          if (saved != null && saved.type == 4) {
            selectedKey = (String)saved.value;
          }
          String key = selectedKey == null ? current.defaultKey : selectedKey;
          if (restorePrevious) {
            for (choice = first; choice != null; choice = choice.nextSibling) {
              if (choice.key.equals(key)) {
                current.setIcon(choice.getIcon());
                current.setLabel(choice.getLabel());
                current.selectedChild = choice;
                break;
              }
            }
            if (current.selectedChild == null) {
              current.selectedChild = first;
              current.setIcon(first.getIcon());
              current.setLabel(first.getLabel());
            }
          }
          current.order = (short)getMinHeight();
          addItem(current);
        }
      }
      else if (current.isType(19)) {
        // Location data comes only from a saved type 5 value. With no saved value and a selection
        // state of 0, the first such row becomes the focus target.
        if (restorePrevious) {
          current.dataValue = null;
          if (saved != null && saved.type == 5) {
            current.dataValue = (DataValue)saved.value;
            current.setIcon(current.dataValue.getIcon(false));
            current.setLabel(current.dataValue.getText(false));
          }
          if (focusItem == null && context.getSelectionState() == 0 && current.dataValue == null) {
            focusItem = current;
          }
        }
        if (current.refreshOnShow) {
          current.setKind(4, context.hasStartItem());
        }
        current.setActive(true);
        current.order = (short)getMinHeight();
        addItem(current);
      }
      else if (current.isType(3)) {
        // A textbox takes its saved string as label, or null when none was saved.
        if (restorePrevious) {
          String selectedKey = null;
          if (saved != null && saved.type == 4) {
            selectedKey = (String)saved.value;
          }
          else {
            selectedKey = null;
          }
          current.setLabel(selectedKey);
        }
        current.order = (short)getMinHeight();
        addItem(current);
      }
      else if (!current.isType(22) && !current.isType(20)) {
        if (!current.hidden) {
          current.setActive(true);
          current.order = (short)getMinHeight();
          // Kinds 21, 1 and 2 are shown only when they have a label or an icon; other kinds are
          // shown even when empty.
          if (!current.isType(21) && !current.isType(1) && !current.isType(2)) {
            addItem(current);
          }
          else if (current.getLabel() != null || current.getIcon() != null) {
            addItem(current);
          }
        }
        else if (restorePrevious) {
          // A hidden item with children shows the children as rows in place of itself.
          choice = current;
          if (choice.firstChild != null) {
            for (Cell child = choice.firstChild; child != null; child = child.nextSibling) {
              child.setActive(true);
              child.order = (short)getMinHeight();
              addItem(child);
            }
          }
          else {
            // Hidden template item: filled from the shared data value or expanded into one copy per matching entry
            String fieldName = choice.key;
            String labelField = choice.keyAttr;
            String iconField = choice.imageKeyAttr;
            String labelText = null;
            int rebuiltIndex = 0;
            Image iconImage = null;
            SavedValue param;
            // With a kind 15 default value, the template reads label and icon from its attributes,
            // using the lowercased keyAttr and imageKeyAttr names, falling back to string screen
            // parameters of those names. It is shown only with a non-empty label or an icon.
            if (defaultItemValue != null && defaultItemValue.kind == 15) {
              choice.dataValue = defaultItemValue;
              labelText = labelField == null ? null : (String)((LabelItem)choice.dataValue).attributes.get(labelField.toLowerCase());
              iconImage = context.getImage(iconField == null ? null : (String)((LabelItem)choice.dataValue).attributes.get(iconField.toLowerCase()));
              if (labelText == null && labelField != null && screenParams != null && screenParams.containsKey(labelField)
                  && (param = (SavedValue)screenParams.get(labelField)).type == 4 && param.value != null) {
                labelText = (String)param.value;
              }
              if (iconImage == null && iconField != null && screenParams != null && screenParams.containsKey(iconField)
                  && (param = (SavedValue)screenParams.get(iconField)).type == 4 && param.value != null) {
                iconImage = context.getImage((String)param.value);
              }
              if (labelText != null && labelText.length() > 0 || iconImage != null) {
                if (iconImage == null && iconField != null) {
                  iconImage = choice.dataValue.getIcon(false);
                }
                choice.setIcon(iconImage);
                choice.setLabel(labelText);
                choice.order = (short)getMinHeight();
                addItem(choice);
              }
              else {
                choice = null;
              }
            }
            else {
              LabelItem[] values = null;
              SlotPair group;
              // Entries come from the deck's primary table under the lowercased item key; the
              // group's kind is used as the entry count, and at most that many nodes are read.
              if ((group = (SlotPair)context.tables.primaryTable.get(fieldName.toLowerCase())) != null && group.kind > 0) {
                values = new LabelItem[group.kind];
                Node node = group.first;
                int filled = 0;
                for (; node != null && filled < group.kind; node = node.next) {
                  values[filled++] = node.value;
                }
              }
              // With no table entries, the template shows only when a string screen parameter
              // supplies its label or icon.
              if (values == null) {
                if (screenParams != null) {
                  if (labelField != null && screenParams.containsKey(labelField)
                      && (param = (SavedValue)screenParams.get(labelField)).type == 4 && param.value != null) {
                    labelText = (String)param.value;
                  }
                  if (iconField != null && screenParams.containsKey(iconField)
                      && (param = (SavedValue)screenParams.get(iconField)).type == 4 && param.value != null) {
                    iconImage = context.getImage((String)param.value);
                  }
                  if (labelText == null && iconImage == null) {
                    choice = null;
                  }
                  else {
                    choice.setContent(iconImage, labelText, choice.getLineFont(0));
                    choice.order = (short)getMinHeight();
                    addItem(choice);
                  }
                }
              }
              else if (values.length == 1 && labelField == null && iconField == null) {
                choice.setActive(true);
                choice.order = (short)getMinHeight();
                addItem(choice);
              }
              else if (labelField != null || iconField != null) {
                // Otherwise one copy per entry that yields a non-empty label or an icon is added
                // as the template's child and shown as a row. labelText is not reset between
                // entries, so an entry without its own label keeps the previous entry's label.
                for (rebuiltIndex = 0; rebuiltIndex < values.length; ++rebuiltIndex) {
                  iconImage = null;
                  if (values[rebuiltIndex] != null) {
                    if (labelField != null) {
                      labelText = (String)values[rebuiltIndex].attributes.get(labelField.toLowerCase());
                    }
                    if (iconField != null) {
                      iconImage = context.getImage((String)values[rebuiltIndex].attributes.get(iconField.toLowerCase()));
                    }
                  }
                  if (labelText == null && labelField != null && screenParams != null && screenParams.containsKey(labelField)
                      && (param = (SavedValue)screenParams.get(labelField)).type == 4 && param.value != null) {
                    labelText = (String)param.value;
                  }
                  if (iconImage == null && iconField != null && screenParams != null && screenParams.containsKey(iconField)
                      && (param = (SavedValue)screenParams.get(iconField)).type == 4 && param.value != null) {
                    iconImage = context.getImage((String)param.value);
                  }
                  if (iconImage == null && values[rebuiltIndex] != null) {
                    iconImage = values[rebuiltIndex].getIcon(false);
                  }
                  if (labelText != null && labelText.length() > 0 || iconImage != null) {
                    Cell copy = choice.copy();
                    String copyText = labelText;
                    copy.dataValue = values[rebuiltIndex];
                    choice.addChild(copy);
                    if (copyText == null) {
                      copyText = "";
                    }
                    copy.setContent(iconImage, copyText, copy.getLineFont(0));
                    copy.setPadding(0);
                    copy.order = (short)getMinHeight();
                    addItem(copy);
                    // Only the first entry's copy can take focus from selectedItemName.
                    if (selectedItemName != null && rebuiltIndex == 0 && focusItem == null && selectedItemName.equals(copy.key)) {
                      focusItem = copy;
                    }
                  }
                }
                // Cleared so the template itself is not considered for focus below.
                choice = null;
              }
            }
            if (choice != null && selectedItemName != null && focusItem == null && selectedItemName.equals(choice.key)) {
              focusItem = choice;
            }
          }
        }
      }
      else {
        // Toggles and checkboxes take their on state from a saved Boolean, otherwise keeping their
        // current state.
        if (restorePrevious) {
          boolean expanded = current.isExpanded();
          if (saved != null && saved.type == 1) {
            expanded = ((Boolean)saved.value).booleanValue();
          }
          current.setExpanded(expanded);
        }
        current.setActive(true);
        current.order = (short)getMinHeight();
        addItem(current);
      }
      // Any template item whose key matches selectedItemName becomes the focus target, even one
      // not shown, replacing any earlier choice.
      if (restorePrevious && selectedItemName != null && selectedItemName.equals(current.key)) {
        focusItem = current;
      }
    }
  }
  
  /**
   * Draws a top rule, then the subtitle image and text centred vertically in the sub-band. The
   * width is two scale units plus the image width plus the laid-out text width, clamped to the
   * screen, and half the spare width is the left margin. For example width 176, scale 2, a
   * 20-pixel image and 100 pixels of text give 124 wide and a left margin of 26.
   */
  protected final void paintExtra(Graphics g) {
    g.drawLine(0, 0, width, 0);
    int midY = 0 + (subHeight >> 1);
    TextBuffer subtitleText = null;
    int imageWidth = Screen.scale << 1;
    if (subtitleImage != null) {
      imageWidth += subtitleImage.getWidth();
    }
    int contentWidth = imageWidth;
    if (subtitle != null) {
      subtitleText = DisplayUtil.layoutText(subtitle, itemFont, 1, width - imageWidth);
      contentWidth += itemFont.charsWidthAll(subtitleText.getChars(false));
    }
    if (contentWidth > width) {
      contentWidth = width - (Screen.scale << 1);
    }
    int remaining = width - contentWidth;
    int leftX = remaining >> 1;
    // Centre alignment with no text centres the image on the screen; centre alignment with text
    // falls through to the right-aligned layout.
    if (subtitleAlignment == -1 && (subtitleText == null || !subtitleText.isNotEmpty())) {
      if (subtitleImage != null) {
        g.drawImage(subtitleImage, width / 2, midY, Graphics.VCENTER | Graphics.HCENTER);
      }
      return;
    }
    // Alignment 0 puts the image at the left edge and right-aligns the text at the block end;
    // other alignments mirror this.
    if (subtitleAlignment == 0) {
      if (subtitleImage != null) {
        g.drawImage(subtitleImage, leftX, midY, Graphics.VCENTER | Graphics.LEFT);
      }
      if (subtitleText != null) {
        subtitleText.drawNext(g, itemFont, leftX + contentWidth, midY - (itemFont.height >> 1), Graphics.TOP | Graphics.RIGHT);
      }
    }
    else {
      if (subtitleImage != null) {
        g.drawImage(subtitleImage, leftX + contentWidth, midY, Graphics.VCENTER | Graphics.RIGHT);
      }
      if (subtitleText != null) {
        subtitleText.drawNext(g, itemFont, leftX, midY - (itemFont.height >> 1), Graphics.TOP | Graphics.LEFT);
      }
    }
  }
  
  /**
   * With a select expanded, back first moves up a nesting level when the focused row's parent
   * differs from the expanded item (keys compared by reference) and has a grandparent; otherwise
   * it collapses back to the form. With nothing expanded it leaves the screen, clears the deck's
   * content and cancels the timeout.
   */
  protected final void onBack() {
    if (pendingItem != null) {
      boolean shouldCollapse = true;
      Cell item = getSelectedItem();
      if (item != null && item.parent != null && item.parent.key != pendingItem.key && item.parent.parent != null) {
        expandItem(item.parent.parent);
        shouldCollapse = false;
      }
      if (shouldCollapse) {
        collapseItem(null);
      }
    }
    else {
      super.onBack();
      context.clearContent();
      TimerUtil.cancel(timeoutTask);
      timeoutTask = null;
    }
  }
  
  /**
   * Replaces the rows with the item's children and shows soft keys 6 and 12. Only the first
   * expanded item is stored as pendingItem, so nested expansions still collapse back to the
   * outermost select. Focus goes to the remembered child.
   */
  private void expandItem(Cell item) {
    if (item != null && item.firstChild != null) {
      if (pendingItem == null) {
        pendingItem = item;
      }
      clearItems();
      Cell child = item.firstChild;
      while (child != null) {
        if (child != null) {
          child.order = (short)getMinHeight();
          child.setActive(true);
          addItem(child);
        }
        child = child.nextSibling;
      }
      clearCommands();
      addSoftKey(6);
      addSoftKey(12);
      refreshCommands();
      moveFocusTo(item.selectedChild, false);
      commitChanges();
      flush();
    }
  }
  
  /**
   * Does nothing unless a select is expanded. A null item keeps the select's current choice;
   * otherwise the item's icon and label are copied onto the select. Rows are rebuilt with
   * restorePrevious false, the menu commands are restored, focus returns to the select, and
   * pendingItem is cleared last.
   */
  private void collapseItem(Cell item) {
    if (pendingItem != null) {
      if (item == null) {
        item = pendingItem.selectedChild;
      }
      if (item != null) {
        pendingItem.setIcon(item.getIcon());
        pendingItem.setLabel(item.getLabel());
        pendingItem.selectedChild = item;
      }
      clearItems();
      rebuildItems(false);
      clearCommands();
      // Every non-null command counts here; empty-label ones were already removed when the menu
      // was parsed.
      int validCount = 0;
      if (menuCommands != null) {
        for (int i = 0; i < menuCommands.length; ++i) {
          if (menuCommands[i] != null) {
            if (menuCommands[i].action.type == 1) {
              addSoftKey(6);
            }
            else {
              insertCommand(menuCommands[i]);
            }
            ++validCount;
          }
        }
      }
      if (validCount <= 0) {
        addSoftKey(6);
      }
      updateMenuEnabled();
      moveFocusTo(pendingItem, false);
      commitChanges();
      flush();
      super.refreshLayout();
      pendingItem = null;
    }
  }
  
  /**
   * The data checked is the default value when one exists, otherwise the focused row's data. A
   * command without an action is disabled. Action types 7, 8, 9, 11 and 14 need data; 12 needs a
   * non-empty LabelItem text or NamedItem name; 13 also needs Flags.active; unlisted types are
   * always enabled.
   */
  private void updateMenuEnabled() {
    if (menuCommands == null) {
      return;
    }
    Cell item = getSelectedItem();
    DataValue relatedData = null;
    if (defaultItemValue != null) {
      relatedData = defaultItemValue;
    }
    else if (item != null) {
      relatedData = item.dataValue;
    }
    for (int i = 0; i < menuCommands.length; ++i) {
      boolean shouldEnable = false;
      if (menuCommands[i] != null) {
        MenuCommand command;
        if ((command = menuCommands[i]).action != null) {
          switch (command.action.type) {
            case 6:
              // Type 6 is enabled for LabelItem data, or for any command with no parameter.
              if (relatedData != null && relatedData.kind == 15 || command.action.parameter == null) {
                shouldEnable = true;
              }
              break;
            case 7:
            case 8:
            case 9:
            case 11:
            case 14:
              if (relatedData != null) {
                shouldEnable = true;
              }
              break;
            case 12:
              if (relatedData != null && ((relatedData.kind == 15 && ((LabelItem)relatedData).text != null && ((LabelItem)relatedData).text.length() > 0) || (relatedData.kind == 13 && ((NamedItem)relatedData).name != null && ((NamedItem)relatedData).name.length() > 0))) {
                shouldEnable = true;
              }
              break;
            case 13:
              if (relatedData != null && Flags.active) {
                shouldEnable = true;
              }
              break;
            case 15:
              // Type 15 is enabled by a LabelItem carrying a "url" attribute, or by a parameter on
              // the command.
              if (relatedData != null && relatedData.kind == 15 && ((LabelItem)relatedData).attributes.containsKey("url")) {
                shouldEnable = true;
              }
              if (!shouldEnable && command.action.parameter != null) {
                shouldEnable = true;
              }
              break;
            default:
              shouldEnable = true;
              break;
          }
        }
        menuCommands[i].enabled = shouldEnable;
      }
    }
    refreshCommands();
  }
  
  /**
   * Only acts in state 1: it collapses any expanded select, clears the deck's content and pops one
   * screen. It returns false in every case.
   */
  public final boolean handleKey(int keyCode) {
    if (state == 1) {
      if (pendingItem != null) {
        collapseItem(null);
      }
      context.clearContent();
      controller.popAndShow(1);
      return false;
    }
    return false;
  }
}
