/*
 * Edits a duration as separate hour, minute and second text fields backed by a single answer
 * string. setAnswer and updateComponent split the stored answer into the three fields; getAnswer
 * rebuilds it from them, taking each empty field's part from the previous answer and padding
 * others with 00. The component itself is the text watcher for all three fields, so every edit,
 * including text set from code, sends value-change notices. Only the answer string is saved to a
 * Parcel or copied from a restored component, and initComponents pushes it back into the fields
 * once the view exists.
 */
package com.cyvavik.umovandroid.component.duration;

import android.app.Activity;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.ComponentBaseType;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.AnswerUtils;
import com.cyvavik.umovandroid.util.InputFilterWithMinMax;

public class TTDuration extends TTComponent implements TextWatcher
{
    private EditText hourText;
    private EditText minuteText;
    private EditText secondsText;
    /**
     * Last known answer; the fields' text wins once the view exists, and this value is used when
     * it does not.
     */
    private String answer;
    private ImageButton clearButton;

    public TTDuration(Field field, TaskExecutionManager taskExecutionManager)
    {
        super(field, R.layout.ttduration, taskExecutionManager);
    }

    private String buildAnswerWithParameters(String hours, String minutes, String seconds)
    {
        String answer;
        // All three empty means no answer; otherwise blanks become 00, e.g. "", "5", "" is
        // formatted from 00, 5 and 00.
        if ((hours.isEmpty()) && (minutes.isEmpty()) && (seconds.isEmpty()))
        {
            answer = "";
        }
        else
        {
            if (hours.isEmpty())
            {
                hours = "00";
            }
            if (minutes.isEmpty())
            {
                minutes = "00";
            }
            if (seconds.isEmpty())
            {
                seconds = "00";
            }
            answer = AnswerUtils.instance.formatAnswerDurationField(hours, minutes, seconds);
        }
        return answer;
    }

    private void checkAnswerFormat()
    {
        if (!TextUtils.isEmpty(answer))
        {
            // A single colon at index 2, as in "01:30", gains seconds to become "01:30:00";
            // "12:34:56" and "123:45" are left unchanged.
            if (answer.lastIndexOf(":") == 2)
            {
                answer += ":00";
            }
        }
    }

    private void clearHourMinuteAndSecond()
    {
        hourText.setText("");
        minuteText.setText("");
        secondsText.setText("");
    }

    private void inflateComponents(View view)
    {
        clearButton = (ImageButton) view.findViewById(R.id.cancel);
        hourText = (EditText) view.findViewById(R.id.hourText);
        minuteText = (EditText) view.findViewById(R.id.minuteText);
        secondsText = (EditText) view.findViewById(R.id.secondsText);

        if (!field.isEditable())
        {
            // TYPE_NULL stops the soft keyboard from editing the field; the dimming marks it
            // read-only.
            hourText.setInputType(InputType.TYPE_NULL);
            hourText.setAlpha(0.5f);
            minuteText.setInputType(InputType.TYPE_NULL);
            minuteText.setAlpha(0.5f);
            secondsText.setInputType(InputType.TYPE_NULL);
            secondsText.setAlpha(0.5f);
            clearButton.setVisibility(View.GONE);
        }
    }

    private void initComponents(View view)
    {
        inflateComponents(view);

        hourText.setHint("hh");
        // Hours accept -999 to 999; minutes and seconds accept 0 to 59 in at most two characters.
        hourText.setFilters(new InputFilter[]{ new InputFilterWithMinMax(-999, 999)});
        hourText.addTextChangedListener(this);

        minuteText.setHint("mm");
        minuteText.setFilters(new InputFilter[]{ new InputFilterWithMinMax(0, 59), new InputFilter.LengthFilter(2)});
        minuteText.addTextChangedListener(this);

        secondsText.setHint("ss");
        secondsText.setFilters(new InputFilter[]{ new InputFilterWithMinMax(0, 59), new InputFilter.LengthFilter(2)});
        secondsText.addTextChangedListener(this);

        clearButton.setOnClickListener(onClearContent());

        // Runs after the watchers are attached, so filling the fields from a stored answer also
        // fires onTextChanged.
        updateComponent();
    }

