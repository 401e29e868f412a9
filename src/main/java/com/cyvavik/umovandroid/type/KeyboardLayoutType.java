package com.cyvavik.umovandroid.type;

/**
 * Keyboard a search field opens with; the identifiers are the keyboard types of the settings
 * (0 alphanumeric, 1 numeric).
 */
public enum KeyboardLayoutType {
	/**
	 * Unlike the other stored types, this enum has no lookup by identifier.
	 */
	ALPHANUMERIC(0),
	NUMERIC(1);

	private final int identifier;

	KeyboardLayoutType(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}
}
