/*
 * Holds a char array plus one packed short per laid-out line, and walks those lines in order for
 * drawing. Each entry keeps the line's char count in its low 12 bits, 0x1000 to draw a trailing
 * hyphen, and 0x2000 to skip one separator char after the line. length counts the filled entries,
 * index is the next line and offset is the next char. Every setter clears length, so the text must
 * be laid out again before it can be drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBuffer {
    private static final short[] EMPTY = new short[0];
    public short maxWidth;
    public short length;
    public short[] widths;
    char[] chars;
    private short index;
    private short offset;
    
    public TextBuffer() {
        widths = EMPTY;
    }
    
    public TextBuffer(char[] textChars, int preferredWidthCount) {
        chars = textChars;
        // Counts outside 1 to 8 become 8.
        if (preferredWidthCount <= 0 || preferredWidthCount > 8)
            preferredWidthCount = 8;
        widths = new short[preferredWidthCount];
    }
    
    public final void setChars(char[] newChars) {
        length = (short) 0;
        offset = (short) 0;
        index = (short) 0;
        chars = newChars;
    }
    
    public final void setText(String text) {
        length = (short) 0;
        offset = (short) 0;
        index = (short) 0;
        if (text != null)
            chars = text.toCharArray();
        else
            chars = null;
    }
    
    public final void setCharsCopy(char[] newChars, boolean makeCopy) {
        length = 0;
        offset = 0;
        index = 0;
        if (makeCopy && newChars != null) {
            chars = new char[newChars.length];
            System.arraycopy(newChars, 0, chars, 0, newChars.length);
        } else
            chars = newChars;
    }
    
    /**
     * With trimming, returns a copy of just the first line's chars when that line is non-empty.
     * Otherwise it returns the array itself, or null when no lines are laid out.
     */
    public final char[] getChars(boolean trimToContent) {
        char[] result = null;
        if (length > 0) {
            result = chars;
            if (trimToContent && widths[0] > 0) {
                result = new char[widths[0]];
                System.arraycopy(chars, 0, result, 0, result.length);
            }
        }
        return result;
    }

    public final boolean restart() {
        offset = (short) 0;
        index = (short) 0;
        if (length > 0)
            return true;
        return false;
    }

    public final boolean isNotEmpty() {
        // Rewinds the iteration as a side effect, and tests the chars rather than the laid-out
        // lines.
        restart();
        if (chars != null && chars.length > 0)
            return true;
        return false;
    }

    public final boolean hasNext() {
        if (index < length)
            return true;
        return false;
    }

    public final int drawNext(Graphics g, FontRef font, int x, int y, int anchor) {
        if (index >= length)
            return -1;
        // Example: entry 0x3005 draws five chars plus a hyphen written over chars[offset + 5],
        // restores that char, returns 5 and advances offset by 6. The hyphen case needs a char to
        // exist after the line.
        int numChars = widths[index] & 0xfff;
        if (numChars > 0) {
            char savedChar = '\0';
            if ((widths[index] & 0x1000) != 0) {
                savedChar = chars[offset + numChars];
                chars[offset + numChars] = '-';
                numChars++;
            }
            font.drawChars(chars, g, offset, numChars, x, y, anchor);
            if (savedChar != '\0') {
                numChars--;
                chars[offset + numChars] = savedChar;
            }
            offset += numChars;
        }
        if ((widths[index] & 0x2000) != 0)
            offset += 1;
        index ++;
        return numChars;
    }

    public final int skipNext() {
        if (index >= length)
            return -1;
        int numChars = widths[index] & 0xfff;
        if (numChars > 0)
            offset += numChars;
        if ((widths[index] & 0x2000) != 0)
            offset += 1;
        index++;
        return numChars;
    }

    /**
     * Grows by at most 8 entries per call and returns the new size, which can be below the
     * request: 8 entries asked to reach 20 become 16.
     */
    public final int ensureCapacity(int newSize) {
        int currentSize = widths.length;
        if (newSize > currentSize) {
            if (newSize - currentSize > 8)
                newSize = currentSize + 8;
            short[] newWidths = new short[newSize];
            for (int i = 0; i < currentSize; i++)
                newWidths[i] = widths[i];
            widths = newWidths;
        }
        return widths.length;
    }
}
