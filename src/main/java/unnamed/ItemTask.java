package unnamed;

public class ItemTask {
  int pageId;
  final AppController owner;

  public void execute() {
    AppController owner = this.owner;
    int pageId = this.pageId;
    AppController app = owner;
    synchronized (owner.screenStack) {
      if (!app.screenStack.popTo(pageId, true)) {
        app.screenStack.popTo(100, false);
        Command2 screen = app.lookupScreenWith(pageId, (ScreenBase) null);
        app.screenStack.showScreen(screen);
      }
    }
  }
  
  public ItemTask(final AppController owner, final int pageId) {
    this.owner = owner;
    this.pageId = pageId;
  }
}
