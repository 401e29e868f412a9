package com.cyvavik.umovandroid.util.mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a login typed as a CPF or a CNPJ while it is typed: with both masks on, up to 11 digits
 * take the CPF mask and more the CNPJ mask. As with MaskListener, the text is formatted only when
 * digits are added, so deleting never puts mask characters back.
 */
public class OnMaskTextChanged implements TextWatcher {

    private static final int CPF_DIGITS = 11;

    private final EditText editText;
    private final boolean usingMaskCPF;
    private final boolean usingMaskCNPJ;
    private String previousDigits = "";
    /**
     * Set while this watcher rewrites the text, since setText calls onTextChanged again.
     */
    private boolean changingText;

    public OnMaskTextChanged(EditText editText, boolean usingMaskCPF, boolean usingMaskCNPJ) {
        this.editText = editText;
        this.usingMaskCPF = usingMaskCPF;
        this.usingMaskCNPJ = usingMaskCNPJ;
    }

    private String getMask(String digits) {
        if (usingMaskCPF && usingMaskCNPJ) {
            // E.g. 11 digits take the CPF mask, and the 12th digit switches to CNPJ.
            return digits.length() <= CPF_DIGITS ? MaskListener.cpfMask : MaskListener.cnpjMask;
        }
        return usingMaskCPF ? MaskListener.cpfMask : MaskListener.cnpjMask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignores the call caused by its own rewrite, and does nothing with no mask on.
        if (changingText || !(usingMaskCPF || usingMaskCNPJ)) {
            return;
        }
        String digits = MaskListener.unmask(s.toString());
        if (digits.length() > previousDigits.length()) {
            String masked = MaskListener.mask(getMask(digits), digits);
            changingText = true;
            editText.setText(masked);
            // The cursor goes to the end of the formatted text so typing continues there.
            editText.setSelection(masked.length());
            changingText = false;
        }
        // Updated on deletions too, so the next added digit is measured against the shorter text.
        previousDigits = digits;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
