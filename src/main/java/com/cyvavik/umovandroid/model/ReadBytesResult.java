package com.cyvavik.umovandroid.model;

/**
 * Outcome of reading a media file: its bytes or the error message, and whether the historicals
 * that point at a missing file must be deleted.
 */
public class ReadBytesResult {

	/**
	 * On success, data holds the file's bytes. Otherwise message says why the read failed.
	 */
	private boolean success;
	private String message;
	private byte[] data;
	/**
	 * Path of the file that was read, kept so a failure can point at it.
	 */
	private String filePath;
	/**
	 * Set when the file is missing, so the historicals that point at it are deleted.
	 */
	private boolean mustDeleteHistoricalWithRelationshipWithThisFile;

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

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isMustDeleteHistoricalWithRelationshipWithThisFile() {
		return mustDeleteHistoricalWithRelationshipWithThisFile;
	}

	public void setMustDeleteHistoricalWithRelationshipWithThisFile(boolean mustDeleteHistoricalWithRelationshipWithThisFile) {
		this.mustDeleteHistoricalWithRelationshipWithThisFile = mustDeleteHistoricalWithRelationshipWithThisFile;
	}
}
