package com.cyvavik.umovandroid.model;

/**
 * Result the business server gives for one record of a batch, identified by its key.
 */
public class BusinessResponseProcessResult {

	private String key;
	private int code;
	/**
	 * Defaults to false, so a result that was never filled in reads as a failure.
	 */
	private boolean success;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
