/*
 * A scrolling, bordered content panel with up to three focusable items below it. `beginPaint`
 * clips and translates the `Graphics` so that subclasses draw in content coordinates through
 * `drawText` and `drawWrapped`. `paintContent` undoes that translation, records the drawn height
 * and paints arrows, borders and items. Scrolling moves in `stepSize` steps bounded by
 * `contentHeight`, which is only known after a paint. A `selectedIndex` of -1 means the keys
 * scroll; 0 to 2 means that item is focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ListPanel extends Screen implements ValueSource {

  static int margin= 6 * DisplayMetrics.screenSize / 100;
  public static final int padding= 4 * DisplayMetrics.screenSize / 100;
  /**
   * `| 1` forces an odd size so the arrow has a centre pixel: a screenSize of 200 gives 18 | 1 =
   * 19.
   */
  public static final int arrowSize= 9 * DisplayMetrics.screenSize / 100 | 1;
  public boolean showBorder;
  public int accentColor;
  private boolean leftAligned;
  private int selectedIndex;
  private int topY;
  private int bottomY;
  private int stepSize;
  private int contentHeight;
  private int scrollY;
  private int translateX;
  private int translateY;
  private Bounds[] items= new Bounds[3];
  private Graphics graphics;

  public ListPanel(int i, String s) {
    super(i, s);
    accentColor= backColor;
    leftAligned= display.leftToRight;
    showBorder= true;
    recalcLayout();
  }

  public final void recalcLayout() {
    selectedIndex= -1;
    // The viewport is inset by half an arrow at each end so the arrows fit inside the margin. For
    // example, contentTop 20, margin 14 and arrowSize 21 give topY 20 + 14 + 10 = 44.
    topY= contentTop
      + margin
      + (arrowSize >> 1);
    bottomY= height
      - margin
      - (arrowSize >> 1)
      - 1;
    // One scroll step is a body-font line minus one pixel.
    stepSize= ServerConfig.bodyFont.height - 1;
    contentHeight= 0;
    scrollY= 0;
  }

  public final void scrollToTop() {
    scrollY= 0;
  }

  protected final void setSize(int w, int h) {
    super.setSize(w, h);
    recalcLayout();
  }

  // Scrolls one step for the up (65536) and down (196608) key codes.
  public final int valueAt(int key) {
    // Returns 0 when a full step was taken without hitting an end. It returns -1 when nothing
    // moved, when the scroll reached an end, or when an item is focused.
    int result= -1;
    if (selectedIndex < 0) {
      if (key == 65536) {
        if (scrollY > 0) {
          scrollY-= stepSize;
          if (scrollY < 0) {
            scrollY= 0;
          } else {
            result= 0;
          }
          display.forceRepaint();
        }
      } else {
        int step;
        if (key == 196608) {
          // Remaining content below the viewport. With contentHeight 300, scrollY 0, topY 44 and
          // bottomY 250, the view is 207 high, so 93 remain and a step of 15 is taken.
          step= contentHeight
            - (scrollY + bottomY - topY + 1);
          if (step > 0) {
            if (step > stepSize) {
              step= stepSize;
              result= 0;
            }
            scrollY+= step;
            display.forceRepaint();
          }
        }
      }
    }
    return result;
  }

  /**
   * Key 1 moves focus back to the previous non-null item. Once none is left it returns to
   * scrolling mode, scrolls up and starts key repeat with 65536. Any other key stops the
   * container's repeat.
   */
  protected final void onLeft(int key) {
    if (key == 1) {
      int previous= selectedIndex;
      while (--selectedIndex >= 0) {
        if (items[selectedIndex] != null) {
          // Only the strip below the viewport is repainted, where the focus change shows.
          display.markDirty(0,
            bottomY + 1,
            width,
            height - bottomY);
          break;
        }
      }
      if (selectedIndex < 0) {
        selectedIndex= -1;
        if (scrollY > 0) {
          scrollY-= stepSize;
          if (scrollY < 0) {
            scrollY= 0;
          } else {
            container.startRepeat(65536,
              500,
              100);
          }
          display.forceRepaint();
          return;
        }
        // With no scrolling possible, a full repaint happens only if focus actually left an item.
        if (selectedIndex != previous) {
          display.forceRepaint();
        }
      }
      return;
    }
    container.stop();
  }

  /**
   * In scrolling mode, key 1 scrolls down while content remains. At the bottom, `index` becomes 0,
   * so focus goes to the first non-null item. From a focused item the search starts at the next
   * index. If no later item exists, the focus stays where it is.
   */
  protected final void onRight(int key) {
    if (key == 1) {
      int index;
      if ((index= selectedIndex) < 0) {
        int step= contentHeight
          - (scrollY + bottomY - topY + 1);
        if (step > 0) {
          if (step > stepSize) {
            step= stepSize;
          }
          scrollY+= step;
          display.forceRepaint();
          container.startRepeat(196608,
            500,
            100);
        } else {
          index= 0;
        }
      } else {
        index++;
      }
      if (index >= 0 && index < 3) {
        for (int i= index; i < 3; i++) {
          if (items[i] != null) {
            selectedIndex= i;
            display.forceRepaint();
            return;
          }
        }
      }
      return;
    }
    container.stop();
  }

  protected void onFire(int key) {
  }

  /**
   * Must be followed by `paintContent`, which reverses this translation and uses the stored
   * `graphics`. The return value tells the caller whether the clipped viewport has any height to
   * draw into.
   */
  public final boolean beginPaint(Graphics graphics) {
    super.paintBackground(graphics);
    int top= topY - (arrowSize >> 1);
    int bottom= bottomY + (arrowSize >> 1);
    int innerWidth= width - (margin << 1);
    if (ServerConfig.isLowEnd) {
      super.paintStripes(graphics,
        1,
        margin,
        topY - 2,
        innerWidth,
        bottom - top - 1);
    } else {
      if (accentColor != backColor) {
        graphics.setColor(accentColor);
        graphics.fillRect(margin + 1,
          top + 3,
          innerWidth - 1,
          bottom - top - 5);
      }
    }
    graphics.clipRect(margin,
      topY,
      innerWidth,
      bottomY - topY + 1);
    boolean visible= graphics.getClipHeight() > 0;
    translateX= margin;
    // Content y maps to screen y minus the scroll: with topY 44 and scrollY 30, content row 30
    // lands at screen row 44.
    translateY= topY - scrollY;
    graphics.translate(translateX,
      translateY);
    this.graphics= graphics;
    return visible;
  }

  public final void paintContent(Graphics graphics, int i) {
    graphics.translate(-translateX,
      -translateY);
    paintExtra(graphics);
    // The painted height `i` exceeding the scrolled view means more lies below, so a down arrow
    // and a gapped bottom border are drawn.
    int overflow= i > scrollY + bottomY - topY + 1
      ? 1
      : 0;
    contentHeight= i;
    graphics.setColor(borderColor);
    int top= topY - (arrowSize >> 1);
    int bottom= bottomY + (arrowSize >> 1);
    int centerX= width >> 1;
    if (scrollY > 0) {
      graphics.setColor(borderColor);
      DisplayUtil.drawTaperedLine(graphics,
        centerX,
        top,
        arrowSize,
        1);
    }
    if (overflow != 0) {
      graphics.setColor(borderColor);
      DisplayUtil.drawTaperedLine(graphics,
        centerX,
        bottom,
        arrowSize,
        2);
    }
    // The border is drawn in the title colour while scrolling and in the selection colour while an
    // item is focused. Top and bottom lines leave a gap of arrowSize on each side of centre when
    // an arrow is shown. The accent line sits 2 pixels inside.
    if (showBorder) {
      graphics.setColor(selectedIndex < 0
        ? titleColor
        : selectionColor);
      graphics.drawLine(margin,
        top,
        margin,
        bottom);
      graphics.drawLine(width
        - margin
        - 1,
        top,
        width
        - margin
        - 1,
        bottom);
      int leftX= margin;
      int rightX= width
        - margin
        - 1;
      if (scrollY > 0) {
        graphics.drawLine(leftX,
          top,
          (width >> 1) - arrowSize,
          top);
        graphics.drawLine((width >> 1)
          + arrowSize,
          top,
          rightX,
          top);
        if (accentColor != backColor) {
          graphics.setColor(accentColor);
          leftX++;
          rightX--;
          graphics.drawLine(leftX,
            top + 2,
            (width >> 1) - arrowSize,
            top + 2);
          graphics.drawLine((width >> 1)
            + arrowSize,
            top + 2,
            rightX,
            top + 2);
        }
      } else {
        graphics.drawLine(leftX,
          top,
          rightX,
          top);
        if (accentColor != backColor) {
          graphics.setColor(accentColor);
          leftX++;
          rightX--;
          graphics.drawLine(leftX,
            top + 2,
            rightX,
            top + 2);
        }
      }
      graphics.setColor(selectedIndex < 0
        ? titleColor
        : selectionColor);
      int bottomLeftX= margin;
      int bottomRightX= width
        - margin
        - 1;
      if (overflow != 0) {
        graphics.drawLine(bottomLeftX,
          bottom,
          (width >> 1) - arrowSize,
          bottom);
        graphics.drawLine((width >> 1)
          + arrowSize,
          bottom,
          bottomRightX,
          bottom);
        if (accentColor != backColor) {
          graphics.setColor(accentColor);
          bottomLeftX++;
          bottomRightX--;
          graphics.drawLine(bottomLeftX,
            bottom - 2,
            (width >> 1) - arrowSize,
            bottom - 2);
          graphics.drawLine((width >> 1)
            + arrowSize,
            bottom - 2,
            bottomRightX,
            bottom - 2);
        }
      } else {
        graphics.drawLine(bottomLeftX,
          bottom,
          bottomRightX,
          bottom);
        if (accentColor != backColor) {
          graphics.setColor(accentColor);
          bottomLeftX++;
          bottomRightX--;
          graphics.drawLine(bottomLeftX,
            bottom - 2,
            bottomRightX,
            bottom - 2);
        }
      }
    }
    // Items are painted last, in untranslated coordinates, with the focused one highlighted.
    for (int k= 0; k < items.length; k++) {
      Bounds bounds;
      if ((bounds= items[k]) != null) {
        bounds.paint(graphics,
          selectedIndex == k);
      }
    }
  }

  public final int getInnerWidth() {
    return width - (margin << 1);
  }

  public final int getViewHeight() {
    return bottomY - topY;
  }

  public final void drawText(char[] chars, FontRef font, int x, int y) {
    int baseline;
    // `topY - translateY` equals `scrollY`, so text is skipped unless y lies between one font
    // height above the scroll position and `scrollY + bottomY` minus a quarter font height.
    int bottomLimit= (baseline= topY
      - translateY)
      + bottomY
      - (font.height >> 2);
    if (chars == null
      || y < baseline - font.height
      || y > bottomLimit) {
      return;
    }
    int align;
    // Anchor values 20 and 24 match Graphics TOP|LEFT and TOP|RIGHT. Right-to-left text mirrors x
    // within the inner width.
    if (leftAligned) {
      align= 20;
    } else {
      align= 24;
      x= width
        - (margin << 1)
        - x;
    }
    font.drawChars(chars,
      graphics,
      0,
      chars.length,
      x,
      y,
      align);
  }

  public final int drawMultiline(TextBuffer buffer, FontRef font, int x, int y, int step) {
    return drawWrapped(buffer, font, x, y, step, false);
  }

  /**
   * Returns the y below the last line. Lines outside the visible band are skipped rather than
   * drawn, but still advance y so the layout does not shift when scrolling. A line that advances 0
   * takes half a step. Centred text uses anchor 17, TOP|HCENTER, at half the inner width.
   */
  public final int drawWrapped(TextBuffer buffer, FontRef font, int x, int y, int step, boolean centered) {
    if (!buffer.isNotEmpty()) {
      return y;
    }
    if (step <= 0) {
      step= font.height;
    }
    int align;
    if (centered) {
      align= 17;
      x= (width >> 1)
        - margin;
    } else if (leftAligned) {
      align= 20;
    } else {
      align= 24;
      x= width
        - (margin << 1)
        - x;
    }
    int baseline;
    int bottomLimit= (baseline= topY
      - translateY)
      + bottomY
      - (font.height >> 2);
    do {
      int advance;
      if (y < baseline - step || y > bottomLimit) {
        advance= buffer.skipNext();
      } else {
        advance= buffer.drawNext(graphics,
          font,
          x,
          y,
          align);
      }
      y+= advance == 0
        ? step >> 1
        : step;
    } while (buffer.hasNext());
    return y;
  }
}
