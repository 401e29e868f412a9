/*
 * Self-contained date-and-time picker view. One Calendar holds the selection, starting at the
 * moment of creation, and both buttons read and write it. Picking a date changes only year, month
 * and day, and picking a time changes only hour and minute, so each keeps the other's part. After
 * either dialog, updateButtons rewrites both labels through the shared DateFormatter.
 */
package com.cyvavik.umovandroid.component;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.cyvavik.umovandroid.lib.util.DateFormatter;

import java.util.Calendar;

/**
 * A date button and a time button side by side; each opens its picker and shows the chosen value
 * in the device's format. The custom theme colours both buttons.
 */
public class TTDateTimePicker extends LinearLayout {

    /**
     * Seconds and milliseconds stay as at creation, because neither dialog sets them.
     */
    private final Calendar selectedDateTime = Calendar.getInstance();
    private final DateFormatter dateFormatter = new DateFormatter();
    private Button datePickerButton;
    private Button timePickerButton;

    public TTDateTimePicker(Context context) {
        super(context);
        init(context);
    }

    public TTDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(HORIZONTAL);

        datePickerButton = new Button(context);
        timePickerButton = new Button(context);
        // A width of 0 with weight 1 on both buttons splits the row into equal halves.
        addView(datePickerButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(timePickerButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Calendar.set(year, month, day) leaves hour and minute untouched.
                        selectedDateTime.set(year, month, dayOfMonth);
                        updateButtons();
                    }
                }, selectedDateTime.get(Calendar.YEAR), selectedDateTime.get(Calendar.MONTH),
                        selectedDateTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        timePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's clock style follows the device's 24-hour setting.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        selectedDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selectedDateTime.set(Calendar.MINUTE, minute);
                        updateButtons();
                    }
                }, selectedDateTime.get(Calendar.HOUR_OF_DAY), selectedDateTime.get(Calendar.MINUTE),
                        android.text.format.DateFormat.is24HourFormat(context)).show();
            }
        });

        // Labels are filled at construction, so the buttons never start blank.
        updateButtons();
    }

    private void updateButtons() {
        datePickerButton.setText(dateFormatter.convertDateToStringLocalizedFormat(selectedDateTime.getTime()));
        timePickerButton.setText(dateFormatter.convertTimeToStringLocalizedFormat(selectedDateTime.getTime()));
    }

    /**
     * The buttons are exposed so callers can style or inspect them directly.
     */
    public Button getDatePickerButton() {
        return datePickerButton;
    }

    public Button getTimePickerButton() {
        return timePickerButton;
    }
}
