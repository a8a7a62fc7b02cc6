package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class CountryScreen extends ScreenBase implements Listener, Callback, TimerCallback {
   private static final byte[] addressOrder = new byte[]{1, 2};
   private static CountryEntry currentEntry;
   private static String currentKey;
   private static String loadedKey;
   private static String detail;
   private static String extra;
   private static int selectedIndex = -1;
   private static int baseIndex;
   private static String[] labels;
   private static Image[] icons;
   private int pendingAction;
   private int pendingIndex;
   private int flags;
   public int titleId;
   public String title;
   private DataValue[] entries;
   private DataValue selectedItem;
   public int hoverIndex;
   private ProfileData actionData;
   private NavigationState gameState;
   private Command2 actionTarget;
   private int reloadFlag;
   private Routable[] pages;
   private boolean onEdit;
   public boolean itemsChanged;
   public boolean itemListOpen;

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
      if ((group = entry.group) != null && currentKey != null && currentKey.equals(group)) {
         if (!key.equals(loadedKey)) {
            CountryEntry found = table.findEntry(key);
            String label = found.label;

            for(int index = baseIndex; index < labels.length; ++index) {
               if (label.equals(labels[index])) {
                  selectedIndex = index;
                  break;
               }
            }

            loadedKey = key;
            currentEntry = found;
         }
      } else {
         loadedKey = key;
         loadCountry(group);
      }

      if (save) {
         CountryStore.setSelectedCountry(loadedKey);
      }

   }

   public static final void selectItem(DataValue item) {
      if (CountryStore.handleSelect(item)) {
         updateSelection(false);
      }

   }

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

      String key = loadedKey;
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

      CountryEntry selected = row[0];
      int selection = position;

      for(int index = 0; index < row.length; ++index) {
         CountryEntry rowEntry = row[index];
         names[position] = rowEntry.label;
         images[position] = rowEntry.image == null ? Image.createImage(rowEntry.imageData, 0, rowEntry.imageData.length) : rowEntry.image;
         ++position;
      }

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

      baseIndex = firstEntry;
      selectedIndex = selection;
      currentKey = name;
      loadedKey = key;
      labels = names;
      icons = images;
      currentEntry = selected;
   }

   public CountryScreen(AppController config) {
      super(601, config);
      this.gameState = ((AppController)config).gameState;
      String[] placeLabels = new String[]{Strings.get(244), Strings.get(245)};
      Image[] placeIcons = new Image[]{ImageLoader.get("/i/general/house.png"), ImageLoader.get("/i/general/intersection.png")};
      this.hoverIndex = 0;
      this.pages = new Routable[4];
      this.onEdit = false;
      this.itemListOpen = false;
      this.flags = 127;
   }

   public final void onEnter() {
      super.onEnter();
      CountryStore.getSelectedCountry();
   }

   public final void pushScreen(Routable page) {
      this.onEdit = false;
      detail = "";
      extra = "";
      this.reloadFlag = 0;
      this.pages[0] = page;
      this.actionTarget = super.parent.lookupScreenWith(600, this);
      // the menu an earlier pick left on the stack goes (its pages are reset above): one copy for level 0, one pop
      while(super.parent.screenStack.stack.removeElement(this.actionTarget)) {
      }

      super.parent.pushScreen(this.actionTarget);
   }

   public final void replaceScreen(Routable page) {
      this.onEdit = false;
      detail = "";
      extra = "";
      this.reloadFlag = 0;
      this.pages[0] = page;
      this.openMainMenu();
   }

   public final int pushScreenDepth(Routable page) {
      if (this.reloadFlag < 3) {
         ++this.reloadFlag;
         this.pages[this.reloadFlag] = page;
         if (this.actionTarget == null) {
            this.actionTarget = super.parent.lookupScreenWith(600, this);
         }

         super.parent.pushScreen(this.actionTarget);
      }

      return this.reloadFlag;
   }

   public final boolean canPush() {
      return this.reloadFlag < 3;
   }

   public final void popScreen() {
      this.pages[this.reloadFlag] = null;
      --this.reloadFlag;
   }

   public final void disposeCurrent() {
      this.pages[this.reloadFlag].execute();
   }

   public final DataValue[] getItems() {
      if (this.entries != null && this.entries.length > 0) {
         return this.entries;
      } else {
         return null;
      }
   }

   public final String getActionLabel() {
      String label = null;
      boolean placeType = false;
      int type;
      if (this.pages[this.reloadFlag] != null && ((type = this.pages[this.reloadFlag].getType()) == 6 || type == 7 || type == 13)) {
         placeType = true;
      }

      int textId = placeType ? 531 : 501;
      boolean secondary = ((AppController)super.parent).trySecondaryAction(false);
      DataValue current = this.gameState.currentItem;
      int pageType;
      if (Settings.gpsEnabled && ((AppController)super.parent).gameState.coordinates.isValid() && this.pages[this.reloadFlag] != null
            && ((pageType = this.pages[this.reloadFlag].getType()) == 13 || pageType == 6) && (current == null || !secondary)) {
         textId = placeType ? 328 : 327;
      }

      if (textId > -1) {
         label = Strings.get(textId);
      }

      return label;
   }

   public final String getCurrentName() {
      return this.pages[this.reloadFlag].getLabel();
   }

   public final String getCurrentDescription() {
      String description = null;
      if (this.pages[this.reloadFlag] != null) {
         description = this.pages[this.reloadFlag].getDescription();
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

   public static String[] getCountryNames(boolean selectedOnly) {
      return selectedOnly ? CountryStore.getStreets() : CountryStore.getCities();
   }

   public static boolean changeCountry(String group) {
      boolean changed = false;
      if (group != null && currentKey != null && !group.equals(currentKey)) {
         loadCountry(group);
         changed = true;
      }

      return changed;
   }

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
         CountryEntry[] row = table.getRowByName(currentKey);
         selectedIndex = found;
         CountryEntry entry = row[found - baseIndex];
         currentEntry = entry;
         loadedKey = entry.key;
         CountryStore.setSelectedCountry(loadedKey);
      }

   }

   public final void submitForm(String phone, String website, String notes, String hours, String extraInfo) {
      this.onEdit = false;
      detail = "";
      extra = "";
      String error = null;
      if (currentEntry == null) {
         error = Strings.get(102);
      } else if (phone == null || phone.trim().length() == 0) {
         if (Flags.countryFlag != 0) {
            if (extraInfo == null || extraInfo.trim().length() == 0) {
               error = Strings.get(104);
            }
         } else {
            error = Strings.get(103);
         }
      }

      if (error == null) {
         int order = this.hoverIndex;
         this.title = Strings.get(169);
         this.titleId = 242;
         this.entries = null;
         this.actionData = new ProfileData();
         ProfileData data = this.actionData;
         if (ServerConfig.israelCountry) {
            data.name = "ms5_israel";
            data.postcode = "IL--";
         } else {
            data.name = currentEntry.code;
            data.postcode = currentEntry.key;
         }

         data.street = detail == null ? "" : detail;
         data.city = extra == null ? "" : extra;
         data.phone = phone == null ? "" : phone;
         data.website = website == null ? "" : website;
         data.notes = notes == null ? "" : notes;
         data.hours = hours == null ? "" : hours;
         data.extra = extraInfo == null ? "" : extraInfo;
         data.active = false;
         // layout 2 with an empty hours field: swap website and hours
         if (addressOrder[order] == 2 && data.hours.length() == 0) {
            String swap = data.hours;
            data.hours = data.website;
            data.website = swap;
         }

         super.parent.showPrompt(this, Strings.get(139));
         this.actionData.id = 0;
         this.actionData.kind = 19;
         ((AppController)super.parent).getSession().submit(this.actionData, this, 50);
         CountryStore.addCity(phone);
         CountryStore.addStreet(website);
      } else {
         super.parent.showMessageTimed("", error, 4, 3000);
      }

   }

   public final void useItem(int index) {
      if (index >= 0 && this.entries != null && index < this.entries.length) {
         DataValue item = this.entries[index];
         selectItem(item);
         Routable page = this.pages[this.reloadFlag];
         if (page.getKind() == 1) {
            if (item != this.gameState.currentItem || ((AppController)super.parent).trySecondaryAction(true)) {
               super.parent.sendPacket(item, page);
            }
         } else {
            page.handleItem(item);
         }
      }
   }

   public final void openItemMenu(int index) {
      if (index >= 0 && this.entries != null && index < this.entries.length) {
         DataValue item = this.entries[index];
         selectItem(item);
         String text = "";
         if (item.kind == 13 || item.kind == 15) {
            text = item.getText(false);
         }

         ((AppController)super.parent).sendPlaceBySms(text, null, item);
      }
   }

   public final void previewItem(int index) {
      if (index >= 0 && this.entries != null && index < this.entries.length) {
         DataValue item = this.entries[index];
         super.parent.sendPacket(item, this.pages[this.reloadFlag]);
      }
   }

   public final void enterState() {
      this.selectedItem = null;
      this.onEdit = false;
      Routable page = this.pages[this.reloadFlag];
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

   public final void openMainMenu() {
      AppController controller = (AppController)super.parent;
      Routable page = this.pages[this.reloadFlag];
      controller.openRequest(page, "main", null);
   }

   public final void openAlternate() {
      ((AppController)super.parent).handleDeferred(this.pages[this.reloadFlag]);
   }

   public final void useCurrentLocation() {
      Routable page = this.pages[this.reloadFlag];
      boolean fallback = false;
      boolean secondary = ((AppController)super.parent).trySecondaryAction(false);
      DataValue current = this.gameState.currentItem;
      if (page.getKind() == 1) {
         super.parent.sendPacket(current, page);
      } else if (current != null && secondary) {
         page.handleItem(current);
      } else if (Settings.gpsEnabled && ((AppController)super.parent).gameState.coordinates.isValid()) {
         if (this.pages[this.reloadFlag] != null) {
            int type;
            if ((type = this.pages[this.reloadFlag].getType()) != 13 && type != 6) {
               fallback = true;
            } else {
               // item built from the current GPS position
               DataValue here = new MapMarker((byte)16);
               Coordinates position = new Coordinates();
               position.copyFrom(((AppController)super.parent).gameState.coordinates);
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
         ((AppController)super.parent).showNetworkError();
      }

   }

   public final void openDetails() {
      Routable page = this.pages[this.reloadFlag];
      ((AppController)super.parent).notifyCallback(page);
   }

   public final void showInfo(int index) {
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

         AppController controller = (AppController)super.parent;
         LocationScreen screen = (LocationScreen)controller.getRegistered(650);
         screen.submitEntry(item, 602, key, note, value);
      }
   }

   public final void removeItem(int index) {
      if (index >= 0 && this.entries != null && index < this.entries.length) {
         DataValue item = this.entries[index];
         selectItem(item);
         ((AppController)super.parent).showOnMap(item);
      }
   }

   public final void confirmRemove(int index) {
      String text = Strings.format(65, "<LOCATION>", this.entries[index].getText(false));
      this.pendingAction = 1;
      this.pendingIndex = index;
      ((AppController)super.parent).openPage(text, this);
   }

   public final void loadItems() {
      this.title = Strings.get(165);
      this.titleId = 241;
      this.entries = CountryStore.getItems();
      this.itemListOpen = true;
      super.parent.pushScreenById(602, this);
   }

   public final void errorReceived(Connection2 connection, byte code, String message) {
      if (!MenuDispatcher.handleCommand(code, connection, this)) {
         super.parent.dismissIfCurrent(false);
         String text = MenuDispatcher.lookupLabel(code, message);
         super.parent.showMessage(null, text, 4);
      }
   }

   public final void responseReceived(Connection2 connection, byte code, byte[] data) {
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
         this.itemListOpen = false;
         super.parent.pushScreenById(602, this);
         break;
      default:
         break;
      }
   }

   public final void requestCancelled() {
   }

   public final void endOfResponse(Connection2 connection) {
   }

   public final void onFinished(boolean cancelled) {
      ((AppController)super.parent).getSession().abortRequest(this.actionData);
      super.parent.dismissIfCurrent(true);
      super.parent.onIdle();
   }

   public final void setHoldFlags(int flags) {
      this.flags = flags;
   }

   public final boolean isRemovable() {
      return this.pages[this.reloadFlag].getType() == 13 ? (this.flags & 128) != 0 : false;
   }

   public final boolean canBuy() {
      int type;
      if ((type = this.pages[this.reloadFlag].getType()) == 13) {
         return (this.flags & 16) != 0;
      } else {
         return type != 4;
      }
   }

   public final boolean isConsumable() {
      int type;
      return (type = this.pages[this.reloadFlag].getType()) != 6 && type != 7 && type != 13;
   }

   public final boolean canShowMenu() {
      Navigable navigable;
      boolean enabled = (navigable = ((AppController)super.parent).gameState.navigable) != null && navigable.getPosition() != 0 || Settings.gpsEnabled && ((AppController)super.parent).gameState.coordinates.isValid();
      if (enabled) {
         int type;
         if ((type = this.pages[this.reloadFlag].getType()) == 13) {
            enabled = (this.flags & 4) != 0;
         } else {
            enabled = type != 3 && type != 7 && type != 1 && type != 12;
         }
      }

      return enabled;
   }

   public final boolean isSpecial() {
      int type = this.pages[this.reloadFlag].getType();
      return ServerConfig.hasParam((short)20) && type == 1;
   }

   public final boolean canEdit() {
      return this.pages[this.reloadFlag].getType() == 13 ? (this.flags & 1) != 0 : true;
   }

   public final boolean canDelete() {
      return this.pages[this.reloadFlag].getType() == 13 ? (this.flags & 8) != 0 : true;
   }

   public final boolean canMove() {
      if (this.pages[this.reloadFlag].getType() == 13) {
         return (this.flags & 32) != 0;
      } else {
         return this.pages[this.reloadFlag].getType() != 1;
      }
   }

   public static String getCurrentKey() {
      return loadedKey;
   }

   public final void onItemLoaded(DataValue item) {
      if (item != null) {
         selectItem(item);
      }

      if (this.itemListOpen) {
         this.itemsChanged = true;
         this.entries = CountryStore.getItems();
      }

   }

   public final void onAction() {
      if (1 == this.pendingAction) {
         CountryStore.remove(this.pendingIndex);
         CountryStore.save();
         this.onItemLoaded(null);
         ((AppController)super.parent).popAndShow(1);
      }
   }

   public final void onBack() {
      if (1 == this.pendingAction) {
         super.parent.popAndShow(1);
      }
   }
}
