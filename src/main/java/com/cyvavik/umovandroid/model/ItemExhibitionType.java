package com.cyvavik.umovandroid.model;

/**
 * How the items of a section are shown (SECTION.itemExhibitionType): a list, a grid, or banners
 * as in a mobile commerce. Stored by its identifier.
 */
public enum ItemExhibitionType {
	LIST(0),
	GRID(1),
	MOBILECOMMERCE(2);

	/**
	 * Value stored in SECTION.itemExhibitionType. Existing numbers must stay fixed, because stored
	 * rows hold them.
	 */
	private final int identifier;

	ItemExhibitionType(int identifier) {
		this.identifier = identifier;
	}

	/**
	 * Unknown identifiers give LIST.
	 */
	public static ItemExhibitionType parseByIdentifier(int identifier) {
		// A linear scan over the few constants.
		for (ItemExhibitionType type : values()) {
			if (type.getIdentifier() == identifier) {
				return type;
			}
		}
		return LIST;
	}

	public int getIdentifier() {
		return identifier;
	}
}
