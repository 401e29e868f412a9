package com.cyvavik.umovandroid.type;

/**
 * Whether a field's answer must be unique: not at all, among the answers of this field, or among
 * the answers of the entire section. Stored by its identifier (column fieldUnique).
 */
public enum FieldSingleValue {
	/**
	 * These are the stored fieldUnique values. 0 is also the fallback of parseByIdentifier.
	 */
	NO_SINGLE_VALUE(0),
	SINGLE_VALUE_FOR_THIS_FIELD(1),
	SINGLE_VALUE_FOR_ENTIRE_SECTION(2);

	private final int identifier;

	FieldSingleValue(int identifier) {
		this.identifier = identifier;
	}

	/**
	 * Unknown identifiers give NO_SINGLE_VALUE.
	 */
	public static FieldSingleValue parseByIdentifier(int identifier) {
		for (FieldSingleValue singleValue : values()) {
			if (singleValue.getIdentifier() == identifier) {
				return singleValue;
			}
		}
		return NO_SINGLE_VALUE;
	}

	public int getIdentifier() {
		return identifier;
	}
}
