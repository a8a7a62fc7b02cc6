package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from glyph images, used when the JAD says Font-Bitmap: true.
 *
 * The JAD properties: Font-Name (file name stem), Font-Ranges (the covered
 * characters, hex ranges "0020-007E,00A0-00FF"), Font-Size (line heights in
 * pixels of the small and the large size, "12,16") and Font-MaxMemory
 * (bytes the loaded glyph strips may take, MemoryConfig.maxMemory).
 *
 * For size s and style t the resources are /f/NAME_s_t.png, one row of all
 * the glyphs of the ranges in order, and /f/NAME_s_t.w, one byte per glyph:
 * its width. A character outside the ranges is drawn as '?'.
 */
public final class BitmapFont extends FontRef {

    public static String fontName;
    public static String fontRanges;
    public static String fontSize;

    /** Loaded strips by resource name, and the order they were loaded in. */
    private static Hashtable strips = new Hashtable();
    private static Vector loadOrder = new Vector();
    private static int usedMemory = 0;

    private static char[] rangeStart;
    private static char[] rangeEnd;

    private String stripName;
    private byte[] widths;
    private int[] offsets;
    private boolean clipping;

    public BitmapFont(byte size, byte style) {
        if (rangeStart == null) {
            parseRanges();
        }
        height = lineHeight(size);
        stripName = new StringBuffer().append("/f/").append(fontName).append('_').append(size).append('_').append(style).toString();
        loadWidths();
    }

    private static void parseRanges() {
        Vector starts = new Vector();
        Vector ends = new Vector();
        String rest = fontRanges == null ? "" : fontRanges;
        while (rest.length() > 0) {
            int comma = rest.indexOf(',');
            String part = (comma < 0 ? rest : rest.substring(0, comma)).trim();
            rest = comma < 0 ? "" : rest.substring(comma + 1);
            int dash = part.indexOf('-');
            try {
                if (dash < 0) {
                    char c = (char) Integer.parseInt(part, 16);
                    starts.addElement(new Character(c));
                    ends.addElement(new Character(c));
                } else {
                    starts.addElement(new Character((char) Integer.parseInt(part.substring(0, dash).trim(), 16)));
                    ends.addElement(new Character((char) Integer.parseInt(part.substring(dash + 1).trim(), 16)));
                }
            } catch (NumberFormatException e) {
            }
        }
        rangeStart = new char[starts.size()];
        rangeEnd = new char[starts.size()];
        for (int i = 0; i < rangeStart.length; i++) {
            rangeStart[i] = ((Character) starts.elementAt(i)).charValue();
            rangeEnd[i] = ((Character) ends.elementAt(i)).charValue();
        }
    }

    private static int lineHeight(int size) {
        String sizes = fontSize == null ? "" : fontSize;
        int comma = sizes.indexOf(',');
        String value = size == 0 || comma < 0 ? (comma < 0 ? sizes : sizes.substring(0, comma)) : sizes.substring(comma + 1);
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 12;
        }
    }

    private void loadWidths() {
        int count = 0;
        for (int i = 0; i < rangeStart.length; i++) {
            count += rangeEnd[i] - rangeStart[i] + 1;
        }
        widths = new byte[count];
        offsets = new int[count];
        InputStream in = getClass().getResourceAsStream(stripName + ".w");
        if (in != null) {
            try {
                new DataInputStream(in).readFully(widths);
                in.close();
            } catch (Exception e) {
            }
        }
        int x = 0;
        for (int i = 0; i < count; i++) {
            offsets[i] = x;
            x += widths[i];
        }
    }

    /** The glyph strip, loaded when needed; older strips go when memory runs short. */
    private Image strip() {
        Image image = (Image) strips.get(stripName);
        if (image == null) {
            image = ImageLoader.get(stripName + ".png", true);
            if (image == null) {
                return null;
            }
            int bytes = image.getWidth() * image.getHeight() * 2;
            while (MemoryConfig.maxMemory > 0 && usedMemory + bytes > MemoryConfig.maxMemory && loadOrder.size() > 0) {
                String oldest = (String) loadOrder.elementAt(0);
                loadOrder.removeElementAt(0);
                Image old = (Image) strips.remove(oldest);
                if (old != null) {
                    usedMemory -= old.getWidth() * old.getHeight() * 2;
                }
            }
            strips.put(stripName, image);
            loadOrder.addElement(stripName);
            usedMemory += bytes;
        }
        return image;
    }

    /** Index of the character's glyph, or -1. */
    private int glyph(char c) {
        int base = 0;
        for (int i = 0; i < rangeStart.length; i++) {
            if (c >= rangeStart[i] && c <= rangeEnd[i]) {
                return base + c - rangeStart[i];
            }
            base += rangeEnd[i] - rangeStart[i] + 1;
        }
        return c == '?' ? -1 : glyph('?');
    }

    /** The character's glyph index (an Integer), null when no range covers it. */
    public final Object getGlyph(char ch) {
        int base = 0;
        for (int i = 0; i < rangeStart.length; i++) {
            if (ch >= rangeStart[i] && ch <= rangeEnd[i]) {
                return new Integer(base + ch - rangeStart[i]);
            }
            base += rangeEnd[i] - rangeStart[i] + 1;
        }
        return null;
    }

    public final void setClipping(boolean allow) {
        clipping = allow;
    }

    public final int getBaseline() {
        return height - (height >> 2);
    }

    public final int charWidth(char ch) {
        int index = glyph(ch);
        return index < 0 ? 0 : widths[index];
    }

    public final int charsWidth(char[] str, int offset, int length) {
        int w = 0;
        for (int i = offset; i < offset + length; i++) {
            w += charWidth(str[i]);
        }
        return w;
    }

    public final int charsWidthAll(char[] str) {
        return str == null ? 0 : charsWidth(str, 0, str.length);
    }

    public final int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    public final void drawString(String s, Graphics g, int x, int y, int anchor) {
        char[] chars = s.toCharArray();
        drawChars(chars, g, 0, chars.length, x, y, anchor);
    }

    public final void drawChar(char ch, Graphics g, int x, int y, int anchor) {
        drawChars(new char[] { ch }, g, 0, 1, x, y, anchor);
    }

    public final void drawChars(char[] data, Graphics g, int x, int y, int anchor) {
        if (data != null) {
            drawChars(data, g, 0, data.length, x, y, anchor);
        }
    }

    public final void drawChars(char[] data, Graphics g, int offs, int len, int x, int y, int anchor) {
        if (data == null) {
            return;
        }
        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
            int w = charsWidth(data, offs, len);
            x -= (anchor & Graphics.HCENTER) != 0 ? w >> 1 : w;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= getBaseline();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        }
        int clipLeft = g.getClipX();
        int clipRight = clipLeft + g.getClipWidth();
        int clipTop = g.getClipY();
        if (clipping && (y >= clipTop + g.getClipHeight() || y + height <= clipTop)) {
            return;
        }
        Image image = strip();
        for (int i = offs; i < offs + len; i++) {
            int index = glyph(data[i]);
            if (index < 0) {
                continue;
            }
            int w = widths[index];
            if (image != null && w > 0 && (!clipping || (x + w > clipLeft && x < clipRight))) {
                g.drawRegion(image, offsets[index], 0, w, image.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += w;
        }
    }
}
