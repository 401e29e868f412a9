package com.cyvavik.umovandroid.lib.expressions;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;

/**
 * Base of the calculators that evaluate one step of an expression between two operands.
 */
public abstract class Calculator {

	/**
	 * One "invalid operand" line per operand whose value is invalid, first operand first.
	 */
	protected String getInvalidValuesErrors(ExpressionValue value1, ExpressionValue value2, Operand operand1, Operand operand2) {
		StringBuilder errors = new StringBuilder();

		if (value1.isInvalid()) {
			errors.append(operand1.createInvalidOperandMessage());
		}

		if (value2.isInvalid()) {
			// The newline goes only between two messages, so one invalid operand gives its message
			// with no leading or trailing line break.
			if (errors.length() > 0) {
				errors.append('\n');
			}
			errors.append(operand2.createInvalidOperandMessage());
		}

		return errors.toString();
	}
}
