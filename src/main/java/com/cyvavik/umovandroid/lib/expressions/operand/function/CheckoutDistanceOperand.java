/*
 * Exposes the summed traveled distance held by the shared TraveledDistanceService instance as a
 * text value; it references no fields and reports no description.
 */
package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;
import com.cyvavik.umovandroid.service.TraveledDistanceService;

import java.util.List;

@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("CHECKOUT_DISTANCE")
public class CheckoutDistanceOperand extends Operand {

    public CheckoutDistanceOperand() {
    }

    @Override
    public ExpressionValue calculateValue() {
        try {
            TraveledDistanceService traveledDistanceService = TraveledDistanceService.getInstance(getContext());
            // The sum is rendered with String.valueOf; if obtaining the service, its distance
            // record or the sum throws, the stack trace is printed and "" is returned.
            return new ExpressionValue(String.valueOf(traveledDistanceService.getTraveledDistance().getSumOfDistances()));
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
