package unnamed;

/**
 * Ad 611: the POI category tree of PoiListScreen (handler 610) over PoiLoader / TreeNode.
 * It lists the level the model is at (PoiListScreen.place): the first row takes that whole category
 * for the search, the others are its sub-categories; PoiListScreen.openChild goes down a level
 * (showing this screen again) or, for a category without sub-categories, takes it and goes back to 610.
 */
public final class ReportScreen extends BaseScreen {
    private PoiListScreen model;

    public ReportScreen(int id, ScreenBase handler) {
        super(id, Strings.get(214), 1);
        this.model = (PoiListScreen)handler;
    }

    /** Shown (pushed) again for every level. */
    public final void onPush() {
        super.onPush();
        TreeNode level = this.model.place;
        if (level == null) {
            return;
        }

        this.setTitle(PoiListScreen.placeName(level), -1);
        CellSource icons = this.model.parent.getCellSource();
        int count = level.children == null ? 0 : level.children.length;
        Cell[] cells = new Cell[count + 1];
        cells[0] = new Cell(this, 0, level.parent == null ? ImageLoader.get("/i/general/all_poi.png") : icons.loadPoiImage(level.nodeId, true), PoiListScreen.placeName(level), 0);

        for(int i = 0; i < count; ++i) {
            TreeNode child = level.children[i];
            cells[i + 1] = new Cell(this, i + 1, icons.loadPoiImage(child.nodeId, true), child.toString(), 0);
        }

        this.setItems(cells);
        if (this.model.categoryRow >= 0 && this.model.categoryRow < cells.length) {
            this.moveFocusTo(cells[this.model.categoryRow], false);
        }
    }

    protected final void onItemSelected(Cell cell) {
        if (cell.index == 0) {
            this.model.setPlace(this.model.place);
            this.model.parent.popToAndShow(610);
        } else {
            this.model.categoryRow = cell.index;
            this.model.openChild(cell.index - 1);
        }
    }
}
