/*
 * Serves as the input method with no scanner. Tapping shows the field's tip in a simple message,
 * and the image button is hidden.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;

public class DefaultInputMethod implements InputMethodInterface, View.OnClickListener {
    private final Activity activity;
    private final Field field;

    public DefaultInputMethod(Activity activity, Field field) {
        this.field = field;
        this.activity = activity;
    }

    @Override
    public void read() {
        // Uses an empty title with the field's tip as the message. The field must be non-null
        // here, since getTip() is called on it.
        MaterialDesignShowMessageService.getInstance().showSimpleMessage(
                activity, "", field.getTip(), null, false, null);
    }

    @Override
    public void onClick(View v) {
        read();
    }

    @Override
    public void setImageResource(ImageButton imgButton) {
        // A GONE button takes no space and users cannot tap it, even though setOnClickListener
        // still attaches this listener.
        imgButton.setVisibility(View.GONE);
    }

    @Override
    public void setOnClickListener(ImageButton imgButton) {
        imgButton.setOnClickListener(this);
    }
}
