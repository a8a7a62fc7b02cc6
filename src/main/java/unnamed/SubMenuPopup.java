/*
 * Two-row popup menu drawn on MainCanvas. init sizes it for two lines of the canvas font, setItem
 * stores a command and widens the popup to fit its label, and show places the popup at a point,
 * clamped between minY and maxY. paint draws it only after show, highlighting the selected row.
 * moveSelection steps the selection and repaints, and getItemAt returns the selected command for
 * one key value. minY and maxY must be set before show.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SubMenuPopup
{
  /**
   * Paddings scale with screen width: on a 240 px screen the vertical padding is 960 / 100 = 9 px,
   * and the horizontal padding and item margin are 7 px each.
   */
  private static int verticalPadding = 4 * DisplayMetrics.screenWidth / 100;
  private static int textOffset = 0 * DisplayMetrics.screenWidth / 100;
  private static int horizontalPadding = 3 * DisplayMetrics.screenWidth / 100;
  private static int itemMargin = 3 * DisplayMetrics.screenWidth / 100;
  private MainCanvas canvas;
  private MenuCommand[] items;
  private int selected;
  private int width;
  private int top;
  int minY;
  int maxY;
  private int bottom;
  private int left;
  private int right;
  private int height;
  private boolean hidden = true;
  private int lineHeight;
  
  public SubMenuPopup(MainCanvas mainCanvas) {
    canvas = mainCanvas;
    selected = 0;
  }
  
  public final void init(int paramInt)
  {
    // Always two slots, and width resets to 0, so init must run before any setItem; its argument
    // is not read.
    items = new MenuCommand[2];
    
    lineHeight = (canvas.currentFont.height + textOffset);
    // Two lines plus padding above and below: a 16 px line with 9 px padding gives 32 + 18 = 50.
    height = ((lineHeight << 1) + (verticalPadding << 1));
    width = 0;
  }
  
  public final void setItem(MenuCommand paramCommand3, int paramInt)
  {
    if ((paramInt >= 0) && (paramInt < items.length)) {
      items[paramInt] = paramCommand3;
      // Extra width is the sum of horizontalPadding and itemMargin shifted left by 2, less 2: with
      // 7 and 7 that is 56 - 2 = 54.
      int i = (horizontalPadding + itemMargin << 2) - 2;
      // Width only grows, so it ends as the widest label plus that extra.
      if ((paramInt = canvas.currentFont.stringWidth(paramCommand3.label) + i) > width) {
        width = paramInt;
      }
      paramInt = width - i;
      // A label is wrapped only once, to the text width left at that moment; it keeps that
      // wrapping even if the popup later grows.
      if (paramCommand3.labelChars == null) {
        paramCommand3.labelChars = DisplayUtil.wrapText(paramCommand3.label, canvas.currentFont, paramInt);
      }
    }
  }
  
  final void show(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    hidden = false;
    // Centred vertically on the given y, then pushed inside minY and maxY: height 50 at y 10 with
    // minY 0 gives top 1 and bottom 50.
    top = (paramInt2 - (height >> 1));
    bottom = (top + height - 1);
    if (top <= minY) {
      top = (minY + 1);
      bottom = (top + height - 1);
    } else if (bottom >= maxY) {
      bottom = (maxY - 1);
      top = (bottom - height + 1);
    }
    // The flag decides whether x is the left edge, so the popup extends right, or the right edge,
    // so it extends left.
    if (paramBoolean) {
      left = paramInt1;
      right = (left + width);
    } else {
      right = paramInt1;
      left = (right - width);
    }
    selected = 0;
    // The dirty rectangle includes both edges, hence the +1 on each size.
    canvas.markDirty(left, top, right - left + 1, bottom - top + 1);
  }
  
  final void paint(Graphics paramGraphics)
  {
    if (hidden) return;
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(left + 1, top + 1, width - 1, height - 1);
    
    int i = left + horizontalPadding;
    int j = right - horizontalPadding;
    int k = top + verticalPadding;
    // m is the horizontal centre; anchor 17 (HCENTER | TOP) centres each label on it from the
    // line's top.
    int m = left + right >> 1;
    for (int n = 0; n < items.length; n++) {
      if (n == selected) {
        int lineBottom = k + lineHeight;
        
        paramGraphics.setColor(Flags.highlightColor);
        paramGraphics.fillRect(i + 1, k + 1, j - i - 1, lineHeight - 1);
        
        paramGraphics.setColor(Flags.highlightTextColor);
        canvas.currentFont.drawChars(items[n].labelChars, paramGraphics, m, k + textOffset, 17);
        
        DisplayUtil.drawBorder(paramGraphics, i, k, j, lineBottom, 1, 1);
      } else {
        paramGraphics.setColor(Flags.textColor);
        canvas.currentFont.drawChars(items[n].labelChars, paramGraphics, m, k + textOffset, 17);
      }
      
      k += lineHeight;
    }
    
    DisplayUtil.drawBorder(paramGraphics, left, top, right, bottom, 0, 0);
  }
  
  final MenuCommand moveSelection(int paramInt)
  {
    int i = selected;
    // Only two key values move the selection, which stops at the first and last rows without
    // wrapping; a repaint is requested only when it changed.
    if (paramInt == 196608) {
      if (i < items.length - 1) {
        i++;
      }
    } else if ((paramInt == 65536) && 
      (i > 0)) {
      i--;
    }
    
    if (i != selected) {
      selected = i;
      canvas.markDirty(left, top, right - left + 1, bottom - top + 1);
    }
    
    return null;
  }
  
  final MenuCommand getItemAt(int paramInt)
  {
    MenuCommand command = null;

        switch(paramInt) {

        // Only this key value yields the selected command; any other key gives null.
        case 327680:
            if ((selected >= 0) && (selected < items.length))
                command = items[selected];
            break;

        default:
            break;
        }

    return command;
  }
}
