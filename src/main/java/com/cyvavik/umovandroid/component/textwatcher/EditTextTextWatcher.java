package com.cyvavik.umovandroid.component.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.cyvavik.umovandroid.component.TTTextBox;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.mask.MaskListener;

/**
 * Watches a text box's edit text: applies the field's mask (CPF, CNPJ, phone, currency or
 * decimal) as the user types, then reports the change to the component, unless the component is
 * writing a value itself (expressions, saved answers).
 */
public class EditTextTextWatcher implements TextWatcher {

    /** Digits of a landline number with area code; one more needs the mobile phone mask. */
    private static final int LANDLINE_PHONE_DIGITS = 10;

    private final TTTextBox component;

    public EditTextTextWatcher(TTTextBox component) {
        this.component = component;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Without a mask listener the text stays as typed; afterTextChanged still reports it.
        if (!component.hasMaskListener()) {
            return;
        }
        Field field = component.getSectionField();
        if (component.getMaskListener().isUseMonetaryOrDecimalMask()) {
            // When the mask is monetary or decimal, the field's decimal setting picks decimal over
            // currency.
            if (field.useDecimalNumericMask()) {
                component.onTextChangedMaskDecimal(s.toString());
            } else {
                component.onTextChangedMaskCurrency(s.toString());
            }
        } else if (field.isApplyPhoneMask() && MaskListener.unmask(s.toString()).length() > LANDLINE_PHONE_DIGITS) {
            // Reached only for phone fields with more than 10 unmasked digits; at 10 the plain
            // mask stays, and the 11th digit switches to the mobile mask.
            component.appyPhoneMaskLenght(s.toString(), true);
        } else {
            component.onTextChangedMask(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The flag is off while the component writes a value itself, so that value is not reported
        // as the user's change.
        if (component.isDoNotifyValueChangedOnTextChanged()) {
            component.notifyValueChangedByUser();
            component.notifyValueChanged(true);
        }
    }
}
