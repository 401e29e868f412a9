package com.cyvavik.umovandroid.component.input;

import android.widget.ImageButton;

/**
 * One way of filling a field besides typing (barcode, QR code, NFC, reading device...): the field's
 * input method button shows its icon and starts read() when tapped.
 */
public interface InputMethodInterface {

    /**
     * Returns nothing; any value read reaches the field through the implementation.
     */
    void read();

    void setImageResource(ImageButton imgButton);

    void setOnClickListener(ImageButton imgButton);
}
