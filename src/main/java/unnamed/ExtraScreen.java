package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * The map view (ad 499, handler MapScreen): MapView with a one-line title bar above the map (the page's
 * label, or the text of the marker under the cursor) and the map menu. Keys, cursor, zoom slider, markers
 * and the page requests are MapView's; the menu entries are MapView.runAction's actions.
 */
public final class ExtraScreen extends MapView {
   // menu entry -> MapView.runAction
   private static final short[] labels = new short[]{(short)408, (short)327, (short)476, (short)374, (short)375, (short)406, (short)427};
   private static final int[] actions = new int[]{0, 3, 2, 4, 5, 7, 6};
   private MenuCommand[] menuCommands;
   private MenuCommand backCommand;
   private int barTop;

   public ExtraScreen(int id, ScreenBase owner) {
      super(id, owner, null);
   }

   public final void onEnter() {
      this.barTop = ServerConfig.bodyFont.height + 2;
      this.reset(this.barTop, 0);
      this.setViewport(0, this.barTop, this.width, this.height - this.barTop);
      this.menuCommands = new MenuCommand[labels.length];
      for (int i = 0; i < labels.length; i++) {
         this.menuCommands[i] = new MenuCommand(labels[i]);
      }

      this.backCommand = new MenuCommand((short)381, -1);
      this.updateLines();
   }

   // the commands of the current mode
   protected final void updateLines() {
      if (this.menuCommands == null) {
         return;
      }

      this.clearCommands();
      if (this.mode == 3) {
         this.addSoftKey(7);
         this.addCommand(this.backCommand);
         return;
      }

      for (int i = 0; i < this.menuCommands.length; i++) {
         this.menuCommands[i].enabled = true;
      }

      this.menuCommands[5].enabled = Colors.trafficEnabled && Settings.autoPan;
      this.menuCommands[6].enabled = this.markers != null;
      for (int i = 0; i < this.menuCommands.length; i++) {
         if (this.menuCommands[i].enabled) {
            this.addCommand(this.menuCommands[i]);
         }
      }

      this.addSoftKey(12);
      this.addSoftKey(6);
   }

   protected final void onLoaded(boolean redraw) {
      // the ends of the route (markers 1 and 2); "my position" is marker 3's
      NavigationState state = this.controller.gameState;
      if (state.currentTo.kind != -1) {
         if (state.currentFrom != state.currentItem) {
            this.overlays[1].action = state.currentFrom;
            this.overlays[1].state = 1;
         }

         this.overlays[2].action = state.currentTo;
         this.overlays[2].state = 1;
      }

      this.showLabel(null, 0);
      this.loadMap(redraw);
   }

   protected final void onCommandSelected(MenuCommand command) {
      if (this.mode == 3) {
         if (this.indexOfCommand(command) == 7) {
            this.confirmZoom();
         } else if (command == this.backCommand) {
            this.exitZoom();
         }

         return;
      }

      for (int i = 0; i < this.menuCommands.length; i++) {
         if (command == this.menuCommands[i]) {
            this.runAction(actions[i]);
            return;
         }
      }

      super.onCommandSelected(command);
   }

   protected final void paintBody(Graphics g) {
      super.paintBody(g);
      if (g.getClipY() < this.barTop) {
         g.setColor(Colors.backgroundColor);
         g.fillRect(0, 0, this.width, this.barTop - 1);
         g.setColor(Colors.textColor);
         TextBuffer text = this.infoLabel.restart() ? this.infoLabel : this.hintLabel;
         if (text.restart()) {
            text.drawNext(g, ServerConfig.bodyFont, this.width >> 1, 1, 17);
         }
      }
   }
}
