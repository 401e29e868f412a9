package com.cyvavik.umovandroid.model;

import java.io.Serializable;

/**
 * Whether a value of the fields pages was changed by the agent or by a value expression.
 */
public class ValueChangedType implements Serializable {

	/**
	 * Kept fixed at 1, so instances serialized before a field is added still load. Both flags can
	 * be true at once.
	 */
	private static final long serialVersionUID = 1L;

	private boolean valueChangedByUser;
	private boolean valueChangedByExpressionValue;

	public boolean isValueChangedByUser() {
		return valueChangedByUser;
	}

	public void setValueChangedByUser(boolean valueChangedByUser) {
		this.valueChangedByUser = valueChangedByUser;
	}

	public boolean isValueChangedByExpressionValue() {
		return valueChangedByExpressionValue;
	}

	public void setValueChangedByExpressionValue(boolean valueChangedByExpressionValue) {
		this.valueChangedByExpressionValue = valueChangedByExpressionValue;
	}
}
