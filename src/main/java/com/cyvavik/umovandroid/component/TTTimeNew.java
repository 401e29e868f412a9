/*
 * Restyled time field on the tttime_new layout that adds a drop-down icon, a placeholder text and
 * change notifications to TTTime. Picking a time from either the button or the icon stores it
 * through setSelectedTime and then notifies listeners. The clear button drops the time, shows the
 * icon again and also notifies. Both the display format and the picker's 12- or 24-hour mode
 * follow the en-US check on the locale from SystemParameters, which is loaded once at
 * construction.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TTTimeNew extends TTTime {

    private ImageButton dropDownButton;
    /**
     * Loaded in the main constructor; its locale selects the 12-hour display and picker.
     */
    private SystemParameters systemParameters;
    /**
     * Needed for the colour lookups in updateTimePickerButton.
     */
    private Context context;

    public TTTimeNew(String name, Context context, TaskExecutionManager taskExecutionManager) {
        // Every constructor ends in the Field-and-acceptNull one, which sets the layout, the
        // context and the parameters.
        this(new Field(true, name, true, 0, "T"), context, taskExecutionManager);
    }

    public TTTimeNew(String name, Context context, boolean showClearButton, TaskExecutionManager taskExecutionManager) {
        this(new Field(true, name, true, 0, "T"), context, taskExecutionManager);
        // Set after the delegated constructor runs, so it overrides that constructor's default of
        // true.
        this.showClearButton = showClearButton;
    }

    public TTTimeNew(Field section, boolean acceptNull, Context context, TaskExecutionManager manager) {
        // The layout resource is passed where TTTime takes fieldId.
        super(section, R.layout.tttime_new, manager);
        this.context = context;
        this.showClearButton = true;
        SystemParametersService systemParametersService = new SystemParametersService(context);
        this.systemParameters = systemParametersService.getSystemParameters();
    }

    public TTTimeNew(Field section, Context context, TaskExecutionManager manager) {
        this(section, false, context, manager);
    }

    public TTTimeNew(String name, boolean acceptBlank, Context context,
                     TaskExecutionManager manager) {
        this(new Field(true, name, acceptBlank, 0, "T"), context, manager);
    }

    @Override
    public View createView(final Activity activity, boolean focus) {
        View view = super.createView(activity);

        if (isComponentViewCreated()) {
            // Binds this class's own view ids; TTTime's inflateComponent is private and is not
            // used here.
            inflateComponent(activity, view);
            setFocus(pickerButton, focus);

            updateTimePicker();

            // Only focusability follows editability here; a read-only field gets no click
            // listeners in inflateComponent.
            pickerButton.setFocusable(field.isEditable());
            clearButton.setEnabled(field.isEditable());
            clearButton.setFocusable(field.isEditable());

            // Read-only fields get italic text, no drop-down icon and a white_1 background on
            // view2.
            if (!field.isEditable()) {
                pickerButton.setTypeface(pickerButton.getTypeface(), Typeface.ITALIC);
                dropDownButton.setVisibility(View.GONE);
                view.findViewById(R.id.view2).setBackgroundColor(activity.getResources().getColor(R.color.white_1));
            }
        }
        return view;
    }

    private void inflateComponent(final Activity activity,
                                  View view) {
        pickerButton = (Button) view.findViewById(R.id.ttTimeButton);
        clearButton = (ImageButton) view.findViewById(R.id.ttTimeClearButton);
        dropDownButton = (ImageButton) view.findViewById(R.id.ttTimeDropDownButton);

        // Listeners are attached only when the field is editable, so taps on a read-only field do
        // nothing.
        if (field.isEditable()) {
            View.OnClickListener listenerShowDatePicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar cal = Calendar.getInstance();
                    if (selectedTime != null) {
                        cal.setTime(selectedTime);
                    }
                    int hours = cal.get(Calendar.HOUR_OF_DAY);
                    int minutes = cal.get(Calendar.MINUTE);

                    TimePickerDialog timePickerDialog = getTimePickerDialogByInterfaceVersion(activity, hours, minutes);
                    timePickerDialog.show();
                }
            };

            dropDownButton.setOnClickListener(listenerShowDatePicker);
            // The icon and the button share one listener, so both open the same dialog.
            pickerButton.setOnClickListener(listenerShowDatePicker);

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTime = null;
                    // The icon reappears here because updateTimePickerButton hides it whenever a
                    // time is shown.
                    dropDownButton.setVisibility(View.VISIBLE);
                    updateTimePicker();
                    // The user notification goes out before the general one, in the same order as
                    // after a pick.
                    notifyValueChangedByUser();
                    notifyValueChanged(true);
                }
            });
        }
    }

    private TimePickerDialog getTimePickerDialogByInterfaceVersion(final Activity activity, int hours, int minutes) {
        // The picker uses 24-hour mode unless the locale passes the en-US check, which matches the
        // display format in updateTimePickerButton.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, R.style.DialogTheme,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int
                            minute) {
                        setSelectedTime(hourOfDay, minute);
                        notifyValueChangedByUser();
                        notifyValueChanged(true);
                    }
                }, hours, minutes, !ValidateUtils.instance.isEnUsLocale(systemParameters.getLocale()));

        return timePickerDialog;
    }

    @Override
    protected void updateTimePickerButton() {
        // Both views are null until createView binds them; until then the call does nothing.
        if (pickerButton != null && clearButton != null) {
            // The clear button shows only when a time is set, the field is editable and
            // showClearButton allows it.
            clearButton.setVisibility(selectedTime != null && field.isEditable() && showClearButton ? View.VISIBLE : View.GONE);
            if (selectedTime == null) {
                // With no time set, the button shows a placeholder in gray_3.
                pickerButton.setText("HH:MM");
                pickerButton.setTextColor(ContextCompat.getColor(context, R.color.gray_3));
            } else {
                // A time of 14:05 shows as 14:05, or, under the en-US check, as 02:05 followed by
                // the default locale's AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (ValidateUtils.instance.isEnUsLocale(systemParameters.getLocale())) {
                    sdf = new SimpleDateFormat("hh:mm a");
                }
                // Once a time is shown the drop-down icon hides; only clearing shows it again.
                dropDownButton.setVisibility(View.GONE);
                pickerButton.setText(sdf.format(selectedTime));
                pickerButton.setTextColor(ContextCompat.getColor(context, R.color.gray_5));
            }
        }
    }


}
