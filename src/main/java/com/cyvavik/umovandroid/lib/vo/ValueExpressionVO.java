package com.cyvavik.umovandroid.lib.vo;

/**
 * Expressão de valor: its result is written to the field with the given id. For fields the
 * moment is 1 (before the field), 2 (after the field) or 7 (before the field, after its
 * validations); for activities 1 (before) or 2 (after).
 */
public class ValueExpressionVO extends ExpressionVO {

	/**
	 * The field that receives the result, which may differ from objectId, the object the
	 * expression belongs to.
	 */
	private long fieldId;

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}
}
