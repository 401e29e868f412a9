/*
 * Shows read-only text for a field, taken from the field description or later from expression
 * values. labelText holds the current text; createView finds the TextView, applies the text with
 * the font type and size from the field, then updateTextView re-applies it on the UI thread and
 * hides the container when the text is blank. setMaskTelephone turns phone-like digit runs into
 * dial links. Subclasses change which ancestor setComponentVisibility hides.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.os.Parcel;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.type.FontSizeLabelFieldType;
import com.cyvavik.umovandroid.type.FontTypeLabelFieldType;

import java.util.regex.Pattern;

public class TTLabel extends TTComponent {

    protected TextView labelView;

    /**
     * Starts as the field description, is replaced by setAnswer and may be null.
     */
    protected String labelText;

    public TTLabel(Field field, int layout, TaskExecutionManager taskExecutionManager) {
        super(field, layout, taskExecutionManager);
        this.labelText = field.getDescription();
    }

    /**
     * Restoring from a Parcel does not set labelText, because doBackupComponentProperties writes
     * nothing for this type.
     */
    public TTLabel(Parcel in) {

        super(in);
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
        super.copyPropertiesFromRestauredComponent(restauredComponent);
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public View createView(Activity activity, boolean fieldMustAutoFocus) {

        // This is the one-argument createView inherited from the superclass, not this override.
        View view = super.createView(activity);

        if(isComponentViewCreated()) {

            labelView = view.findViewById(R.id.ttLabel);

            this.setTextInLabelTextView(labelText, getSectionField());

            updateTextView();

            setMaskTelephone();

        }

        return view;
    }

    @Override
    public boolean hasValidContent() {
        return false;
    }

    /**
     * Once the view exists, the shown text wins over labelText; either one passes through
     * validateAnswer.
     */
    @Override
    public String getAnswer() {


        String answer = labelText;
        if(labelView != null){

            answer = labelView.getText().toString();
        }

        return validateAnswer(answer);
    }

    @Override
    public String getAnswerExternalValue() {
        return "";
    }

    @Override
    public void onEditingEnded() {

    }

    @Override
    public void setAnswer(String answer) throws FieldManipulationException {

        // setAnswer may come from a non-UI thread, because updateTextView moves the view update
        // onto the UI thread.
        this.labelText = answer;

        updateTextView();
    }

    /**
     * Sets the text in the label. Can be called from an outside thread.
     */
    protected synchronized void updateTextView() {

        if(isComponentViewCreated()) {

            //Popula o texto do componente com a expr. <<...>>
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    setTextInLabelTextView(labelText, getSectionField());

                    componentUpdated = true;

                    // A null answer counts as blank text.
                    String text = labelText;
                    // Blank text hides the container: for example, "   " trims to empty and gives
                    // GONE, while "A" gives VISIBLE.
                    setComponentVisibility(text == null || TextUtils.isEmpty(text.trim()));
                }
            });
        }
    }

    /**
     * The label's direct parent must be a LinearLayout, or the cast throws.
     */
    protected void setComponentVisibility(boolean invisible) {

        ((LinearLayout) labelView.getParent()).setVisibility(invisible? View.GONE:View.VISIBLE);
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {

        //Pegar o valor com <<>> e retornar uma ExpressionValue e depois usar o toJsonString para salvar no last state
        setLastValueSettedByValueExpressions(expressionValue.toJsonString());
        setAnswer(expressionValue.toString());
    }

    @Override
    public void showView() {

        super.showView();

        // With no text, the field description is shown in the view, but labelText stays empty.
        if(super.isComponentViewCreated() && TextUtils.isEmpty(labelText)) {

            this.setTextInLabelTextView(getSectionField().getDescription(), getSectionField());
        }
    }

    /**
     * Turns phone numbers in the label into dialable links when the field allows dialing shortcuts.
     */
    protected void setMaskTelephone(){

        if (field.isDialingShortcut()) {

            //Masks for dialing shortcut
            final Pattern maskCellPhone = Pattern.compile( "[0-9]{7,16}|[0-9]{4,8}?[-][0-9]{4}");
            // Linkify adds "tel:" in front of each match to build the link target.
            Linkify.addLinks(labelView, maskCellPhone, "tel:");
        }
    }

    @Override
    protected void doBackupComponentProperties(Parcel out) {


    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {

        // The base type written here lets the parcel reader rebuild the right component kind.
        dest.writeInt(ComponentBaseType.LABEL_BASE_COMPONENT.getType());
    }

    /**
     * Font type and size come from the field passed in, not from this.field; a null typeface with
     * a style applies that style to the default font family.
     */
    public void setTextInLabelTextView(String labelText, Field field) {
        this.labelView.setText(labelText);
        int fontTypeLabelField = field.getFontTypeLabelField();
        int typeface = FontTypeLabelFieldType.Companion.getFontType(fontTypeLabelField).getTypeface();
        labelView.setTypeface(null, typeface);
        String fontSizeLabelField = field.getFontSizeLabelField();
        float textSize = FontSizeLabelFieldType.Companion.getFontSizeType(fontSizeLabelField).getSize();
        labelView.setTextSize(textSize);
    }
}
