package com.cyvavik.umovandroid.lib.expressions.operand.item;

/**
 * Attribute of an item that an item operand reads, with the ITEM column that holds it. CUSTOMFIELD
 * is a custom field of the item entity, kept in CUSTOMFIELDVALUE; its column is the item's JSON
 * of custom fields.
 */
public enum ItemOperandFieldType {
	ID("id", "id"),
	ALTERNATIVEID("alternativeId", "alternativeId"),
	DESCRIPTION("description", "description"),
	CUSTOMFIELD1("1", "customField1"),
	CUSTOMFIELD2("2", "customField2"),
	CUSTOMFIELD3("3", "customField3"),
	CUSTOMFIELD4("4", "customField4"),
	CUSTOMFIELD5("5", "customField5"),
	CUSTOMFIELD6("6", "customField6"),
	CUSTOMFIELD7("7", "customField7"),
	CUSTOMFIELD8("8", "customField8"),
	CUSTOMFIELD9("9", "customField9"),
	CUSTOMFIELD10("10", "customField10"),
	/**
	 * The empty name never matches by name. parseByAttributeName returns this type for any other
	 * number.
	 */
	CUSTOMFIELD("", "customFieldsUniqueField");

	private final String attributeName;
	private final String databaseTableColumn;

	ItemOperandFieldType(String attributeName, String databaseTableColumn) {
		this.attributeName = attributeName;
		this.databaseTableColumn = databaseTableColumn;
	}

	/**
	 * The type an item operand attribute names: "id", "alternativeId", "description", "1" to "10"
	 * for the fixed custom fields, and any other number for a custom field by central id; null
	 * for anything else.
	 */
	public static ItemOperandFieldType parseByAttributeName(String attributeName) {
		if (attributeName == null) {
			return null;
		}
		for (ItemOperandFieldType type : values()) {
			// Checked first, so "1" to "10" always mean the fixed custom fields and never a
			// central id.
			if (type != CUSTOMFIELD && type.attributeName.equals(attributeName)) {
				return type;
			}
		}
		try {
			// Any other integer, including a negative one such as "-5", is taken as a custom field
			// central id.
			Long.parseLong(attributeName);
			return CUSTOMFIELD;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getDatabaseTableColumn() {
		return databaseTableColumn;
	}
}
