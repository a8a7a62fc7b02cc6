/*
 * Holds one entry's offsets into a `PathBuffer`'s data and decodes its text on demand. `reset`
 * marks every position field as absent with -1, except `offset`, which goes to 0.
 */
package unnamed;

public final class LineBuffer {
  public int offset;
  public int length;
  public int index;
  public final PathBuffer source;
  public int stringOffset;
  public int endIndex;
  public int imageOffset;

  public LineBuffer(PathBuffer source) {
    this.source= source;
    reset();
  }

  public final String getText() {
    // Starts as "" so that callers get an empty string, never null, when `stringOffset` is
    // negative or decoding fails.
    String text= "";
    char[] chars;
    if (stringOffset >= 0
      && (chars= Text.decode(source.data,
        stringOffset,
        0,
        false)) != null) {
      text= new String(chars);
    }
    return text;
  }

  public final void reset() {
    index= -1;
    offset= 0;
    length= -1;
    stringOffset= -1;
    endIndex= -1;
    imageOffset= -1;
  }
}
