/*
 * Joins every value recorded for one field into a single string, placing the separator between
 * consecutive values. Evaluation also fills the inherited defaultText, which the description
 * getter returns; that getter triggers an evaluation while the text is still null, so the
 * description is available even before the value has been asked for.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.expressions.ActivityFieldManipulator;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;

import java.util.Arrays;
import java.util.List;

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("CONCAT_FIELD")
public class ConcatenateSectionFieldFunctionOperand extends Operand {

    /**
     * Argument 1, the field whose values are joined; it is also the only referenced field.
     */
    @FormulaOperandArg(1)
    private long fieldId;

    /**
     * Argument 2, inserted between values but not after the last one.
     */
    @FormulaOperandArg(2)
    private String separator;

    public ConcatenateSectionFieldFunctionOperand() {
    }

    @Override
    public ExpressionValue calculateValue() {
        ActivityFieldManipulator activityFieldManipulator = getActivityFieldManipulator();
        String fieldCompleteDescription = null;

        try {
            fieldCompleteDescription = activityFieldManipulator.getFieldDescription(fieldId);
        } catch (FieldManipulationException fme) {
            // field not found!
        }

        // An unknown field produces an invalid value plus a description made of the function name,
        // the id in parentheses and an unknown-field label.
        if (fieldCompleteDescription == null) {
            defaultText = this.getFunctionNameFromResources()+" ("+fieldId+") (" + getMessage("expressions.fieldOperand.unknowFieldLabel", null) + ")";
            return ExpressionValue.createInvalidValue();
        }

        List<ExpressionValue> allFieldValues = activityFieldManipulator.getAllValuesFromFieldId(this.fieldId);

        StringBuilder completeText = new StringBuilder();
        // Values "a", "b", "c" with separator "-" give "a-b-c"; an empty list gives "".
        for(ExpressionValue value : allFieldValues) {
            completeText.append(value.toString());
            // The last element is recognised by object identity, not equals, so the separator is
            // skipped only after the entry that is the very same object as the final one.
            if (value != allFieldValues.get(allFieldValues.size() - 1)) {
                completeText.append(separator);
            }
        }

        // On success the description is the function name, a space, then the field's full
        // description.
        defaultText = this.getFunctionNameFromResources() + " " + fieldCompleteDescription;
        return new ExpressionValue(completeText.toString());
    }

    private String getFunctionNameFromResources() {
        try {
            // Any failure reading the resource string leaves the name empty instead of breaking
            // the evaluation.
            return UMovApplication.getInstance().getString(R.string.formula_concatenate_function);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getOperandDescription() {
        if (defaultText == null) {
            getValue(); // calcula o valor para popular defaultText
        }
        return defaultText;
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        return Arrays.asList(fieldId);
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

}
