package com.cyvavik.umovandroid.util.mask;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Lowercase mask of a text field: as an input filter it turns typed text into lower case, and
 * mask gives a stored value in lower case.
 */
public class MaskLowercase implements InputFilter {

    public static final MaskLowercase INSTANCE = new MaskLowercase();

    /**
     * Follows the device language, which changes some letters, such as the Turkish dotless i.
     */
    public String mask(String value) {
        return value == null ? null : value.toLowerCase(Locale.getDefault());
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String typed = source.subSequence(start, end).toString();
        String masked = mask(typed);
        // Null keeps the typed text, so input already in lower case is left untouched.
        if (masked.equals(typed)) {
            return null;
        }
        // Spans of the typed text, such as a keyboard's composing span, are carried over to the
        // replacement.
        if (source instanceof Spanned) {
            SpannableString spannable = new SpannableString(masked);
            TextUtils.copySpansFrom((Spanned) source, start, end, null, spannable, 0);
            return spannable;
        }
        return masked;
    }
}
