/*
 * Checks whether the value in the field that owns the expression is a valid CNPJ and returns the
 * answer as a boolean expression value. The field id comes from the owner expression, its value is
 * read through the activity field manipulator, and validateCNPJ decides; a field that cannot be
 * read yields an invalid value instead of a boolean.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import android.text.TextUtils;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.util.ValidateUtils;

import external.document.validation.core.validator.CnpjValidator;

import java.util.Arrays;
import java.util.List;

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("CNPJ")
public class CNPJFunctionOperand extends Operand {

    @Override
    public ExpressionValue calculateValue() {
        try {
            ExpressionValue fieldValue = getActivityFieldManipulator().getFieldValue(getReferencedFieldIds().get(0), false);

            if (validateCNPJ(fieldValue.toString())) {
                return convertBoolToExpressionValue(true);
            } else {
                return convertBoolToExpressionValue(false);
            }

        } catch (FieldManipulationException e) {
            return ExpressionValue.createInvalidValue();
        }
    }

    /**
     * Empty input counts as valid, so an unfilled field passes; a single character, a value
     * accepted by isOnlyOneDigit, or anything the validator rejects by throwing gives false.
     */
    public boolean validateCNPJ(String value){
        try {
            if (TextUtils.isEmpty(value)) {
                return true;
            } else if (value.length() == 1) {
                return false;
            }
            if(ValidateUtils.instance.isOnlyOneDigit(value)) {
                return false;
            }

            // throws when the value is not a valid CNPJ
            CnpjValidator validator = new CnpjValidator();
            validator.validate(value.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }



    @Override
    public List<Long> getReferencedFieldIds() {
       // The owner's object id is used only when its object type is 3; otherwise the list holds a
       // single null, so get(0) in the callers returns null.
       return Arrays.asList(
                getOwnerExpression().getObjectType() == 3
                        ? getOwnerExpression().getObjectId()
                        : null);

    }

    @Override
    public String getOperandDescription() {
        try {
            // Any exception while looking up the field description yields an empty string.
            return getActivityFieldManipulator().getFieldDescription(getReferencedFieldIds().get(0));
        } catch (Exception e) {
            return "";
        }
    }
}
