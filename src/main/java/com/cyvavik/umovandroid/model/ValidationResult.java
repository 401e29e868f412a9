package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * Outcome of a validation. A failed one carries the message to show; callback and askMode tell the
 * caller how to show it, and askModeYesAction is what runs when the agent answers yes.
 */
public class ValidationResult {

	private boolean status;
	private String message;
	private boolean callback;
	private boolean askMode;
	/**
	 * Stays null unless set, even when askMode is on.
	 */
	private LinkedAction askModeYesAction;

	public ValidationResult(boolean status) {
		// A result built from the status alone carries an empty message, not null.
		this(status, "");
	}

	public ValidationResult(boolean status, String message) {
		this.status = status;
		this.message = message;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCallback() {
		return callback;
	}

	public void setCallback(boolean callback) {
		this.callback = callback;
	}

	public boolean isAskMode() {
		return askMode;
	}

	public void setAskMode(boolean askMode) {
		this.askMode = askMode;
	}

	public LinkedAction getAskModeYesAction() {
		return askModeYesAction;
	}

	public void setAskModeYesAction(LinkedAction askModeYesAction) {
		this.askModeYesAction = askModeYesAction;
	}
}
