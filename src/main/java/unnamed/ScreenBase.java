package unnamed;

public abstract class ScreenBase
{
    public int screenId;
    public GameHost parent;
    
    public ScreenBase(final int screenId, final GameHost parent) {
        this.screenId = screenId;
        this.parent = parent;
    }
    
    public void onEnter() {
    }
}
