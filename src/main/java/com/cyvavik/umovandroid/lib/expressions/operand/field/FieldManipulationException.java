package com.cyvavik.umovandroid.lib.expressions.operand.field;

/**
 * Raised when an expression cannot read or write a field. The error id tells why: 0 the capture
 * was refused, 1 no item to store the value against, 2 field not found, 3 value larger than the
 * field size.
 */
public class FieldManipulationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the message so the reason can be checked without parsing text.
	 */
	private final int errorId;

	public FieldManipulationException(int errorId) {
		super("Field manipulation error " + errorId);
		this.errorId = errorId;
	}

	public int getErrorId() {
		return errorId;
	}
}
