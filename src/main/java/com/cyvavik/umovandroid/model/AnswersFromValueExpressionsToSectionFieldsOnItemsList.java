/*
 * Holds, for one item row of the items list, what the value and validation expressions produced
 * for its three shown section fields, as a plain bean with one getter and one setter per field.
 * Each component has an answer string and a hidden flag. The edit text and logic components also
 * keep the last value the expressions set in a separate field, which the read-only one lacks.
 * Unlike the stored models, it does not extend BaseEntity and has no id.
 */
package com.cyvavik.umovandroid.model;

/**
 * What the value and validation expressions gave, for one item of the items list, to the three
 * section fields shown on the list: the read-only one, the edit text one and the logic one.
 */
public class AnswersFromValueExpressionsToSectionFieldsOnItemsList {

	/**
	 * Strings start as "" rather than null, so an answer no expression has set reads as empty and
	 * can be compared or shown without a null check.
	 */
	private String readOnlyComponentAnswerFromValueExpression = "";
	/**
	 * Hidden flags start false, so each component counts as visible until a validation expression
	 * result is stored here.
	 */
	private boolean readOnlyComponentHiddenAfterValidationExpression;
	private String editTextComponentAnswerFromValueExpression = "";
	/**
	 * Kept apart from the answer above: setting either field leaves the other unchanged, so the
	 * two can differ.
	 */
	private String editTextComponentLastValueSettedByValueExpressions = "";
	private boolean editTextComponentHiddenAfterValidationExpression;
	private String logicComponentAnswerFromValueExpression = "";
	/**
	 * The logic component uses the same split as the edit text one: answer and last set value are
	 * separate strings, both starting as "".
	 */
	private String logicComponentLastValueSettedByValueExpressions = "";
	private boolean logicComponentHiddenAfterValidationExpression;

	public String getReadOnlyComponentAnswerFromValueExpression() {
		return readOnlyComponentAnswerFromValueExpression;
	}

	/**
	 * Setters store what they get, null included, which replaces the "" default.
	 */
	public void setReadOnlyComponentAnswerFromValueExpression(String readOnlyComponentAnswerFromValueExpression) {
		this.readOnlyComponentAnswerFromValueExpression = readOnlyComponentAnswerFromValueExpression;
	}

	public boolean isReadOnlyComponentHiddenAfterValidationExpression() {
		return readOnlyComponentHiddenAfterValidationExpression;
	}

	public void setReadOnlyComponentHiddenAfterValidationExpression(boolean readOnlyComponentHiddenAfterValidationExpression) {
		this.readOnlyComponentHiddenAfterValidationExpression = readOnlyComponentHiddenAfterValidationExpression;
	}

	public String getEditTextComponentAnswerFromValueExpression() {
		return editTextComponentAnswerFromValueExpression;
	}

	public void setEditTextComponentAnswerFromValueExpression(String editTextComponentAnswerFromValueExpression) {
		this.editTextComponentAnswerFromValueExpression = editTextComponentAnswerFromValueExpression;
	}

	public String getEditTextComponentLastValueSettedByValueExpressions() {
		return editTextComponentLastValueSettedByValueExpressions;
	}

	public void setEditTextComponentLastValueSettedByValueExpressions(String editTextComponentLastValueSettedByValueExpressions) {
		this.editTextComponentLastValueSettedByValueExpressions = editTextComponentLastValueSettedByValueExpressions;
	}

	public boolean isEditTextComponentHiddenAfterValidationExpression() {
		return editTextComponentHiddenAfterValidationExpression;
	}

	public void setEditTextComponentHiddenAfterValidationExpression(boolean editTextComponentHiddenAfterValidationExpression) {
		this.editTextComponentHiddenAfterValidationExpression = editTextComponentHiddenAfterValidationExpression;
	}

	public String getLogicComponentAnswerFromValueExpression() {
		return logicComponentAnswerFromValueExpression;
	}

	public void setLogicComponentAnswerFromValueExpression(String logicComponentAnswerFromValueExpression) {
		this.logicComponentAnswerFromValueExpression = logicComponentAnswerFromValueExpression;
	}

	public String getLogicComponentLastValueSettedByValueExpressions() {
		return logicComponentLastValueSettedByValueExpressions;
	}

	public void setLogicComponentLastValueSettedByValueExpressions(String logicComponentLastValueSettedByValueExpressions) {
		this.logicComponentLastValueSettedByValueExpressions = logicComponentLastValueSettedByValueExpressions;
	}

	public boolean isLogicComponentHiddenAfterValidationExpression() {
		return logicComponentHiddenAfterValidationExpression;
	}

	public void setLogicComponentHiddenAfterValidationExpression(boolean logicComponentHiddenAfterValidationExpression) {
		this.logicComponentHiddenAfterValidationExpression = logicComponentHiddenAfterValidationExpression;
	}
}
