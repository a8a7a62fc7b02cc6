package unnamed;

import javax.microedition.lcdui.Image;

public final class BluetoothScreen extends BaseScreen
  implements Callback, KeyListener
{
  private BluetoothState host;
  private Image icon;
  CacheNode scanner;
  private Command3 connectButton;
  private Command3 backButton;
  private Command3 retryButton;

  public BluetoothScreen(ScreenBase paramScreenBase)
  {
    super(111, Strings.get(181), 1);
    
    host = ((BluetoothState)paramScreenBase);
    
    scanner = new CacheNode(121);
  }
  
  public final void init() {
    super.initBase();
    
    backButton = new Command3((short)388);
    connectButton = new Command3((short)412);
    
    setCommandMode(5);
    
    addCommand(backButton);
    addCommand(connectButton);
    
    retryButton = new Command3((short)506, -1, -15);
    
    icon = ImageLoader.load("/i/general/bluetooth.png");
  }
  
  public final void onCommand() {
    switch (host.state) {
    case 1: 
      clearItems();
      showList(true);
      connectButton.enabled = false;
      repaintCommands();
      
      showProgress(this, Strings.get(139), retryButton, 0);
      break;
    case 3: 
      hideProgress(true);
      
      if (host.getDeviceIndex() >= 0) {
        connectButton.enabled = true;
        repaintCommands();
      }
      
      if (host.errorCode == 7) {
        app.setDialogMode(1);
        app.showMessageTimed(null, Strings.get(130), 4, -1);
        host.errorCode = 0;
      }
      break;
    case 4: 
      addCell(new Cell(this, host.getDeviceIndex(), icon, host.getDeviceName(), 0));
      showList(true);
    }
    
    super.onCommand();
  }
  
  public final void onCommandSelected(Command3 paramCommand3) {
    if (paramCommand3 == connectButton) {
      Cell localCell;
      if ((localCell = getSelectedCell()) != null) {
        host.connect(localCell.index);
      }
      return;
    }
    if (paramCommand3 == backButton) {
      host.goBack();
    }
  }
  
  protected final void onStart() {
    onCommand();
  }
  
  public final void onExit(boolean paramBoolean) {
    BluetoothScreen localBluetoothScreen = this;
    TimerUtil.cancel(scanner);
    
    hideProgress(true);
    
    host.stopSearch();
    
    if ((host.devices == null) || (host.devices.isEmpty())) {
      app.popScreens(1);
    }
  }
  
  protected final void onDeviceChosen(Cell paramCell) {
    host.connect(paramCell.index);
  }
  
  public final void onScanEvent(int paramInt) {
    TimerUtil.schedule(scanner, this, paramInt);
  }
  
  public final boolean handleKey(int paramInt) {
    onExit(false);
    
    return false;
  }
}
