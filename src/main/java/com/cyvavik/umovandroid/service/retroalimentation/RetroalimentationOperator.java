package com.cyvavik.umovandroid.service.retroalimentation;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * How a retroalimentation combines the answer of a section field with the value already kept in
 * the entity: the answer replaces it (no operator, "=" or "replace"), or is added ("+", "sum",
 * "add"), subtracted ("-", "subtract"), multiplied by ("*", "multiply") or divided by ("/",
 * "divide"). Arithmetic takes an empty value as 0 and leaves the value unchanged when either
 * number cannot be read.
 * <p>
 * The rollback of a change keeps the operator that undoes it: the reverse arithmetic, RESTORE
 * (the kept value is written back, and an empty one removes the value) or DELETE_RECORD (the
 * record made by the retroalimentation is removed).
 */
public enum RetroalimentationOperator {
	REPLACE("="),
	ADD("+"),
	SUBTRACT("-"),
	MULTIPLY("*"),
	DIVIDE("/"),
	RESTORE("restore"),
	DELETE_RECORD("deleteRecord");

	private final String symbol;

	RetroalimentationOperator(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * The operator written in the retroalimentation or in a rollback record; an empty or unknown
	 * one replaces the value.
	 */
	public static RetroalimentationOperator parse(String operator) {
		if (TextUtils.isEmpty(operator)) {
			return REPLACE;
		}
		String trimmed = operator.trim();
		for (RetroalimentationOperator value : values()) {
			// Symbol or enum name, case ignored, so "+", "add", "restore", "RESTORE" and
			// "DELETE_RECORD" are all read back.
			if (value.symbol.equalsIgnoreCase(trimmed) || value.name().equalsIgnoreCase(trimmed)) {
				return value;
			}
		}
		if ("sum".equalsIgnoreCase(trimmed) || "add".equalsIgnoreCase(trimmed)) {
			return ADD;
		}
		if ("subtract".equalsIgnoreCase(trimmed) || "subtraction".equalsIgnoreCase(trimmed)) {
			return SUBTRACT;
		}
		if ("multiplication".equalsIgnoreCase(trimmed)) {
			return MULTIPLY;
		}
		if ("division".equalsIgnoreCase(trimmed)) {
			return DIVIDE;
		}
		// An unknown word replaces the value instead of failing.
		return REPLACE;
	}

	public String getSymbol() {
		return symbol;
	}

	public boolean isArithmetic() {
		return this == ADD || this == SUBTRACT || this == MULTIPLY || this == DIVIDE;
	}

	/**
	 * The operator that undoes this one applied with the same operand; null when only restoring
	 * the former value undoes it (replacing, dividing, or multiplying by 0).
	 */
	public RetroalimentationOperator getReverse(String operand) {
		switch (this) {
			case ADD:
				return SUBTRACT;
			case SUBTRACT:
				return ADD;
			case MULTIPLY:
				BigDecimal number = toNumber(operand);
				// Multiplying by 0 loses the former value: 5 * 0 = 0, and no division brings back
				// 5.
				return number == null || number.signum() == 0 ? null : DIVIDE;
			case DIVIDE:
				// A division is rounded to 16 digits, so multiplying back may not give the former
				// value: 1 / 3 = 0.3333333333333333, times 3 = 0.9999999999999999.
				return null;
			default:
				return null;
		}
	}

	/**
	 * The value after applying the operand to the current value; null means there is no value
	 * any more. REPLACE and RESTORE give the operand; arithmetic with an unreadable number, or a
	 * division by 0, gives the current value unchanged.
	 */
	public String apply(String currentValue, String operand) {
		if (!isArithmetic()) {
			// REPLACE, RESTORE and DELETE_RECORD all give the operand; an empty one means no
			// value.
			return TextUtils.isEmpty(operand) ? null : operand;
		}

		// An empty current value counts as 0, so "" + "5" gives "5"; a current value that cannot
		// be read leaves it as it is.
		BigDecimal current = TextUtils.isEmpty(currentValue) ? BigDecimal.ZERO : toNumber(currentValue);
		BigDecimal number = toNumber(operand);
		if (current == null || number == null) {
			return currentValue;
		}

		BigDecimal result;
		switch (this) {
			case ADD:
				result = current.add(number);
				break;
			case SUBTRACT:
				result = current.subtract(number);
				break;
			case MULTIPLY:
				result = current.multiply(number);
				break;
			default:
				if (number.signum() == 0) {
					return currentValue;
				}
				// DECIMAL64 keeps 16 significant digits, rounding half to even.
				result = current.divide(number, MathContext.DECIMAL64);
				break;
		}
		return format(result);
	}

	/**
	 * Reads a number written with a point or, when there is no point, a comma as the decimal
	 * separator; null when it is not a number.
	 */
	public static BigDecimal toNumber(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		String normalized = value.trim();
		// A comma is the decimal separator only when there is no point: "1,5" reads as 1.5, while
		// "1.234,5" keeps its comma and cannot be read.
		if (normalized.indexOf('.') < 0) {
			normalized = normalized.replace(',', '.');
		}
		try {
			return new BigDecimal(normalized);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String format(BigDecimal value) {
		// Zero is always written as "0", whatever its scale, for example 1.5 - 1.5.
		if (value.signum() == 0) {
			return "0";
		}
		// toPlainString keeps the digits without an exponent: 10 * 10 gives "100", not "1E+2".
		return value.stripTrailingZeros().toPlainString();
	}
}
