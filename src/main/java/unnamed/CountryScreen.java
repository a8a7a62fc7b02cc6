/*
 * Keeps the shared country selection and drives a place picker for address, search, recent-place
 * and current-location choices. Static fields hold the loaded country group: labels, icons, the
 * index of the group's first entry and the selected index, key and entry. loadCountry builds them
 * from CountryTable, and updateSelection, changeCountry and selectByName keep them in step with
 * CountryStore. Each instance holds a stack of up to four Routable pages. The type of the top
 * page, together with the flags bitmask, decides which actions are offered, and each action passes
 * the chosen DataValue to that page or to the parent controller. submitForm sends an address
 * request, and responseReceived turns the reply into entries and shows screen 602.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class CountryScreen extends ScreenBase implements Listener, Callback, TimerCallback {
   /**
    * Indexed by addressMode: mode 0 gives layout 1 and mode 1 gives layout 2, the intersection
    * form that submitForm checks.
    */
   private static final byte[] addressOrder = new byte[]{1, 2};
   private static CountryEntry currentEntry;
   private static String currentGroup;
   private static String selectedKey;
   private static String detail;
   private static String extra;
   /**
    * Stays -1 until loadCountry first builds the labels.
    */
   private static int selectedIndex = -1;
   /**
    * Position in labels of the current group's first entry. Rows before it are the other group
    * names and a null separator.
    */
   private static int baseIndex;
   private static String[] labels;
   private static Image[] icons;
   private int pendingAction;
   private int pendingIndex;
   /**
    * Bitmask read by the can* and isCityOnly checks when the top page has type 13. The constructor
    * sets 127 (bits 1 to 64), so bit 128 stays clear until setMenuFlags.
    */
   private int flags;
   public int titleId;
   public String title;
   private DataValue[] entries;
   private DataValue selectedItem;
   public int addressMode;
   private ProfileData addressRequest;
   private NavigationState gameState;
   private View menuScreen;
   private int level;
   /**
    * Indexed by level 0 to 3, and pages[level] is the page every action works on.
    */
   private Routable[] pages;
   private boolean onEdit;
   public boolean recentPlacesChanged;
   public boolean recentPlacesOpen;

   /**
    * Picks the country key in this order: the stored choice, then server parameter 15, then
    * Flags.defaultCountry. If the table lacks that key, it tries the default key and then the
    * first entry of the first row, and in both cases it forces a save. Within the loaded group it
    * only moves the selection; for any other group it rebuilds the lists.
    */
   public static final void updateSelection(boolean save) {
      CountryEntry entry = null;
      String key;
      if ((key = CountryStore.getSelectedCountry()) == null) {
         key = ServerConfig.hasParam((short)15) ? ServerConfig.getParam((short)15) : Flags.defaultCountry;
      }

      CountryTable table;
      if ((table = DataCache.getInstance().getCountryData()) != null) {
         entry = table.findEntry(key);
      }

      if (entry == null && table != null) {
         save = true;
         key = Flags.defaultCountry;
         if ((entry = table.findEntry(key)) == null) {
            CountryEntry[] allEntries = null;
            if (table.ensureLoaded()) {
               int count = 0;

               // The rows are flattened only so that the first entry overall can be taken as the
               // last fallback.
               for(int row = 0; row < table.entries.length; ++row) {
                  count += table.entries[row].length;
               }

               allEntries = new CountryEntry[count];
               int position = 0;

               for(int row = 0; row < table.entries.length; ++row) {
                  for(int column = 0; column < table.entries[row].length; ++column) {
                     allEntries[position] = table.entries[row][column];
                     ++position;
                  }
               }
            }

            if (allEntries != null) {
               CountryEntry first = allEntries[0];
               String firstKey = first.key;
               key = firstKey;
               entry = table.findEntry(firstKey);
            }
         }
      }

      if (entry == null) {
         return;
      }

      String group;
      // If the group is unchanged, the labels are kept and the search starts at baseIndex, so
      // group names above the separator never match.
      if ((group = entry.group) != null && currentGroup != null && currentGroup.equals(group)) {
         if (!key.equals(selectedKey)) {
            CountryEntry found = table.findEntry(key);
            String label = found.label;

            for(int index = baseIndex; index < labels.length; ++index) {
               if (label.equals(labels[index])) {
                  selectedIndex = index;
                  break;
               }
            }

            selectedKey = key;
            currentEntry = found;
         }
      } else {
         // selectedKey must be set before loadCountry, which reads it to choose the preselected
         // row.
         selectedKey = key;
         loadCountry(group);
      }

      if (save) {
         CountryStore.setSelectedCountry(selectedKey);
      }

   }

   /**
    * The selection is refreshed only when CountryStore.handleSelect reports a change. It is not
    * saved again, because false is passed.
    */
   public static final void selectItem(DataValue item) {
      if (CountryStore.handleSelect(item)) {
         updateSelection(false);
      }

   }

   /**
    * Builds the list shown for one group: the other group names come first, then a null separator,
    * then this group's entries with their images. For example, with groups A, B and C and a group
    * B of four entries, the length is 4 + 3 = 7: A, C, null, then the entries at 3 to 6, so
    * baseIndex becomes 3. With a single group, no names or separator are added and baseIndex is 0.
    */
   private static final void loadCountry(String group) {
      CountryTable table = DataCache.getInstance().getCountryData();
      String[] groups = null;
      if (table.ensureLoaded()) {
         groups = new String[table.entries.length];

         for(int index = 0; index < groups.length; ++index) {
            CountryEntry first = table.entries[index][0];
            groups[index] = first.group;
         }
      }

      String key = selectedKey;
      // A null group means the first group of the table.
      String name = group == null ? groups[0] : group;
      CountryEntry[] row;
      if ((row = table.getRowByName(name)) == null) {
         return;
      }

      int position = 0;
      int length = row.length;
      if (groups.length > 1) {
         length += groups.length;
      }

      String[] names = new String[length];
      Image[] images = new Image[length];
      int firstEntry;
      if (groups.length > 1) {
         for(int index = 0; index < groups.length; ++index) {
            if (!groups[index].equals(name)) {
               names[position] = groups[index];
               images[position] = null;
               ++position;
            }
         }

         // empty row between the other groups and this group's entries
         names[position] = null;
         images[position] = null;
         ++position;
         firstEntry = position;
      } else {
         firstEntry = 0;
      }

      // By default the group's first entry, at the first entry position, is selected.
      CountryEntry selected = row[0];
      int selection = position;

      for(int index = 0; index < row.length; ++index) {
         CountryEntry rowEntry = row[index];
         names[position] = rowEntry.label;
         // An entry without a cached image has its image decoded from its bytes here, and the
         // result goes only into the icon array.
         images[position] = rowEntry.image == null ? Image.createImage(rowEntry.imageData, 0, rowEntry.imageData.length) : rowEntry.image;
         ++position;
      }

      // The previous key is kept only if its entry belongs to this group and its label is found in
      // the list. Otherwise key stays null and the first entry's key is taken below.
      if (key != null && name != null) {
         String previousKey = key;
         key = null;
         CountryEntry previous;
         if ((previous = table.findEntry(previousKey)) != null && name.equals(previous.group)) {
            String label = previous.label;

            for(int index = firstEntry; index < names.length; ++index) {
               String candidate;
               if ((candidate = names[index]) != null && label.equals(candidate)) {
                  selected = previous;
                  selection = index;
                  break;
               }
            }
         }
      }

      if (key == null && selected != null) {
         key = selected.key;
      }

      // All static fields are replaced together at the end, so a return above leaves the previous
      // group fully intact.
      baseIndex = firstEntry;
      selectedIndex = selection;
      currentGroup = name;
      selectedKey = key;
      labels = names;
      icons = images;
      currentEntry = selected;
   }

   /**
    * The flags start at 127, which enables every menu bit except city-only for type-13 pages.
    */
   public CountryScreen(AppController config) {
      super(601, config);
      this.gameState = config.gameState;
      String[] placeLabels = new String[]{Strings.get(244), Strings.get(245)};
      Image[] placeIcons = new Image[]{ImageLoader.get("/i/general/house.png"), ImageLoader.get("/i/general/intersection.png")};
      this.addressMode = 0;
      this.pages = new Routable[4];
      this.onEdit = false;
      this.recentPlacesOpen = false;
      this.flags = 127;
   }

   public final void onEnter() {
      super.onEnter();
      CountryStore.getSelectedCountry();
   }

   /**
    * Starts a new pick with page as the only level, clears detail and extra, and shows the menu
    * screen 600 that belongs to this picker.
    */
   public final void pushScreen(Routable page) {
      this.onEdit = false;
      detail = "";
      extra = "";
      this.level = 0;
      this.pages[0] = page;
      this.menuScreen = super.parent.lookupScreenWith(600, this);
      // the menu an earlier pick left on the stack goes (its pages are reset above): one copy for level 0, one pop
      while(super.parent.screenStack.stack.removeElement(this.menuScreen)) {
      }

      super.parent.pushScreen(this.menuScreen);
   }

   /**
    * Resets to a single page like pushScreen, but goes straight to the POI search instead of the
    * menu.
    */
   public final void pickPoiFor(Routable page) {
      this.onEdit = false;
      detail = "";
      extra = "";
      this.level = 0;
      this.pages[0] = page;
      this.openPoiSearch();
   }

   /**
    * Stacks at most four pages (levels 0 to 3). At level 3 the page is dropped and the level is
    * returned unchanged. The menu screen is looked up here if pushScreen has not run yet.
    */
   public final int pushLevel(Routable page) {
      if (this.level < 3) {
         ++this.level;
         this.pages[this.level] = page;
         if (this.menuScreen == null) {
            this.menuScreen = super.parent.lookupScreenWith(600, this);
         }

         super.parent.pushScreen(this.menuScreen);
      }

      return this.level;
   }

   public final boolean canPushLevel() {
      return this.level < 3;
   }

   /**
    * Clears the top slot so that pages[level] again names the page below.
    */
   public final void popLevel() {
      this.pages[this.level] = null;
      --this.level;
   }

   public final void cancelPick() {
      this.pages[this.level].execute();
   }

   /**
    * Returns null for an empty list as well as a missing one, so callers only have to check for
    * null.
    */
   public final DataValue[] getItems() {
      if (this.entries != null && this.entries.length > 0) {
         return this.entries;
      } else {
         return null;
      }
   }

   /**
    * Chooses text 531 for place pages (types 6, 7 and 13) and 501 otherwise. With GPS on, a valid
    * fix, a page of type 13 or 6, and either no current item or no secondary action, it uses 328
    * or 327 instead. For example, a type-6 page with a fix and no current item gives 328.
    */
   public final String getActionLabel() {
      String label = null;
      boolean placeType = false;
      int type;
      if (this.pages[this.level] != null && ((type = this.pages[this.level].getType()) == 6 || type == 7 || type == 13)) {
         placeType = true;
      }

      int textId = placeType ? 531 : 501;
      boolean secondary = super.parent.trySecondaryAction(false);
      DataValue current = this.gameState.currentItem;
      int pageType;
      if (Settings.gpsEnabled && super.parent.gameState.coordinates.isValid() && this.pages[this.level] != null
            && ((pageType = this.pages[this.level].getType()) == 13 || pageType == 6) && (current == null || !secondary)) {
         textId = placeType ? 328 : 327;
      }

      if (textId > -1) {
         label = Strings.get(textId);
      }

      return label;
   }

   public final String getCurrentName() {
      return this.pages[this.level].getLabel();
   }

   public final String getCurrentDescription() {
      String description = null;
      if (this.pages[this.level] != null) {
         description = this.pages[this.level].getDescription();
      }

      return description;
   }

   public static int getSelectedIndex() {
      return selectedIndex;
   }

   public static String[] getLabels() {
      return labels;
   }

   public static Image[] getIcons() {
      return icons;
   }

   /**
    * true returns the street history and false returns the city history.
    */
   public static String[] getHistory(boolean streets) {
      return streets ? CountryStore.getStreets() : CountryStore.getCities();
   }

   /**
    * Rebuilds the lists only when a group is already loaded and the new one differs. The return
    * value tells the caller whether the labels changed.
    */
   public static boolean changeCountry(String group) {
      boolean changed = false;
      if (group != null && currentGroup != null && !group.equals(currentGroup)) {
         loadCountry(group);
         changed = true;
      }

      return changed;
   }

   /**
    * Searches labels from baseIndex, then maps the index back into the group's row. For example,
    * with baseIndex 3 and a match at 5, the entry is row[2]. The new selection is saved at once.
    */
   public static void selectByName(String name) {
      int found = -1;

      for(int index = baseIndex; index < labels.length; ++index) {
         if (labels[index].equals(name)) {
            found = index;
            break;
         }
      }

      if (found >= baseIndex && labels != null && found < labels.length) {
         CountryTable table = DataCache.getInstance().getCountryData();
         CountryEntry[] row = table.getRowByName(currentGroup);
         selectedIndex = found;
         CountryEntry entry = row[found - baseIndex];
         currentEntry = entry;
         selectedKey = entry.key;
         CountryStore.setSelectedCountry(selectedKey);
      }

   }

   /**
    * Validates first. Without a selected country the error is 102. An empty city needs a postcode
    * when Flags.countryFlag is non-zero (error 104), and is otherwise error 103. Errors are shown
    * for 3000 ms, and no request is sent.
    */
   public final void submitForm(String city, String street, String houseNumber, String crossStreet, String postcode) {
      this.onEdit = false;
      detail = "";
      extra = "";
      String error = null;
      if (currentEntry == null) {
         error = Strings.get(102);
      } else if (city == null || city.trim().length() == 0) {
         if (Flags.countryFlag != 0) {
            if (postcode == null || postcode.trim().length() == 0) {
               error = Strings.get(104);
            }
         } else {
            error = Strings.get(103);
         }
      }

      if (error == null) {
         int order = this.addressMode;
         this.title = Strings.get(169);
         this.titleId = 242;
         this.entries = null;
         this.addressRequest = new ProfileData();
         ProfileData data = this.addressRequest;
         // For Israel, a fixed name and code replace the selected entry's code and key.
         if (ServerConfig.israelCountry) {
            data.name = "ms5_israel";
            data.postcode = "IL--";
         } else {
            data.name = currentEntry.code;
            data.postcode = currentEntry.key;
         }

         data.street = detail == null ? "" : detail;
         data.city = extra == null ? "" : extra;
         // ProfileData fields carry the form values: phone holds the city, website the street,
         // notes the house number, hours the cross street and extra the postcode.
         data.phone = city == null ? "" : city;
         data.website = street == null ? "" : street;
         data.notes = houseNumber == null ? "" : houseNumber;
         data.hours = crossStreet == null ? "" : crossStreet;
         data.extra = postcode == null ? "" : postcode;
         data.active = false;
         // the intersection form (layout 2) with an empty cross street: street and cross street swap
         if (addressOrder[order] == 2 && data.hours.length() == 0) {
            String swap = data.hours;
            data.hours = data.website;
            data.website = swap;
         }

         // The prompt is shown before submitting, so it is up when a reply or an error dismisses
         // it.
         super.parent.showPrompt(this, Strings.get(139));
         this.addressRequest.id = 0;
         this.addressRequest.kind = 19;
         super.parent.getSession().submit(this.addressRequest, this, 50);
         // City and street are added to the history once the request is submitted, before any
         // reply.
         CountryStore.addCity(city);
         CountryStore.addStreet(street);
      } else {
         super.parent.showMessageTimed("", error, 4, 3000);
      }

   }

   /**
    * Pages of kind 1 get the item as a packet, unless it is the current item and the secondary
    * action is refused. Any other page handles the item directly.
    */
   public final void useItem(int index) {
      if (index >= 0 && this.entries != null && index < this.entries.length) {
         DataValue item = this.entries[index];
         selectItem(item);
         Routable page = this.pages[this.level];
         if (page.getKind() == 1) {
            if (item != this.gameState.currentItem || super.parent.trySecondaryAction(true)) {
               super.parent.sendPacket(item, page);
            }
         } else {
            page.handleItem(item);
         }
      }
   }

   public final void sendBySms(int index) {
      if (index >= 0 && this.entries != null && index < this.entries.length) {
         DataValue item = this.entries[index];
         selectItem(item);
         String text = "";
         // Only named items (kind 13) and label items (kind 15) add their text to the message.
         if (item.kind == 13 || item.kind == 15) {
            text = item.getText(false);
         }

         super.parent.sendPlaceBySms(text, null, item);
      }
   }

   public final void showDetails(int index) {
      if (index >= 0 && this.entries != null && index < this.entries.length) {
         DataValue item = this.entries[index];
         super.parent.sendPacket(item, this.pages[this.level]);
      }
   }

   /**
    * Before the form opens, a source page (type 2) is prefilled from currentFrom when it differs
    * from the current item, and a destination page (type 3) from currentTo when its kind is not
    * -1. selectItem then aligns the country with that item.
    */
   public final void openAddressForm() {
      this.selectedItem = null;
      this.onEdit = false;
      Routable page = this.pages[this.level];
      if (page.getType() == 2) {
         if (this.gameState.currentFrom != this.gameState.currentItem) {
            this.selectedItem = this.gameState.currentFrom;
         }
      } else if (page.getType() == 3 && this.gameState.currentTo.kind != -1) {
         this.selectedItem = this.gameState.currentTo;
      }

      if (this.selectedItem != null) {
         selectItem(this.selectedItem);
      }

      super.parent.pushScreenById(601, this);
   }

   public final void openPoiSearch() {
      AppController controller = super.parent;
      Routable page = this.pages[this.level];
      controller.openRequest(page, "main", null);
   }

   public final void openMyPlaces() {
      super.parent.handleDeferred(this.pages[this.level]);
   }

   /**
    * Cases are tried in order: a kind-1 page gets the current item as a packet, then the current
    * item is used if the secondary action is allowed, then a GPS marker is used for page types 13
    * and 6. Every other case shows the network error.
    */
   public final void useCurrentLocation() {
      Routable page = this.pages[this.level];
      boolean fallback = false;
      boolean secondary = super.parent.trySecondaryAction(false);
      DataValue current = this.gameState.currentItem;
      if (page.getKind() == 1) {
         super.parent.sendPacket(current, page);
      } else if (current != null && secondary) {
         page.handleItem(current);
      } else if (Settings.gpsEnabled && super.parent.gameState.coordinates.isValid()) {
         if (this.pages[this.level] != null) {
            int type;
            if ((type = this.pages[this.level].getType()) != 13 && type != 6) {
               fallback = true;
            } else {
               // item built from the current GPS position
               DataValue here = new MapMarker((byte)16);
               Coordinates position = new Coordinates();
               position.copyFrom(super.parent.gameState.coordinates);
               here.y = position.y;
               here.x = position.x;
               page.handleItem(here);
            }
         } else {
            fallback = true;
         }
      } else {
         fallback = true;
      }

      if (fallback) {
         super.parent.showNetworkError();
      }

   }

   public final void openInbox() {
      Routable page = this.pages[this.level];
      super.parent.notifyCallback(page);
   }

   /**
    * Takes the name and phone of kind-13 items, or the text and phone of kind-15 items, with empty
    * strings for other kinds, and passes them to the place screen registered as 650. The note is
    * always empty.
    */
   public final void saveToMyPlaces(int index) {
      if (index >= 0 && this.entries != null && index < this.entries.length) {
         DataValue item = this.entries[index];
         selectItem(item);
         String key = "";
         String value = "";
         String note = "";
         if (item.kind == 13) {
            NamedItem named = (NamedItem)item;
            key = named.name;
            value = named.phone;
         } else if (item.kind == 15) {
            LabelItem labelItem = (LabelItem)item;
            key = labelItem.text;
            value = labelItem.phone;
         }

         AppController controller = super.parent;
         LocationScreen screen = (LocationScreen)controller.getRegistered(650);
         screen.submitEntry(item, 602, key, note, value);
      }
   }

   public final void showOnMap(int index) {
      if (index >= 0 && this.entries != null && index < this.entries.length) {
         DataValue item = this.entries[index];
         selectItem(item);
         super.parent.showOnMap(item);
      }
   }

   /**
    * Stores the action and index so that onAction or onBack can act on the answer from the
    * confirmation page. The entry's text replaces <LOCATION> in message 65.
    */
   public final void confirmRemove(int index) {
      String text = Strings.format(65, "<LOCATION>", this.entries[index].getText(false));
      this.pendingAction = 1;
      this.pendingIndex = index;
      super.parent.openPage(text, this);
   }

   /**
    * Marks the recent list as open so that onItemLoaded refreshes entries from the store.
    */
   public final void openRecentPlaces() {
      this.title = Strings.get(165);
      this.titleId = 241;
      this.entries = CountryStore.getItems();
      this.recentPlacesOpen = true;
      super.parent.pushScreenById(602, this);
   }

   /**
    * MenuDispatcher gets the first chance to handle the code. Only when it declines is the prompt
    * dismissed and the error label shown.
    */
   public final void errorReceived(ServerRequest connection, byte code, String message) {
      if (!MenuDispatcher.handleCommand(code, connection, this)) {
         super.parent.dismissIfCurrent(false);
         String text = MenuDispatcher.lookupLabel(code, message);
         super.parent.showMessage(null, text, 4);
      }
   }

   /**
    * Only code 4 is handled. Its payload is two ignored ints, a count, and then that many items,
    * each with a leading kind byte: 13 gives a NamedItem, 15 a LabelItem, and anything else a
    * MapMarker of that kind. A parse failure is reported as error code -2 and nothing is shown.
    */
   public final void responseReceived(ServerRequest connection, byte code, byte[] data) {
      switch(code) {
      case 4:
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
         try {
            stream.readInt();
            stream.readInt();
            int count = stream.readInt();
            this.entries = new DataValue[count];

            for(int index = 0; index < count; ++index) {
               byte kind;
               DataValue item;
               if ((kind = stream.readByte()) == 13) {
                  item = new NamedItem();
               } else if (kind == 15) {
                  item = new LabelItem();
               } else {
                  item = new MapMarker(kind);
               }

               item.read(stream, false, 1);
               this.entries[index] = item;
            }
         } catch (Exception ignored) {
            errorReceived(connection, (byte)-2, null);
            return;
         }

         super.parent.dismissIfCurrent(false);
         // Search results are not the recent list, so later onItemLoaded calls leave them alone.
         this.recentPlacesOpen = false;
         super.parent.pushScreenById(602, this);
         break;
      default:
         break;
      }
   }

   public final void requestCancelled() {
   }

   public final void endOfResponse(ServerRequest connection) {
   }

   /**
    * Aborts the pending address request, then dismisses the prompt and returns the controller to
    * idle.
    */
   public final void onFinished(boolean cancelled) {
      super.parent.getSession().abortRequest(this.addressRequest);
      super.parent.dismissIfCurrent(true);
      super.parent.onIdle();
   }

   public final void setMenuFlags(int flags) {
      this.flags = flags;
   }

   /**
    * Bit 128 counts only for type-13 pages, and every other page type is never city-only.
    */
   public final boolean isCityOnly() {
      return this.pages[this.level].getType() == 13 ? (this.flags & 128) != 0 : false;
   }

   /**
    * The flag bits used for type-13 pages are: 1 address search, 4 current location, 8 recent
    * places, 16 my places, 32 inbox and 128 city only.
    */
   public final boolean canOpenMyPlaces() {
      int type;
      if ((type = this.pages[this.level].getType()) == 13) {
         return (this.flags & 16) != 0;
      } else {
         return type != 4;
      }
   }

   public final boolean canSearchPoi() {
      int type;
      return (type = this.pages[this.level].getType()) != 6 && type != 7 && type != 13;
   }

   public final boolean canUseCurrentLocation() {
      Navigable navigable;
      // A position is available when the navigable reports a non-zero position, or when GPS is on
      // and the fix is valid.
      boolean enabled = (navigable = super.parent.gameState.navigable) != null && navigable.getPosition() != 0 || Settings.gpsEnabled && super.parent.gameState.coordinates.isValid();
      if (enabled) {
         int type;
         if ((type = this.pages[this.level].getType()) == 13) {
            enabled = (this.flags & 4) != 0;
         } else {
            enabled = type != 3 && type != 7 && type != 1 && type != 12;
         }
      }

      return enabled;
   }

   public final boolean hasCallInAddress() {
      int type = this.pages[this.level].getType();
      return ServerConfig.hasParam((short)20) && type == 1;
   }

   public final boolean canSearchAddress() {
      return this.pages[this.level].getType() == 13 ? (this.flags & 1) != 0 : true;
   }

   public final boolean canOpenRecentPlaces() {
      return this.pages[this.level].getType() == 13 ? (this.flags & 8) != 0 : true;
   }

   public final boolean canOpenInbox() {
      if (this.pages[this.level].getType() == 13) {
         return (this.flags & 32) != 0;
      } else {
         return this.pages[this.level].getType() != 1;
      }
   }

   public static String getSelectedKey() {
      return selectedKey;
   }

   public final void onItemLoaded(DataValue item) {
      if (item != null) {
         selectItem(item);
      }

      if (this.recentPlacesOpen) {
         this.recentPlacesChanged = true;
         this.entries = CountryStore.getItems();
      }

   }

   /**
    * For a confirmed removal: removes and saves the entry, refreshes the open recent list, then
    * closes the confirmation page.
    */
   public final void onAction() {
      if (1 == this.pendingAction) {
         CountryStore.remove(this.pendingIndex);
         CountryStore.save();
         this.onItemLoaded(null);
         super.parent.popAndShow(1);
      }
   }

   public final void onBack() {
      if (1 == this.pendingAction) {
         super.parent.popAndShow(1);
      }
   }
}
