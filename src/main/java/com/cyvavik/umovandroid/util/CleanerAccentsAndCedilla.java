package com.cyvavik.umovandroid.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Turns a text into its searchable form: accents and the cedilla removed ("Ação" gives "acao")
 * and lower case. Searches compare texts cleaned this way.
 */
public class CleanerAccentsAndCedilla {

    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    private static CleanerAccentsAndCedilla instance;

    public static synchronized CleanerAccentsAndCedilla getInstance() {
        if (instance == null) {
            instance = new CleanerAccentsAndCedilla();
        }
        return instance;
    }

    /**
     * A null text gives "".
     */
    public String getCleanAndLowerCase(String text) {
        if (text == null) {
            return "";
        }
        // NFD splits "ç" into "c" and a combining cedilla, which the pattern then removes.
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        // Locale.ROOT gives the same lower case whatever the device language is.
        return COMBINING_MARKS.matcher(decomposed).replaceAll("").toLowerCase(Locale.ROOT);
    }
}
