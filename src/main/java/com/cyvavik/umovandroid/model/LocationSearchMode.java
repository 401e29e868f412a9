package com.cyvavik.umovandroid.model;

/**
 * How the location typed for a new task is searched: in all its fields, or only in its
 * alternative id and description. The identifier is the option's code on the new task screen.
 */
public enum LocationSearchMode {
	ALL_FIELDS(0),
	ID_OR_DESCRIPTION(1);

	/**
	 * The screen option codes map to these numbers, so changing 0 or 1 swaps which option picks
	 * which mode.
	 */
	private final int identifier;

	LocationSearchMode(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}
}
