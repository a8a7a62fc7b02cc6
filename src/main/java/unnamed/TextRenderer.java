/*
 * Draws text with one MIDP Font, first moving y by a per-renderer offset picked from the anchor:
 * baseline for BOTTOM, bottom for BASELINE, top otherwise. When the static clipping flag is set,
 * strings and char arrays are drawn one character at a time. Lines wholly outside the clip
 * rectangle and characters outside its horizontal span are skipped. Otherwise the whole text goes
 * to Graphics in one call. Width queries delegate to the font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer extends FontRef {
    private int top;
    private int bottom;
    /**
     * Added to y for BOTTOM anchors; the field bottom is used for BASELINE anchors.
     */
    private int baseline;
    private Font font;
    /**
     * Static, so setClipping on any instance changes drawing for every TextRenderer.
     */
    private static boolean clipping = false;

    public final void setClipping(boolean allow) {
        clipping = allow;
    }

    public TextRenderer() {
    }

    public TextRenderer(Font f, int t, int b, int br, int lf) {
        this.font = f;
        this.top = t;
        this.bottom = b;
        this.baseline = br;
        // height is the font height plus lf, and the clip tests use it as the line's vertical
        // extent below y.
        this.height = (this.font.getHeight() + lf);
    }

    /**
     * Expects y already offset, and anchor already given TOP or left at zero, as the callers do.
     */
    private final void drawClipped(Graphics g, char[] data, int offs, int len, int x, int y, int anchor) {
        int clipy = g.getClipY();

        // A line from y to y + height that misses the clip rectangle vertically draws nothing.
        if (y >= clipy + g.getClipHeight() || y + height <= clipy) {
            return;
        }
        int orlen = len;

        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
            int w = this.font.charsWidth(data, offs, len);
            // If charsWidth reports 0 for non-empty text, the width is summed one character at a
            // time instead.
            if (orlen > 0 && w == 0) {
                int i = offs;
                while (i < offs + len) {
                    w += this.font.charWidth(data[i]);
                    ++i;
                }
            }
            if ((anchor & Graphics.HCENTER) != 0) {
                w >>= 1;
            }
            // Converts to a left start: with width 40 at x 100, RIGHT starts at 60 and HCENTER at
            // 80. The horizontal flags are then cleared, because each char is placed from its left
            // edge.
            x -= w;
            anchor &= ~(Graphics.HCENTER | Graphics.RIGHT);
        }

        // MIDP needs both a horizontal and a vertical flag in any non-zero anchor; zero already
        // means TOP | LEFT.
        if (anchor != 0) {
            anchor |= Graphics.LEFT;
        }

        int clipx = g.getClipX();
        int rclipx = clipx + g.getClipWidth();
        char ch;
        while (len-- > 0) {
            ch = data[offs++];
            int w = this.font.charWidth(ch);
            // Draws a character only if it overlaps the clip's horizontal span; x still advances
            // for skipped ones.
            if (x + w > clipx && x < rclipx) {
                g.drawChar(ch, x, y, anchor);
            }
            x += w;
        }
    }

    public final void drawString(String s, Graphics g, int x, int y, int anchor) {
        g.setFont(this.font);

        if ((anchor & Graphics.BOTTOM) != 0) {
            y += this.baseline;
        } else {
            if ((anchor & Graphics.BASELINE) != 0) {
                y += this.bottom;
            } else {

                y += this.top;
                // Adding TOP gives a lone horizontal flag its required vertical partner; anchor 0
                // is left as it is.
                if (anchor != 0) {
                    anchor |= Graphics.TOP;
                }
            }
        }

        // Same steps as drawClipped, applied to a String.
        if (clipping) {
            int clipy = g.getClipY();
            int clipx;
            int rclipx;
            int rclipy;
            char ch;
            if (y >= clipy + g.getClipHeight() || y + height <= clipy) {
                return;
            }
            if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
                int w = this.font.stringWidth(s);
                if (s.length() > 0 && w == 0) {
                    int i = 0;
                    while (i < s.length()) {
                        w += this.font.charWidth(s.charAt(i));
                        ++i;
                    }
                }
                if ((anchor & Graphics.HCENTER) != 0) {
                    w >>= 1;
                }
                x -= w;
                anchor &= ~(Graphics.HCENTER | Graphics.RIGHT);
            }

            if (anchor != 0) {
                anchor |= Graphics.LEFT;
            }

            clipx = g.getClipX();
            rclipx = clipx + g.getClipWidth();
            // clipy and rclipy are reused here as the character index and the string length.
            rclipy = s.length();
            clipy = 0;
            while (clipy < rclipy) {
                ch = s.charAt(clipy);
                int w = this.font.charWidth(ch);
                if (x + w > clipx && x < rclipx) {
                    g.drawChar(ch, x, y, anchor);
                }
                x += w;
                ++clipy;
            }
        } else {
            // Without clipping, Graphics draws the whole string at the adjusted y.
            g.drawString(s, x, y, anchor);
        }
    }

    public final void drawChar(char ch, Graphics g, int x, int y, int anchor) {
        g.setFont(this.font);

        if ((anchor & Graphics.BOTTOM) != 0) {
            y += this.baseline;
        } else {
            if ((anchor & Graphics.BASELINE) != 0) {
                y += this.bottom;
            } else {

                y += this.top;
                if (anchor != 0) {
                    anchor |= Graphics.TOP;
                }
            }
        }

        // drawChar never clips, whatever the flag.
        g.drawChar(ch, x, y, anchor);
    }

    /**
     * Null data draws nothing; otherwise the whole array is drawn.
     */
    public final void drawChars(char[] data, Graphics g, int x, int y, int anchor) {
        if (data == null) {
            return;
        }
        g.setFont(this.font);

        if ((anchor & Graphics.BOTTOM) != 0) {
            y += this.baseline;
        } else {
            if ((anchor & Graphics.BASELINE) != 0) {
                y += this.bottom;
            } else {

                y += this.top;
                if (anchor != 0) {
                    anchor |= Graphics.TOP;
                }
            }
        }

        if (clipping) {
            drawClipped(g, data, 0, data.length, x, y, anchor);
        } else {
            g.drawChars(data, 0, data.length, x, y, anchor);
        }
    }

    /**
     * Draws len chars from offs, with the same anchor handling.
     */
    public final void drawChars(char[] data, Graphics g, int offs, int len, int x, int y, int anchor) {
        if (data == null) {
            return;
        }
        g.setFont(this.font);

        if ((anchor & Graphics.BOTTOM) != 0) {
            y += this.baseline;
        } else {
            if ((anchor & Graphics.BASELINE) != 0) {
                y += this.bottom;
            } else {

                y += this.top;
                if (anchor != 0) {
                    anchor |= Graphics.TOP;
                }
            }
        }

        if (clipping) {
            drawClipped(g, data, offs, len, x, y, anchor);
        } else {
            g.drawChars(data, offs, len, x, y, anchor);
        }
    }

    public final int stringWidth(String s) {
        return this.font.stringWidth(s);
    }

    /**
     * Returns the font's own baseline position, not the baseline offset field.
     */
    public final int getBaseline() {
        return this.font.getBaselinePosition();
    }

    public final int charWidth(char ch) {
        return this.font.charWidth(ch);
    }

    public final int charsWidth(char[] str, int offset, int length) {
        return this.font.charsWidth(str, offset, length);
    }

    public final int charsWidthAll(char[] str) {
        return this.font.charsWidth(str, 0, str.length);
    }
}
