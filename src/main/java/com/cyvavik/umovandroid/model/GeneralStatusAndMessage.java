package com.cyvavik.umovandroid.model;

/**
 * Outcome of an operation, with the message to show and, where the operation gives one, its data.
 */
public class GeneralStatusAndMessage {

	private boolean ok;
	private String message;
	private String data;

	/**
	 * Leaves ok false, and message and data null.
	 */
	public GeneralStatusAndMessage() {
	}

	/**
	 * data stays null. Set it only when the operation gives one.
	 */
	public GeneralStatusAndMessage(boolean ok, String message) {
		this.ok = ok;
		this.message = message;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
