/*
 * Shows the entries of the owning SmsPanel as a selectable list, with one of two icons chosen by
 * each entry's read flag and a label taken from its subject or, when that is empty, from its
 * place. Eight menu commands are built once in buildLayout, and handleCommand identifies them by
 * their position in the array, passing the selected row's index to the panel. rebuildItems runs on
 * start and on reloadAndRepaint, and it also decides which commands are enabled. Each selection
 * change re-evaluates command 4 from the selected entry's address.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MessageActionsScreen extends BaseScreen {
   private Image smsIcon = null;
   private Image smsOpenIcon = null;
   /**
    * Cast from the constructor's owner argument, so constructing with any other owner type throws
    * ClassCastException.
    */
   private SmsPanel store;
   /**
    * The array position is what gives each command its meaning in handleCommand; slot 3 may be
    * null, so every loop over this array checks for null.
    */
   private MenuCommand[] buttons;

   public MessageActionsScreen(int id, ScreenBase owner) {
      super(id, Strings.get(177), 1, false);
      this.store = (SmsPanel)owner;
   }

   public final void buildLayout() {
      super.buildLayout();
      super.clearItems();
      super.setMenuTextId(304);
      this.smsIcon = ImageLoader.get("/i/general/sms.png");
      this.smsOpenIcon = ImageLoader.get("/i/general/sms_open.png");
      this.buttons = new MenuCommand[8];
      // The order of these ids must match the case numbers in handleCommand.
      short[] ids = new short[]{476, 394, 377, 374, 397, 444, 375, 387};

      for(int i = 0; i < 8; ++i) {
         this.buttons[i] = new MenuCommand(ids[i]);
      }

      // Command 3 is kept only when both Colors flags are set; otherwise its slot is nulled and it
      // is never added.
      if (Colors.enabled && Colors.extended) {
         this.buttons[3].position = 1;
      } else {
         this.buttons[3] = null;
      }

      for(int i = 0; i < 8; ++i) {
         if (this.buttons[i] != null) {
            this.addCommand(this.buttons[i]);
         }
      }

      this.addSoftKey(11);
      this.addSoftKey(0);
      this.addSoftKey(6);
   }

   protected final void onStart() {
      this.rebuildItems();
      super.onStart();
   }

   public final void onStop() {
      this.clearItems();
   }

   public final void reloadAndRepaint() {
      this.rebuildItems();
      this.refreshLayout();
   }

   protected final void onSelectionChanged() {
      super.onSelectionChanged();
      this.updateReplyState(true);
   }

   /**
    * Enables command 4 only when the selected entry has a non-empty address; with no selection, or
    * when entryAt returns null, nothing changes. A false argument lets rebuildItems skip the
    * refresh because it makes its own refresh call at the end.
    */
   private void updateReplyState(boolean refresh) {
      Cell cell;
      MessageEntry entry;
      if ((cell = this.getSelectedItem()) != null && (entry = this.store.entryAt(cell.index)) != null) {
         if (this.buttons[4] != null) {
            this.buttons[4].enabled = entry.address != null && entry.address.length() > 0;
         }

         if (refresh) {
            this.refreshCommands();
         }
      }
   }

   public final void handleCommand(MenuCommand command) {
      int index = -1;
      // Matching is by reference, so only the exact instances created in buildLayout are
      // recognised; an unmatched command keeps index -1 and reaches the default branch.
      for(int i = 0; i < 8; ++i) {
         if (command == this.buttons[i]) {
            index = i;
            break;
         }
      }

      // Every case except 5 reads this cell's index, which is the entry's position in the panel's
      // entries array.
      Cell cell = this.getSelectedItem();
      switch(index) {
      case 0:
         this.store.openEntry(cell.index);
         return;
      case 1:
         this.controller.showOnMap(this.store.entryAt(cell.index).place);
         return;
      case 2:
         this.store.showDetails(cell.index);
         return;
      case 3:
         this.store.forwardEntry(cell.index);
         return;
      case 4:
         this.store.replyToEntry(cell.index);
         return;
      case 5:
         this.store.compose(true);
         return;
      case 6:
         this.store.shareEntry(cell.index);
         return;
      case 7:
         this.store.deleteEntry(cell.index);
         return;
      default:
         super.handleCommand(command);
      }
   }

   public final void onItemSelected(Cell cell) {
      this.store.openEntry(cell.index);
   }

   private void rebuildItems() {
      // Read before the list is cleared so that a change in the value can shift the restored
      // selection.
      int oldCount = this.getMinHeight();
      short selected = -1;
      Cell cell;
      if ((cell = this.getSelectedItem()) != null) {
         selected = cell.index;
      }

      super.clearItems();

      // All commands are disabled first, and command 5 is the only one re-enabled when the panel
      // returns no entries.
      for(int i = 0; i < 8; ++i) {
         if (this.buttons[i] != null) {
            this.buttons[i].enabled = false;
         }
      }

      this.buttons[5].enabled = true;
      MessageEntry[] entries;
      if ((entries = this.store.entries()) != null) {
         Cell[] cells = new Cell[entries.length];
         int length = entries.length;

         for(int i = 0; i < length; ++i) {
            MessageEntry entry = entries[i];
            Image icon = entry.read ? this.smsOpenIcon : this.smsIcon;
            String label;
            if ((label = entry.subject) == null || label.length() == 0) {
               label = entry.place.getText(false);
            }

            // The cell index is the array position, which entryAt and the panel's other calls use
            // to locate the entry.
            cells[i] = new Cell(this, i, icon, label, 3);
         }

         super.setItems(cells);
         if (selected >= 0) {
            int index = selected;
            int newCount;
            // keep the same entry selected when new ones were added in front
            if ((newCount = this.getMinHeight()) > oldCount) {
               // Example: with row 2 selected, an old value of 5 and a new value of 7, the focus
               // moves to row 4.
               index += newCount - oldCount;
            }

            if (index >= 0) {
               // The index is clamped to the last row; for example, index 8 with 6 entries becomes
               // 5.
               if (index >= length) {
                  index = length - 1;
               }

               this.moveFocusTo(this.getItemAt(index), false);
            }
         }

         for(int i = 0; i < 8; ++i) {
            if (this.buttons[i] != null) {
               this.buttons[i].enabled = true;
            }
         }

         this.updateReplyState(false);
      }

      this.refreshCommands();
   }
}
