package com.cyvavik.umovandroid.type;

/**
 * How the ancestor activities of an activity are validated before it can be executed: all of
 * them must be done, or at least one. Stored by its identifier.
 */
public enum AncestorActivitiesValidationMode {
	/**
	 * Rows keep these numbers, not the names, so an identifier must never change once stored.
	 */
	VALIDATE_ALL_ANCESTOR_ACTIVITIES(0),
	VALIDATE_ONE_ANCESTOR_ACTIVITY(1);

	private final int identifier;

	AncestorActivitiesValidationMode(int identifier) {
		this.identifier = identifier;
	}

	/**
	 * Unknown identifiers (such as rows saved before the column existed) give
	 * VALIDATE_ALL_ANCESTOR_ACTIVITIES.
	 */
	public static AncestorActivitiesValidationMode parseByIdentifier(int identifier) {
		for (AncestorActivitiesValidationMode mode : values()) {
			if (mode.getIdentifier() == identifier) {
				return mode;
			}
		}
		// The fallback is the mode that requires every ancestor to be done.
		return VALIDATE_ALL_ANCESTOR_ACTIVITIES;
	}

	public int getIdentifier() {
		return identifier;
	}
}
