package unnamed;

/**
 * The text engine: line layout into a TextBuffer, shaping of right-to-left
 * text for screens that draw characters left to right, and UTF-8 decoding.
 */
public final class Text {

    /** Writing direction of the primary language (true = left to right). */
    private static boolean leftToRight = true;
    /** Whether right-to-left runs are reordered for display. */
    private static boolean shaping = false;
    /** High-resolution device (set by the MIDlet at start-up). */
    private static boolean highRes = false;
    /** Compact device: no hyphens at forced breaks. */
    private static boolean compact = false;

    private Text() {
    }

    public static final void setCompact(boolean isCompact) {
        compact = isCompact;
    }

    /** Takes the writing direction and shaping mode of the input languages. */
    public static final void setLanguages(Place primary, Place secondary, boolean ltr, boolean shape, boolean isHighRes) {
        leftToRight = ltr;
        shaping = shape;
        highRes = isHighRes;
    }

    private static boolean isBreak(char c, char[] breaks) {
        if (breaks != null) {
            for (int i = 0; i < breaks.length; i++) {
                if (breaks[i] == c) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isDelimiter(char c, char[] delims) {
        if (delims != null) {
            for (int i = 0; i < delims.length; i++) {
                if (delims[i] == c) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Breaks the buffer's characters into lines no wider than width pixels,
     * at spaces, after delimiters, at line breaks, or (for a too long word)
     * inside the word with a hyphen. Fills widths (characters per line, 0x1000
     * = draw a hyphen after the line, 0x2000 = skip one character after it;
     * the last line allowed by maxLines has no marks),
     * length (line count) and maxWidth (widest line in pixels).
     *
     * @param maxLines at most this many lines (0 or less: no limit)
     */
    public static final void layoutText(TextBuffer buffer, FontRef font, char[] delims, char[] breaks, int maxLines, int width) {
        buffer.length = 0;
        buffer.maxWidth = 0;
        char[] chars = buffer.chars;
        if (chars == null || font == null) {
            return;
        }
        if (width <= 0) {
            width = 1;
        }
        int total = chars.length;
        int hyphenWidth = font.charWidth('-');
        int start = 0;
        while (start < total) {
            if (maxLines > 0 && buffer.length >= maxLines) {
                break;
            }
            int lineWidth = 0;
            int pos = start;
            int lastBreak = -1;      // index of a space/line break that may end the line
            int lastDelim = -1;      // index after a delimiter that may end the line
            int widthAtBreak = 0;
            int widthAtDelim = 0;
            int flags = 0;
            int count = -1;
            int usedWidth = 0;
            while (pos < total) {
                char c = chars[pos];
                if (isBreak(c, breaks)) {
                    count = pos - start;
                    usedWidth = lineWidth;
                    flags = 0x2000;
                    break;
                }
                int w = font.charWidth(c);
                if (lineWidth + w > width && pos > start) {
                    if (c == ' ') {
                        count = pos - start;
                        usedWidth = lineWidth;
                        flags = 0x2000;
                    } else if (lastBreak >= 0) {
                        count = lastBreak - start;
                        usedWidth = widthAtBreak;
                        flags = 0x2000;
                    } else if (lastDelim >= 0) {
                        count = lastDelim - start;
                        usedWidth = widthAtDelim;
                    } else {
                        // break inside the word, with a hyphen when there is room for it
                        int n = pos - start;
                        int wn = lineWidth;
                        if (!compact) {
                            while (n > 1 && wn + hyphenWidth > width) {
                                n--;
                                wn -= font.charWidth(chars[start + n]);
                            }
                            if (n > 1) {
                                flags = 0x1000;
                                wn += hyphenWidth;
                            }
                        }
                        count = n;
                        usedWidth = wn;
                    }
                    break;
                }
                if (c == ' ') {
                    lastBreak = pos;
                    widthAtBreak = lineWidth;
                } else if (isDelimiter(c, delims)) {
                    lastDelim = pos + 1;
                    widthAtDelim = lineWidth + w;
                }
                lineWidth += w;
                pos++;
            }
            if (count < 0) {
                count = total - start;
                usedWidth = lineWidth;
                flags = 0;
            }
            if (count > 0xfff) {
                count = 0xfff;
            }
            if (maxLines > 0 && buffer.length + 1 >= maxLines) {
                // the last line allowed carries no marks
                flags = 0;
            }
            if (buffer.length >= buffer.widths.length) {
                buffer.ensureCapacity(buffer.length + 1);
                if (buffer.length >= buffer.widths.length) {
                    break;
                }
            }
            buffer.widths[buffer.length++] = (short) (count | flags);
            if (usedWidth > buffer.maxWidth) {
                buffer.maxWidth = (short) usedWidth;
            }
            start += count;
            if ((flags & 0x2000) != 0) {
                start++;
            }
        }
    }

    private static boolean isRightToLeft(char c) {
        return (c >= 0x0590 && c <= 0x06ff) || (c >= 0xfb1d && c <= 0xfefc);
    }

    /**
     * Reorders the right-to-left runs in chars[offset .. offset+length) so
     * that a left-to-right drawing shows them in reading order.
     */
    public static final void shapeRange(char[] chars, int offset, int length) {
        if (chars == null) {
            return;
        }
        int end = offset + length;
        if (end > chars.length) {
            end = chars.length;
        }
        int i = offset;
        while (i < end) {
            if (!isRightToLeft(chars[i])) {
                i++;
                continue;
            }
            int runEnd = i + 1;
            int lastRtl = i;
            while (runEnd < end) {
                char c = chars[runEnd];
                if (isRightToLeft(c)) {
                    lastRtl = runEnd;
                } else if (c != ' ' && c != '.' && c != ',' && c != '-' && c != '\'' && c != '"') {
                    break;
                }
                runEnd++;
            }
            int a = i;
            int b = lastRtl;
            while (a < b) {
                char t = chars[a];
                chars[a] = chars[b];
                chars[b] = t;
                a++;
                b--;
            }
            i = lastRtl + 1;
        }
    }

    /**
     * Decodes UTF-8 bytes. A length of 0 or less means up to the first zero
     * byte (or the end of the data).
     *
     * @param shape reorder right-to-left runs when shaping is on
     */
    public static final char[] decode(byte[] data, int offset, int length, boolean shape) {
        if (data == null || offset < 0 || offset >= data.length) {
            return null;
        }
        int end;
        if (length <= 0) {
            end = offset;
            while (end < data.length && data[end] != 0) {
                end++;
            }
        } else {
            end = offset + length;
            if (end > data.length) {
                end = data.length;
            }
        }
        char[] out = new char[end - offset];
        int n = 0;
        int i = offset;
        while (i < end) {
            int b = data[i++] & 0xff;
            if (b < 0x80) {
                out[n++] = (char) b;
            } else if ((b & 0xe0) == 0xc0 && i < end) {
                out[n++] = (char) (((b & 0x1f) << 6) | (data[i++] & 0x3f));
            } else if ((b & 0xf0) == 0xe0 && i + 1 < end) {
                int c = ((b & 0x0f) << 12) | ((data[i] & 0x3f) << 6) | (data[i + 1] & 0x3f);
                i += 2;
                out[n++] = (char) c;
            } else {
                out[n++] = '?';
            }
        }
        char[] result = out;
        if (n != out.length) {
            result = new char[n];
            System.arraycopy(out, 0, result, 0, n);
        }
        if (shape && shaping) {
            shapeRange(result, 0, n);
        }
        return result;
    }
}
