/*
 * Applies a value picked on screen 300 to the shared navigation state, with the `type` field
 * deciding where it goes and what happens next. `handleItem` copies the value into the
 * `NavigationState` taken from the parent's `gameState`. It then either switches the parent to a
 * mode or pops back to screen 300. `getDescription` and `getLabel` map the same `type` values to
 * string ids.
 */
package unnamed;

public final class ChoiceItem
  extends ScreenBase
  implements Routable {

  public int type= 0;
  public CountryScreen pendingRequest;
  public Waypoint scratch;
  public NavigationState dataHolder;
  public boolean locked= false;
  public int focusIndex;

  public ChoiceItem(int i, AppController host) {
    super(300, host);
    // This is the parent's own state object, not a copy, so writes to `currentFrom` and
    // `currentTo` are visible to every other user of `gameState`.
    dataHolder= super.parent.gameState;
    scratch= new Waypoint();
  }

  public final void execute() {
    focusIndex= -1;
  }

  public final void navigate(int index, boolean b, boolean set) {
    pendingRequest= null;
    locked= false;
    super.parent.setMode(index, b, set);
  }

  /**
   * Types 8, 14, 9 and 10 store the value as the start, drop `pendingRequest` and jump straight to
   * a mode. Type 8 goes to mode 0 only when all three switches are on, and to mode 2 otherwise.
   * Type 2 also stores the start, but returns to screen 300. Every other type stores the
   * destination and also returns to screen 300.
   */
  public final void handleItem(DataValue value) {
    if (type == 8) {
      dataHolder.currentFrom= value.copy();
      pendingRequest= null;
      if (FeatureSwitches.enabled && Flags.available && Settings.allowed) {
        super.parent.setMode(0, true, false);
        return;
      }
      super.parent.setMode(2, true, false);
      return;
    }
    if (type == 14) {
      dataHolder.currentFrom= value.copy();
      pendingRequest= null;
      super.parent.setMode(2, false, false);
      return;
    }
    if (type == 9) {
      dataHolder.currentFrom= value.copy();
      pendingRequest= null;
      super.parent.setMode(1, false, false);
      return;
    }
    if (type == 10) {
      dataHolder.currentFrom= value.copy();
      pendingRequest= null;
      super.parent.setMode(0, false, false);
      return;
    }
    if (type == 2) {
      dataHolder.currentFrom= value.copy();
    } else {
      dataHolder.currentTo= value.copy();
    }
    super.parent.popToAndShow(300);
  }

  public final void onPause() {
  }

  public final void onEnter() {
  }

  public final void commitBuffer() {
    // Fills the reusable `scratch` waypoint from the state, passing 60 unchanged.
    dataHolder.readWaypoint(scratch, 60);
  }

  public final void onResume() {
  }

  public final String getDescription() {
    String hint= null;
    // Type 10 gets string 108 unless the navigable count is exactly 1, in which case it falls
    // through to 84. Types outside 8, 9 and 10 return null.
    if (type == 10 && dataHolder.navigable.getCount() != 1) {
      hint= Strings.get(108);
    } else if (type == 9) {
      hint= Strings.get(107);
    } else if (type == 10) {
      hint= Strings.get(84);
    }
    if (type == 8) {
      hint= Strings.get(106);
    }
    return hint;
  }

  public final void onItemsChanged(DataValue[] values, int index) {
  }

  public final int getType() {
    return type;
  }

  public final int getKind() {
    return type;
  }

  public final String getLabel() {
    String label= null;
    int id= -1;
    // Types 2, 8, 9 and 10 share label 247 and type 3 gets 248. Any other type leaves `id` at -1,
    // so null is returned.
    switch (type) {
    case 2:
    case 8:
    case 9:
    case 10:
      id= 247;
      break;
    case 3:
      id= 248;
      break;
    default:
      break;
    }
    if (id != -1) {
      label= Strings.get(id);
    }
    return label;
  }

  public final int getFlags() {
    return 0;
  }
}
