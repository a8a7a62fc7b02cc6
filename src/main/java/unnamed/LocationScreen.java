/*
 * Manages the location records held in ItemStore and moves between the record list and editor
 * screen 651. submitEntry and handleItem build a new SaveRecord and push the editor, while
 * requestDelete opens a page and onAction then deletes. Deletion is either local or sent as a
 * ResultMessage through the RouteScreen syncHandler. onMessage applies server replies (delete,
 * save, a batch of records, or RouteMessage store changes) and returns to returnScreenId. record
 * and selectedIndex together name the record in work, and pendingAction tells onAction which
 * branch to take.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LocationScreen extends ScreenBase
  implements Callback, TimerCallback, ResultListener, Routable, EntryHandler
{
  /**
   * Cached ItemStore count that hasTooManyItems compares with 99.
   */
  public int itemCount;
  /**
   * Store index of the current record: -1 for a new unsaved record, after a removal, or after an
   * error.
   */
  public int selectedIndex;
  public SaveRecord record;
  public String[] labels;
  public Image[] icons;
  public boolean needsRefresh;
  public int returnScreenId;
  /**
   * Selects onAction's branch: 2 deletes the selected record, and 1 reloads it and pops two
   * screens.
   */
  public int pendingAction;
  public Routable delegate;
  public View command;
  /**
   * Set by onFinished; the next handleItem consumes it to build a record instead of forwarding the
   * item.
   */
  public boolean awaitingResult;
  public ScreenBase syncHandler = null;
  public boolean loaded;
  
  public LocationScreen(int paramInt, AppController host)
  {
    super(paramInt, host);
  }
  
  public final void onEnter()
  {
    awaitingResult = false;
    selectedIndex = 0;
    needsRefresh = true;
    // The store is reloaded on every entry, and its count feeds the 99-item limit.
    itemCount = ItemStore.loadAll();
    returnScreenId = parent.getScreenState();
    // The sync handler is looked up once and then kept across later entries.
    if (syncHandler == null) { syncHandler = ((RouteScreen)parent.getRegistered(652));
    }
  }
  
  public final void requestDelete(int paramInt) {
    // A negative index keeps the record already selected, which is how onFail reuses it with -1.
    if (paramInt >= 0) {
      record = ItemStore.get(paramInt);
      selectedIndex = paramInt;
    }
    pendingAction = 2;
    
    // The <LOCATION> placeholder in string 65 is replaced by the record's text.
    String str = Strings.format(65, "<LOCATION>", record.toString());
    
    parent.openPage(str, this);
  }
  
  public final void openEditor(int paramInt) {
    if (paramInt >= 0) {
      selectedIndex = paramInt;
      record = ItemStore.get(paramInt);
    }
    
    parent.pushScreenById(651, this);
  }
  
  public final void submitEntry(DataValue item, int paramInt, String name, String address, String phone) {
    // At 99 items or more the limit message is shown and no record is created.
    if (!hasTooManyItems()) {
      // Kind -1 is rejected with a message shown for 5000 ms.
      if (item.kind == -1) {
        parent.showMessageTimed(null, Strings.get(77), 4, 5000);
      }
      else
      {
        returnScreenId = paramInt;
        // -1 marks a record not yet in the store; saveRecord replaces it with the index that add
        // returns.
        selectedIndex = -1;
        
        record = new SaveRecord();
        record.reset();
        
        record.data = item;
        record.name = name;
        record.phone = phone;
        record.address = address;
        
        parent.pushScreenById(651, this);
      }
    }
  }
  
  public final boolean hasTooManyItems() {
    boolean bool = false;
    
    // Example: with 99 stored items this returns true and submitEntry stops; with 98 it passes.
    if (itemCount >= 99)
    {
      parent.showMessage(null, Strings.get(78), 4);
      bool = true;
    }
    return bool;
  }
  
  public final void onAction() {
    switch (pendingAction) {
    case 2: 
      // With a sync handler the delete goes to the server first, and removeSelected runs later
      // from onMessage when the reply carries deleteOp 1.
      if (syncHandler != null)
      {
        ResultMessage request;
        (request = new ResultMessage()).clear();
        request.count = 1;
        // The record is identified by its stored timestamp, so selectedIndex must still point at
        // it here.
        request.requestStamps[0] = ItemStore.get(selectedIndex).timestamp;
        request.deleteOp = 1;
        
        request.saveOp = 0;
        request.recordCount = 0;
        
        ((RouteScreen)syncHandler).send(request, this, true);
      } else {
        removeSelected();
      }
      break;
    case 1: 
      record = ItemStore.get(selectedIndex);
      
      parent.popAndShow(2);
    }
  }
  
  private void removeSelected()
  {
    ItemStore.remove(selectedIndex);
    selectedIndex = -1;
    
    returnTo(returnScreenId);
  }
  
  public final void saveRecord(boolean paramBoolean) {
    // add returns the new record's index, which becomes the selection; the count is read again
    // rather than incremented.
    selectedIndex = ItemStore.add(record);
    itemCount = ItemStore.count();
    
    // Batch saves pass false so that returnTo runs once after the loop instead of once per record.
    if (paramBoolean) {
      returnTo(returnScreenId);
    }
  }
  
  public final void onBack() {
    parent.popAndShow(1);
  }

  /** Back to that screen where it is on the stack, else it is shown. */
  private void returnTo(int id) {
    if (!parent.popToAndShow(id)) {
      parent.popToScreen(id);
    }
  }
  
  public final int getType() { return 4; }
  
  public final String getLabel() {
    return Strings.get(250);
  }
  
  public final String getDescription()
  {
    return null; }
  
  public final int getKind() {
    int i1;
    // Without a delegate the kind is 4, the same value getType returns.
    if (delegate == null) {
      i1 = 4;
    } else {
      i1 = delegate.getKind();
    }
    return i1;
  }
  
  public final int getColumn() {
    return 0;
  }
  
  public final void onData(DataValue item)
  {
    // The picked item replaces the record's data before screen 650 is dismissed and the editor
    // opens.
    record.data = item;
    parent.dismissIfCurrent(false);
    parent.dismissScreen(650);
    parent.pushScreenById(651, this);
  }
  
  public final void onText(String paramString)
  {
    parent.dismissScreen(650);
    parent.pushScreenById(651, this);
  }
  
  public final void onFinished(boolean paramBoolean)
  {
    awaitingResult = true;
    parent.cancelPositionRequest();
    
    parent.popAndShow(1);
    parent.flushScreens();
  }
  
  public final void handleItem(DataValue item)
  {
    if (awaitingResult) {
      awaitingResult = false;
      
      record = new SaveRecord();
      record.data = item;

        // Kinds 13 and 15 copy name and phone into the record; 11 and 12 request a position for
        // the item's x and y and return without opening the editor; other kinds keep only the
        // item.
        switch(item.kind) {

            case 13:
                NamedItem namedItem;
                record.name = (namedItem = (NamedItem)item).name;
                record.phone = namedItem.phone;
                break;

            case 12:
            case 11:
                super.parent.showPrompt(this, Strings.get(140));
                parent.requestPosition(item.x, item.y, this);
                return;

            case 15:
                LabelItem labelItem;
                record.name = (labelItem = (LabelItem)item).name;
                record.phone = labelItem.phone;
                break;
        }
      parent.dismissScreen(650);
      parent.pushScreenById(651, this);
    }
    else
    {
      // Outside a pending pick, the item is forwarded as a packet.
      parent.sendPacket(item, null);
    }
  }
  
  public final void onCancel() {
    parent.dismissScreen(650);
    openEditor(-1);
  }
  
  public final void onFail() {
    parent.dismissScreen(650);
    requestDelete(-1);
  }
  
  public final void onItemsChanged(DataValue[] items, int paramInt) {}
  
  public final void execute() {}

  public final void onMessage(ServerRequest message) {
    if (message.getType() == 16) {
      // deleteOp is checked before saveOp, so a reply with both set only deletes.
      if (((ResultMessage)message).deleteOp == 1) {
        removeSelected();
      } else if (((ResultMessage)message).saveOp == 1) {
        saveRecord(true);
      } else if (((ResultMessage)message).recordCount >= 1) {
        // Each returned record takes the matching result stamp before it is saved; with 3 records,
        // stamps 0 to 2 go to records 0 to 2.
        byte count = ((ResultMessage)message).recordCount;
        for (int i = 0; i < count; i++) {
          record = ((ResultMessage)message).records[i];
          record.timestamp = ((ResultMessage)message).resultStamps[i];
          saveRecord(false);
        }
        returnTo(returnScreenId);
      }
    }
    else if (message.getType() == 15) {
      int length = ((RouteMessage)message).types.length;
      for (int i = 0; i < length; i++) {
        // Only type 1 entries are applied: the value becomes the store's sync stamp, sizes[i]
        // changes from longA are applied, then every non-null record in itemsA is saved.
        if (((RouteMessage)message).types[i] == 1) {
          ItemStore.syncStamp = ((RouteMessage)message).values[i];
          int size = ((RouteMessage)message).sizes[i];
          for (int j = 0; j < size; j++) {
            ItemStore.applyChange(((RouteMessage)message).longA[j]);
          }

          int recordsLength;
          if (((RouteMessage)message).itemsA != null) {
            recordsLength = ((RouteMessage)message).itemsA.length;
          } else {
            recordsLength = 0;
          }

          for (int j = 0; j < recordsLength; j++) {
            record = ((RouteMessage)message).itemsA[j];
            if (record != null) {
              saveRecord(false);
            }
          }
        }
      }
    }

    // After either message type, a finished sync handler also sends the user back to the saved
    // screen.
    if (syncHandler != null && ((RouteScreen)syncHandler).finished)
    returnTo(returnScreenId);

  }
  
  public final void onError(String paramString)
  {
    // A failed request clears the selection and shows the text for 3000 ms.
    selectedIndex = -1;
    parent.showMessageTimed(null, paramString, 4, 3000);
  }
  
  public final void openDetail(int paramInt) {
    if (paramInt >= 0) {
      selectedIndex = paramInt;
    }
    DataValue item;
    // The selected record's item is picked on CountryScreen and then set as the destination.
    CountryScreen.selectItem(item = ItemStore.get(selectedIndex).data);
    
    parent.setDestination(item);
  }
}
