package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the color picker library's ColorPickerClickListener (not served by Maven Central):
 * called when the dialog's positive button is pressed, with the selected color.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
