package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class LogViewScreen extends BaseScreen
{
    /**
     * Reference to the worker driving this view.
     */
    private Worker owner;
    
    /**
     * The entries to be displayed in the list.
     */
    private Vector entries;
    
    /**
     * Index of the selected entry.
     */
    private int selectedIndex;
    
    /**
     * Creates the log view screen.
     *
     * @param screenId Identifier for this screen
     * @param worker The worker component driving this view
     */
    public LogViewScreen(int screenId, ScreenBase worker)
    {
        super(screenId, Strings.get(173), 1);
        owner = (Worker) worker;
    }
    
    /**
     * Initialize the log view screen component.
     */
    public final void activate()
    {
        super.activate();
        super.clearItems();
        // Row ids equal positions in this vector; allocateId hands out the current size.
        entries = new Vector(10);
        selectedIndex = -1;
        setTitle(Strings.get(173), -1);
        addSoftKey(6);
        visible = false;
    }
    
    /**
     * Starts the owner and restores the selected row.
     */
    protected final void onStart()
    {
        owner.start();
        if (selectedIndex >= 0)
        {
            selectRow(selectedIndex, true);
        }
    }
    
    /**
     * Highlights the first entry whose position the pending count has reached
     * and selects its row.
     */
    public final void updateSelection()
    {
        int pendingCount;
        
        // Nothing is highlighted when no distance is left.
        if ((pendingCount = owner.parent.gameState.target.distanceLeft) <= 0)
        {
            return;
        }

        // Starts at 1, skipping entry 0, the "calculating" row. Entries before the first match are
        // un-highlighted, and entries after it keep their state. Example: at position 100, a count
        // of 85 highlights and 84 does not.
        for (int entryIndex = 1; entryIndex < entries.size(); entryIndex++)
        {
            LogEntry entry;
            
            (entry = (LogEntry) entries.elementAt(entryIndex)).setHighlighted(false);
            if (pendingCount < entry.position - 15)
            {
                continue;
            }

            entry.setHighlighted(true);
            // The row is only reselected when the match changes.
            if (selectedIndex == entry.id)
            {
                break;
            }

            selectRow(entry.id, true);
            selectedIndex = entry.id;
            break;
        }

        refreshView();
    }
    
    /**
     * Applies the changes flagged by the owner's status flags.
     */
    public final synchronized void onRefresh()
    {
        // Flag 1 clears the list and every flag, then returns without looking at the other bits.
        if ((owner.statusFlags & 1) != 0)
        {
            if (entries != null)
            {
                entries.removeAllElements();
            }
            resetView();
            selectedIndex = -1;
            owner.statusFlags = 0;
            return;
        }

        // Flag 2 appends directly. Flag 4 goes through linkEntry, which rebuilds the rows.
        if ((owner.statusFlags & 2) != 0)
        {
            addEntry(true);
            refreshRows(false);
        }

        if ((owner.statusFlags & 4) != 0)
        {
            addEntry(false);
            refreshRows(false);
        }
        owner.statusFlags &= ~6;    // each new row once: a refresh of the screen stack comes here too, at the same time

        if ((owner.statusFlags & 8) != 0)
        {
            // Assumes at least the first entry exists; Vector.firstElement throws on an empty
            // vector. Flag 8 is not cleared here.
            removeEntry((LogEntry) entries.firstElement());
            owner.complete = true;
        }

        if (selectedIndex >= 0)
        {
            selectRow(selectedIndex, true);
        }

        refreshView();
    }
    
    private void addEntry(boolean addToEnd)
    {
        int entryIndex = allocateId(false);
        RowView rowView;
        
        // When the owner has no pending request, nothing is added and the id is not consumed.
        if ((rowView = owner.request) != null)
        {
            Image image;
            
            // Cached rows take their icon from the cell source; others load it through the owner's
            // cache.
            if (rowView.fromCache)
            {
                image = owner.parent.cellSource
                    .loadPoiImage(rowView.iconId, true);
            }
            else
            {
                image = ScreenState.loadImage(rowView.iconId, owner.cache, true);
            }
            char[] distance = DisplayUtil.shapeChars(DisplayUtil.formatDistance(
                Settings.isMetric(), rowView.advance, (byte) 1, ' ', false));
            LogEntry entry = new LogEntry(
                entryIndex, image, new String(distance),
                rowView.label, rowView.remaining, rowView.sequence
            );
            entries.addElement(entry);
            
            if (addToEnd)
            {
                owner.lookupMode = true;
                entry.setHighlighted(false);
                addItem(entry);
            }
            else
            {
                linkEntry((LogEntry) entries.firstElement(), entry);
            }
        }
    }

    protected final void onDown(int softKey)
    {
        switch (softKey)
        {
        case 2: //2
            if (owner.host != null)
            {
                owner.host.showPreviousLayer(getId());
            }
            break;

        default:
            break;
        }
    }

    protected final void onUp(int softKey)
    {
        switch (softKey)
        {
        case 2: //'\002'
            if (owner.host != null)
                owner.host.showNextLayer(getId());
            break;

        default:
            break;
        }
    }

    protected final void onBack()
    {
        // Goes back to the layer for the current route mode, not the previous layer.
        owner.host.showLayer(Settings.getRouteMode());
    }

    // the id of a new row
    private int allocateId(boolean reuse)
    {
        return entries.size();
    }

    // the rows of the list again: the rows of the steps, then the first row (the "calculating" row) last
    private void refreshRows(boolean keepFocus)
    {
        clearItems();
        for (int i = 1; i < entries.size(); i++)
        {
            addItem((LogEntry) entries.elementAt(i));
        }
        if (entries.size() > 0 && ((LogEntry) entries.firstElement()).screen == this)
        {
            addItem((LogEntry) entries.firstElement());
        }
    }

    // a step's row, before the "calculating" row
    private void linkEntry(LogEntry first, LogEntry entry)
    {
        refreshRows(true);
    }

    // the "calculating" row goes when the list is complete
    private void removeEntry(LogEntry entry)
    {
        entry.screen = null;
        refreshRows(true);
    }

    private void selectRow(int id, boolean repaint)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            LogEntry entry = (LogEntry) entries.elementAt(i);
            // Skips the first row once removeEntry has detached it.
            if (entry.id == id && entry.screen == this)
            {
                moveFocusTo(entry, repaint);
                return;
            }
        }
    }

    private void resetView()
    {
        clearItems();
        refreshView();
    }

    private void refreshView()
    {
        refreshLayout();
    }
}
