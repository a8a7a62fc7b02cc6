/*
 * Builds a form with a number field, a message field and a button, filled from the owning
 * SmsSession. onPush takes the session's message text, shortens it to fit 30 characters, and shows
 * it beside the last number that was validated. The save command and the button both call
 * validateInput, which copies both fields into the static phoneNumber and message. sendMessage is
 * called only when the number is non-empty. Because both values are static, they are shared by
 * every instance and survive from one push to the next.
 */
package unnamed;

public final class NameEditScreen extends BaseScreen {
   /**
    * Computed once at class load as 8 × scale / 100; the division is integer division applied
    * after the multiplication.
    */
   private static final int margin = 8 * DisplayMetrics.scale / 100;
   private SmsSession draft = null;
   private FormOptionItem sendButton;
   private FormField numberField;
   private FormField messageField;
   private MenuCommand saveCommand;
   private static String message = null;
   private static String phoneNumber = null;

   public NameEditScreen(int id, ScreenBase owner) {
      super(id, Strings.get(171), 2);
      this.draft = (SmsSession)owner;
      this.screenFlags = 0;
      this.extraHeight = 0;
   }

   public final void buildLayout() {
      super.buildLayout();
      super.clearItems();
      // Item indices are 0 for the message field, 1 for the number field and 2 for the button;
      // onItemSelected acts only on index 2, whatever order the items are added in.
      this.messageField = new FormField(this, 0, -1);
      this.messageField.setText(Strings.getText(275), 0);
      this.messageField.rowHeight += margin;
      this.messageField.setStyle(3, 0, 0, 0);
      this.numberField = new FormField(this, 1, -1);
      this.numberField.setText(Strings.getText(274), 0);
      this.numberField.setStyle(1, 0, 0, 0);
      this.numberField.inputType = 12;
      this.sendButton = new FormOptionItem(this, 2);
      this.sendButton.setStyle(1, 0, 0, 0);
      // The button row grows by twice the margin; by comparison, the message row grows by one
      // margin.
      this.sendButton.rowHeight += margin << 1;
      this.sendButton.setTextId(384, 1, -1);
      // The button is a quarter of the screen width wide.
      this.sendButton.setSize(this.width >> 2, -1);
      this.addItem(this.numberField);
      this.addItem(this.messageField);
      this.addItem(this.sendButton);
      this.addSoftKey(5);
      this.saveCommand = new MenuCommand((short)384);
      this.addCommand(this.saveCommand);
      this.addSoftKey(9);
      this.addSoftKey(8);
      this.addSoftKey(0);
   }

   public final void onPush() {
      super.onPush();
      // messageText must not be null here, because length() is called on it; anything longer than
      // 30 characters is first cut to 30.
      if ((message = this.draft.messageText).length() > 30) {
         message = message.substring(0, 30);
      }

      String text = message;
      int length = text.length();
      boolean searching = true;
      String shortened;
      // a full-length message is cut back to the last word break (else to 27 characters) and marked with an ellipsis
      if (length != 0 && length >= 30) {
         // A break qualifies only if the previous character is not also a space or comma and the
         // cut leaves more than 3 spare characters, i.e. length is below 27. The loop's decrement
         // still runs after a match, so the break character itself is dropped. Example: a space at
         // index 20 matches when length is 21, which gives substring(0, 20) plus the ellipsis.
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

      message = shortened;
      this.messageField.setText(message);
      this.numberField.setText(phoneNumber);
      super.moveFocusTo(this.numberField, true);
   }

   protected final void onPop() {
      super.onPop();
   }

   public final void handleCommand(MenuCommand command) {
      if (command == this.saveCommand) {
         if (this.validateInput()) {
            this.draft.sendMessage(phoneNumber, message);
         }
      } else {
         super.handleCommand(command);
      }
   }

   protected final void onItemSelected(Cell cell) {
      switch(cell.index) {
      case 2:
         if (this.validateInput()) {
            this.draft.sendMessage(phoneNumber, message);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Overwrites both static values with the fields' current text2, so the text that is sent is
    * whatever the message field holds, not the shortened copy. An empty or null number moves the
    * focus back to the number field, shows a timed message and returns false.
    */
   private boolean validateInput() {
      boolean valid = true;
      phoneNumber = this.numberField.text2;
      message = this.messageField.text2;
      if (phoneNumber == null || phoneNumber.length() <= 0) {
         super.moveFocusTo(this.numberField, false);
         this.controller.showMessageTimed((String)null, Strings.get(96), 4, -1);
         valid = false;
      }

      return valid;
   }
}
