/*
 * Shows the page pageId through the app's screen stack.
 */
package unnamed;

public class ItemTask {
  int pageId;
  final AppController app;

  public void execute() {
    synchronized (app.screenStack) {
      // While holding the stack lock, if popTo pageId fails, the stack is popped to 100 and a
      // freshly looked-up screen for pageId is shown.
      if (!app.screenStack.popTo(pageId, true)) {
        app.screenStack.popTo(100, false);
        View screen = app.lookupScreenWith(pageId, (ScreenBase) null);
        app.screenStack.showScreen(screen);
      }
    }
  }
  
  public ItemTask(final AppController owner, final int pageId) {
    this.app = owner;
    this.pageId = pageId;
  }
}
