package unnamed;

public abstract class ItemContainer extends Screen {
    public ItemContainer(int id, String t) { super(id, t); }
}
