package com.cyvavik.umovandroid.lib.type;

/**
 * Entity a custom field belongs to, and so the kind of record its values are kept for. Stored by
 * its identifier (entityRelationship of CUSTOMFIELD, entityType of CUSTOMFIELDVALUE).
 */
public enum CustomFieldEntityType {
	TASK(1),
	LOCATION(2),
	PERSON(3),
	ITEM(4),
	LOCATION_TYPE(5),
	CUSTOM_ENTITY(6),
	TASK_ITEM(7),
	LOCATION_ITEM(8);

	private final int identifier;

	CustomFieldEntityType(int identifier) {
		this.identifier = identifier;
	}

	/**
	 * Returns null for an unknown identifier.
	 */
	public static CustomFieldEntityType parseByIdentifier(int identifier) {
		// This is a linear search in declaration order. Identifiers must stay unique because they
		// are what gets stored, and the first match wins.
		for (CustomFieldEntityType type : values()) {
			if (type.getIdentifier() == identifier) {
				return type;
			}
		}
		return null;
	}

	public int getIdentifier() {
		return identifier;
	}
}
