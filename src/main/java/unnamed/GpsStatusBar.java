/*
 * Draws and animates a bottom panel that slides up over the host to show distance left, time left,
 * an optional traffic-delay row, a GPS signal icon and a compass direction. The byte state drives
 * it: 0 is collapsed with only the header tab showing, 1 is sliding up, and 2 is fully open. start
 * and update schedule timerEntry through TimerUtil with this object as listener. handleKey
 * advances the state, growing currentY by 10 per call until targetHeight, and in state 2 calls
 * stop. refresh rebuilds the cached texts only in state 2, and paint draws from those caches.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GpsStatusBar implements KeyListener {
   private NavigationState screen;
   private ViewState viewState;
   private Waypoint waypoint;
   private int panelX;
   private int panelY;
   private int panelWidth;
   /**
    * Visible panel height measured up from the host's bottom edge; panelY is kept at host.height
    * minus this value.
    */
   private int currentY;
   /**
    * Fully open height is the header, a 7 px gap, each row plus 4 px, then 4 more. For example,
    * HEADER_HEIGHT 19, rowHeight 16 and two rows give 19 + 7 + 40 + 4 = 70.
    */
   private int targetHeight;
   private int rowHeight;
   private int rowCount;
   private int fillColor;
   private int rowBgColor;
   private int textColor;
   private int borderColor;
   private int lineColor;
   private int accentColor;
   private char[] distanceText;
   private char[] timeText;
   private char[] remainingText;
   private char[] directionText;
   private Image signalIcon;
   public byte state;
   private Screen host;
   private CacheNode timerEntry;
   private char[] labelText;
   private boolean dayMode;
   /**
    * Set by start so the next state-0 call to handleKey opens the panel and the first hide delay
    * is 2000 ms. It is cleared by update in states 1 and 2 and by stop.
    */
   private boolean showPending;
   private static final char[] NO_DATA = new char[]{'-', '-'};
   /**
    * 9% of screenSize with the low bit set, so the value is odd; screenSize 200 gives 18 | 1 = 19,
    * and 240 gives 21.
    */
   private static final int HANDLE_SIZE = 9 * DisplayMetrics.screenSize / 100 | 1;
   private static final int HANDLE_OFFSET = 1 * DisplayMetrics.screenSize / 100 | 1;
   private static final int ICON_GAP = 6 * DisplayMetrics.screenSize / 100;
   /**
    * Assigned in the static block at the end, which runs after the field initializers above, so
    * HANDLE_SIZE is already computed.
    */
   public static final int HEADER_HEIGHT;

   public GpsStatusBar(NavigationState screen, Screen host, int panelWidth) {
      this.screen = screen;
      this.viewState = this.screen.viewState;
      this.waypoint = new Waypoint();
      this.host = host;
      this.state = 0;
      this.rowCount = 3;
      this.rowHeight = ServerConfig.bodyFont.height + 4;
      this.targetHeight = HEADER_HEIGHT + 7 + (this.rowHeight + 4) * this.rowCount;
      // The panel starts collapsed, with only the header tab of height HEADER_HEIGHT above the
      // bottom edge.
      this.panelY = this.host.height - HEADER_HEIGHT;
      this.currentY = HEADER_HEIGHT;
      this.targetHeight += 4;
      this.panelWidth = panelWidth;
      this.panelX = (this.host.width - panelWidth) / 2;
      this.timerEntry = new CacheNode(0);
      this.labelText = DisplayUtil.shapeChars(Strings.getText(253));
      this.showPending = false;
      // dayMode is forced false first because setDayMode returns early when the mode is unchanged;
      // otherwise the colors would stay 0.
      this.dayMode = false;
      this.setDayMode(true);
   }

   public final void setDayMode(boolean day) {
      if (day == this.dayMode) {
         return;
      } else {
         this.dayMode = day;
         if (this.dayMode) {
            this.fillColor = 16185336;
            this.rowBgColor = 15134968;
            this.textColor = 1914697;
            this.borderColor = 1914697;
            this.lineColor = 0;
            this.accentColor = 0;
         } else {
            this.fillColor = 0;
            this.rowBgColor = 337998;
            this.textColor = 16777215;
            this.borderColor = 16777215;
            this.lineColor = 16777215;
            this.accentColor = 16777215;
         }
      }
   }

   public final void start() {
      // Only a collapsed panel can be started; the 500 ms delay defers opening to the state-0
      // branch of handleKey.
      if (this.state == 0) {
         TimerUtil.schedule(this.timerEntry, this, 500);
         this.showPending = true;
      }
   }

   public final void update() {
      // The third row for the traffic delay appears only when route info is enabled and the host,
      // cast to ManeuverScreen here, reports traffic ahead with a positive delay.
      if (Flags.routeInfoEnabled && ((ManeuverScreen)this.host).hasTrafficAhead() && ((ManeuverScreen)this.host).getTrafficDelay() > 0) {
         this.rowCount = 3;
      } else {
         this.rowCount = 2;
      }

      this.targetHeight = HEADER_HEIGHT + 7 + (this.rowHeight + 4) * this.rowCount;
      this.targetHeight += 4;
      switch (this.state) {
         case 0:
            // state is briefly 2 because refresh only rebuilds text in that state. With every bit
            // of 65535 set, all texts exist before paint, which dereferences them whenever state
            // is not 0.
            this.state = 2;
            this.refresh(65535);
            this.state = 1;
            TimerUtil.schedule(this.timerEntry, this, 30);
            break;
         case 1:
         case 2:
            this.showPending = false;
            // When already fully open, restarting the 4000 ms timer keeps the panel up longer; in
            // state 1 the slide simply continues.
            if (this.state == 2) {
               TimerUtil.cancel(this.timerEntry);
               TimerUtil.schedule(this.timerEntry, this, 4000);
            }
      }
   }

   public final void stop() {
      // Clearing showPending even when already collapsed cancels an open requested by start,
      // because the state-0 branch of handleKey then does nothing.
      this.showPending = false;
      if (this.state != 0) {
         TimerUtil.cancel(this.timerEntry);
         this.state = 0;
         this.panelY = this.host.height - HEADER_HEIGHT;
         this.currentY = HEADER_HEIGHT;
      }
   }

   public final void refresh(int changes) {
      this.screen.readWaypoint(this.waypoint, 60);
      if (this.state == 2) {
         // Bit 16 or bit 64 rebuilds the distance. Bit 64 also rebuilds the time and is cleared
         // from viewState.dirtyFlags. Bit 8 rebuilds the direction.
         if ((changes & 16) != 0 || (changes & 64) != 0) {
            this.distanceText = DisplayUtil.shapeChars(DisplayUtil.formatDistance(Settings.isMetric(), this.viewState.getDistanceLeft(), (byte)1, ' ', false));
         }

         if ((changes & 64) != 0) {
            StringBuffer buffer = new StringBuffer();
            this.viewState.dirtyFlags &= ~64;
            buffer.append(DisplayUtil.formatTime(this.viewState.timeLeft, false, (byte)0));
            buffer.append(' ');
            buffer.append(Strings.get(330));
            this.timeText = DisplayUtil.shapeChars(buffer.toString().toCharArray());
         }

         if (Flags.routeInfoEnabled && ((ManeuverScreen)this.host).hasTrafficAhead() && ((ManeuverScreen)this.host).getTrafficDelay() > 0) {
            this.remainingText = DisplayUtil.shapeChars(Strings.getReplaced(348, "<minutes>", String.valueOf(((ManeuverScreen)this.host).getTrafficDelay())));
         }

         if ((changes & 8) != 0) {
            // In stage 5 or 0 the direction shows "--" and bit 8 stays set in dirtyFlags.
            if (this.screen.stage != 5 && this.screen.stage != 0) {
               this.viewState.dirtyFlags &= ~8;
               this.directionText = DisplayUtil.shapeChars(DisplayUtil.getCompassDirection(this.viewState.heading));
            } else {
               this.directionText = NO_DATA;
            }
         }

         int satellites = 0;
         // A zero waypoint status counts as no satellites, so the lowest icon is shown whatever
         // count is stored.
         if (this.waypoint.status != 0) {
            satellites = this.waypoint.satellites;
         }

         String iconPath;
         // Satellite count maps to five levels: 0 or less is level 0, 1–3 is level 1, 4–5 is level
         // 2, 6–8 is level 3, and 9 or more is level 4. For example, 5 satellites picks the
         // level-2 day or night icon.
         if (this.dayMode) {
            if (satellites <= 0) {
               iconPath = "/i/gps_signal/sig_d0.png";
            } else if (satellites < 4) {
               iconPath = "/i/gps_signal/sig_d1.png";
            } else if (satellites < 6) {
               iconPath = "/i/gps_signal/sig_d2.png";
            } else if (satellites < 9) {
               iconPath = "/i/gps_signal/sig_d3.png";
            } else {
               iconPath = "/i/gps_signal/sig_d4.png";
            }
         } else if (satellites <= 0) {
            iconPath = "/i/gps_signal/sig_n0.png";
         } else if (satellites < 4) {
            iconPath = "/i/gps_signal/sig_n1.png";
         } else if (satellites < 6) {
            iconPath = "/i/gps_signal/sig_n2.png";
         } else if (satellites < 9) {
            iconPath = "/i/gps_signal/sig_n3.png";
         } else {
            iconPath = "/i/gps_signal/sig_n4.png";
         }

         this.signalIcon = ImageLoader.get(iconPath, true);
      }
   }

   public final void paint(Graphics graphics) {
      // header tab with sloped sides above the panel body
      int top = this.panelY;
      int bodyTop = this.panelY + HEADER_HEIGHT + 3;
      int leftX = this.panelX + HEADER_HEIGHT + 3;
      int rightX = this.panelX + this.panelWidth - HEADER_HEIGHT - 3;
      graphics.setColor(this.fillColor);
      graphics.fillTriangle(this.panelX, bodyTop, leftX, bodyTop, leftX, top);
      graphics.fillTriangle(this.panelX + this.panelWidth, bodyTop, rightX, bodyTop, rightX, top);
      graphics.fillRect(leftX, top, rightX - leftX, bodyTop - top);
      // This equals currentY - HEADER_HEIGHT - 3; while collapsed, currentY is HEADER_HEIGHT, so
      // the result is -3 and the body is skipped.
      int bodyHeight = this.currentY - bodyTop + top;
      if (bodyHeight > 0) {
         graphics.fillRect(this.panelX, bodyTop, this.panelWidth, bodyHeight);
      }

      // Each outline is drawn twice, one pixel apart, making it two pixels wide.
      graphics.setColor(this.lineColor);
      graphics.drawLine(this.panelX, bodyTop, leftX, top);
      graphics.drawLine(this.panelX + 1, bodyTop, leftX + 1, top);
      graphics.drawLine(this.panelX + this.panelWidth, bodyTop, rightX, top);
      graphics.drawLine(this.panelX + this.panelWidth - 1, bodyTop, rightX - 1, top);
      graphics.drawLine(leftX, top, rightX, top);
      graphics.drawLine(leftX, top + 1, rightX, top + 1);
      if (bodyHeight > 0) {
         int left = this.panelX;
         int right = this.panelX + this.panelWidth - 1;
         graphics.drawLine(left, bodyTop, left, bodyTop + bodyHeight);
         graphics.drawLine(left + 1, bodyTop, left + 1, bodyTop + bodyHeight);
         graphics.drawLine(right, bodyTop, right, bodyTop + bodyHeight);
         graphics.drawLine(right - 1, bodyTop, right - 1, bodyTop + bodyHeight);
      }

      graphics.setColor(this.accentColor);
      int handleX = this.panelX + (this.panelWidth >> 1);
      int handleY = this.panelY + 2 * DisplayMetrics.screenSize / 100;
      // Once fully open, the handle is drawn at a different vertical offset and with a different
      // final argument.
      if (this.state == 2) {
         DisplayUtil.drawTaperedLine(graphics, handleX, handleY + HANDLE_OFFSET, HANDLE_SIZE, 2);
      } else {
         DisplayUtil.drawTaperedLine(graphics, handleX, handleY + (HANDLE_SIZE >> 1), HANDLE_SIZE, 1);
      }

      // Contents are also drawn during the slide; rows beyond the visible height land below the
      // host's bottom edge.
      if (this.state != 0) {
         // first box holds distance and time, plus the remaining time row when there are three rows
         int boxHeight = this.rowHeight;
         int boxX = this.panelX + 4;
         int boxWidth = this.panelWidth - 8 - 1;
         int firstRowY = this.panelY + HEADER_HEIGHT + 7 + 4;
         if (this.rowCount == 3) {
            boxHeight += this.rowHeight;
         }

         graphics.setColor(this.rowBgColor);
         graphics.fillRect(boxX, firstRowY, boxWidth, boxHeight);
         graphics.setColor(this.borderColor);
         graphics.drawRect(boxX, firstRowY, boxWidth, boxHeight);
         int middleX = this.panelX + (this.panelWidth >> 1);
         // The centre divider spans only the first row, separating distance from time even when a
         // traffic row doubles the box.
         graphics.drawLine(middleX, firstRowY + 4, middleX, firstRowY + this.rowHeight - 4);
         int secondRowY = firstRowY + (boxHeight + 4);
         graphics.setColor(this.rowBgColor);
         graphics.fillRect(boxX, secondRowY, boxWidth, this.rowHeight);
         graphics.setColor(this.borderColor);
         graphics.drawRect(boxX, secondRowY, boxWidth, this.rowHeight);
         // The second box is split at 60% of its width, with label and signal icon on the left and
         // direction on the right.
         int splitX = this.panelX + (4 + boxWidth * 6 / 10);
         graphics.drawLine(splitX, secondRowY, splitX, secondRowY + this.rowHeight);
         graphics.setColor(this.textColor);
         int textOffset = HEADER_HEIGHT + 7 + 4 + this.rowHeight - (2 + ServerConfig.boldFont.height / 6) + 4;
         char[] distance = this.distanceText;
         int distanceWidth = ServerConfig.boldFont.charsWidth(distance, 0, distance.length) + 2;
         int textY = textOffset + this.panelY;
         // (panelWidth / 2 - width) / 2 centres the distance in the left half, and the time uses
         // (3 * panelWidth / 2 - width) / 2. For example, width 200 and text 40 give 30 and 130 =
         // 100 + 30, the same spot in the right half.
         ServerConfig.boldFont.drawChars(distance, graphics, 0, distance.length, this.panelX + (this.panelWidth / 2 - distanceWidth) / 2, textY, 68);
         char[] time = this.timeText;
         int timeWidth = ServerConfig.boldFont.charsWidth(time, 0, time.length) + 2;
         ServerConfig.boldFont.drawChars(time, graphics, 0, time.length, this.panelX + (this.panelWidth * 3 / 2 - timeWidth) / 2, textY, 68);
         int remainingY = textY + this.rowHeight;
         if (this.rowCount == 3) {
            char[] remaining = this.remainingText;
            int remainingWidth = ServerConfig.secondaryFont.charsWidth(remaining, 0, remaining.length) + 2;
            ServerConfig.secondaryFont.drawChars(remaining, graphics, 0, remaining.length, this.panelX + (this.panelWidth - remainingWidth) / 2, remainingY, 68);
         }

         char[] label = this.labelText;
         int labelWidth = ServerConfig.bodyFont.charsWidth(label, 0, label.length);
         // Icon width and gap are added so label and icon are centred together within the left
         // 60%.
         if (this.signalIcon != null) {
            labelWidth += this.signalIcon.getWidth() + ICON_GAP;
         }

         int labelOffsetX = (this.panelWidth * 6 / 10 - labelWidth) / 2;
         int labelOffsetY = HEADER_HEIGHT + 7 + boxHeight + 8 + 2;
         int labelX = labelOffsetX + this.panelX;
         int labelY = labelOffsetY + this.panelY;
         ServerConfig.secondaryFont.drawChars(label, graphics, 0, label.length, labelX, labelY, 20);
         int iconX = labelX + (ServerConfig.bodyFont.charsWidth(label, 0, label.length) + ICON_GAP);
         if (this.signalIcon != null) {
            // Graphics anchor 6 is VCENTER | LEFT, so the icon's vertical middle sits (rowHeight -
            // 4) / 2 below the label's y.
            graphics.drawImage(this.signalIcon, iconX, labelY + (this.rowHeight - 4 >> 1), 6);
         }

         // (0.6 * width + width) / 2 is the midpoint of the right 40%; width 200 gives 160,
         // halfway between 120 and 200.
         int directionOffsetX = (this.panelWidth * 6 / 10 + this.panelWidth) / 2;
         int directionX = directionOffsetX + this.panelX;
         char[] direction = this.directionText;
         ServerConfig.bodyFont.drawChars(direction, graphics, 0, direction.length, directionX, labelY, 17);
      }
   }

   public final boolean handleKey(int code) {
      // Returns true only when a slide step ran without reaching targetHeight.
      boolean animating = false;
      switch (this.state) {
         case 0:
            if (this.showPending) {
               this.update();
            }
            break;
         case 1:
            // Worked example: with targetHeight 70, currentY 19 goes 29, 39, 49, 59, 69, then
            // clamps to 70 on the sixth step.
            this.currentY += 10;
            if (this.currentY >= this.targetHeight) {
               this.currentY = this.targetHeight;
            }

            this.panelY = this.host.height - this.currentY;
            this.host.repaintRegion(this.panelX, this.panelY, this.panelWidth, this.currentY);
            if (this.currentY == this.targetHeight) {
               this.state = 2;
               // If showPending is still true here, the open came from start through the state-0
               // branch, giving 2000 ms. An open from a direct update call, or one updated
               // mid-slide, gets 4000 ms.
               if (this.showPending) {
                  TimerUtil.schedule(this.timerEntry, this, 2000);
                  this.showPending = false;
               } else {
                  TimerUtil.schedule(this.timerEntry, this, 4000);
               }
            } else {
               animating = true;
            }
            break;
         case 2:
            // In state 2 the next call collapses the panel at once.
            this.stop();
      }

      return animating;
   }

   static {
      HEADER_HEIGHT = HANDLE_SIZE;
   }
}
