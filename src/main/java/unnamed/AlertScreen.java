package unnamed;

/*
 * Ad 651: the editor of a place of My places (LocationScreen.record): its address above, the name (216) and
 * the phone number (218) to type, Save (375). Save sends the place to the server through RouteScreen (handler
 * 652) as a ResultMessage (a place saved before goes by its stamp, so the server replaces it); the answer
 * (LocationScreen.onMessage) stores it with the server's stamp. Without handler 652 it is stored at once.
 */
public final class AlertScreen extends BaseScreen {
   private final LocationScreen owner;
   private FormField nameField;
   private FormField phoneField;
   private FormOptionItem saveButton;
   private MenuCommand saveCommand;

   public AlertScreen(int id, ScreenBase handler) {
      super(id, Strings.get(648), 2);
      this.owner = (LocationScreen)handler;
   }

   public final void buildLayout() {
      super.buildLayout();
      super.clearItems();
      this.nameField = new FormField(this, 0, -1);
      this.nameField.setText(Strings.getText(216), 0);
      this.nameField.setStyle(1, 0, 0, 0);
      this.phoneField = new FormField(this, 1, -1);
      this.phoneField.setText(Strings.getText(218), 0);
      this.phoneField.setStyle(1, 0, 0, 0);
      this.phoneField.inputType = 11;
      this.saveButton = new FormOptionItem(this, 2);
      this.saveButton.setStyle(1, 0, 0, 0);
      this.saveButton.setTextId(375, 1, -1);
      this.saveButton.setSize(this.width >> 2, -1);
      this.addItem(this.nameField);
      this.addItem(this.phoneField);
      this.addItem(this.saveButton);
      this.saveCommand = new MenuCommand((short)375);
      this.addCommand(this.saveCommand);
      this.addSoftKey(6);
   }

   /** Pushed: shows the place being edited. */
   public final void onPush() {
      super.onPush();
      SaveRecord record = this.owner.record;
      if (record != null) {
         super.showHeader(record.data.getText(false), -1);
         this.nameField.setText(record.name);
         this.phoneField.setText(record.phone);
      }
      super.moveFocusTo(this.nameField, false);
   }

   public final void handleCommand(MenuCommand command) {
      if (command == this.saveCommand) {
         this.save();
      } else {
         super.handleCommand(command);
      }
   }

   protected final void onItemSelected(Cell cell) {
      if (cell.index == 2) {
         this.save();
      }
   }

   private void save() {
      SaveRecord record = this.owner.record;
      if (record == null) {
         return;
      }
      record.name = this.nameField.text2 == null ? "" : this.nameField.text2;
      record.phone = this.phoneField.text2 == null ? "" : this.phoneField.text2;
      if (this.owner.syncHandler != null) {
         ResultMessage message = new ResultMessage();
         message.clear();
         if (record.timestamp > 0) {
            message.requestStamps[0] = record.timestamp;
            message.count = 1;
         }
         message.records[0] = record;
         message.recordCount = 1;
         ((RouteScreen)this.owner.syncHandler).send(message, this.owner, true);
      } else {
         this.owner.saveRecord(true);
      }
   }
}
