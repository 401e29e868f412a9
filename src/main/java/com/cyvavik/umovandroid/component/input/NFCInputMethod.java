/*
 * Starts a waiting screen for an NFC read when the field's image button is tapped, and gives the
 * button the gray NFC icon.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.view.WaitingNFCActivity;

public class NFCInputMethod implements InputMethodInterface, View.OnClickListener {
    private Activity activity;
    private Field field;

    public NFCInputMethod(Activity activity, Field field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        read();
    }

    @Override
    public void read() {
        Intent intent = new Intent(activity, WaitingNFCActivity.class);
        // The field's order index is the request code, so the result in onActivityResult can be
        // matched to the field. Without a field the request code falls back to 0.
        activity.startActivityForResult(intent, field == null ? 0 : field.getOrderIndex());
    }

    @Override
    public void setImageResource(ImageButton imgButton) {
        imgButton.setImageResource(R.drawable.icon_nfc_gray);
    }

    @Override
    public void setOnClickListener(ImageButton imgButton) {
        imgButton.setOnClickListener(this);
    }
}
