package com.cyvavik.umovandroid.lib.expressions.result;

/**
 * Result of a validation expression: true or false with the message to show when it is false, or
 * invalid with the message of why it could not be evaluated.
 */
public class BooleanResult {

	private final boolean valid;
	private boolean result;
	private String message;

	private BooleanResult(boolean valid, boolean result, String message) {
		this.valid = valid;
		this.result = result;
		this.message = message;
	}

	public static BooleanResult createValidResult(boolean result, String message) {
		return new BooleanResult(true, result, message);
	}

	public static BooleanResult createInvalidResult(String message) {
		// An invalid result is also false.
		return new BooleanResult(false, false, message);
	}

	/**
	 * Inverts the result, for expressions written as the sentence that must not hold.
	 */
	public void denyResult() {
		// Leaves validity alone, so an invalid result stays not true after inversion.
		result = !result;
	}

	public String getMessage() {
		return message;
	}

	public boolean isTrue() {
		// An invalid result is never true, even after denyResult.
		return valid && result;
	}

	public boolean isValid() {
		return valid;
	}
}
