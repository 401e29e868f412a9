package com.cyvavik.umovandroid.lib.expressions.result;

import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.util.DateFormatter;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Result of an arithmetic step or of a whole value expression: a value, or the message of why it
 * could not be computed.
 */
public class ArithmeticalResult {

	private final boolean valid;
	private final ExpressionValue value;
	private final String message;

	private ArithmeticalResult(boolean valid, ExpressionValue value, String message) {
		this.valid = valid;
		this.value = value;
		this.message = message;
	}

	public static ArithmeticalResult createValidResult(ExpressionValue value) {
		// Valid results carry an empty message, never null.
		return new ArithmeticalResult(true, value, "");
	}

	public static ArithmeticalResult createValidResult(String value) {
		return createValidResult(new ExpressionValue(value));
	}

	/**
	 * The number is written in plain notation, as "12.50" or "0.0001".
	 */
	public static ArithmeticalResult createValidResult(BigDecimal value) {
		// Plain notation avoids exponents: a BigDecimal of 1E-4 is written "0.0001", not "1E-4".
		return createValidResult(new ExpressionValue(value.toPlainString()));
	}

	/**
	 * A date is written "yyyy-MM-dd" and a time "HH:mm", the form date and time answers take.
	 */
	public static ArithmeticalResult createValidResult(Date value, boolean isTime) {
		DateFormatter dateFormatter = new DateFormatter();
		// A time sets only the time part, and anything else only the date part.
		return createValidResult(dateFormatter.convertDateToStringDBFormat(value, !isTime, isTime));
	}

	public static ArithmeticalResult createValidAndBlankResult() {
		return createValidResult(new ExpressionValue(""));
	}

	public static ArithmeticalResult createInvalidResult(String message) {
		// Invalid results still carry a value, marked invalid, so getValue never gives null.
		return new ArithmeticalResult(false, ExpressionValue.createInvalidValue(), message);
	}

	public String getMessage() {
		return message;
	}

	public ExpressionValue getValue() {
		return value;
	}

	public boolean isValid() {
		return valid;
	}
}
