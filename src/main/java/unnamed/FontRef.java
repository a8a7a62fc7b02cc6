package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The abstract font every text drawing goes through. TextRenderer draws with
 * a javax Font, BitmapFont with glyph images.
 */
public abstract class FontRef {

    /** Line height in pixels. */
    public int height;

    public abstract void setClipping(boolean allow);

    public abstract void drawString(String s, Graphics g, int x, int y, int anchor);

    public abstract void drawChar(char ch, Graphics g, int x, int y, int anchor);

    public abstract void drawChars(char[] data, Graphics g, int x, int y, int anchor);

    public abstract void drawChars(char[] data, Graphics g, int offs, int len, int x, int y, int anchor);

    public abstract int stringWidth(String s);

    public abstract int charWidth(char ch);

    public abstract int charsWidth(char[] str, int offset, int length);

    public abstract int charsWidthAll(char[] str);

    public abstract int getBaseline();

    /** Name of the font (developer screen's list of unsupported characters). */
    public String label;

    /** The glyph of a character, null when the font has none; a system font has them all. */
    public Object getGlyph(char ch) {
        return this;
    }
}
