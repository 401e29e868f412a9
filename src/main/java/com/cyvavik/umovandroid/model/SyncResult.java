/*
 * Mutable result filled in while a sync runs and read afterwards; the no-argument constructor
 * leaves statusOk false, the message empty and the package count zero, so an untouched result
 * reads as not accepted.
 */
package com.cyvavik.umovandroid.model;

/**
 * Outcome of a sync with the server: whether the server accepted it, the message it sent, how many
 * packages came, what went wrong on the device side, and the device status it reported.
 */
public class SyncResult {

	private boolean statusOk;
	/**
	 * Empty rather than null, so readers can use it without a null check unless setMessage is
	 * given null.
	 */
	private String message = "";
	private int packagesCount;
	private boolean extractionError;
	private boolean invalidLoginFromInsideApplication;
	/**
	 * The only flag that starts true, so the unknown server error message stays enabled unless a
	 * caller turns it off.
	 */
	private boolean mustShowUnknowServerErrorMessage = true;
	/**
	 * Final and created with the result, so getDeviceChangedStatus never returns null, and callers
	 * change that object in place since there is no setter.
	 */
	private final DeviceChangedStatus deviceChangedStatus = new DeviceChangedStatus();

	public SyncResult() {
	}

	public SyncResult(boolean statusOk) {
		this.statusOk = statusOk;
	}

	public boolean isStatusOk() {
		return statusOk;
	}

	public void setStatusOk(boolean statusOk) {
		this.statusOk = statusOk;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPackagesCount() {
		return packagesCount;
	}

	public void setPackagesCount(int packagesCount) {
		this.packagesCount = packagesCount;
	}

	public boolean isExtractionError() {
		return extractionError;
	}

	public void setExtractionError(boolean extractionError) {
		this.extractionError = extractionError;
	}

	public boolean isInvalidLoginFromInsideApplication() {
		return invalidLoginFromInsideApplication;
	}

	public void setInvalidLoginFromInsideApplication(boolean invalidLoginFromInsideApplication) {
		this.invalidLoginFromInsideApplication = invalidLoginFromInsideApplication;
	}

	public boolean isMustShowUnknowServerErrorMessage() {
		return mustShowUnknowServerErrorMessage;
	}

	public void setMustShowUnknowServerErrorMessage(boolean mustShowUnknowServerErrorMessage) {
		this.mustShowUnknowServerErrorMessage = mustShowUnknowServerErrorMessage;
	}

	public DeviceChangedStatus getDeviceChangedStatus() {
		return deviceChangedStatus;
	}
}
