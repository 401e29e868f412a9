package com.cyvavik.umovandroid.lib.vo;

/**
 * Expressão de validação. The moment says what it checks:
 * <ul>
 * <li>activity (object type 1): 1 before, 2 after, 8 whether the activity is shown;</li>
 * <li>section (object type 2): 3 whether each item is shown, 9 whether the section is shown, any
 * other before the section;</li>
 * <li>field (object type 3): 1 before, 2 after, 4 whether each list entry is shown, 5 after a
 * code is read, 6 whether the field is shown, checked while the agent types.</li>
 * </ul>
 * What to do when the expression is false (whatDoIfReturnsFalse):
 * <ul>
 * <li>0 hide the field, clearing its value;</li>
 * <li>1 show the message and let the agent go on;</li>
 * <li>2 show the message and block;</li>
 * <li>3 finalize the task;</li>
 * <li>4 finalize the activity;</li>
 * <li>5 only clear the field;</li>
 * <li>6 request approval of the historical;</li>
 * <li>8 (items shown) hide the item, except on the items search.</li>
 * </ul>
 * The sentence is positive ("P") when the expression states the condition to accept, so its
 * result is inverted; negative ("N") otherwise.
 */
public class ValidationExpressionVO extends ExpressionVO {

	private static final int HIDE_FIELD = 0;
	/**
	 * Codes 1 and 8 have no constant because no method here tests them.
	 */
	private static final int SHOW_MESSAGE_AND_BLOCK = 2;
	private static final int FINALIZE_TASK = 3;
	private static final int FINALIZE_ACTIVITY_TASK = 4;
	private static final int CLEAR_FIELD = 5;
	private static final int REQUEST_HISTORICAL_APPROVAL = 6;

	/**
	 * Compared ignoring case, so "p" is positive too; null or any other text counts as negative.
	 */
	private static final String POSITIVE_SENTENCE = "P";

	/**
	 * The same numbering as ExpressionVO's object type.
	 */
	private static final int OBJECT_TYPE_ACTIVITY = 1;
	private static final int OBJECT_TYPE_SECTION = 2;
	private static final int OBJECT_TYPE_FIELD = 3;

	private static final int MOMENT_SHOW_ITEMS = 3;
	private static final int MOMENT_SHOW_LIST_ENTRIES = 4;
	private static final int MOMENT_FIELD_IS_VISIBLE = 6;
	private static final int MOMENT_SHOW_ACTIVITIES = 8;
	private static final int MOMENT_SHOW_SECTIONS = 9;

	/**
	 * Until set, a false result shows the message and blocks.
	 */
	private int whatDoIfReturnsFalse = SHOW_MESSAGE_AND_BLOCK;
	private String message;
	private boolean playAlertOnError;
	private boolean executeOnlyIfFieldIsVisible;
	private boolean clearFieldsOfLastShowedPageWhenValidationIsFalse;
	private boolean showMessageAsToast;
	private String negativeOrPositiveSentence;

	/**
	 * Every field check depends on object type 3; the same moment on another object type means
	 * something else.
	 */
	private boolean isFieldExpression() {
		return getObjectType() == OBJECT_TYPE_FIELD;
	}

	public String getMessage() {
		return message;
	}

	public String getNegativeOrPositiveSentence() {
		return negativeOrPositiveSentence;
	}

	public int getWhatDoIfReturnsFalse() {
		return whatDoIfReturnsFalse;
	}

	public boolean isClearFieldsOfLastShowedPageWhenValidationIsFalse() {
		return clearFieldsOfLastShowedPageWhenValidationIsFalse;
	}

	public boolean isExecuteOnlyIfFieldIsVisible() {
		return executeOnlyIfFieldIsVisible;
	}

	public boolean isPlayAlertOnError() {
		return playAlertOnError;
	}

	public boolean isPositiveSentence() {
		return POSITIVE_SENTENCE.equalsIgnoreCase(negativeOrPositiveSentence);
	}

	public boolean isShowMessageAsToast() {
		return showMessageAsToast;
	}

	public boolean mustHideActivityIfReturnFalse() {
		// Depends only on object type and moment; the action code is not consulted.
		return getObjectType() == OBJECT_TYPE_ACTIVITY && getMoment() == MOMENT_SHOW_ACTIVITIES;
	}

	/**
	 * A field shown or hidden while the agent types, whose value is cleared when it is hidden.
	 */
	public boolean mustHideFieldAndClearValueOnValidationExpressionInRealTime() {
		// True only for object type 3, moment 6 and action 0 together.
		return mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression()
				&& whatDoIfReturnsFalse == HIDE_FIELD;
	}

	public boolean mustHideFieldIfReturnFalse() {
		// Any field moment with action 0, not only moment 6; the real-time variant narrows it to
		// moment 6.
		return isFieldExpression() && whatDoIfReturnsFalse == HIDE_FIELD;
	}

	public boolean mustHideFieldIfReturnFalseWhenMomentIsFieldIsVisibleOnValidationExpression() {
		return isFieldExpression() && getMoment() == MOMENT_FIELD_IS_VISIBLE;
	}

	public boolean mustHideItemIfReturnFalse() {
		// Section moment 3 runs once for each item of the section.
		return getObjectType() == OBJECT_TYPE_SECTION && getMoment() == MOMENT_SHOW_ITEMS;
	}

	public boolean mustHideListEntryIfReturnFalse() {
		// Field moment 4 runs once for each entry of the field's list.
		return isFieldExpression() && getMoment() == MOMENT_SHOW_LIST_ENTRIES;
	}

	public boolean mustHideSectionIfReturnFalse() {
		return getObjectType() == OBJECT_TYPE_SECTION && getMoment() == MOMENT_SHOW_SECTIONS;
	}

	public boolean mustJustClearFieldIfReturnFalse() {
		// Action 5 clears the value but leaves the field shown.
		return isFieldExpression() && whatDoIfReturnsFalse == CLEAR_FIELD;
	}

	public boolean mustRequestHistoricalApproval() {
		// Checked for every object type, as are the two finalize actions below.
		return whatDoIfReturnsFalse == REQUEST_HISTORICAL_APPROVAL;
	}

	public boolean shouldFinalizeActivityTask() {
		return whatDoIfReturnsFalse == FINALIZE_ACTIVITY_TASK;
	}

	public boolean shouldFinalizeTask() {
		return whatDoIfReturnsFalse == FINALIZE_TASK;
	}

	public void setClearFieldsOfLastShowedPageWhenValidationIsFalse(boolean clearFieldsOfLastShowedPageWhenValidationIsFalse) {
		this.clearFieldsOfLastShowedPageWhenValidationIsFalse = clearFieldsOfLastShowedPageWhenValidationIsFalse;
	}

	public void setExecuteOnlyIfFieldIsVisible(boolean executeOnlyIfFieldIsVisible) {
		this.executeOnlyIfFieldIsVisible = executeOnlyIfFieldIsVisible;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNegativeOrPositiveSentence(String negativeOrPositiveSentence) {
		this.negativeOrPositiveSentence = negativeOrPositiveSentence;
	}

	public void setPlayAlertOnError(boolean playAlertOnError) {
		this.playAlertOnError = playAlertOnError;
	}

	public void setShowMessageAsToast(boolean showMessageAsToast) {
		this.showMessageAsToast = showMessageAsToast;
	}

	public void setWhatDoIfReturnsFalse(int whatDoIfReturnsFalse) {
		this.whatDoIfReturnsFalse = whatDoIfReturnsFalse;
	}
}
