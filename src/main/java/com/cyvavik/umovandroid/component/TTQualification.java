/*
 * Shows a field's list of options as a rating widget and keeps the chosen option as a pair of
 * internal and external values. The field's input method picks one of three views, built in
 * createView: a star bar with one star per option, up to five emoji faces (only three when the
 * list has exactly three options), or a linear scale of up to ten labelled radio buttons. Taps,
 * star drags, the clear buttons and expression values all end in setAnswer, which finds the
 * option's position in the data source, stores that option's two values and calls updateUI to
 * redraw the selection. updateUI does nothing until one of the createViewAs methods has found its
 * widgets and set uiInitialized, so an answer can be stored before any view exists. The two values
 * and the flag are written to and read back from a Parcel in the same order.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.listdatasource.ListDataSource;
import com.cyvavik.umovandroid.listdatasource.ListDataSourceFactory;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Iterator;
import java.util.List;

/**
 * Positions in this class are 1-based, so the first option is position 1. Indexes returned by
 * getSelectedIndexByAnswer are 0-based list indexes, with -1 for no answer. The code converts
 * between the two with +1 and -1 throughout.
 */
public class TTQualification extends TTComponent implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    /**
     * Internal value of the chosen option, or empty for no answer. setAnswer always sets it
     * together with externalValue, so the two stay a matching pair.
     */
    private String internalValue = "";

    /**
     * Display text of the chosen option, shown in selectedAnswerDescription in star and emoji
     * modes.
     */
    private String externalValue = "";

    /**
     * Becomes true only after a createViewAs method has found its widgets. updateUI checks it so
     * it never touches widgets that are still null. It is also saved to and restored from the
     * Parcel.
     */
    private boolean uiInitialized = false;

    /**
     * Visible only when the input method is 0 (stars); the other modes hide it.
     */
    private RatingBar starRatingBar;

    private LinearLayout emojiContainer;

    private LinearLayout linearScaleContainer;

    /**
     * Clear button used only by the linear scale, shown when the field accepts null and is
     * editable.
     */
    private Button clearAnswerButton;

    /**
     * Shows the external value of the chosen option in star and emoji modes.
     */
    private TextView selectedAnswerDescription;

    /**
     * Top clear button for stars and emojis. updateUI hides it whenever there is no answer, and
     * always hides it in linear scale mode.
     */
    private ImageButton clearButton;

    /**
     * Each emoji has a clickable container, a check mark shown when it is chosen, and an image
     * whose border gets the theme's primary colour when chosen and white otherwise.
     */
    private LinearLayout veryBadEmojiContainer;
    private ImageView veryBadEmojiCheck;
    private CircleImageView veryBadEmojiImage;

    private LinearLayout badEmojiContainer;
    private ImageView badEmojiCheck;
    private CircleImageView badEmojiImage;

    private LinearLayout regularEmojiContainer;
    private ImageView regularEmojiCheck;
    private CircleImageView regularEmojiImage;

    private LinearLayout goodEmojiContainer;
    private ImageView goodEmojiCheck;
    private CircleImageView goodEmojiImage;

    private LinearLayout veryGoodEmojiContainer;
    private ImageView veryGoodEmojiCheck;
    private CircleImageView veryGoodEmojiImage;

    /**
     * One radio button per linear scale position, 1 to 10; button N stands for option N of the
     * data source.
     */
    private AppCompatRadioButton radioButton1;
    private AppCompatRadioButton radioButton2;
    private AppCompatRadioButton radioButton3;
    private AppCompatRadioButton radioButton4;
    private AppCompatRadioButton radioButton5;
    private AppCompatRadioButton radioButton6;
    private AppCompatRadioButton radioButton7;
    private AppCompatRadioButton radioButton8;
    private AppCompatRadioButton radioButton9;
    private AppCompatRadioButton radioButton10;

    /**
     * Options of the field in display order. Their count sets the number of stars, picks the
     * three- or five-face emoji layout and sets how many scale positions are shown.
     */
    private ListDataSource dataSource;

    /**
     * Uses the fixed qualification layout and builds the option list from the field's list data
     * and id.
     */
    public TTQualification(Field field, Context context, TaskExecutionManager taskExecutionManager) {
        this(field, R.layout.ttqualification, taskExecutionManager);

        // We need to create a dataSource to be used to show for user the correct options
        dataSource = new ListDataSourceFactory(context, taskExecutionManager).createDataSource(field.getListData(), field.getId());
    }

    public TTQualification(Field field, int layoutId, TaskExecutionManager taskExecutionManager) {
        super(field, layoutId, taskExecutionManager);
    }

    /**
     * Reads the values in the order doBackupComponentProperties writes them: internal value,
     * external value, then the flag as 1 or 0. The two orders must stay in step, or restored
     * values land in the wrong fields.
     */
    public TTQualification(Parcel src) {
        super(src);
        this.internalValue = src.readString();
        this.externalValue = src.readString();
        this.uiInitialized = src.readInt() == 1;
    }

    /**
     * Any answer, including none, counts as valid content for this component.
     */
    @Override
    public boolean hasValidContent() {
        return true;
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public View createView(Activity activity, boolean isEditable) {
        View view = super.createView(activity);

        // Widgets are looked up only when the base class reports the component view as created;
        // otherwise the base view is returned without this setup.
        if (isComponentViewCreated()) {

            this.starRatingBar = view.findViewById(R.id.ttQualification);
            this.emojiContainer = view.findViewById(R.id.emojiContainer);
            this.linearScaleContainer = view.findViewById(R.id.linearScaleContainer);
            this.clearAnswerButton = view.findViewById(R.id.linearScaleClearAnswer);
            this.selectedAnswerDescription = view.findViewById(R.id.selectedAnswerDescription);

            clearButton = view.findViewById(R.id.ttQualificationClearButton);
            // This class is the listener, so taps on this button arrive in onClick below.
            clearButton.setOnClickListener(this);

            // Read-only fields get a plain white background on the bottom-line container.
            if (!isEditable()) {
                View field = view.findViewById(R.id.uMovComponentsContainerWithBottomLine);
                field.setBackgroundColor(activity.getResources().getColor(R.color.white_1));
            }

            switch (field.getInputMethod()) {
                case 0: // stars
                    createViewAsStars();
                    break;
                case 1: // emojis
                    createViewAsEmojis(view);
                    break;

                case 2: // linear scale
                    createViewAsLinearScales();
                    break;
            }
        }

        return view;
    }

    /**
     * Nothing to do here, because setAnswer stores each change as it happens.
     */
    @Override
    public void onEditingEnded() {
    }

    /**
     * Left empty; the view is redrawn from setAnswer through updateUI instead.
     */
    @Override
    public void refreshContent() {
    }

    /**
     * Returns the stored internal value after passing it through validateAnswer.
     */
    @Override
    public String getAnswer() {
        return validateAnswer(internalValue);
    }

    /**
     * Same as getAnswer, but for the display text of the chosen option.
     */
    @Override
    public String getAnswerExternalValue() {
        return validateAnswer(externalValue);
    }

    /**
     * Handles the top clear button: it empties the answer only when the field is editable. An
     * empty string always maps to index -1 in setAnswer, so both stored values are emptied before
     * updateUI runs. Only emoji mode sends notifyValueChanged from here.
     */
    @Override
    public void onClick(View v) {
        try {
            if (field.isEditable()) {
                this.setAnswer("");
                if (field.isEmojiQualificationInputMethodType()) {
                    notifyValueChanged(true);
                }
            }
        } catch (Exception ex) {
            // Do nothing
        }
    }

    /**
     * Ratings are whole numbers because the step size is 1, so the cast is exact: a rating of 3
     * becomes position 3, which is list index 2. The non-user branch handles ratings set from
     * code, such as updateUI calling setRating. It stores the same result but does not flag a user
     * change.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        try {
            if (fromUser) {
                // Flags the change as coming from the user before the answer is stored.
                notifyValueChangedByUser();
                // A rating of 0 from the user means no answer, so the stored answer is cleared.
                this.setAnswer(rating == 0 ? "" : getSimpleModelByIndex((int) rating).getInternalValue());
            } else {
                if (rating == 0) {
                    this.setAnswer("");
                } else {
                    this.setAnswer(getSimpleModelByIndex((int) rating).getInternalValue());
                }
            }
            // Both branches end here. If the option lookup throws, the catch skips this
            // notification and the stored answer is left as it was.
            notifyValueChanged(true);
        } catch (Exception ex) {
            // Nothing
        }
    }

    /**
     * Writes in the order the Parcel constructor reads. The answers go through getAnswer and
     * getAnswerExternalValue rather than being read from the raw fields.
     */
    @Override
    protected void doBackupComponentProperties(Parcel dest) {
        dest.writeString(getAnswer());
        dest.writeString(getAnswerExternalValue());
        dest.writeInt(uiInitialized ? 1 : 0);
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {
        dest.writeInt(ComponentBaseType.QUALIFICATION_BASE_COMPONENT.getType());
    }

    @Override
    public void setAnswer(String value) throws FieldManipulationException {
        // An empty or unmatched value gives -1, so the answer is cleared and updateUI shows no
        // selection.
        int indexOfRestauredModel = getSelectedIndexByAnswer(value);

        if (indexOfRestauredModel == -1) {
            this.internalValue = "";
            this.externalValue = "";
        } else {
            // A matched value is resolved through its position in the list, so the stored
            // internal and external values always come from the data source rather than from the
            // given string. An empty or unmatched value gives -1 and is stored as no answer.
            SimpleModel modelRestaured = dataSource.getBufferedData().toListableObject().get(indexOfRestauredModel);
            this.internalValue = modelRestaured.getInternalValue();
            this.externalValue = modelRestaured.getExternalValue();
        }

        // Runs after both fields are set, because updateUI reads them back through getAnswer and
        // getAnswerExternalValue to decide what to show.
        this.updateUI(indexOfRestauredModel);
    }

    /**
     * Records the expression's JSON form before applying its string form as the answer. An
     * exception from setAnswer propagates and skips the notification.
     */
    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue value) throws FieldManipulationException {
        setLastValueSettedByValueExpressions(value.toJsonString());
        setAnswer(value.toString());
        notifyValueChangedByExpressionValue();
    }

    /**
     * Copies the answer and the flag from a component restored from a Parcel. The cast throws
     * ClassCastException if the restored component is not a TTQualification.
     */
    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
        super.copyPropertiesFromRestauredComponent(restauredComponent);
        TTQualification restauredBarcode = (TTQualification) restauredComponent;
        internalValue = restauredBarcode.internalValue;
        externalValue = restauredBarcode.externalValue;
        uiInitialized = restauredBarcode.uiInitialized;
    }

    /**
     * Star mode: one star per option and a step of 1, so a rating of N always means option N.
     */
    private void createViewAsStars() {
        emojiContainer.setVisibility(View.GONE);
        linearScaleContainer.setVisibility(View.GONE);
        starRatingBar.setVisibility(View.VISIBLE);

        starRatingBar.getProgressDrawable().setColorFilter(customThemeService.getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_OUT);
        // Read-only fields turn the bar into an indicator, so it ignores touches.
        if (isEditable()) {
            starRatingBar.setIsIndicator(false);
        } else {
            starRatingBar.setIsIndicator(true);
        }

        // Lets set the number of stars with the size of the data list
        starRatingBar.setNumStars(dataSource.getBufferedData().getElements().size());
        starRatingBar.setStepSize(1.0f);
        starRatingBar.setOnRatingBarChangeListener(this);

        // Must be set before updateUI so the stored answer is drawn. An index of -1 gives a rating
        // of 0.
        this.uiInitialized = true;
        this.updateUI(getSelectedIndexByAnswer(getAnswer()));
    }

    /**
     * Emoji mode. With exactly three options, the bad and good faces are hidden, and very bad,
     * regular and very good stand for options 1, 2 and 3. Any other count uses all five faces for
     * options 1 to 5.
     */
    private void createViewAsEmojis(View view) {
        starRatingBar.setVisibility(View.GONE);
        linearScaleContainer.setVisibility(View.GONE);
        emojiContainer.setVisibility(View.VISIBLE);

        veryBadEmojiContainer = view.findViewById(R.id.veryBadEmojiContainer);
        veryBadEmojiCheck = view.findViewById(R.id.veryBadEmojiCheck);
        veryBadEmojiImage = view.findViewById(R.id.veryBadEmoji);

        badEmojiContainer = view.findViewById(R.id.badEmojiContainer);
        badEmojiCheck = view.findViewById(R.id.badEmojiCheck);
        badEmojiImage = view.findViewById(R.id.badEmoji);
        if (emojiModeWithThreeOptions()) {
            badEmojiContainer.setVisibility(View.GONE);
        }

        regularEmojiContainer = view.findViewById(R.id.regularEmojiContainer);
        regularEmojiCheck = view.findViewById(R.id.regularEmojiCheck);
        regularEmojiImage = view.findViewById(R.id.regularEmoji);

        goodEmojiContainer = view.findViewById(R.id.goodEmojiContainer);
        goodEmojiCheck = view.findViewById(R.id.goodEmojiCheck);
        goodEmojiImage = view.findViewById(R.id.goodEmoji);
        if (emojiModeWithThreeOptions()) {
            goodEmojiContainer.setVisibility(View.GONE);
        }

        veryGoodEmojiContainer = view.findViewById(R.id.veryGoodEmojiContainer);
        veryGoodEmojiCheck = view.findViewById(R.id.veryGoodEmojiCheck);
        veryGoodEmojiImage = view.findViewById(R.id.veryGoddEmoji);

        // Click handlers are attached only for editable fields. Hidden containers also get one,
        // but a gone view cannot be tapped.
        if (field.isEditable()) {
            setClickEventForEachEmoji(veryBadEmojiContainer);
            setClickEventForEachEmoji(badEmojiContainer);
            setClickEventForEachEmoji(regularEmojiContainer);
            setClickEventForEachEmoji(goodEmojiContainer);
            setClickEventForEachEmoji(veryGoodEmojiContainer);
        }

        // Must follow the lookups above, since updateUI reads every emoji widget when it draws the
        // stored answer.
        this.uiInitialized = true;
        this.updateUI(getSelectedIndexByAnswer(getAnswer()));
    }


    /**
     * Linear scale mode: shows the first N of ten fixed positions, where N is the number of
     * options, and labels each with its option's external value.
     */
    private void createViewAsLinearScales() {
        this.starRatingBar.setVisibility(View.GONE);
        this.emojiContainer.setVisibility(View.GONE);
        this.linearScaleContainer.setVisibility(View.VISIBLE);

        LinearLayout linearScaleContainerValue1 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue1);
        LinearLayout linearScaleContainerValue2 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue2);
        LinearLayout linearScaleContainerValue3 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue3);
        LinearLayout linearScaleContainerValue4 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue4);
        LinearLayout linearScaleContainerValue5 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue5);
        LinearLayout linearScaleContainerValue6 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue6);
        LinearLayout linearScaleContainerValue7 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue7);
        LinearLayout linearScaleContainerValue8 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue8);
        LinearLayout linearScaleContainerValue9 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue9);
        LinearLayout linearScaleContainerValue10 = linearScaleContainer.findViewById(R.id.linearScaleContainerValue10);

        // Positions above 10 match no case and are not shown, so only the first ten options appear
        // on the scale.
        for (int position = 1; position <= dataSource.getBufferedData().getElements().size(); position++) {
            switch (position) {
                case 1:
                    linearScaleContainerValue1.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale1 = linearScaleContainerValue1.findViewById(R.id.linearScaleTextView1);
                    textViewLinearScale1.setText(getSimpleModelByIndex(1).getExternalValue());
                    break;
                case 2:
                    linearScaleContainerValue2.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale2 = linearScaleContainerValue2.findViewById(R.id.linearScaleTextView2);
                    textViewLinearScale2.setText(getSimpleModelByIndex(2).getExternalValue());
                    break;
                case 3:
                    linearScaleContainerValue3.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale3 = linearScaleContainerValue3.findViewById(R.id.linearScaleTextView3);
                    textViewLinearScale3.setText(getSimpleModelByIndex(3).getExternalValue());
                    break;
                case 4:
                    linearScaleContainerValue4.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale4 = linearScaleContainerValue4.findViewById(R.id.linearScaleTextView4);
                    textViewLinearScale4.setText(getSimpleModelByIndex(4).getExternalValue());
                    break;
                case 5:
                    linearScaleContainerValue5.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale5 = linearScaleContainerValue5.findViewById(R.id.linearScaleTextView5);
                    textViewLinearScale5.setText(getSimpleModelByIndex(5).getExternalValue());
                    break;
                case 6:
                    linearScaleContainerValue6.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale6 = linearScaleContainerValue6.findViewById(R.id.linearScaleTextView6);
                    textViewLinearScale6.setText(getSimpleModelByIndex(6).getExternalValue());
                    break;
                case 7:
                    linearScaleContainerValue7.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale7 = linearScaleContainerValue7.findViewById(R.id.linearScaleTextView7);
                    textViewLinearScale7.setText(getSimpleModelByIndex(7).getExternalValue());
                    break;
                case 8:
                    linearScaleContainerValue8.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale8 = linearScaleContainerValue8.findViewById(R.id.linearScaleTextView8);
                    textViewLinearScale8.setText(getSimpleModelByIndex(8).getExternalValue());
                    break;
                case 9:
                    linearScaleContainerValue9.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale9 = linearScaleContainerValue9.findViewById(R.id.linearScaleTextView9);
                    textViewLinearScale9.setText(getSimpleModelByIndex(9).getExternalValue());
                    break;
                case 10:
                    linearScaleContainerValue10.setVisibility(View.VISIBLE);
                    TextView textViewLinearScale10 = linearScaleContainerValue10.findViewById(R.id.linearScaleTextView10);
                    textViewLinearScale10.setText(getSimpleModelByIndex(10).getExternalValue());
                    break;
            }
        }

        // All ten buttons are looked up, including those on hidden positions, because the code
        // below checks, unchecks and disables every one of them.
        radioButton1 = linearScaleContainerValue1.findViewById(R.id.linearScaleRadioButton1);
        radioButton2 = linearScaleContainerValue2.findViewById(R.id.linearScaleRadioButton2);
        radioButton3 = linearScaleContainerValue3.findViewById(R.id.linearScaleRadioButton3);
        radioButton4 = linearScaleContainerValue4.findViewById(R.id.linearScaleRadioButton4);
        radioButton5 = linearScaleContainerValue5.findViewById(R.id.linearScaleRadioButton5);
        radioButton6 = linearScaleContainerValue6.findViewById(R.id.linearScaleRadioButton6);
        radioButton7 = linearScaleContainerValue7.findViewById(R.id.linearScaleRadioButton7);
        radioButton8 = linearScaleContainerValue8.findViewById(R.id.linearScaleRadioButton8);
        radioButton9 = linearScaleContainerValue9.findViewById(R.id.linearScaleRadioButton9);
        radioButton10 = linearScaleContainerValue10.findViewById(R.id.linearScaleRadioButton10);

        // The clear button appears only for editable fields that accept no answer.
        if (field.isAcceptNull() && field.isEditable()) {
            // On mode lineal scale, the field can have a pre defined value or not.
            // so it must have a clear button.
            clearAnswerButton.setText(UMovApplication.getInstance().getString(R.string.clear));
            clearAnswerButton.setVisibility(View.VISIBLE);

            clearAnswerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // We must remove all radioButtons listeners
                    // to avoid interact beetween then during the checking process
                    removeRadioOnCheckedChangeListeners();

                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton4.setChecked(false);
                    radioButton5.setChecked(false);
                    radioButton6.setChecked(false);
                    radioButton7.setChecked(false);
                    radioButton8.setChecked(false);
                    radioButton9.setChecked(false);
                    radioButton10.setChecked(false);
                    // An empty answer maps to index -1, so both values are emptied and updateUI
                    // leaves every button unchecked.
                    try {
                        setAnswer("");
                    } catch (Exception e) {
                        // do nothing
                    }
                    // Notified as a user change because it comes from a tap on the clear button.
                    notifyValueChangedByUser();
                    notifyValueChanged(true);

                    // Needed even though updateUI already re-added the listeners.
                    // setOnCheckedChangeListener replaces the old listener, so each button ends up
                    // with exactly one.
                    addRadioOnCheckedChangeListeners();
                }
            });
        }

        // Now we need to add a event for each radio button to allows we know
        // when the button was selected by the user to save the check condition.
        if (field.isEditable()) {
            this.addRadioOnCheckedChangeListeners();
        } else {
            // Read-only fields get disabled buttons and no listeners.
            this.disableRadioButtons();
        }

        // Runs once all ten buttons are known, since updateUI may check any of them.
        this.uiInitialized = true;
        this.updateUI(getSelectedIndexByAnswer(getAnswer()));
    }


    /**
     * Every button is disabled, including those on hidden positions.
     */
    private void disableRadioButtons() {
        radioButton2.setEnabled(false);
        radioButton1.setEnabled(false);
        radioButton3.setEnabled(false);
        radioButton4.setEnabled(false);
        radioButton5.setEnabled(false);
        radioButton6.setEnabled(false);
        radioButton7.setEnabled(false);
        radioButton8.setEnabled(false);
        radioButton9.setEnabled(false);
        radioButton10.setEnabled(false);
    }

    /**
     * Passing null drops each button's listener, so setChecked calls made from code do not reach
     * manageRadioButtonAnswer again.
     */
    private void removeRadioOnCheckedChangeListeners() {
        radioButton1.setOnCheckedChangeListener(null);
        radioButton2.setOnCheckedChangeListener(null);
        radioButton3.setOnCheckedChangeListener(null);
        radioButton4.setOnCheckedChangeListener(null);
        radioButton5.setOnCheckedChangeListener(null);
        radioButton6.setOnCheckedChangeListener(null);
        radioButton7.setOnCheckedChangeListener(null);
        radioButton8.setOnCheckedChangeListener(null);
        radioButton9.setOnCheckedChangeListener(null);
        radioButton10.setOnCheckedChangeListener(null);
    }


    /**
     * Sets the checked listeners again; they are removed while the other
     * radio buttons have their check state cleared.
     */
    private void addRadioOnCheckedChangeListeners() {
        // We need to set an Checked listener to each radio button in order
        // to save the correct dada
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The check state is ignored: any change on this button is treated as picking it.
                // That works because a RadioButton tap only checks it, and code paths remove the
                // listeners before calling setChecked.
                manageRadioButtonAnswer(radioButton1.getId());
            }
        });

        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageRadioButtonAnswer(radioButton2.getId());
            }
        });

        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageRadioButtonAnswer(radioButton3.getId());
            }
        });

        radioButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageRadioButtonAnswer(radioButton4.getId());
            }
        });

        radioButton5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageRadioButtonAnswer(radioButton5.getId());
            }
        });

        radioButton6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageRadioButtonAnswer(radioButton6.getId());
            }
        });

        radioButton7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageRadioButtonAnswer(radioButton7.getId());
            }
        });

        radioButton8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageRadioButtonAnswer(radioButton8.getId());
            }
        });

        radioButton9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageRadioButtonAnswer(radioButton9.getId());
            }
        });

        radioButton10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageRadioButtonAnswer(radioButton10.getId());
            }
        });
    }

    /**
     * Makes the tapped button the only checked one and stores its option. Each case unchecks the
     * other nine, then maps button N to option N; for example, linearScaleRadioButton4 gives list
     * index 3.
     */
    private void manageRadioButtonAnswer(int radioButtonId) {
        // We must remove all radioButtons listeners
        // to avoid interact beetween them during the checking process
        removeRadioOnCheckedChangeListeners();

        // An id that matches no case leaves the answer as it was, but the notifications below
        // still run.
        switch (radioButtonId) {
            case R.id.linearScaleRadioButton1:
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                radioButton6.setChecked(false);
                radioButton7.setChecked(false);
                radioButton8.setChecked(false);
                radioButton9.setChecked(false);
                radioButton10.setChecked(false);
                // setAnswer also redraws through updateUI, which unchecks all buttons and checks
                // this one again. If the position has no option, the lookup throws and the stored
                // answer is left unchanged.
                try {
                    setAnswer(getSimpleModelByIndex(1).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
            case R.id.linearScaleRadioButton2:
                radioButton1.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                radioButton6.setChecked(false);
                radioButton7.setChecked(false);
                radioButton8.setChecked(false);
                radioButton9.setChecked(false);
                radioButton10.setChecked(false);
                try {
                    setAnswer(getSimpleModelByIndex(2).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
            case R.id.linearScaleRadioButton3:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                radioButton6.setChecked(false);
                radioButton7.setChecked(false);
                radioButton8.setChecked(false);
                radioButton9.setChecked(false);
                radioButton10.setChecked(false);
                try {
                    setAnswer(getSimpleModelByIndex(3).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
            case R.id.linearScaleRadioButton4:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton5.setChecked(false);
                radioButton6.setChecked(false);
                radioButton7.setChecked(false);
                radioButton8.setChecked(false);
                radioButton9.setChecked(false);
                radioButton10.setChecked(false);
                try {
                    setAnswer(getSimpleModelByIndex(4).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
            case R.id.linearScaleRadioButton5:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton6.setChecked(false);
                radioButton7.setChecked(false);
                radioButton8.setChecked(false);
                radioButton9.setChecked(false);
                radioButton10.setChecked(false);
                try {
                    setAnswer(getSimpleModelByIndex(5).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
            case R.id.linearScaleRadioButton6:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                radioButton7.setChecked(false);
                radioButton8.setChecked(false);
                radioButton9.setChecked(false);
                radioButton10.setChecked(false);
                try {
                    setAnswer(getSimpleModelByIndex(6).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
            case R.id.linearScaleRadioButton7:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                radioButton6.setChecked(false);
                radioButton8.setChecked(false);
                radioButton9.setChecked(false);
                radioButton10.setChecked(false);
                try {
                    setAnswer(getSimpleModelByIndex(7).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
            case R.id.linearScaleRadioButton8:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                radioButton6.setChecked(false);
                radioButton7.setChecked(false);
                radioButton9.setChecked(false);
                radioButton10.setChecked(false);
                try {
                    setAnswer(getSimpleModelByIndex(8).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
            case R.id.linearScaleRadioButton9:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                radioButton6.setChecked(false);
                radioButton7.setChecked(false);
                radioButton8.setChecked(false);
                radioButton10.setChecked(false);
                try {
                    setAnswer(getSimpleModelByIndex(9).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
            case R.id.linearScaleRadioButton10:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                radioButton6.setChecked(false);
                radioButton7.setChecked(false);
                radioButton8.setChecked(false);
                radioButton9.setChecked(false);
                try {
                    setAnswer(getSimpleModelByIndex(10).getInternalValue());
                } catch (Exception e) {
                    // nothing
                }
                break;
        }

        // Sent after the switch, so every case notifies exactly once, as a user change.
        notifyValueChangedByUser();
        notifyValueChanged(true);
        // We must recreate the radio button listeners
        addRadioOnCheckedChangeListeners();
    }

    /**
     * Gives each emoji container a click handler that stores the option for that face. With three
     * options, regular picks option 2 and very good picks option 3, matching the faces left
     * visible. Bad and good keep their five-face positions, 2 and 4.
     */
    private void setClickEventForEachEmoji(LinearLayout container) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the answer matching the clicked emoji
                try {
                    switch (container.getId()) {
                        case R.id.veryBadEmojiContainer:
                            setAnswer(getSimpleModelByIndex(1).getInternalValue());
                            break;
                        case R.id.badEmojiContainer:
                            setAnswer(getSimpleModelByIndex(2).getInternalValue());
                            break;
                        case R.id.regularEmojiContainer:
                            if (emojiModeWithThreeOptions()) {
                                setAnswer(getSimpleModelByIndex(2).getInternalValue());
                            } else {
                                setAnswer(getSimpleModelByIndex(3).getInternalValue());
                            }
                            break;
                        case R.id.goodEmojiContainer:
                            setAnswer(getSimpleModelByIndex(4).getInternalValue());
                            break;
                        case R.id.veryGoodEmojiContainer:
                            if (emojiModeWithThreeOptions()) {
                                setAnswer(getSimpleModelByIndex(3).getInternalValue());
                            } else {
                                setAnswer(getSimpleModelByIndex(5).getInternalValue());
                            }
                            break;
                    }
                } catch (Exception ex) {
                    // Nothing
                }

                // Both notifications are sent even when the stored answer did not change.
                notifyValueChangedByUser();
                notifyValueChanged(true);
            }
        });
    }

    /**
     * Turns a 1-based position into a list index, so position 1 reads list index 0. Stars, emojis
     * and scale positions all pass positions in this form.
     */
    private SimpleModel getSimpleModelByIndex(int value) {
        return dataSource.getBufferedData().toListableObject().get(value - 1);
    }

    /**
     * This mode says if the emoji components have just three options.
     * The Qualification field get this mode by number of options contained into the dataSorce object.
     *
     * @return Return true if the number of elements contained into the datasource is three elements (which means three options) or false if is other quantity.
     */
    private boolean emojiModeWithThreeOptions() {
        return dataSource.getBufferedData().getElements().size() == 3;
    }

    /**
     * Redraws the selection for a 0-based list index, where -1 means no answer. The switches add
     * one so the cases read as positions: -1 becomes case 0 (nothing selected), and index 2
     * becomes case 3.
     */
    private void updateUI(int indexOfAnswer) {
        // The UI is only updated once the component view was created.
        if (uiInitialized) {

            // The top clear button follows the stored answer. The emoji setters set it again, and
            // the linear scale hides it below.
            if (TextUtils.isEmpty(getAnswer())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }

            switch (field.getInputMethod()) {
                case 1: // emojis
                    // With three options, index 1 shows the regular face and index 2 the very good
                    // face, the same faces the click handlers map to options 2 and 3. Positions
                    // above 5 match no case and leave the faces as they were.
                    switch (indexOfAnswer + 1) {
                        case 0:
                            setUIAsNoEmojiAnswer();
                            break;
                        case 1:
                            setUIAsVeryBadEmoji();
                            break;
                        case 2:
                            if (emojiModeWithThreeOptions()) {
                                setUIAsRegularEmoji();
                            } else {
                                setUIAsBadEmoji();
                            }
                            break;
                        case 3:
                            if (emojiModeWithThreeOptions()) {
                                setUIAsVeryGoodEmoji();
                            } else {
                                setUIAsRegularEmoji();
                            }
                            break;
                        case 4:
                            setUIAsGoodEmoji();
                            break;
                        case 5:
                            setUIAsVeryGoodEmoji();
                            break;
                    }
                    break;
                case 0: // stars
                    // The rating equals the position: index -1 gives 0 stars, and index 2 gives 3
                    // stars.
                    starRatingBar.setRating(indexOfAnswer + 1);
                    if (TextUtils.isEmpty(getAnswer())) {
                        selectedAnswerDescription.setVisibility(View.GONE);
                    } else {
                        selectedAnswerDescription.setVisibility(View.VISIBLE);
                        selectedAnswerDescription.setText(getAnswerExternalValue());
                    }
                    break;
                case 2: // linear scale
                    // The linear scale uses its own clear button, so the top one is always hidden
                    // here.
                    clearButton.setVisibility(View.GONE);
                    // Listeners are removed so the setChecked calls below do not reach
                    // manageRadioButtonAnswer, which would call setAnswer again.
                    removeRadioOnCheckedChangeListeners();
                    // All buttons are unchecked first, so only the stored answer's button ends up
                    // checked. Case 0 (no answer) leaves every button unchecked.
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    radioButton4.setChecked(false);
                    radioButton5.setChecked(false);
                    radioButton6.setChecked(false);
                    radioButton7.setChecked(false);
                    radioButton8.setChecked(false);
                    radioButton9.setChecked(false);
                    radioButton10.setChecked(false);
                    switch (indexOfAnswer + 1) {
                        case 0:
                            break;
                        case 1:
                            radioButton1.setChecked(true);
                            break;
                        case 2:
                            radioButton2.setChecked(true);
                            break;
                        case 3:
                            radioButton3.setChecked(true);
                            break;
                        case 4:
                            radioButton4.setChecked(true);
                            break;
                        case 5:
                            radioButton5.setChecked(true);
                            break;
                        case 6:
                            radioButton6.setChecked(true);
                            break;
                        case 7:
                            radioButton7.setChecked(true);
                            break;
                        case 8:
                            radioButton8.setChecked(true);
                            break;
                        case 9:
                            radioButton9.setChecked(true);
                            break;
                        case 10:
                            radioButton10.setChecked(true);
                            break;
                    }
                    // Put back once the buttons show the stored answer.
                    addRadioOnCheckedChangeListeners();
                    break;
            }
        }
    }

    /**
     * This method will return the position of an value inside the current data adapter.
     * This will help to enable correct stars in starRatingBar component, when this was
     * used as input method type.
     *
     * @param value Answer to be selected, or null or empty to return -1.
     * @return The position of the answer inside the list or -1 to no answer.
     */
    private int getSelectedIndexByAnswer(String value) {

        // Counts positions while the identifiers are walked in list order, so the returned index
        // lines up with the option list used by setAnswer.
        int index = 0;

        if (TextUtils.isEmpty(value)) {
            return -1;
        } else {
            // Matching ignores case. When nothing matches, the loop runs off the end and -1 is
            // returned, as for no answer.
            List<String> indexes = dataSource.getBufferedData().toListableObject().getListIdentifiers();
            Iterator<String> iterator = indexes.iterator();

            while (iterator.hasNext()) {
                if (value.equalsIgnoreCase(iterator.next())) {
                    return index;
                } else {
                    index++;
                }
            }
        }

        return -1;
    }

    /**
     * No-answer look: every check mark hidden, every border white, and the description and clear
     * button hidden.
     */
    private void setUIAsNoEmojiAnswer() {
        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);
        veryBadEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.GONE);
        selectedAnswerDescription.setText("");
        clearButton.setVisibility(View.GONE);
    }

    /**
     * Each face setter shows only that face's check mark and gives only its border the theme's
     * primary colour; every other face stays unchecked and white. It also shows the answer's
     * external value and the clear button.
     */
    private void setUIAsVeryBadEmoji() {
        veryBadEmojiCheck.setVisibility(View.VISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);
        veryBadEmojiImage.setBorderColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
        badEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used only in five-face mode, for position 2.
     */
    private void setUIAsBadEmoji() {
        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.VISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);
        veryBadEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmojiImage.setBorderColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
        regularEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used for position 3 in five-face mode, and for position 2 when there are only three options.
     */
    private void setUIAsRegularEmoji() {
        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.VISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);
        veryBadEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmojiImage.setBorderColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
        goodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used for position 4, which exists only when there are more than three options.
     */
    private void setUIAsGoodEmoji() {
        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.VISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);
        veryBadEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmojiImage.setBorderColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
        veryGoodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used for position 5, and for position 3 when there are only three options.
     */
    private void setUIAsVeryGoodEmoji() {
        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.VISIBLE);
        veryBadEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmojiImage.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmojiImage.setBorderColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());
        clearButton.setVisibility(View.VISIBLE);
    }
}
