/*
 * Extends MapView to step through the slots of the owning SyncScreen's currentRoute, with a title
 * bar drawn above the map viewport. onEnter measures the bar and creates up to 13 commands, and
 * updateLines adds them and enables each one from the model's mapFirst, pageChanged and
 * selectedIndex and from the markers. handleCommand sends each command, by its array index, to the
 * model or to runAction. When a step succeeds, the reload goes through onLoaded, which, while
 * model.dirty is set, moves overlay 5 to the selected slot and lays out that slot's title for the
 * side panel. paintTitle then draws an info label, a fixed title, or a counter together with the
 * side panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedBrowseScreen extends MapView {
   /**
    * Horizontal inset of the bar text, 3 × scale / 100 in integer arithmetic.
    */
   private static final int margin = 3 * DisplayMetrics.scale / 100;
   private SyncScreen model;
   private char[] titleChars;
   private char[] altTitleChars;
   private TextBuffer sidePanel;
   private FontRef font;
   private StringBuffer counterText;
   private int sideWidth;
   private int leftX;
   private int rightX;
   private MenuCommand[] menuCommands;
   private MenuCommand backCommand;
   private int barTop;
   /**
    * Chooses which of two id sets supplies the bar title and the labels of commands 0, 1, 2, 5 and
    * 8.
    */
   private boolean useAltLayout = true;

   public PagedBrowseScreen(int id, ScreenBase owner) {
      super(id, owner, null);
      this.model = (SyncScreen)owner;
      this.counterText = new StringBuffer(16);
      this.busy = true;
      this.background = null;
   }

   public final void onEnter() {
      this.sidePanel = new TextBuffer(null, 2);
      this.font = ServerConfig.bodyFont;
      // The bar is two font lines plus 2 pixels tall; for example, a font height of 14 gives 30.
      this.barTop = (this.font.height << 1) + 2;
      this.leftX = margin;
      this.rightX = this.width - margin;
      this.titleChars = DisplayUtil.wrapText(168, this.font, this.rightX - this.leftX);
      if (this.useAltLayout) {
         this.altTitleChars = DisplayUtil.wrapText(205, this.font, this.rightX - this.leftX);
      } else {
         this.altTitleChars = DisplayUtil.wrapText(206, this.font, this.rightX - this.leftX);
      }

      // Reserves enough width to draw a counter of up to three digits on each side of the slash,
      // plus 3 pixels.
      this.sideWidth = this.font.stringWidth("888/888") + 3;
      // the page counter takes its place on one side of the bar; sideWidth then holds the divider position
      if (ServerConfig.ltrLayout) {
         // Example: with width 240 and margin 7, leftX is 7 and rightX is 233; a sideWidth of 60
         // moves rightX to 173 and stores 233, so the counter area spans 173 to 233.
         int oldRight = this.rightX;
         this.rightX -= this.sideWidth;
         this.sideWidth = oldRight;
      } else {
         int oldLeft = this.leftX;
         this.leftX += this.sideWidth;
         this.sideWidth = oldLeft;
      }

      // Both the map reset and the viewport start below the bar, so the map never draws over the
      // title area.
      super.reset(this.barTop, 0);
      this.setViewport(0, this.barTop, this.width, this.height - this.barTop);
      // The slot numbers are fixed positions read by updateLines, handleCommand and onDigitKey;
      // slot 9 may be null.
      this.menuCommands = new MenuCommand[13];
      if (this.useAltLayout) {
         this.menuCommands[0] = new MenuCommand((short)511);
         this.menuCommands[1] = new MenuCommand((short)447);
         this.menuCommands[2] = new MenuCommand((short)449);
         this.menuCommands[8] = new MenuCommand((short)408);
         this.menuCommands[5] = new MenuCommand((short)406);
      } else {
         this.menuCommands[0] = new MenuCommand((short)512);
         this.menuCommands[1] = new MenuCommand((short)448);
         this.menuCommands[2] = new MenuCommand((short)450);
         this.menuCommands[8] = new MenuCommand((short)409);
         this.menuCommands[5] = new MenuCommand((short)407);
      }

      this.menuCommands[3] = new MenuCommand((short)439);
      this.menuCommands[4] = new MenuCommand((short)442);
      this.menuCommands[6] = new MenuCommand((short)434);
      this.menuCommands[7] = new MenuCommand((short)476);
      this.menuCommands[9] = new MenuCommand((short)374);
      this.menuCommands[10] = new MenuCommand((short)375);
      this.menuCommands[12] = new MenuCommand((short)443);
      this.menuCommands[11] = new MenuCommand((short)427);
      // Slot 9 is dropped unless both Colors flags are set, and the loops over menuCommands skip
      // it.
      if (!Colors.enabled || !Colors.extended) {
         this.menuCommands[9] = null;
      }

      // Used only in mode 3, where it replaces all of the other commands.
      this.backCommand = new MenuCommand((short)381, -1);
   }

   protected final void updateLines() {
      this.clearCommands();
      // In mode 3 the only entries shown are soft key 7 and the back command.
      if (this.mode == 3) {
         this.addSoftKey(7);
         this.addCommand(this.backCommand);
         return;
      }

      for (int i = 0; i < 13; i++) {
         if (this.menuCommands[i] != null) {
            this.addCommand(this.menuCommands[i]);
            // Every present command starts enabled, and the checks below turn individual ones off.
            this.menuCommands[i].enabled = true;
         }
      }

      if (this.useAltLayout) {
         this.menuCommands[5].setLabel(Strings.get(406));
      } else {
         this.menuCommands[5].setLabel(Strings.get(407));
      }

      // Commands 0, 3 and 4 go off when mapFirst is 0 or the page has changed; command 12 stays
      // available only while the page is unchanged.
      if (this.model.mapFirst == 0 || this.model.pageChanged) {
         this.menuCommands[0].enabled = false;
         this.menuCommands[3].enabled = false;
         this.menuCommands[4].enabled = false;
         this.menuCommands[12].enabled = !this.model.pageChanged;
         this.addSoftKey(6);
      }

      // With markers present, command 11 takes position 2; without them, command 11 is disabled
      // and command 10 takes position 2 instead.
      if (this.markers != null && this.markers.length > 0) {
         this.menuCommands[11].enabled = true;
         this.menuCommands[11].position = 2;
      } else {
         this.menuCommands[11].enabled = false;
         this.menuCommands[10].position = 2;
      }

      if (this.model.pageChanged) {
         this.menuCommands[2].enabled = false;
         this.menuCommands[1].enabled = false;
         this.menuCommands[5].position = 0;
      } else {
         // Previous is offered only after the first slot and next only before the last one; for
         // example, with stepCount 5 and selectedIndex 4, command 1 is off. onDigitKey checks
         // these same flags.
         this.menuCommands[2].enabled = this.model.currentRoute.selectedIndex > 0;
         this.menuCommands[1].enabled = this.model.currentRoute.selectedIndex < this.model.currentRoute.stepCount - 1;
         this.menuCommands[5].position = 1;
      }

      this.addSoftKey(11);
      this.addSoftKey(0);
   }

   public final void onStart() {
      // Setting dirty forces the next onLoaded to place the marker again and reload the side
      // panel.
      this.model.dirty = true;
      this.updateLines();
      super.onStart();
   }

   protected final void onCommandSelected(MenuCommand command) {
      this.handleCommand(command);
   }

   public final void handleCommand(MenuCommand command) {
      if (this.mode != 3) {
         int index = -1;
         for (int i = 0; i < 13; i++) {
            if (command == this.menuCommands[i]) {
               index = i;
               break;
            }
         }

         if (index >= 0) {
            int reload = 0;
            int result = 0;
            // Routing is switched off for every command except 5.
            if (index != 5) {
               this.setRouting(false);
            }

            switch (index) {
               case 0:
                  result = this.model.selectNext();
                  // This branch reloads whatever selectNext returns; the result checks below still
                  // return early when it returns 1 or -1.
                  reload = 1;
                  break;
               case 1:
                  if ((result = this.model.step(true, false)) == 0) {
                     reload = 1;
                  }
                  break;
               case 2:
                  if ((result = this.model.step(false, false)) == 0) {
                     reload = 1;
                  }
                  break;
               case 3:
                  this.model.sendDestination();
                  break;
               case 4:
                  this.model.showInitial();
                  break;
               case 5:
                  super.runAction(0);
                  break;
               case 6:
                  super.runAction(1);
                  break;
               case 7:
                  this.showSelectedInfo();
                  break;
               case 8:
                  super.runAction(3);
                  break;
               case 9:
                  super.runAction(4);
                  break;
               case 10:
                  super.runAction(5);
                  break;
               case 11:
                  super.runAction(6);
                  break;
               case 12:
                  this.model.showStepList();
                  break;
               default:
                  break;
            }

            // A result of 1 shows statusText and -1 shows an error; both return before any reload.
            if (result == 1) {
               this.redrawNeeded = false;
               this.showMessage(this, this.statusText, null, 0);
               return;
            }

            if (result == -1) {
               this.host.showError((String)null, 0);
               return;
            }

            if (reload != 0) {
               this.model.dirty = true;
               this.onLoaded(true);
            }
            return;
         }

         // Commands that are not in the array go to the superclass's onCommandSelected rather than
         // this class's version, which calls back into handleCommand.
         super.onCommandSelected(command);
         return;
      }

      // In mode 3, the command at position 7 confirms the zoom and the back command leaves it.
      if (this.indexOfCommand(command) == 7) {
         this.confirmZoom();
         return;
      }

      if (command == this.backCommand) {
         this.exitZoom();
      }
   }

   protected final void paintBody(Graphics graphics) {
      super.paintBody(graphics);
      // The bar is repainted only when the clip region reaches above contentTop.
      if (graphics.getClipY() < this.contentTop) {
         this.paintTitle(graphics);
      }
   }

   protected final void paintTitle(Graphics graphics) {
      // When backColor equals -16777216, fallbackColor fills the bar instead.
      if (Colors.backColor == -16777216) {
         graphics.setColor(Colors.fallbackColor);
      } else {
         graphics.setColor(Colors.backColor);
      }

      graphics.fillRect(0, 0, this.width, this.contentTop);
      graphics.setColor(14082275);
      graphics.drawLine(0, 0, this.width, 0);
      graphics.drawLine(0, this.contentTop - 1, this.width, this.contentTop - 1);
      graphics.setColor(Colors.textColor);
      int textY = (this.contentTop - this.font.height) / 2;
      int centerX = this.width / 2;
      // An active info label takes priority over everything else, then the pageChanged title, then
      // the alternate title when nothing is selected, and only then the counter with the side
      // panel; anchor 17 is the standard MIDP HCENTER|TOP.
      if (this.infoLabel.restart()) {
         this.infoLabel.drawNext(graphics, ServerConfig.bodyFont, centerX, textY, 17);
         return;
      }

      if (this.model.pageChanged) {
         this.font.drawChars(this.titleChars, graphics, centerX, textY, 17);
         return;
      }

      if (!this.model.hasSelection()) {
         this.font.drawChars(this.altTitleChars, graphics, centerX, textY, 17);
         return;
      }

      // The divider separates the counter area from the side panel, on the side that onEnter chose
      // for the counter.
      int dividerX = ServerConfig.ltrLayout ? this.rightX : this.leftX;
      graphics.drawLine(dividerX, 0, dividerX, this.contentTop - 1);
      graphics.setColor(Colors.textColor);
      this.counterText.setLength(0);
      // The counter counts from 1; for example, selectedIndex 2 with stepCount 7 displays as
      // "3/7".
      this.counterText.append(this.model.currentRoute.selectedIndex + 1);
      this.counterText.append('/');
      this.counterText.append(this.model.currentRoute.stepCount);
      int counterY = (this.contentTop - this.font.height) / 2;
      int counterX;
      if (ServerConfig.ltrLayout) {
         // + binds tighter than >>, so this centers the counter between the two stored edges; in
         // the example from onEnter, (173 + 233) >> 1 = 203.
         counterX = this.rightX + this.sideWidth >> 1;
      } else {
         counterX = this.sideWidth + this.leftX >> 1;
      }

      this.font.drawString(this.counterText.toString(), graphics, counterX, counterY, 17);
      int panelX;
      int anchor;
      // Anchor 20 is LEFT|TOP and 24 is RIGHT|TOP, so the panel text is aligned to the edge away
      // from the counter.
      if (ServerConfig.ltrLayout) {
         panelX = this.leftX;
         anchor = 20;
      } else {
         panelX = this.rightX;
         anchor = 24;
      }

      if (this.sidePanel.restart()) {
         // each call draws one line until the panel text is exhausted
         for (int lineY = (this.contentTop - this.font.height * this.sidePanel.length) / 2; this.sidePanel.drawNext(graphics, this.font, panelX, lineY, anchor) >= 0; lineY += this.font.height) {
         }
      }
   }

   protected final void onLoaded(boolean redraw) {
      // This block runs only while dirty is set, which requires a valid currentRoute.selectedIndex
      // into slots; it clears dirty at the end so later loads reuse the marker and the panel text.
      if (this.model.dirty) {
         Marker marker = this.overlays[5];
         int value = this.model.currentRoute.slots[this.model.currentRoute.selectedIndex].x;
         int amount = this.model.currentRoute.slots[this.model.currentRoute.selectedIndex].y;
         // A fresh MapMarker built from the selected slot's x and y becomes overlay 5's action,
         // and state 1 is set on the overlay.
         marker.action = new MapMarker((byte)11);
         marker.action.x = value;
         marker.action.y = amount;
         marker.state = 1;
         String title = this.model.currentRoute.slots[this.model.currentRoute.selectedIndex].title;
         this.sidePanel.setText(title);
         // The title is laid out to the width left between leftX and rightX once the counter area
         // has been removed.
         DisplayUtil.layoutLines(this.sidePanel, this.font, 2, this.rightX - this.leftX);
         this.model.dirty = false;
      }

      super.loadMap(redraw);
   }

   protected final void onDigitKey(int type, int keyCode) {
      int handled = 0;
      // Only type 2 events are handled here; key codes 49, 51 and 57 are the MIDP keys 1, 3 and 9,
      // and any other key, or any other type, goes to the superclass.
      if (type == 2) {
         handled = 1;
         switch (keyCode) {
            case 49:
               // Key 1 repeats the guard that updateLines uses for command 0, because this path
               // does not check the command's enabled flag.
               if (!this.model.pageChanged && this.model.mapFirst == 1) {
                  this.handleCommand(this.menuCommands[0]);
               }
               break;
            case 51:
               if (this.menuCommands[1].enabled) {
                  this.handleCommand(this.menuCommands[1]);
               }
               break;
            case 57:
               if (this.menuCommands[2].enabled) {
                  this.handleCommand(this.menuCommands[2]);
               }
               break;
            default:
               handled = 0;
               break;
         }
      }

      if (handled == 0) {
         super.onDigitKey(type, keyCode);
      }
   }

   protected final void onBack() {
      // With mapFirst 1 and an unchanged host page, this opens the step list. With a changed page,
      // the state is reset and redrawn only when startQueued succeeds; otherwise nothing happens.
      // Any other mapFirst pops to screen 503.
      if (this.model.mapFirst == 1) {
         if (!this.host.pageChanged) {
            this.model.showStepList();
            return;
         }

         if (this.host.startQueued()) {
            this.host.pageChanged = false;
            this.resetCursor(1, true);
            this.onLoaded(true);
            this.updateLines();
            this.refreshCommands();
         }
      } else {
         this.controller.popToAndShow(503);
      }
   }
}
