package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The text table of the user interface: the text of a string id in the current language, as String or as
 * char[], with a placeholder such as "<app_name>" replaced, or with a suffix such as ":".
 * The language data (resource /strings.txt, UTF-8: one line per id, "id TAB text", "\n" a line break) is
 * loaded by GzStore (DataCache.loadStore) through load(InputStream). Ids without text give "".
 */
public final class Strings {

    /** Resource of the English language data. */
    public static final String RESOURCE = "/strings.txt";

    private static String[] texts = new String[0];

    /** Reads language data in the format above and makes it the current table. */
    public static void load(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        String data = new String(bytes.toByteArray(), "UTF-8");
        String[] table = new String[0];
        int start = 0;
        while (start < data.length()) {
            int end = data.indexOf('\n', start);
            if (end < 0) {
                end = data.length();
            }
            String line = data.substring(start, end);
            start = end + 1;
            if (line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
                line = line.substring(0, line.length() - 1);
            }
            int tab = line.indexOf('\t');
            if (line.startsWith("#") || tab <= 0) {
                continue;
            }
            int id = Integer.parseInt(line.substring(0, tab).trim());
            if (id >= table.length) {
                String[] grown = new String[id + 64];
                System.arraycopy(table, 0, grown, 0, table.length);
                table = grown;
            }
            table[id] = unescape(line.substring(tab + 1));
        }
        texts = table;
    }

    private static String unescape(String text) {
        if (text.indexOf('\\') < 0) {
            return text;
        }
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                if (c == 'n') {
                    c = '\n';
                }
            }
            result.append(c);
        }
        return result.toString();
    }

    /** The text of a string id, "" when the id has none. */
    public static String get(int id) {
        String text = null;
        if (id >= 0 && id < texts.length) {
            text = texts[id];
        }
        return text == null ? "" : text;
    }

    /** The text of a string id with a suffix, e.g. a label with ":". */
    public static char[] get(int id, String suffix) {
        return (get(id) + suffix).toCharArray();
    }

    /** The text of a string id with a placeholder replaced by a value. */
    public static String get(int id, String placeholder, String value) {
        return get(get(id), placeholder, value);
    }

    public static String get(int id, String placeholder, char[] value) {
        return get(id, placeholder, value == null ? null : new String(value));
    }

    /** A text with a placeholder replaced by a value (every place it occurs). */
    public static String get(String text, String placeholder, String value) {
        if (text == null || placeholder == null || placeholder.length() == 0) {
            return text;
        }
        if (value == null) {
            value = "";
        }
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        while ((found = text.indexOf(placeholder, start)) >= 0) {
            result.append(text.substring(start, found)).append(value);
            start = found + placeholder.length();
        }
        result.append(text.substring(start));
        return result.toString();
    }

    public static String getString(int id) {
        return get(id);
    }

    public static String getString(int id, String placeholder, String value) {
        return get(id, placeholder, value);
    }

    public static String text(int id) {
        return get(id);
    }

    public static String getLabel(int id) {
        return get(id);
    }

    public static String getAlternate(int id) {
        return get(id);
    }

    public static String format(int id, String placeholder, String value) {
        return get(id, placeholder, value);
    }

    public static char[] getChars(int id) {
        return get(id).toCharArray();
    }

    public static char[] getCharArray(int id) {
        return getChars(id);
    }

    public static char[] getText(int id) {
        return getChars(id);
    }

    public static char[] getPlain(int id) {
        return getChars(id);
    }

    public static char[] getWithSuffix(int id, String suffix) {
        return get(id, suffix);
    }

    public static char[] getOrDefault(int id, String suffix) {
        return get(id, suffix);
    }

    public static char[] getPrefixedChars(int id, String separator) {
        return get(id, separator);
    }

    public static char[] formatChars(int id, String placeholder, String value) {
        return get(id, placeholder, value).toCharArray();
    }

    public static char[] formatDefault(int id, String placeholder, String value) {
        return formatChars(id, placeholder, value);
    }

    public static char[] getFormatted(int id, String placeholder, String value) {
        return formatChars(id, placeholder, value);
    }

    public static char[] getReplaced(int id, String placeholder, String value) {
        return formatChars(id, placeholder, value);
    }

    public static char[] getStringWith(int id, String placeholder, String value) {
        return formatChars(id, placeholder, value);
    }

    public static char[] getCharsWithArg(int id, String placeholder, String value) {
        return formatChars(id, placeholder, value);
    }

    /** The display name of a language code (Locales), or the code itself. */
    public static String normalize(String code) {
        for (int i = 0; i < Locales.localeCodes.length; i++) {
            if (Locales.localeCodes[i].equals(code)) {
                return Locales.localeNames[i];
            }
        }
        return code;
    }
}
