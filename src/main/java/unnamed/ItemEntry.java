package unnamed;

// A package the server offers (start-up reply): id, names and texts, flags, and whether the user ticked it.
public final class ItemEntry {
   public int id;
   public String name;
   public String value;
   public String label;
   public String detail;
   public boolean primary;
   public boolean secondary;
   public boolean special;
   public boolean checked;
}
