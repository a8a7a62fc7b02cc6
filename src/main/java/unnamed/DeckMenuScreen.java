package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Ad 901: the details of a place a deck screen offers (action 6 without a screen name, DeckScreen.dispatchAction
 * -> popToScreen(901)): title and icon of the chosen item (DeckScreen.subtitle / icon), the place's text
 * (DeckScreen.selectedLabel), and what can be done with it through DeckScreen's actions: show on map (11),
 * route (7), save (14), send by SMS (13).
 */
public final class DeckMenuScreen extends ListPanel {
   private final int topPadding = 2 * DisplayMetrics.screenSize / 100;
   private DeckScreen screen;
   private DataValue place;
   private Image image;
   private TextBuffer layout;
   private MenuCommand mapCommand;
   private MenuCommand routeCommand;
   private MenuCommand saveCommand;
   private MenuCommand smsCommand;

   public DeckMenuScreen(int screenId, ScreenBase parent) {
      super(screenId, null);
   }

   public final void onStart() {
      // ad 901 is asked for without a handler: the deck controller is handler 1000
      this.screen = (DeckScreen)super.controller.getRegistered(1000);
      this.place = this.screen.selectedLabel;
      this.image = this.screen.icon;
      String title = this.screen.subtitle;
      if ((title == null || title.length() == 0) && this.place != null) {
         title = this.place.getText(false);
      }
      super.setTitle(title, -1);

      if (this.place != null) {
         this.mapCommand = new MenuCommand((short)394);
         this.routeCommand = new MenuCommand((short)168);
         this.saveCommand = new MenuCommand((short)375);
         super.insertCommand(this.mapCommand);
         super.insertCommand(this.routeCommand);
         super.insertCommand(this.saveCommand);
         if (Flags.sms) {
            this.smsCommand = new MenuCommand((short)374);
            super.insertCommand(this.smsCommand);
         }
      }
      super.addSoftKey(6);

      if (this.layout == null) {
         int availableWidth = getInnerWidth() - (arrowSize << 1);
         this.layout = DisplayUtil.layoutText(describe(this.place), ServerConfig.secondaryFont, 300, availableWidth);
      }
   }

   private static String describe(DataValue place) {
      StringBuffer text = new StringBuffer();
      if (place != null) {
         String[] parts = new String[]{place.name, place.street, place.postCode, place.city, place.country, place.text, place.notes};
         for (int i = 0; i < parts.length; ++i) {
            if (parts[i] != null && parts[i].length() > 0) {
               if (text.length() > 0) {
                  text.append(i == 3 && place.postCode.length() > 0 ? " " : "\n");
               }
               text.append(parts[i]);
            }
         }
         if (place instanceof LabelItem && ((LabelItem)place).phone.length() > 0) {
            text.append('\n').append(((LabelItem)place).phone);
         }
      }
      return text.toString();
   }

   protected final void paintBody(Graphics graphics) {
      int yPos = this.topPadding;
      if (super.beginPaint(graphics)) {
         if (this.image != null) {
            graphics.drawImage(this.image, getInnerWidth() >> 1, yPos, Graphics.TOP | Graphics.HCENTER);
            yPos += this.image.getHeight() + this.topPadding;
         }
         graphics.setColor(borderColor);
         int lineSpacing = ServerConfig.secondaryFont.height - 1;
         yPos = super.drawMultiline(this.layout, ServerConfig.secondaryFont, arrowSize, yPos, lineSpacing);
      }
      super.paintContent(graphics, yPos);
   }

   protected final void onCommandSelected(MenuCommand command) {
      int type = -1;
      if (command == this.mapCommand) {
         type = 11;
      } else if (command == this.routeCommand) {
         type = 7;
      } else if (command == this.saveCommand) {
         type = 14;
      } else if (command == this.smsCommand) {
         type = 13;
      }

      if (type < 0) {
         super.onCommandSelected(command);
         return;
      }
      ActionCommand action = new ActionCommand();
      action.type = type;
      this.screen.dispatchAction(action, null, this.place, this.id, null, null);
   }

   public final void onStop() {
      scrollToTop();
      clearCommands();
      this.layout = null;
      this.smsCommand = null;
   }
}
