/*
 * Two parallel tables indexed by the same locale number, one holding a short code and the other a
 * display name for each of the 16 slots, with slot 0 empty in both.
 */
package unnamed;

public final class Locales
{

    public static final String localeCodes[] = {
        "", "enus", "enuk", "he", "ar", "u2", "fr", "de", "nl", "es", 
        "fi", "it", "esmx", "pt", "u1", "ensa"
    };
    public static final String localeNames[] = {
        "", "English (USA)", "English (UK)", "\u05E2\u05D1\u05E8\u05D9\u05EA", "\u0627\u0644\u0639\u0631\u0628\u064A\u0629", "\u0420\u0443\u0441\u0441\u043A\u0438\u0439", "Fran\u00E7ais", "Deutsch", "Nederlands", "Espa\u00F1ol", 
        "Finnish", "Italiano", "Espa\u00F1ol (M\u00E9xico)", "Portugu\u00EAs", "\u0395\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC", "English (SA)"
    };

}
