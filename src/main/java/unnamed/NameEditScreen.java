package unnamed;

public final class NameEditScreen extends BaseScreen {
   private static final int margin = 8 * DisplayMetrics.scale / 100;
   private SmsSession draft = null;
   private FormOptionItem bodyField;
   private FormField subjectField;
   private FormField titleField;
   private Command3 saveCommand;
   private static String titleText = null;
   private static String subjectText = null;

   public NameEditScreen(int id, ScreenBase owner) {
      super(id, Strings.get(171), 2);
      this.draft = (SmsSession)owner;
      this.screenFlags = 0;
      this.extraHeight = 0;
   }

   public final void buildLayout() {
      super.buildLayout();
      super.clearItems();
      this.titleField = new FormField(this, 0, -1);
      this.titleField.setText(Strings.getText(275), 0);
      this.titleField.rowHeight += margin;
      this.titleField.setStyle(3, 0, 0, 0);
      this.subjectField = new FormField(this, 1, -1);
      this.subjectField.setText(Strings.getText(274), 0);
      this.subjectField.setStyle(1, 0, 0, 0);
      this.subjectField.inputType = 12;
      this.bodyField = new FormOptionItem(this, 2);
      this.bodyField.setStyle(1, 0, 0, 0);
      this.bodyField.rowHeight += margin << 1;
      this.bodyField.setTextId(384, 1, -1);
      this.bodyField.setSize(this.width >> 2, -1);
      this.addItem(this.subjectField);
      this.addItem(this.titleField);
      this.addItem(this.bodyField);
      this.addSoftKey(5);
      this.saveCommand = new Command3((short)384);
      this.addCommand(this.saveCommand);
      this.addSoftKey(9);
      this.addSoftKey(8);
      this.addSoftKey(0);
   }

   public final void onPush() {
      super.onPush();
      if ((titleText = this.draft.senderAddress).length() > 30) {
         titleText = titleText.substring(0, 30);
      }

      String text = titleText;
      int length = text.length();
      boolean searching = true;
      String shortened;
      // a full-length title is cut back to the last word break (else to 27 characters) and marked with an ellipsis
      if (length != 0 && length >= 30) {
         for (; length > 1 && searching; length--) {
            if ((text.charAt(length - 1) == ' ' || text.charAt(length - 1) == ',') && text.charAt(length - 2) != ','
                  && text.charAt(length - 2) != ' ' && 30 - length > 3) {
               searching = false;
            }
         }

         shortened = text.substring(0, searching ? 27 : length).concat("...");
      } else {
         shortened = text;
      }

      titleText = shortened;
      this.titleField.setText(titleText);
      this.subjectField.setText(subjectText);
      super.moveFocusTo(this.subjectField, true);
   }

   protected final void onPop() {
      super.onPop();
   }

   public final void handleCommand(Command3 command) {
      if (command == this.saveCommand) {
         if (this.validateInput()) {
            this.draft.sendMessage(subjectText, titleText);
         }
      } else {
         super.handleCommand(command);
      }
   }

   protected final void onItemSelected(Cell cell) {
      switch(cell.index) {
      case 2:
         if (this.validateInput()) {
            this.draft.sendMessage(subjectText, titleText);
         }
         break;
      default:
         break;
      }
   }

   private boolean validateInput() {
      boolean valid = true;
      subjectText = this.subjectField.text2;
      titleText = this.titleField.text2;
      if (subjectText == null || subjectText.length() <= 0) {
         super.moveFocusTo(this.subjectField, false);
         this.controller.showMessageTimed((String)null, Strings.get(96), 4, -1);
         valid = false;
      }

      return valid;
   }
}