    private View.OnClickListener onClearContent()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                notifyValueChangedByUser();
                // Clearing the fields fires onTextChanged for each field that had text, before the
                // stored answer is emptied.
                clearHourMinuteAndSecond();
                answer = "";
            }
        };
    }

    private void updateComponent()
    {
        if ((answer != null) && (!answer.isEmpty()))
        {
            try
            {
                setAnswer(answer);
            }
            catch (FieldManipulationException e)
            {
                // A malformed stored answer is only logged, and the fields keep whatever they
                // held.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest)
    {
        dest.writeInt(ComponentBaseType.DURATION_BASE_COMPONENT.getType());
    }

    public TTDuration(Parcel in)
    {
        super(in);

        // Reads the single string written by doBackupComponentProperties.
        answer = in.readString();
    }

    @Override
    protected void doBackupComponentProperties(Parcel dest)
    {
        dest.writeString(answer);
    }

    @Override
    public String getAnswer()
    {
        if (super.isComponentViewCreated())
        {
            String hour = hourText.getText().toString();
            String minute = minuteText.getText().toString();
            String seconds = secondsText.getText().toString();

            String hourOfAnswer;
            if (hour.isEmpty())
            {
                // An empty field takes its part, indexed 0 for hours, 1 for minutes and 2 for
                // seconds, from the previous answer.
                hourOfAnswer = (AnswerUtils.instance.formatDurationField(answer, 0));
            }
            else
            {
                hourOfAnswer = hourText.getText().toString();
            }

            String minuteOfAnswer;
            if (minute.isEmpty())
            {
                minuteOfAnswer = (AnswerUtils.instance.formatDurationField(answer, 1));
            }
            else
            {
                minuteOfAnswer = minuteText.getText().toString();
            }

            String secondsOfAnswer;
            if (seconds.isEmpty())
            {
                secondsOfAnswer = (AnswerUtils.instance.formatDurationField(answer, 2));
            }
            else
            {
                secondsOfAnswer = secondsText.getText().toString();
            }

            // The rebuilt value replaces the stored answer, so calling getAnswer also refreshes
            // the saved state.
            answer = buildAnswerWithParameters(hourOfAnswer, minuteOfAnswer, secondsOfAnswer);
        }

        checkAnswerFormat();
        return validateAnswer(answer);
    }

    @Override
    public String getAnswerExternalValue()
    {
        return "";
    }

    @Override
    public boolean hasValidContent()
    {
        return true;
    }

    @Override
    public boolean isMediaType()
    {
        return false;
    }

    @Override
    public void onEditingEnded()
    {

    }

    @Override
    public void refreshContent()
    {

    }

    @Override
    public void setAnswer(String answer) throws FieldManipulationException
    {
        this.answer = answer;
        // Any empty answer is stored as "".
        if (answer.isEmpty())
        {
            this.answer = "";
        }
        if (super.isComponentViewCreated())
        {
            // Each field receives its part of the answer, using the same indices 0, 1 and 2 that
            // getAnswer reads back.
            hourText.setText(AnswerUtils.instance.formatDurationField(this.answer, 0));
            minuteText.setText(AnswerUtils.instance.formatDurationField(this.answer, 1));
            secondsText.setText(AnswerUtils.instance.formatDurationField(this.answer, 2));
        }
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException
    {
        // The answer is set before the notice, so listeners see the new value.
        setAnswer(expressionValue.toString());
        notifyValueChangedByExpressionValue();
    }

    @Override
    public View createView(Activity activity, boolean forceRefresh)
    {
        View view = super.createView(activity);
        if (isComponentViewCreated())
        {
            initComponents(view);
        }

        return view;
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent component)
    {
        super.copyPropertiesFromRestauredComponent(component);

        TTDuration tt = (TTDuration) component;
        answer = tt.answer;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
        // Fires on every change to any of the three fields, including text set by setAnswer or the
        // clear button.
        notifyValueChanged(true);
        notifyValueChangedByExpressionValue();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {

    }
}
