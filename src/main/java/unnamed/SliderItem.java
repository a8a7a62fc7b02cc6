/*
 * Indeterminate progress bar: a thumb that bounces between the bar's inner edges. start and stop
 * toggle active and schedule or cancel the animator node. handleKey advances the thumb one step
 * and requests a repaint, and drawSlider clamps the thumb at each edge and reverses its direction.
 * configure lays out a centered panel with wrapped message text above a bar, while
 * configureCompact places a bare bar at given coordinates. hide stops the animation and reports
 * onFinished(true) to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SliderItem implements KeyListener
{
    boolean active;
    private MainCanvas owner;
    private Callback listener;
    private CacheNode animator;
    private int frameDelay = 33;
    private int thumbWidth;
    private int thumbX;
    private int x;
    private int y;
    private int width;
    private int height;
    private int textY;
    private boolean movingRight;
    private boolean compact;
    /**
     * Two percent of the display width, forced odd by the OR. For width 240 that is 4 | 1 = 5, so
     * each handleKey moves the thumb 10 pixels.
     */
    private static final int SCROLL_STEP = 2 * DisplayMetrics.width / 100 | 1;
    private char[] labelChars;

    SliderItem(MainCanvas canvasView)
    {
        owner = canvasView;
        y = -1;
        x = -1;
        textY = -1;
        listener = null;
        animator = new CacheNode(0);
    }

    final void restartAnimation()
    {
        // Reschedules only while active, so a stopped slider does not start ticking again.
        if (active)
        {
            TimerUtil.schedule(animator, this, frameDelay);
        }
    }

    final void start()
    {
        active = true;
        TimerUtil.schedule(animator, this, frameDelay);
    }

    final void stop()
    {
        active = false;
        TimerUtil.cancel(animator);
    }

    final void configure(Callback callback, int screenWidth, int screenHeight, String messageText, int viewType)
    {
        setFrameDelay(viewType);
        compact = false;
        FontRef font = owner.textFont;
        // The panel takes three quarters of the screen width. For a 240-pixel screen, width is 180
        // and thumbWidth becomes (180 - 8) * 20 / 100 = 34.
        width = screenWidth / 4 * 3;
        height = 17;
        // The text baseline is 14 pixels down from the top, then the panel grows by one font line.
        textY = height - 3;
        height += font.height;
        if (messageText == null)
        {
            labelChars = null;
        }
        else
        {
            labelChars = DisplayUtil.wrapText(messageText, font, width - 8);
        }
        // Shift binds looser than minus, so this centers the panel: (240 - 180) >> 1 = 30.
        x = screenWidth - width >> 1;
        y = screenHeight - height >> 1;
        thumbWidth = (width - 8) * 20 / 100;
        thumbX = 0;
        movingRight = false;
        listener = callback;
    }

    final void configureCompact(Callback callback, int posX, int posY, int itemWidth, int viewType)
    {
        setFrameDelay(viewType);
        compact = true;
        textY = -1;
        labelChars = null;
        x = posX;
        y = posY;
        width = itemWidth;
        height = 11;
        thumbWidth = (width - 8) * 20 / 100;
        thumbX = 0;
        movingRight = false;
        listener = callback;
    }

    private final void setFrameDelay(int delay)
    {
        // Zero or negative delays fall back to 33 ms.
        if (delay <= 0)
        {
            frameDelay = 33;
        }
        else
        {
            frameDelay = delay;
        }
    }

    public final boolean handleKey(int keyCode)
    {
        boolean consumed = false;
        
        if (active)
        {
            // The thumb moves by twice SCROLL_STEP in its current direction. Clamping and
            // direction reversal happen later, in drawSlider.
            if (movingRight)
            {
                thumbX += SCROLL_STEP << 1;
            }
            else
            {
                thumbX -= SCROLL_STEP << 1;
            }

            // Past the left edge it forces a full repaint. Otherwise it marks only the bar strip
            // inside the panel border as dirty. From the initial thumbX 0 moving left, the first
            // tick gives -10, which forces a repaint, and drawSlider then sets thumbX to 4 and
            // movingRight to true.
            if (thumbX < 4)
            {
                owner.forceRepaint();
            }
            else
            {
                owner.markDirty(x, y + 3, width, height - 6);
            }
            if (active)
            {
                // Reports the key as consumed only when the owner has no repaint pending.
                consumed = !owner.needsRepaint;
            }
        }

        return consumed;
    }

    final void hide()
    {
        stop();
        if (listener != null)
            listener.onFinished(true);
    }

    final boolean drawSlider(Graphics g, boolean fullRedraw)
    {
        boolean redraw = false;
        
        if (active)
        {
            int clipX;
            int clipRight = (clipX = g.getClipX()) + g.getClipWidth();
            int clipY;
            int clipBottom = (clipY = g.getClipY()) + g.getClipHeight();
            // redraw is set only when the clip lies strictly inside the slider's bounds, as for
            // the dirty strip marked in handleKey.
            if (clipX > x && clipRight < x + width && clipY > y && clipBottom < y + height)
            {
                redraw = true;
            }

            if (fullRedraw || redraw)
            {
                // The panel frame and text are drawn only for full-size sliders, and only on a
                // full redraw or a clip taller than 5 pixels.
                if ((!redraw || clipBottom - clipY > 5) && !compact)
                {
                    int xStart = x;
                    int yStart = y;
                    int left = xStart;

                    g.setColor(Flags.panelColor);
                    g.fillRect(left, yStart, this.width, this.height);
                    g.drawRect(left + 1, yStart + 1, this.width - 3, this.height - 3);
                    g.setColor(0x2b3b41);
                    g.drawRect(left, yStart, this.width - 1, this.height - 1);

                    if (this.textY > 0 && this.labelChars != null)
                    {
                        g.setColor(Flags.panelTextColor);
                        int textOffset;
                        int anchor;

                        if (this.owner.leftToRight)
                        {
                            textOffset = 4;
                            // 20 and 24 are the MIDP anchors TOP|LEFT and TOP|RIGHT, so
                            // right-to-left text is right-aligned 4 pixels inside the edge.
                            anchor = 20;
                        }
                        else
                        {
                            textOffset = this.width - 4;
                            anchor = 24;
                        }
                        this.owner.textFont.drawChars(this.labelChars, g, left + textOffset, yStart + this.textY, anchor);
                    }
                }
                
                // Keeps the thumb within 4 pixels of both edges and flips its direction. With
                // width 180 and thumbWidth 34, the thumb stops at 142 going right and at 4 going
                // left.
                if (thumbX + thumbWidth > width - 4)
                {
                    thumbX = width - 4 - thumbWidth;
                    movingRight = false;
                }
                else if (thumbX < 4)
                {
                    thumbX = 4;
                    movingRight = true;
                }

                g.setColor(Flags.sliderBackColor);
                // The bar is 11 pixels high at y, so in full mode it covers the top of the panel.
                g.fillRect(x, y, width, 11);
                g.setColor(Flags.sliderBarColor);
                // The thumb is drawn 4 pixels narrower than thumbWidth and 5 pixels tall, starting
                // 3 pixels below the bar top.
                g.fillRect(x + thumbX, y + 3, thumbWidth - 4, 5);
                g.setColor(0x2b3b41);
                g.drawRect(x, y, width - 1, 10);
            }
        }
        return redraw;
    }
}
