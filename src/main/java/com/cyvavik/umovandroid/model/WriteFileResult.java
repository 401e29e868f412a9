package com.cyvavik.umovandroid.model;

/**
 * Outcome of writing a file: where it was written, or the error message.
 */
public class WriteFileResult {

	/**
	 * Defaults to false, so a result that was never filled in reads as a failure.
	 */
	private boolean success;
	private String message;
	private String fileNameWithPath;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFileNameWithPath() {
		return fileNameWithPath;
	}

	public void setFileNameWithPath(String fileNameWithPath) {
		this.fileNameWithPath = fileNameWithPath;
	}
}
