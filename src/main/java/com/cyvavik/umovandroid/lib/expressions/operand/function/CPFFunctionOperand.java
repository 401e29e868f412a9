/*
 * Checks whether the value in the field that owns the expression is a valid CPF and returns a
 * boolean expression value. The field id comes from the owner expression, the value is read
 * through the activity field manipulator, and validateCPF makes the decision; a
 * FieldManipulationException while reading gives an invalid value.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.util.ValidateUtils;

import external.document.validation.core.validator.CpfValidator;

import java.util.Arrays;
import java.util.List;

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("CPF")
public class CPFFunctionOperand extends Operand {


    @Override
    public ExpressionValue calculateValue() {
        try {
            ExpressionValue fieldValue = getActivityFieldManipulator().getFieldValue(getReferencedFieldIds().get(0), false);

            if (validateCPF(fieldValue.toString())) {
                return convertBoolToExpressionValue(true);
            } else {
                return convertBoolToExpressionValue(false);
            }

        } catch (FieldManipulationException e) {
            return ExpressionValue.createInvalidValue();
        }
    }

    /**
     * An empty value passes as valid; one character, a value accepted by isOnlyOneDigit, or a
     * value the CpfValidator rejects by throwing gives false.
     */
    public boolean validateCPF(String value){
        try {
            if (TextUtils.isEmpty(value)) {
                return true;
            } else if (value.length() == 1) {
                return false;
            }

            if(ValidateUtils.instance.isOnlyOneDigit(value)) {
                return false;
            }

            // throws when the value is not a valid CPF
            CpfValidator validator = new CpfValidator();
            validator.validate(value.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public List<Long> getReferencedFieldIds() {
       // Only an owner whose object type is 3 supplies the field id; other types leave a
       // one-element list holding null.
       return Arrays.asList(
                getOwnerExpression().getObjectType() == 3
                        ? new Long(getOwnerExpression().getObjectId())
                        : null);
    }

    @Override
    public String getOperandDescription() {
        try {
            // Description lookup failures of any kind are turned into "".
            return getActivityFieldManipulator().getFieldDescription(getReferencedFieldIds().get(0));
        } catch (Exception e) {
            return "";
        }
    }
}
