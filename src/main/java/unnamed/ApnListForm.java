/*
 * Shows the entries held by the parent ApnSettings screen as rows below one fixed first row, and
 * hands a chosen entry back to that screen. buildLayout fills the rows from the parent's cached
 * entry list. onStart sets the soft keys, the first row's label and the initial focus. Picking a
 * row either opens a confirmation page or calls the parent's onResult directly.
 */
package unnamed;

import java.util.Vector;

public final class ApnListForm extends BaseScreen
{
  private ApnSettings screen;
  private Vector entries;
  private FormOptionItem[] options;
  
  public ApnListForm(int id, ScreenBase parent)
  {
    super(id, ServerConfig.appName, 2);
    // The parent must be an ApnSettings; any other ScreenBase throws ClassCastException here.
    this.screen = ((ApnSettings)parent);
  }
  
  public final void buildLayout()
  {
    super.buildLayout();
    
    super.clearItems();
    // Entries are read once through readEntries and cached on the parent, so later layout rebuilds
    // reuse the same Vector.
    this.entries = (this.screen.entries != null ? this.screen.entries : (this.screen.entries = this.screen.readEntries()));
    // One slot more than there are entries: slot 0 is the fixed row, and entry i sits in slot i +
    // 1.
    this.options = new FormOptionItem[this.entries.size() + 1];
    
    // The fixed first row gets its label in onStart, not here.
    FormOptionItem item = new FormOptionItem(this, 0);
    item.setFlag(16, true);
    item.setFlag(15, true);
    item.setFlag(8, true);
    item.setKind(10, true);
    this.options[0] = item;
    addItem(item);
    for (int i = 0; i < this.entries.size(); i++)
    {
      Result r = (Result)this.entries.elementAt(i);
      item = new FormOptionItem(this, i + 1);
      item.setStyle(1, 0, 0, 0);
      item.setLabel(r.getName());
      this.options[(i + 1)] = item;
      addItem(item);
    }
  }
  
  protected final void onBack()
  {
    super.onBack();
  }
  
  protected final void onStart()
  {
    clearCommands();
    addSoftKey(12);
    if (this.screen.autoExit) {
      addSoftKey(6);
    } else {
      addSoftKey(0);
    }
    // The first row's wording follows autoExit, the same test that picks the second soft key.
    String text = this.screen.autoExit ? Strings.get(137) : Strings.get(138);
    FormOptionItem item = (FormOptionItem)getItemAt(0);
    item.setLabel(text);
    // Focus goes to the first entry row whose label equals message; if none matches, focus is left
    // where it is.
    if (this.screen.message != null) {
      for (int i = 1; i < this.options.length; i++) {
        if (this.screen.message.equals(this.options[i].getLabel()))
        {
          moveFocusTo(this.options[i], false);
          break;
        }
      }
    }
  }
  
  protected final void onItemSelected(Cell item)
  {
    // Row 0 is the fixed row and does nothing here; row n maps to entries element n - 1.
    if (item.index > 0)
    {
      Result r = (Result)this.entries.elementAt(item.index - 1);
      // Ask for confirmation before using an entry other than the current one
      if (!r.getName().equalsIgnoreCase(Strings.get(353)) && r.getId() != Settings.lastItemId)
      {
        // The connection name is taken from the main handler the first time it is needed and kept
        // on the parent.
        if (this.screen.connection == null) {
          this.screen.connection = this.screen.parent.mainHandler.name;
        }
        RenameAction action = new RenameAction(this.screen, r, this.screen.connection);
        // Returns without calling onResult; what happens next is left to the opened page and its
        // RenameAction.
        this.screen.parent.openPageChecked(Strings.get(62, "<APN-name>", r.getName()), action, true, (short)380, (short)383, true);
        return;
      }
      // Reached for an entry named like string 353 (case ignored) or whose id equals
      // Settings.lastItemId, so no confirmation is asked.
      this.screen.onResult(r);
    }
  }
  
  protected final void onSelect(MenuCommand c)
  {
    Cell item = getSelectedItem();
    // Skips a missing selection and the fixed row 0.
    if ((item != null) && (item.index > 0))
    {
      onItemSelected(item);
      return;
    }
  }
}
