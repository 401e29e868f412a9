/*
 * Reports whether the owning field's value is a valid email address, as a boolean expression
 * value, leaving the decision to ValidateUtils.checkIfEmailValid. The field is identified through
 * the owner expression; read failures give an invalid value and description failures an empty
 * string.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.util.Arrays;
import java.util.List;

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("EMAIL")
public class EmailFunctionOperand extends Operand {


    @Override
    public ExpressionValue calculateValue() {
        try {
            ExpressionValue fieldValue = getActivityFieldManipulator().getFieldValue(getReferencedFieldIds().get(0), false);
            return convertBoolToExpressionValue(ValidateUtils.instance.checkIfEmailValid(fieldValue.toString()));
        } catch (FieldManipulationException e) {
            return ExpressionValue.createInvalidValue();
        }
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        // Only an owner whose object type is 3 supplies a field id; any other type leaves a list
        // with one null element.
        return Arrays.asList(
                getOwnerExpression().getObjectType() == 3
                        ? Long.valueOf(getOwnerExpression().getObjectId())
                        : null);
    }

    @Override
    public String getOperandDescription() {
        try {
            return getActivityFieldManipulator().getFieldDescription(getReferencedFieldIds().get(0));
        } catch (Exception e) {
            return "";
        }
    }
}
