/*
 * Startup menu panel built from a StartupScreen. It makes one MenuCommand per startup item and
 * offers them only while startup is active, otherwise a single soft key. The body paints an
 * optional top icon, the status text wrapped to the inner width and an optional bottom icon, then
 * passes the reached y to the list content. Choosing a command starts the startup stage for that
 * item's type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapMenuScreen extends ListPanel
{
  /**
   * Gap below the top icon, 2 percent of screen width: a 240 px screen gives 480 / 100 = 4 px.
   */
  private final int iconSpacing = 2 * DisplayMetrics.screenWidth / 100;
  private StartupScreen startup;
  private MenuCommand commands[];
  private TextBuffer statusText = null;
  
  public MapMenuScreen(int paramInt, ScreenBase handler)
  {
    super(paramInt, ((StartupScreen)handler).message);
    startup = ((StartupScreen)handler);
    // Sized by items.size(), while onEnter fills only the first itemCount slots; onStart skips
    // null slots.
    commands = new MenuCommand[startup.items.size()];
  }
  
  public final void onEnter() {
    super.onEnter();
    
    for (int i = 0; i < startup.itemCount; i++) {
      // Type 4 items get a command with -1 as second argument, all others get 9.
      if (startup.itemTypes[i] == 4)
      {
        commands[i] = new MenuCommand((String)startup.items.elementAt(i), -1);
      } else {
        commands[i] = new MenuCommand((String)startup.items.elementAt(i), 9);
      }
    }
  }
  
  public final void onStart() {
    clearCommands();
    
    if (startup.isActive()) {
      for (int i = 0; i < startup.items.size(); i++)
        if (commands[i] != null) {
          addCommand(commands[i]);
        }
    }
    else {
      addSoftKey(6);
    }
    
    // Text is laid out at most once per start and cleared in onStop, so a new start lays it out
    // again at the current width.
    if (statusText == null) {
      // Wrap width is the inner width less the margin on both sides.
      int j = (getInnerWidth() - (ListPanel.margin << 1));
      statusText = DisplayUtil.layoutText(startup.getStatusText(), ServerConfig.bodyFont, 300, j);
    }
  }
  
  protected final void paintBody(Graphics paramGraphics)
  {
    // i is the running y, and it stays 0 when beginPaint fails, so the list content then starts at
    // the top.
    int i = 0;
    if (super.beginPaint(paramGraphics)) {
      int j = ServerConfig.bodyFont.height - 1;
      paramGraphics.setColor(titleColor);
      
      Image image;
      if ((image = ImageLoader.get("/i/telmap_icon.png")) != null)
      {
        paramGraphics.drawImage(image, (getInnerWidth() - image.getWidth()) / 2, 0, 0);
        i = image.getHeight() + iconSpacing;
      }
      if (statusText != null)
      {
        // drawMultiline returns the y below its last line, and the bottom icon is placed 4 px
        // under it.
        i = super.drawMultiline(statusText, ServerConfig.bodyFont, ListPanel.margin, i, j);
      }
      if ((image = ImageLoader.get("/i/polaris_icon.png")) != null) {
        int k = (getInnerWidth() - image.getWidth()) / 2;
        i += 4;
        paramGraphics.drawImage(image, k, i, 0);
        i += image.getHeight() + 2;
      }
    }
    
    super.paintContent(paramGraphics, i);
  }
  
  public final void onStop() {
    clearCommands();
    statusText = null;
  }
  
  public final void onCommandSelected(MenuCommand command)
  {
    int i = -1;
    for (int j = 0; j < startup.items.size(); j++) {
      if (command == commands[j]) {
        i = j;
        break;
      }
    }
    // The position of the chosen command picks the item type that starts the next stage.
    startup.beginStage(startup.itemTypes[i]);
  }
}
