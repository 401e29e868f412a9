package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.service.FeatureToggleService;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for searching by typed or scanned text.
 */
public class SearchUtils {

    /** Digits of a UPC-A code, which is an EAN-13 code whose leading zero the reader dropped. */
    private static final int UPC_A_LENGTH = 12;

    /**
     * The words of the text, split at any white space, without empty ones.
     */
    public static String[] searchTextFormatted(String text) {
        List<String> words = new ArrayList<String>();
        if (text != null) {
            // Trimming first avoids an empty first word: "  a  b " gives "a" and "b". Null or
            // blank text gives an empty array.
            for (String word : text.trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        return words.toArray(new String[0]);
    }

    /**
     * With the toggle for EAN-13 barcodes on, a 12-digit read (an EAN-13 code starting with zero,
     * which readers give as UPC-A) gets its leading zero back; anything else is kept as read.
     */
    public static String addZeroInAnswerWhenContainsZeroInStartBarcodeRead(Context context, String barcode) {
        // The cheap checks come first, so the feature toggle is read only for 12-digit reads.
        // "123456789012" gives "0123456789012".
        if (!TextUtils.isEmpty(barcode) && barcode.length() == UPC_A_LENGTH && TextUtils.isDigitsOnly(barcode)
                && new FeatureToggleService(context).getFeatureToggle().isUseReadBarcodeWithBarcodeTypeEAN13()) {
            return "0" + barcode;
        }
        return barcode;
    }
}
