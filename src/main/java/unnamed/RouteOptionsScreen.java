/*
 * Three-item form opened over a NavigationScreen. Item 0 shows the owner's current selection name
 * and gets the focus or not depending on a flag. Item 1 pops back to screen 210. Item 2 submits
 * the selection id followed by the ids of every primary entry in the controller's item groups.
 * refresh must run after buildLayout, since it writes into items[0] and items[1].
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RouteOptionsScreen extends BaseScreen
{
    private NavigationScreen owner;
    private FormOptionItem[] items;

    public RouteOptionsScreen(int screenId, ScreenBase navigationScreen)
    {
        super(screenId, null, 1);
        owner = (NavigationScreen) navigationScreen;
    }

    public final void buildLayout()
    {
        super.buildLayout();
        super.clearItems();
        addSoftKey(6);
        items = new FormOptionItem[3];
        items[0] = new FormOptionItem(this, 0);
        // Flags are first overwritten as a whole, then three individual bits are set on top.
        items[0].flags = (byte)0x7f;
        items[0].setFlag(16, true);
        items[0].setFlag(15, true);
        items[0].setFlag(21, true);
        addItem(items[0]);
        items[1] = new FormOptionItem(this, 1);
        items[1].setStyle(1, 4, 4, 0);
        items[1].backColor = -1;
        items[1].setContent((Image)null, Strings.get(436), null);
        addItem(items[1]);
        items[2] = new FormOptionItem(this, 2);
        items[2].setStyle(1, 4, 4, 0);
        items[2].backColor = -1;
        items[2].setContent((Image) null, Strings.get(423), null);
        addItem(items[2]);
        setTitle(Strings.get(377), -1);
    }

    public final void refresh()
    {
        super.refresh();
        items[0].setLabel(owner.selection.name);
        // Depending on the flag, focus starts on the name row or on the first action row.
        if (Flags.focusFirstItem)
        {
            moveFocusTo(items[0], false);
        }
        else
        {
            moveFocusTo(items[1], false);
        }
        refreshLayout();
    }
    
    protected final void onItemSelected(Cell item)
    {
        switch (item.index)
        {
            case 2:
                NavigationScreen nav = owner;
                RouteOptionsScreen self = this;
                int count = 0;
                // The first pass counts primary entries so the id array can be sized exactly.
                ItemGroup[] groups = ((AppController) self.controller).gameState.itemGroups;
                
                for (int i = 0; i < groups.length; i++)
                {
                    ItemGroup group = groups[i];
                    ItemEntry[] e = group.items;
                    
                    for (int j = 0; j < e.length; j++)
                    {
                        if (e[j].primary)
                            count++;
                    }
                }
                
                // One extra slot holds the current selection id first. Example: groups with 1 and
                // 2 primary entries give count 3, so a 4-slot array [selection.id, id, id, id].
                int[] selectedIds = new int[++count];
                int k = 0;
                int j;
                
                // The selection id always comes first, even if it also appears among the primary
                // entries.
                selectedIds[k++] = nav.selection.id;
                
                for (int i = 0; i < groups.length; i++)
                {
                    ItemGroup group1 = groups[i];
                    ItemEntry[] e = group1.items;
                    
                    for (j = 0; j < e.length; j++)
                    {
                        if (e[j].primary)
                            selectedIds[k++] = e[j].id;
                    }
                }

                // The second pass fills the slots in the same group and entry order as the count,
                // so k ends exactly at the array length.
                nav.submitSelection(selectedIds, false);
                break;

            case 1:
                NavigationScreen host = owner;
                ((ScreenBase) host).parent.popToScreen(210);
                break;

            default:
                break;
        }
    }
}
