package unnamed;

/**
 * Arabic contextual shaping: replaces the Arabic letters (U+0621-U+064A) by their presentation forms
 * (isolated, final, initial, medial) after the letters they join, and lam + alef by their ligature, so that
 * a font without shaping draws joined script. The order stays logical (callers reverse it for drawing).
 */
final class ArabicShaper {
    /** Isolated presentation form of U+0621 + i, 0 for none (tatweel and unassigned). */
    private static final char[] FORMS = {
        0xFE80, 0xFE81, 0xFE83, 0xFE85, 0xFE87, 0xFE89, 0xFE8D, 0xFE8F, 0xFE93, 0xFE95, // 0621-062A
        0xFE99, 0xFE9D, 0xFEA1, 0xFEA5, 0xFEA9, 0xFEAB, 0xFEAD, 0xFEAF, 0xFEB1, 0xFEB5, // 062B-0634
        0xFEB9, 0xFEBD, 0xFEC1, 0xFEC5, 0xFEC9, 0xFECD, 0, 0, 0, 0,                     // 0635-063E
        0, 0, 0xFED1, 0xFED5, 0xFED9, 0xFEDD, 0xFEE1, 0xFEE5, 0xFEE9, 0xFEED,          // 063F-0648
        0xFEEF, 0xFEF1                                                                  // 0649-064A
    };
    /** Number of forms: 1 joins nothing, 2 joins the letter before only, 4 joins both sides. */
    private static final byte[] KINDS = {
        1, 2, 2, 2, 2, 4, 2, 4, 2, 4,
        4, 4, 4, 4, 2, 2, 2, 2, 4, 4,
        4, 4, 4, 4, 4, 4, 0, 0, 0, 0,
        0, 4, 4, 4, 4, 4, 4, 4, 4, 2,
        2, 4
    };

    private static int kind(char c) {
        if (c == 0x0640) {
            return 4; // tatweel joins both sides and keeps its form
        }
        if (c < 0x0621 || c > 0x064A) {
            return 0;
        }
        return KINDS[c - 0x0621];
    }

    private static boolean isMark(char c) {
        return c >= 0x064B && c <= 0x0652;
    }

    public static char[] shape(char[] text) {
        if (text == null) {
            return null;
        }
        int n = text.length;
        char[] out = new char[n];
        int o = 0;
        for (int i = 0; i < n; i++) {
            char c = text[i];
            int k = kind(c);
            if (k == 0 || c == 0x0640) {
                out[o++] = c;
                continue;
            }
            // neighbours, skipping the vowel marks
            int p = i - 1;
            while (p >= 0 && isMark(text[p])) {
                p--;
            }
            int q = i + 1;
            while (q < n && isMark(text[q])) {
                q++;
            }
            boolean joinsBefore = k > 1 && p >= 0 && kind(text[p]) == 4;
            if (c == 0x0644 && q < n) {
                // lam + alef ligature
                char a = text[q];
                char lig = a == 0x0622 ? (char) 0xFEF5 : a == 0x0623 ? (char) 0xFEF7
                        : a == 0x0625 ? (char) 0xFEF9 : a == 0x0627 ? (char) 0xFEFB : 0;
                if (lig != 0) {
                    out[o++] = joinsBefore ? (char) (lig + 1) : lig;
                    i = q;
                    continue;
                }
            }
            boolean joinsAfter = k == 4 && q < n && kind(text[q]) > 1;
            int form = FORMS[c - 0x0621];
            if (joinsBefore && joinsAfter) {
                form += 3;
            } else if (joinsAfter) {
                form += 2;
            } else if (joinsBefore) {
                form += 1;
            }
            out[o++] = (char) form;
        }
        if (o == n) {
            return out;
        }
        char[] shorter = new char[o];
        System.arraycopy(out, 0, shorter, 0, o);
        return shorter;
    }
}
