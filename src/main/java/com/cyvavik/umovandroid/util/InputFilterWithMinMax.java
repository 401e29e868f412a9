package com.cyvavik.umovandroid.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the text it results in is a whole number between min and max
 * (inclusive). A lone minus sign is accepted while typing when min is negative.
 */
public class InputFilterWithMinMax implements InputFilter {

    private final int min;
    private final int max;

    public InputFilterWithMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit: typing "3" at the end of "12" gives "123".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Null accepts the edit as typed. An empty field stays allowed so it can be cleared.
        if (result.isEmpty() || (min < 0 && result.equals("-"))) {
            return null;
        }
        try {
            // Parsed as long, so a number past the int range is still compared and refused rather
            // than overflowing.
            long value = Long.parseLong(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: rejected below
        }
        // Returning "" drops the typed characters.
        return "";
    }
}
