/*
 * Form component that holds one time of day as a Date and shows it on a button. Tapping the button
 * opens a 12-hour TimePickerDialog that starts at the stored time, or at the current time when
 * none is stored. The chosen hour and minute go through setSelectedTime, which refreshes the
 * button text. setAnswer and getAnswer convert between the stored Date and the text answer through
 * SectionFieldValuesConverter. showClearButton is written to the Parcel on backup and read back
 * when the component is rebuilt from one.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class TTTime extends TTComponent {
    /**
     * Null means no time is chosen; the clear button sets it back to null.
     */
    protected Date selectedTime;
    protected Button pickerButton;
    protected ImageButton clearButton;
    /**
     * Only carried through the Parcel and through restoration in this class; TTTimeNew reads it to
     * decide whether its clear button may show.
     */
    protected boolean showClearButton;

    public TTTime(Field section, int fieldId, TaskExecutionManager manager) {
        super(section, fieldId, manager);
    }

    @Override
    public View createView(final Activity activity, boolean focus) {
        View view = super.createView(activity);

        // The buttons are bound only when the component view was created; otherwise pickerButton
        // stays null and updateTimePickerButton skips it.
        if (isComponentViewCreated()) {
            inflateComponent(activity, view);
            setFocus(pickerButton, focus);

            // Shows whatever selectedTime already holds, for example a value that setAnswer stored
            // before the view existed.
            updateTimePicker();

            // Editability disables both buttons here rather than removing their listeners.
            pickerButton.setEnabled(field.isEditable());
            pickerButton.setFocusable(field.isEditable());
            clearButton.setEnabled(field.isEditable());
            clearButton.setFocusable(field.isEditable());
        }
        return view;
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    private void inflateComponent(final Activity activity,
            View view) {
        pickerButton = (Button) view.findViewById(R.id.ttTimePickerButton);
        clearButton = (ImageButton) view.findViewById(R.id.tttime_cancel);

        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no time chosen, the dialog opens at the device's current hour and minute.
                Calendar cal = Calendar.getInstance();
                if (selectedTime != null) {
                    cal.setTime(selectedTime);
                }
                int hours = cal.get(Calendar.HOUR_OF_DAY);
                int minutes = cal.get(Calendar.MINUTE);

                // The final false asks for a 12-hour picker with AM/PM rather than 24-hour mode.
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int
                                    minute) {
                                setSelectedTime(hourOfDay, minute);
                            }
                        }, hours, minutes, false);
                timePickerDialog.show();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the button text directly and drops the stored time.
                pickerButton.setText("");
                selectedTime = null;
            }
        });
    }

    /**
     * Only hour and minute replace the current instant, so the date, seconds and milliseconds come
     * from now: picking 14:05 at 09:30:17 gives today at 14:05:17.
     */
    protected void setSelectedTime(int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        selectedTime = cal.getTime();

        updateTimePickerButton();
    }

    protected Date getDate() {
        return selectedTime;
    }

    @Override
    public String getAnswer() {
        SectionFieldValuesConverter fieldValueConverter = new SectionFieldValuesConverter();
        // getDate returns null when nothing is chosen, and that null is handed to the converter as
        // it is before validateAnswer runs.
        return validateAnswer(fieldValueConverter.convertDateToFormatedText(getDate(), false, true));
    }

    @Override
    public String getAnswerExternalValue() {
        return "";
    }

    @Override
    public void setAnswer(String answer) {
        SectionFieldValuesConverter fieldValueConverter = new SectionFieldValuesConverter();
        selectedTime = fieldValueConverter.convertFormatedTextToDate(answer, false, true);
        // setAnswer can be reached from setExpressionValueForEachFieldType, so the button refresh
        // goes through updateDatePicker, which moves it onto the main thread.
        updateDatePicker();
    }

    /**
     * Takes a Date directly and skips the text conversion that setAnswer does.
     */
    public void setAnswerWithoutSectionField(Date answer) {
        selectedTime = answer;
        updateDatePicker();
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent component) {
        super.copyPropertiesFromRestauredComponent(component);
        // The cast throws ClassCastException if the restored component is not a TTTime.
        this.showClearButton = ((TTTime) component).showClearButton;
    }

    @Override
    protected void doBackupComponentProperties(Parcel dest) {
        // Stored as 1 or 0; the Parcel constructor reads it back, so the write and the read must
        // stay in matching positions.
        dest.writeInt(showClearButton ? 1 : 0);
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
        // The JSON form is recorded first, then the value's plain string is parsed as the answer.
        setLastValueSettedByValueExpressions(expressionValue.toJsonString());
        setAnswer(expressionValue.toString());
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onEditingEnded() {
    }

    @Override
    public boolean hasValidContent() {
        return true;
    }

    /**
     * Views may only be touched on the main thread. A call already on it updates at once; a call
     * from any other thread posts the update to the main looper and returns before the update
     * runs.
     */
    protected synchronized void updateDatePicker() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateTimePickerButton();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateTimePickerButton();
                }
            });
        }
    }

    /**
     * Same main-thread dispatch as updateDatePicker.
     */
    protected synchronized void updateTimePicker() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateTimePickerButton();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateTimePickerButton();
                }
            });
        }
    }

    /**
     * A null selectedTime empties the text, as the clear button does.
     */
    protected void updateTimePickerButton() {
        if (pickerButton != null && selectedTime == null) {
            pickerButton.setText("");
        } else if (pickerButton != null) {
            // SHORT style follows the device's default locale, for example 2:05 PM or 14:05.
            DateFormat sdf = DateFormat.getTimeInstance(DateFormat
                    .SHORT);
            pickerButton.setText(sdf.format(selectedTime));
        }
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {
        // Identifies this component as the time base type in the parcel.
        dest.writeInt(ComponentBaseType.TIME_BASE_COMPONENT.getType());
    }

    public TTTime(Parcel source) {
        super(source);
        // Any int other than 1 restores as false.
        showClearButton = source.readInt() == 1;
    }
}
