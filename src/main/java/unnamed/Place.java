package unnamed;

/**
 * An input language: its name, its letters and the characters each phone
 * key gives. This class is the Latin (English) language; HebrewInput is
 * another one.
 */
public class Place {

    public String languageName;
    public String sampleText;
    public String languageCode;
    /** First and last small letter. */
    public char firstChar;
    public char lastChar;
    /** First and last capital letter. */
    public char firstCapital;
    public char lastCapital;
    public boolean hasCase;
    /** Characters of the keys 0..9, in the order repeated presses give them. */
    public char[][] keyMap;
    /** Written left to right. */
    public boolean single;
    /** Characters of the '*', '#' and '0' keys set by the device, [0] normal, [1] alternative mode. */
    private char[][] starChars = new char[2][];
    private char[][] hashChars = new char[2][];
    private char[][] zeroChars = new char[2][];

    public Place(boolean leftToRight) {
        single = leftToRight;
        languageName = "English";
        sampleText = "abc";
        languageCode = "en";
        firstChar = 'a';
        lastChar = 'z';
        firstCapital = 'A';
        lastCapital = 'Z';
        hasCase = true;
        keyMap = new char[][] { { ' ', '0' }, { '.', ',', '-', '?', '!', '@', '/', ':', '(', ')', '1' }, { 'a', 'b', 'c', '2' },
            { 'd', 'e', 'f', '3' }, { 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' }, { 'm', 'n', 'o', '6' },
            { 'p', 'q', 'r', 's', '7' }, { 't', 'u', 'v', '8' }, { 'w', 'x', 'y', 'z', '9' } };
    }

    public final void addChars(char[] chars, boolean alternative) {
        starChars[alternative ? 1 : 0] = chars;
    }

    public final void addSymbols(char[] chars, boolean alternative) {
        hashChars[alternative ? 1 : 0] = chars;
    }

    public final void addDigits(char[] chars, boolean alternative) {
        zeroChars[alternative ? 1 : 0] = chars;
    }

    /**
     * The character that the press number index (0 = first press) of a key
     * gives.
     *
     * @param key         key code ('0'..'9', '*', '#')
     * @param index       how many times the key was pressed before
     * @param alternative the alternative (capital) mode
     * @return the character, or 0 for a key without characters
     */
    public final int mapChar(int key, int index, boolean alternative) {
        int mode = alternative ? 1 : 0;
        char[] chars = null;
        if (key == '*') {
            chars = starChars[mode];
        } else if (key == '#') {
            chars = hashChars[mode];
        } else if (key >= '0' && key <= '9') {
            if (key == '0' && zeroChars[mode] != null) {
                chars = zeroChars[mode];
            } else {
                chars = keyMap[key - '0'];
            }
        }
        if (chars == null || chars.length == 0) {
            return 0;
        }
        if (index < 0) {
            index = 0;
        }
        char c = chars[index % chars.length];
        if (alternative && hasCase && c >= firstChar && c <= lastChar) {
            c = (char) (c - firstChar + firstCapital);
        }
        return c;
    }

    /** Whether two characters are the same letter (capital or small). */
    public final boolean matches(char c, char other) {
        if (c == other) {
            return true;
        }
        if (hasCase) {
            if (c >= firstCapital && c <= lastCapital) {
                c = (char) (c - firstCapital + firstChar);
            }
            if (other >= firstCapital && other <= lastCapital) {
                other = (char) (other - firstCapital + firstChar);
            }
            return c == other;
        }
        return false;
    }
}
