/*
 * A two-option chooser over the first two options of a `RouteOfferChannel`. `onEnter` sizes the
 * option rows and gives the rest of the screen to the channel as a preview area. `onPush` copies
 * labels and any loaded images and lays out the rows. `paintBody` draws the rows and, below them,
 * the selected option's image, or loading text until the channel reports `done`. Left and right
 * change the selection, fire passes it to `select`, back closes the channel, and `onImagesLoaded`
 * refreshes icons as they arrive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends Screen {

  private static final int margin= 3 * DisplayMetrics.screenSize / 100;
  private static final int gap= 3 * DisplayMetrics.screenSize / 100;
  private static final int inset= 3 * DisplayMetrics.screenSize / 100;
  private static final int pad= 3 * DisplayMetrics.screenSize / 100;
  private RouteOfferChannel menuData;
  private int focusRow;
  private byte selectedRow;
  private String[] labels;
  private TextBuffer[] rows;
  private FontRef font= ServerConfig.bodyFont;
  private Image[] icons;
  private char[] loadingText;
  private int contentHeight;
  private int[][] hitBoxes= new int[2][4];

  public OptionsScreen(int i, ScreenBase screen) {
    super(i, Strings.get(200));
    menuData= (RouteOfferChannel)screen;
  }

  public final void onEnter() {
    super.onEnter();
    loadingText= Strings.getChars(143);
    focusRow= 0;
    // The rows' total height is the header, 4 pads, 2 insets, 3 text lines (a two-line selected
    // row and a one-line row) and 2 separator pixels. For example, screenSize 240 gives pad and
    // inset 7; with contentTop 20 and font height 16 the result is 20 + 28 + 14 + 48 + 2 = 112.
    contentHeight= contentTop
      + 4 * pad
      + 2 * inset
      + 3 * font.height
      + 2;
    menuData.previewWidth= width;
    // The preview gets whatever height the rows leave.
    menuData.previewHeight= height - contentHeight;
    addSoftKey(5);
    addSoftKey(12);
    animator= null;
  }

  public final void onPush() {
    super.onPush();
    selectedRow= 0;
    labels= new String[2];
    rows= new TextBuffer[2];
    icons= new Image[2];
    for (int i= 0; i < labels.length; i++) {
      rows[i]= new TextBuffer();
    }
    MenuOption[] options= menuData.options;
    // Reads options 0 and 1 directly, so the channel must offer at least two.
    for (int i= 0; i < 2; i++) {
      labels[i]= options[i].label;
      CachedImageData data;
      if ((data= options[i].image) != null && data.loaded) {
        icons[i]= data.toImage();
      }
    }
    updateLines();
    // Only the first icon decides whether a load is requested.
    if (icons[0] == null) {
      menuData.loadImages();
    }
  }

  public final void onPop() {
    super.onPop();
    labels= null;
    rows= null;
    labels= null;
  }

  private void updateLines() {
    // The selected row may wrap to 2 lines and the other to 1, within the width left after margin
    // plus gap on each side.
    int textWidth= width - 2 * (margin + gap);
    for (int i= 0; i < labels.length; i++) {
      int lineCount= selectedRow == i
        ? 2
        : 1;
      rows[i].setText(labels[i]);
      DisplayUtil.layoutLines(rows[i],
        font,
        lineCount,
        textWidth);
    }
  }

  protected final void onCommandSelected(MenuCommand command) {
  }

  protected final void onFire(int key) {
    if (key == 2) {
      menuData.select(selectedRow);
    }
  }

  protected final void onLeft(int key) {
    // Key 2 moves the selection; it is kept within rows 0 and 1.
    if (key == 2 && selectedRow > 0) {
      selectedRow--;
      updateLines();
      flush();
    }
  }

  protected final void onRight(int key) {
    if (key == 2 && selectedRow < 1) {
      selectedRow++;
      updateLines();
      flush();
    }
  }

  protected final void onBack() {
    menuData.close();
    super.onBack();
  }

  public final void onImagesLoaded() {
    MenuOption[] options= menuData.options;
    for (int i= 0; i < 2; i++) {
      CachedImageData data;
      if ((data= options[i].image) != null && data.loaded) {
        icons[i]= data.toImage();
      }
    }
    flush();
  }

  protected final void paintBody(Graphics graphics) {
    super.paintBackground(graphics);
    graphics.setColor(Flags.panelColor);
    if (Flags.headerColor == 0xFF000000) {
      graphics.fillRect(0,
        0,
        width,
        height - this.contentTop);
    } else {
      graphics.fillRect(0,
        this.contentTop,
        width,
        height - this.contentTop);
    }
    int top= this.contentTop;
    for (int i= 0; i < rows.length; i++) {
      TextBuffer row= rows[i];
      boolean selected= selectedRow == i;
      int y= top;
      if (row.isNotEmpty()) {
        // The selected row gets a highlight box two lines plus two pads high, set in by `inset`
        // above and below. Each `hitBoxes` row stores left, top, right and bottom.
        if (selected) {
          y+= inset;
          graphics.setColor(Flags.highlightColor);
          graphics.fillRect(margin,
            y,
            width - 2 * margin,
            2 * font.height + 2 * pad);
          hitBoxes[i][0]= margin;
          hitBoxes[i][1]= y;
          hitBoxes[i][2]= margin
            + (width - 2 * margin);
          hitBoxes[i][3]= y
            + (2 * font.height + 2 * pad);
        }
        int anchor= ServerConfig.leftToRight
          ? 20
          : 24;
        graphics
          .setColor(selected
            ? Flags.highlightTextColor
            : Flags.textColor);
        int lineHeight= font.height;
        int textX= ServerConfig.leftToRight
          ? margin + gap
          : width - margin - gap;
        int textY= y + pad;
        if (!selected) {
          hitBoxes[i][0]= margin;
          hitBoxes[i][1]= textY - pad;
          hitBoxes[i][2]= width
            - 2 * margin
            + margin;
        }
        short lines= row.length;
        while (row.hasNext()) {
          row.drawNext(graphics,
            font,
            textX,
            textY,
            anchor);
          textY+= lineHeight;
        }
        // Pads out unused lines so row height stays fixed. A selected row that wrapped to 1 line
        // ends at y + pad + line + pad + 1 line, matching the 2-line box height.
        y= textY
          + pad
          + ((selected
            ? 2
            : 1) - lines)
          * lineHeight;
        if (selected) {
          y+= inset;
        } else {
          hitBoxes[i][3]= y;
        }
      }
      top= y;
      // A separator follows each row; the last one runs to the full width.
      int rightEdge= i == rows.length - 1
        ? width
        : width - margin;
      graphics.setColor(0);
      graphics.drawLine(margin,
        top,
        rightEdge,
        top);
      top++;
    }
    if (icons[selectedRow] != null) {
      // The image is drawn with anchor 20, TOP|LEFT, at the top of the preview area.
      graphics.drawImage(icons[selectedRow],
        0,
        contentHeight,
        20);
      return;
    }
    if (!menuData.done) {
      graphics.setColor(9410199);
      int x= width / 2;
      int y= contentHeight
        + menuData.previewHeight
        / 2;
      // Anchor 65 is BASELINE|HCENTER, which centres the loading text in the preview.
      ServerConfig.titleFont.drawChars(loadingText,
        graphics,
        x,
        y,
        65);
    }
  }
}
