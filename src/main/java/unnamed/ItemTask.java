package unnamed;

public class ItemTask {
  int pageId;
  final AppController owner;

  public void execute() {
    AppController owner = this.owner;
    int pageId = this.pageId;
    AppController app = owner;
    synchronized (owner.screenStack) {
      if (!app.screenStack.tryAcquire(pageId, true)) {
        app.screenStack.markPending(100, false);
        Screen screen = app.lookupScreenWith(pageId, (ScreenBase) null);
        app.screenStack.push(screen);
      }
    }
  }
  
  public ItemTask(final AppController owner, final int pageId) {
    this.owner = owner;
    this.pageId = pageId;
  }
}
