/*
 * An abstract base that holds a screen id and its parent controller, with an empty onEnter hook.
 */
package unnamed;

public abstract class ScreenBase
{
    public int screenId;
    public AppController parent;
    
    public ScreenBase(final int screenId, final AppController parent) {
        this.screenId = screenId;
        this.parent = parent;
    }
    
    public void onEnter() {
    }
}
