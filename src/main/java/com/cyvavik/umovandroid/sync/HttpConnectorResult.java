package com.cyvavik.umovandroid.sync;

/**
 * Outcome of one HttpConnector request: whether it succeeded, the HTTP code, the body received
 * (as text or bytes) and the message that tells what went wrong.
 */
public class HttpConnectorResult {
	private boolean success;
	private int responseCode;
	/**
	 * Both messages start empty, so they can be shown without a null check.
	 */
	private String message = "";
	private String detailsMessage = "";
	/**
	 * Either form of the body may be null, depending on how it was received.
	 */
	private String receivedDataStringFormat;
	private byte[] receivedDataByteArrayFormat;
	private boolean sslPinningError;
	private boolean canceled;

	public String getMessage() {
		return message;
	}

	public byte[] getReceivedDataByteArrayFormat() {
		return receivedDataByteArrayFormat;
	}

	public String getReceivedDataAsString() {
		return receivedDataStringFormat;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * True for the 4xx answers, where the server read the request and refused it.
	 */
	public boolean isClientErrorCategory() {
		// For example 404 is true, while 500, and 0 when no code was set, are false.
		return responseCode >= 400 && responseCode < 500;
	}

	public boolean isSslPinningError() {
		return sslPinningError;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public void setDetailsMessage(String detailsMessage) {
		this.detailsMessage = detailsMessage;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReceivedDataByteArrayFormat(byte[] receivedDataByteArrayFormat) {
		this.receivedDataByteArrayFormat = receivedDataByteArrayFormat;
	}

	public void setReceivedDataStringFormat(String receivedDataStringFormat) {
		this.receivedDataStringFormat = receivedDataStringFormat;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setSslPinningError(boolean sslPinningError) {
		this.sslPinningError = sslPinningError;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * A canceled result also has success false, so check this first to tell a cancel from a
	 * failure.
	 */
	public boolean wasCanceled() {
		return canceled;
	}
}
