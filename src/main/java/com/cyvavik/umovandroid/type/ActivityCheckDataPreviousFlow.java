package com.cyvavik.umovandroid.type;

/**
 * Screen the data checking screen was opened from, so that going back returns there. Passed
 * through intents as a serializable extra.
 */
public enum ActivityCheckDataPreviousFlow {
	/**
	 * Enum serialization uses the constant name, so renaming a constant changes what an extra
	 * holds.
	 */
	UNSPECIFIED,
	SECTION_FIELDS,
	COMPLETED_HISTORICALS_LIST
}
