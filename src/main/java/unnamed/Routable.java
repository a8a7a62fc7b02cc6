package unnamed;

// A screen that asks the location picker (CountryScreen) for a place and gets it back.
public interface Routable {
   int getType();

   int getKind();

   String getLabel();

   String getDescription();

   void handleItem(DataValue item);

   void onItemsChanged(DataValue[] items, int index);

   void execute();
}
