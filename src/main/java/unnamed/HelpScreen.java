package unnamed;

/**
 * Ad 612: one page (at most 20) of the POIs PoiListScreen (handler 610) found (reply 7).
 * When there are earlier results the first row goes back 20 (so PoiListScreen focuses row 1 then),
 * when there are later ones the last row goes on 20 (PoiListScreen.scrollPage); the left and right keys
 * page too. Choosing a POI opens it (PoiListScreen.openItem: details card or back to the requester).
 */
public final class HelpScreen extends BaseScreen {
    private PoiListScreen model;
    private int firstItemRow;
    private int count;

    public HelpScreen(int id, ScreenBase handler) {
        super(id, Strings.get(249), 1);
        this.model = (PoiListScreen)handler;
        this.addSoftKey(6);
    }

    /** Shown again after every page that arrives (PoiListScreen.responseReceived). */
    protected final void onStart() {
        super.onStart();
        PoiListScreen list = this.model;
        this.setTitle(PoiListScreen.placeName(list.getPlace()), -1);
        this.count = list.pageEnd - list.pageStart;
        if (this.count < 0) {
            this.count = 0;
        }

        boolean previous = list.pageStart > 0;
        boolean next = list.pageEnd < list.totalCount;
        this.firstItemRow = previous ? 1 : 0;
        Cell[] cells = new Cell[this.firstItemRow + this.count + (next ? 1 : 0)];
        if (previous) {
            int start = list.pageStart - 20 < 0 ? 0 : list.pageStart - 20;
            cells[0] = new Cell(this, 0, null, "<< " + (start + 1) + "-" + list.pageStart, 0);
        }

        for(int i = 0; i < this.count; ++i) {
            NamedItem item = list.items[i];
            cells[this.firstItemRow + i] = new Cell(this, this.firstItemRow + i, list.iconFor(item), item.getText(false), 0);
        }

        if (next) {
            int end = list.pageEnd + 20 > list.totalCount ? list.totalCount : list.pageEnd + 20;
            cells[cells.length - 1] = new Cell(this, cells.length - 1, null, (list.pageEnd + 1) + "-" + end + " >>", 0);
        }

        this.setItems(cells);
        this.setEmptyNotice(Strings.get(170));
        if (list.selectedIndex >= 0 && list.selectedIndex < cells.length) {
            this.moveFocusTo(cells[list.selectedIndex], false);
        }
    }

    protected final void onItemSelected(Cell cell) {
        int row = cell.index;
        if (row < this.firstItemRow) {
            this.model.scrollPage(true);
        } else if (row >= this.firstItemRow + this.count) {
            this.model.scrollPage(false);
        } else {
            this.model.selectedIndex = row - this.firstItemRow;
            this.model.openItem();
            this.model.selectedIndex = row;
        }
    }

    /** Left key: the page before. */
    protected final void onDown(int type) {
        if (type == 2 && this.firstItemRow > 0) {
            this.model.scrollPage(true);
        }
    }

    /** Right key: the page after. */
    protected final void onUp(int type) {
        if (type == 2 && this.model.pageEnd < this.model.totalCount) {
            this.model.scrollPage(false);
        }
    }
}
