package com.cyvavik.umovandroid.listener;

import android.view.View;

/**
 * Put on the fields screen's next page button: when the "next" key of the last line-break field
 * moves the focus onto the button, the button is pressed, so the page advances as the line breaks
 * did between fields.
 */
public class LineBreakFocusChangeListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Acts only on gaining focus; losing it does nothing. performClick runs the button's click
        // listener as a tap would.
        if (hasFocus) {
            view.performClick();
        }
    }
}
