package com.cyvavik.umovandroid.lib.expressions.operand.constantOperand;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;

import java.util.List;

/**
 * A value written in the expression itself, as "10" or "two words" between quotes, or the
 * intermediate result of a calculation that the next step takes as an operand.
 */
public class ConstantOperand extends Operand {

	private String text;
	private ExpressionValue constantValue;

	public ConstantOperand(String text) {
		this.text = text;
	}

	public ConstantOperand(ExpressionValue constantValue) {
		this.constantValue = constantValue;
	}

	@Override
	public ExpressionValue calculateValue() {
		// A value given at construction wins. Otherwise the text is wrapped in a new value on
		// every call.
		return constantValue != null ? constantValue : new ExpressionValue(text);
	}

	@Override
	public String getOperandDescription() {
		return calculateValue().getDescription();
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		// A constant reads no field, so it has no field ids to report.
		return null;
	}
}
