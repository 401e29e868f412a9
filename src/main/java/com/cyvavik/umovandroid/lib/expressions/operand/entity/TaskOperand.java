package com.cyvavik.umovandroid.lib.expressions.operand.entity;

import com.cyvavik.umovandroid.expressions.TaskAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.List;

/**
 * Token "T": an attribute of the current task (in task lists, the task of the row),
 * "$T{description}". The attributes are the ones TaskAttributeRetriever knows; numbers name
 * custom fields. "[start;end]" after the attribute takes part of the text.
 */
@FormulaOperandToken("T")
public class TaskOperand extends Operand {

	@FormulaOperandArg(0)
	private String attributeAndSubstring;

	/**
	 * An attribute that cannot be read gives an invalid value.
	 */
	@Override
	public ExpressionValue calculateValue() {
		// Index 0 is the attribute. The other entries, when present, are the substring bounds
		// applied after the value is read.
		String[] attributeStartAndEnd = getAttributeIdStartAndEndSubstringIndexes(attributeAndSubstring);
		try {
			ExpressionValue value = new TaskAttributeRetriever(getContext(), getTaskExecutionManager())
					.getTaskAttribute(attributeStartAndEnd[0]);
			doSubstringOnValue(value, attributeStartAndEnd);
			return value;
		} catch (RuntimeException e) {
			return ExpressionValue.createInvalidValue();
		}
	}

	@Override
	public String getOperandDescription() {
		// The description is the attribute's value, not its name.
		return getValue().getDescription();
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		return null;
	}
}
