package com.cyvavik.umovandroid.model;

/**
 * Answers typed on the items list for the section fields of one item, before they are saved.
 * The changed flags tell which editable answers the agent altered.
 */
public class SectionFieldAnswersOnListItems {

	/**
	 * All answers start as empty strings, not null, so they can be read before any answer is set.
	 */
	private String readOnlyAnswer = "";
	private String editTextAnswer = "";
	/**
	 * Raised only through its setter; setting the edit text answer does not raise it.
	 */
	private boolean editTextAnswerChanged;
	private String logicAnswer = "";
	private boolean logicAnswerChanged;

	public String getReadOnlyAnswer() {
		return readOnlyAnswer;
	}

	public void setReadOnlyAnswer(String readOnlyAnswer) {
		this.readOnlyAnswer = readOnlyAnswer;
	}

	public String getEditTextAnswer() {
		return editTextAnswer;
	}

	public void setEditTextAnswer(String editTextAnswer) {
		this.editTextAnswer = editTextAnswer;
	}

	public boolean isEditTextAnswerChanged() {
		return editTextAnswerChanged;
	}

	public void setEditTextAnswerChanged(boolean editTextAnswerChanged) {
		this.editTextAnswerChanged = editTextAnswerChanged;
	}

	public String getLogicAnswer() {
		return logicAnswer;
	}

	public void setLogicAnswer(String logicAnswer) {
		this.logicAnswer = logicAnswer;
	}

	public boolean isLogicAnswerChanged() {
		return logicAnswerChanged;
	}

	public void setLogicAnswerChanged(boolean logicAnswerChanged) {
		this.logicAnswerChanged = logicAnswerChanged;
	}

	/**
	 * True when the agent changed the edit text or the logic answer.
	 */
	public boolean editableFieldsAnswerWasChanged() {
		// The read-only answer never counts here, whatever its value.
		return editTextAnswerChanged || logicAnswerChanged;
	}
}
