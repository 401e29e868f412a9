package com.cyvavik.umovandroid.lib.expressions.operand.field;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.Operand;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandArg;
import com.cyvavik.umovandroid.lib.expressions.operand.annotation.FormulaOperandToken;

import java.util.Arrays;
import java.util.List;

/**
 * Token "F": the answer of a section field of the current activity, "$F{12}". A part of the text
 * can be taken as "$F{12[0;3]}" (from index 0 to 3) or "$F{12[-3]}" (the last three characters).
 */
@FormulaOperandToken("F")
public class FieldOperand extends Operand {

	@FormulaOperandArg(0)
	private String fieldIdAndSubstring;

	private String[] getIdStartAndEnd() {
		return getAttributeIdStartAndEndSubstringIndexes(fieldIdAndSubstring);
	}

	/**
	 * An unknown field gives an invalid value, and its description says so.
	 */
	@Override
	public ExpressionValue calculateValue() {
		try {
			// A non-numeric id, as "12x", or a null id fails here with NumberFormatException and
			// is treated like an unknown field.
			ExpressionValue value = getActivityFieldManipulator().getFieldValue(Long.parseLong(getFieldId()), false);
			doSubstringOnValue(value, getIdStartAndEnd());
			return value;
		} catch (FieldManipulationException | NumberFormatException e) {
			// This text is what getOperandDescription falls back on, so it must be set before
			// returning.
			defaultText = getFieldId() + " (" + getMessage("expressions.fieldOperand.unknowFieldLabel", null) + ")";
			return ExpressionValue.createInvalidValue();
		}
	}

	/**
	 * The field id without the substring part.
	 */
	public String getFieldId() {
		String[] parts = getIdStartAndEnd();
		return parts == null ? null : parts[0];
	}

	/**
	 * The field's description, or the unknown field text when it does not exist.
	 */
	@Override
	public String getOperandDescription() {
		try {
			return getActivityFieldManipulator().getFieldDescription(Long.parseLong(getFieldId()));
		} catch (Exception e) {
			// Called only so that defaultText is filled when the field is unknown.
			getValue();
			return defaultText;
		}
	}

	@Override
	public List<Long> getReferencedFieldIds() {
		try {
			// Always a single id. A non-numeric id reports nothing.
			return Arrays.asList(Long.parseLong(getFieldId()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
