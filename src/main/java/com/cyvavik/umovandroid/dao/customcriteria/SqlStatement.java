package com.cyvavik.umovandroid.dao.customcriteria;

/**
 * A piece of SQL made from one operand of a validation expression, with what the code around it
 * needs to know: whether it reads a custom field related to a custom entity (so it compares the
 * internal value and is placed before the comparison), and whether it reads a numeric custom
 * field (so the other side is written as a bare number). toString gives the SQL itself.
 */
public class SqlStatement {

	private final boolean fromCustomFieldFromCustomEntity;

	private final String statement;

	private final boolean numericCustomField;

	/**
	 * Both flags are booleans at either end of the arguments, so swapping them still compiles;
	 * keep this order at every call.
	 */
	public SqlStatement(boolean fromCustomFieldFromCustomEntity, String statement, boolean numericCustomField) {
		this.fromCustomFieldFromCustomEntity = fromCustomFieldFromCustomEntity;
		this.statement = statement;
		this.numericCustomField = numericCustomField;
	}

	public boolean isFromCustomFieldFromCustomEntity() {
		return fromCustomFieldFromCustomEntity;
	}

	public boolean isNumericCustomField() {
		return numericCustomField;
	}

	/**
	 * The SQL itself, so the object can be joined straight into SQL text.
	 */
	@Override
	public String toString() {
		return statement;
	}
}
