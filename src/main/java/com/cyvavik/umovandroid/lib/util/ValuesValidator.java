package com.cyvavik.umovandroid.lib.util;

/**
 * Checks typed values against the size settings of a field. Digits are counted without sign and
 * separators; "." or "," separates the decimals.
 */
public class ValuesValidator {

	private String getIntegerPart(String value) {
		String digits = value.trim();
		int separatorIndex = getDecimalSeparatorIndex(digits);
		if (separatorIndex != -1) {
			digits = digits.substring(0, separatorIndex);
		}
		return onlyDigits(digits);
	}

	private String getDecimalPart(String value) {
		String digits = value.trim();
		int separatorIndex = getDecimalSeparatorIndex(digits);
		if (separatorIndex == -1) {
			return "";
		}
		return onlyDigits(digits.substring(separatorIndex + 1));
	}

	private int getDecimalSeparatorIndex(String value) {
		// Whichever of "." or "," comes last is taken as the decimal separator. "1.234,5" gives
		// integer 1234 and decimals 5, and "1,234" gives integer 1 and decimals 234.
		return Math.max(value.lastIndexOf('.'), value.lastIndexOf(','));
	}

	private String onlyDigits(String value) {
		StringBuilder builder = new StringBuilder();
		// Signs and separators are dropped, so "-12" counts 2 digits.
		for (char c : value.toCharArray()) {
			if (Character.isDigit(c)) {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * True for null, "" and text made only of spaces.
	 */
	public boolean isEmptyValue(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * True when the integer part has more digits than the field size allows; "1234.5" with size 3
	 * gives true. Empty values give false.
	 */
	public boolean isIntegerAlgarismsCountGreaterThanMax(String value, int max) {
		if (isEmptyValue(value)) {
			return false;
		}
		return getIntegerPart(value).length() > max;
	}

	/**
	 * True when the decimal part has more digits than the field's decimal size; "1.234" with 2
	 * decimals gives true.
	 */
	public boolean isDecimalAlgarismsCountGreaterThanMax(String value, int max) {
		if (isEmptyValue(value)) {
			return false;
		}
		return getDecimalPart(value).length() > max;
	}

	/**
	 * Checked by FieldValidatorService, which refuses the value when this returns true: true means
	 * the number has fewer digits than the minimum size, so "12" with minimum 3 gives true and
	 * "123" gives false.
	 */
	public boolean isNumericAlgarismsShorterThanMinimumFieldSize(String value, int minimum) {
		if (isEmptyValue(value)) {
			return false;
		}
		// Both parts count, so "1.5" has 2 digits and fails a minimum of 3.
		return (getIntegerPart(value).length() + getDecimalPart(value).length()) < minimum;
	}

	/**
	 * Same reading as the numeric check: true when the text is shorter than the minimum size.
	 */
	public boolean isAlphanumericShorterThanMinimumFieldSize(String value, int minimum) {
		if (isEmptyValue(value)) {
			return false;
		}
		// The untrimmed text is counted, spaces included, so " ab" has length 3.
		return value.length() < minimum;
	}
}
