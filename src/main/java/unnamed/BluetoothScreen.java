/*
 * Lets the user pick a device found by the BluetoothState passed in as handler. onRefresh reads
 * host.state: state 1 clears the list and shows a message with a retry command, state 3 ends the
 * search and enables connect once a device index exists, and state 4 appends a Cell for the host's
 * current device. Choosing a cell or the connect command calls host.connect with that cell's
 * index, and back calls host.goBack. A scan event schedules scanTimer with this screen as
 * callback, and a key press or finish cancels it and stops the search.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BluetoothScreen extends BaseScreen
  implements Callback, KeyListener
{
  private BluetoothState host;
  private Image icon;
  CacheNode scanTimer;
  private MenuCommand connectButton;
  private MenuCommand backButton;
  private MenuCommand retryButton;

  public BluetoothScreen(ScreenBase handler)
  {
    super(111, Strings.get(181), 1);
    
    // The handler is cast without a check, so passing anything but a BluetoothState throws a
    // ClassCastException here.
    host = ((BluetoothState)handler);
    
    scanTimer = new CacheNode(121);
  }
  
  public final void buildLayout() {
    super.buildLayout();
    
    backButton = new MenuCommand((short)388);
    connectButton = new MenuCommand((short)412);
    
    addSoftKey(5);
    
    addCommand(backButton);
    addCommand(connectButton);
    
    retryButton = new MenuCommand((short)506, -1, -15);
    
    icon = ImageLoader.get("/i/general/bluetooth.png");
  }
  
  protected final void onRefresh() {
    switch (host.state) {
    case 1: 
      clearItems();
      refreshLayout();
      // Connect stays disabled until a later state 3 refresh finds a device index of zero or more.
      connectButton.enabled = false;
      refreshCommands();
      
      showMessage(this, Strings.get(139), retryButton, 0);
      break;
    case 3: 
      finish(true);
      
      if (host.getDeviceIndex() >= 0) {
        connectButton.enabled = true;
        refreshCommands();
      }
      
      // Error code 7 pops one screen and shows a timed message, then is reset to 0 so the next
      // refresh does not show it again.
      if (host.errorCode == 7) {
        controller.popAndShow(1);
        controller.showMessageTimed(null, Strings.get(130), 4, -1);
        host.errorCode = 0;
      }
      break;
    case 4: 
      // Each state 4 refresh adds one row from the host's current index and name, and that index
      // is what connect later receives.
      addItem(new Cell(this, host.getDeviceIndex(), icon, host.getDeviceName(), 0));
      refreshLayout();
    }
    
    super.onRefresh();
  }
  
  public final void onCommandSelected(MenuCommand paramCommand3) {
    if (paramCommand3 == connectButton) {
      Cell selected;
      if ((selected = getSelectedItem()) != null) {
        host.connect(selected.index);
      }
      return;
    }
    if (paramCommand3 == backButton) {
      host.goBack();
    }
  }
  
  protected final void onStart() {
    onRefresh();
  }
  
  public final void onFinished(boolean paramBoolean) {
    TimerUtil.cancel(scanTimer);
    
    // The timer is cancelled first so no scheduled callback runs after the search has stopped.
    finish(true);
    
    host.stopSearch();
    
    if ((host.devices == null) || (host.devices.isEmpty())) {
      controller.popAndShow(1);
    }
  }
  
  protected final void onItemSelected(Cell cell) {
    host.connect(cell.index);
  }
  
  public final void onScanEvent(int paramInt) {
    TimerUtil.schedule(scanTimer, this, paramInt);
  }
  
  public final boolean handleKey(int paramInt) {
    // Any key ends the scan exactly as a finish does.
    onFinished(false);
    
    return false;
  }
}
