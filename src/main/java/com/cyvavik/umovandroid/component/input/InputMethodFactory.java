package com.cyvavik.umovandroid.component.input;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Field;

/**
 * Chooses the input method of a field from its input method code: 1 and 7 barcode, 2 and 8 QR
 * code, 6 and 9 any code type (7, 8 and 9 without typing), 4 NFC, 5 reading device; anything else
 * is plain typing.
 */
public class InputMethodFactory {

    public InputMethodInterface get(Activity activity, Field field) {
        // Each pair of codes maps to one class; this switch does not tell the pair apart.
        switch (field.getInputMethod()) {
            case 1:
            case 7:
                return new BarCodeInputMethod(activity, field);
            case 2:
            case 8:
                return new QRCodeInputMethod(activity, field);
            case 6:
            case 9:
                return new AnyTypeInputMethod(activity, field);
            case 4:
                return new NFCInputMethod(activity, field);
            case 5:
                return new ReadingDeviceInputMethod(activity, field);
            // Code 3 and any unknown code fall back to plain typing.
            default:
                return new DefaultInputMethod(activity, field);
        }
    }
}
