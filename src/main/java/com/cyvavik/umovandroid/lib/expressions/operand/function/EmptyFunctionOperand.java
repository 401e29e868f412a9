package com.cyvavik.umovandroid.lib.expressions.operand.function;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandFirstArgFilter;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.List;

/**
 * Token "M" with first argument "EMPTY": the empty value, to check that a field has no answer, as
 * "$F{12} eq $M{EMPTY}", or to clear a field by a value expression.
 */
@FormulaOperandToken("M")
@FormulaOperandFirstArgFilter("EMPTY")
public class EmptyFunctionOperand extends Operand {

	@Override
	public ExpressionValue calculateValue() {
		// Always the empty text, never an invalid value.
		return new ExpressionValue("");
	}

	@Override
	public String getOperandDescription() {
		return "";
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// Reads no field.
		return null;
	}
}
