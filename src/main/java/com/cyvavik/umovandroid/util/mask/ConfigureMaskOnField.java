package com.cyvavik.umovandroid.util.mask;

import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * Configures a login field for the CPF and/or CNPJ masks the settings ask for: only digits and
 * the mask characters can be typed, and the text is formatted while typed.
 */
public class ConfigureMaskOnField {

    public static void setMaskWhenConfigurate(EditText editText, boolean usingMaskCPF, boolean usingMaskCNPJ) {
        // With neither mask the field is left as it is. Otherwise only digits and the dot, dash
        // and slash of the masks can be typed.
        if (usingMaskCPF || usingMaskCNPJ) {
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.-/"));
            editText.addTextChangedListener(new OnMaskTextChanged(editText, usingMaskCPF, usingMaskCNPJ));
        }
    }
}
