/*
 * Date answer component built on TTComponent. createView finds the picker, drop-down and clear
 * buttons, and wires them only when the field is editable. The dialog and the clear button change
 * selectedDate, refresh the button, then send both change notifications. setAnswer and expression
 * values parse text into selectedDate, and getAnswer formats it back through validateAnswer. Every
 * change ends in updateDatePicker, which moves the view refresh onto the main thread. The
 * clear-button flag goes into and out of the parcel, so it survives a restore.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.util.SectionFieldValuesConverter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import java.util.Calendar;
import java.util.Date;

/**
 * Date field ("D"), styled like TTTimeNew: a button that opens a date picker, a drop-down icon, a
 * placeholder while empty and an optional clear button. The answer is the date as
 * SectionFieldValuesConverter writes it; a null selectedDate means no answer.
 */
public class TTDateNew extends TTComponent {

    /**
     * Drives the view: null shows the placeholder and hides the clear button, while a date shows
     * its localized text.
     */
    private Date selectedDate;
    private Button pickerButton;
    private ImageButton clearButton;
    private ImageButton dropDownButton;
    private boolean showClearButton;
    /**
     * Used only to resolve text colours in updateDatePickerButton.
     */
    private Context context;

    public TTDateNew(String name, Context context, TaskExecutionManager taskExecutionManager) {
        // Builds a Field of type "D" from the name alone, for use outside a section.
        this(new Field(true, name, true, 0, "D"), context, taskExecutionManager);
    }

    public TTDateNew(String name, Context context, boolean showClearButton, TaskExecutionManager taskExecutionManager) {
        this(new Field(true, name, true, 0, "D"), context, taskExecutionManager);
        // Overrides the true that the delegated constructor sets.
        this.showClearButton = showClearButton;
    }

    public TTDateNew(Field field, Context context, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttdate_new, taskExecutionManager);
        this.context = context;
        this.showClearButton = true;
    }

    public TTDateNew(Parcel source) {
        super(source);
        // Reads the int written by doBackupComponentProperties: 1 means shown.
        showClearButton = source.readInt() == 1;
    }

    @Override
    public View createView(final Activity activity, boolean focus) {
        View view = super.createView(activity);

        // Without a created view, nothing is bound and the method returns the base view unchanged.
        if (isComponentViewCreated()) {
            pickerButton = (Button) view.findViewById(R.id.ttDateButton);
            clearButton = (ImageButton) view.findViewById(R.id.ttDateClearButton);
            dropDownButton = (ImageButton) view.findViewById(R.id.ttDateDropDownButton);

            if (field.isEditable()) {
                // The label and the drop-down icon share one listener, so tapping either opens the
                // same dialog.
                View.OnClickListener listenerShowDatePicker = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePicker(activity);
                    }
                };
                pickerButton.setOnClickListener(listenerShowDatePicker);
                dropDownButton.setOnClickListener(listenerShowDatePicker);

                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedDate = null;
                        // The drop-down must be shown again here, because updateDatePickerButton
                        // only ever hides it.
                        dropDownButton.setVisibility(View.VISIBLE);
                        updateDatePicker();
                        notifyValueChangedByUser();
                        notifyValueChanged(true);
                    }
                });
            } else {
                // A read-only field gets no listeners. Its italic text, hidden drop-down and
                // tinted view2 mark it as locked.
                pickerButton.setTypeface(pickerButton.getTypeface(), Typeface.ITALIC);
                dropDownButton.setVisibility(View.GONE);
                view.findViewById(R.id.view2).setBackgroundColor(ContextCompat.getColor(activity, R.color.white_1));
            }

            setFocus(pickerButton, focus);
            // Focus and the clear button follow editability, even though the clear button also
            // hides itself when empty.
            pickerButton.setFocusable(field.isEditable());
            clearButton.setEnabled(field.isEditable());
            clearButton.setFocusable(field.isEditable());
            // Draws the current answer, which may have been set before the view existed.
            updateDatePicker();
        }
        return view;
    }

    /**
     * Opens on the current answer, or on today when there is none.
     */
    private void showDatePicker(Activity activity) {
        // Calendar.getInstance starts at now, so an empty field opens on today.
        Calendar cal = Calendar.getInstance();
        if (selectedDate != null) {
            cal.setTime(selectedDate);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePickerDialog gives a zero-based month, which matches Calendar.set,
                        // so it passes through unchanged.
                        setSelectedDate(year, month, dayOfMonth);
                        notifyValueChangedByUser();
                        notifyValueChanged(true);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void setSelectedDate(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // Clearing first zeroes the time fields. Picking at 14:30 therefore stores midnight rather
        // than 14:30 on that day.
        cal.clear();
        cal.set(year, month, dayOfMonth);
        selectedDate = cal.getTime();
        updateDatePicker();
    }

    /**
     * Views may only change on the main thread; from another thread the update is posted.
     */
    private void updateDatePicker() {
        // Compares threads because answers can be set from background work.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateDatePickerButton();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateDatePickerButton();
                }
            });
        }
    }

    private void updateDatePickerButton() {
        // Before createView the buttons are null, so only selectedDate changes; the next
        // createView draws it.
        if (pickerButton != null && clearButton != null) {
            clearButton.setVisibility(selectedDate != null && field.isEditable() && showClearButton ? View.VISIBLE : View.GONE);
            if (selectedDate == null) {
                pickerButton.setText(R.string.select);
                pickerButton.setTextColor(ContextCompat.getColor(context, R.color.gray_3));
            } else {
                // The drop-down icon is hidden once a date exists; the clear handler restores it.
                dropDownButton.setVisibility(View.GONE);
                pickerButton.setText(new DateFormatter().convertDateToStringLocalizedFormat(selectedDate));
                pickerButton.setTextColor(ContextCompat.getColor(context, R.color.gray_5));
            }
        }
    }

    /**
     * Sets the date without any change notification or validation.
     */
    public void setAnswerWithoutSectionField(Date answer) {
        selectedDate = answer;
        updateDatePicker();
    }

    @Override
    public String getAnswer() {
        // The converter flags (true, false) match those in setAnswer, so written text parses back
        // to the same date.
        return validateAnswer(new SectionFieldValuesConverter().convertDateToFormatedText(selectedDate, true, false));
    }

    @Override
    public String getAnswerExternalValue() {
        // A date has no external value.
        return "";
    }

    @Override
    public void setAnswer(String answer) {
        selectedDate = new SectionFieldValuesConverter().convertFormatedTextToDate(answer, true, false);
        updateDatePicker();
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
        // Records the JSON form of the expression value, then applies its text as the answer.
        setLastValueSettedByValueExpressions(expressionValue.toJsonString());
        setAnswer(expressionValue.toString());
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent component) {
        super.copyPropertiesFromRestauredComponent(component);
        // Assumes the restored component is also a TTDateNew; any other type throws
        // ClassCastException.
        this.showClearButton = ((TTDateNew) component).showClearButton;
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public boolean hasValidContent() {
        // Always reports content, so a date field is never treated as empty.
        return true;
    }

    @Override
    public void onEditingEnded() {
    }

    @Override
    public void refreshContent() {
    }

    @Override
    protected void doBackupComponentProperties(Parcel dest) {
        // Must stay the single int that the Parcel constructor reads back.
        dest.writeInt(showClearButton ? 1 : 0);
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {
        dest.writeInt(ComponentBaseType.DATE_BASE_COMPONENT.getType());
    }
}
