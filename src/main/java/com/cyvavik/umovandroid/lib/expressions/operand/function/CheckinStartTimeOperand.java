/*
 * Supplies the check-in start time of the current task as a formula value; it depends on no fields
 * and reports no description.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.List;

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("CHECKIN_START_TIME")
public class CheckinStartTimeOperand extends Operand {

    public CheckinStartTimeOperand() {
    }

    @Override
    public ExpressionValue calculateValue() {

        try {
            // Any exception on the way to the task's start time is printed and replaced by an
            // empty value, so the formula still evaluates.
            return new ExpressionValue(getTaskExecutionManager().getCurrentTask().getCheckinStartTime());
        } catch (Exception e) {
            e.printStackTrace();
            return new ExpressionValue("");
        }
    }

    @Override
    public List<Long> getReferencedFieldIds() {
        return null;
    }

    @Override
    public String getOperandDescription() {
        return null;
    }

}
