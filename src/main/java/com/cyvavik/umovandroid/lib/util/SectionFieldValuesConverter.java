package com.cyvavik.umovandroid.lib.util;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;

import java.util.Date;
import java.util.List;

/**
 * Converts answers of section fields between their stored text and the values the components
 * work with: logic answers, date and time answers (DB format) and list answers.
 */
public class SectionFieldValuesConverter {

	private final DateFormatter dateFormatter = new DateFormatter();

	public String convertBooleanToString(boolean value, String trueValue, String falseValue) {
		return value ? trueValue : falseValue;
	}

	/**
	 * True only when the answer is the field's true value, compared without regard to case.
	 */
	public boolean convertStringValueToBoolean(String value, String trueValue, String falseValue) {
		// Everything other than the true value gives false, including the false value itself,
		// unknown text and null.
		return value != null && trueValue != null && value.equalsIgnoreCase(trueValue);
	}

	/**
	 * "yyyy-MM-dd", "HH:mm" or both, as the flags ask; a null date gives "".
	 */
	public String convertDateToFormatedText(Date date, boolean withDate, boolean withTime) {
		return dateFormatter.convertDateToStringDBFormat(date, withDate, withTime);
	}

	/**
	 * Reverse of convertDateToFormatedText; empty or malformed text gives null.
	 */
	public Date convertFormatedTextToDate(String text, boolean withDate, boolean withTime) {
		// A date alone accepts a longer text and keeps its date part. A time must be exactly
		// "HH:mm".
		return dateFormatter.convertStringDBFormatToDate(text, withDate, withTime);
	}

	/**
	 * Position of the value among the list identifiers, or -1. A list value is looked up by its
	 * first element's alternative id, any other value by its text; case is ignored.
	 */
	public int getIndexOfExpressionValueFromList(ExpressionValue expressionValue, List<String> listIdentifiers) {
		if (expressionValue == null || listIdentifiers == null) {
			return -1;
		}

		String identifier;
		List<SimpleModel> models = expressionValue.toList();
		if (models != null && !models.isEmpty()) {
			identifier = models.get(0).getAlternativeId();
		} else {
			identifier = expressionValue.toString();
		}

		if (identifier == null) {
			return -1;
		}

		// The first match wins when identifiers repeat. Null entries never match.
		for (int i = 0; i < listIdentifiers.size(); i++) {
			if (identifier.equalsIgnoreCase(listIdentifiers.get(i))) {
				return i;
			}
		}
		return -1;
	}
}
