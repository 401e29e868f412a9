package com.cyvavik.umovandroid.model;

/**
 * What the sync server said about the device the agent is using: unchanged, changed since the last
 * login (the agent must confirm), or deprecated (the app must stop). The message is the one to show.
 */
public class DeviceChangedStatus {

	public enum Status {
		DEVICE_NOT_CHANGED(0),
		DEVICE_CHANGED_DETECTED(1),
		DEPRECATED_DEVICE(2);

		private final int identifier;

		Status(int identifier) {
			this.identifier = identifier;
		}

		public int getIdentifier() {
			return identifier;
		}

		/**
		 * The status with the given code; an unknown code reads as an unchanged device.
		 */
		public static Status parseByIdentifier(int identifier) {
			for (Status status : values()) {
				if (status.identifier == identifier) {
					return status;
				}
			}
			// An unknown code from the server reads as an unchanged device, so the app goes on
			// instead of failing.
			return DEVICE_NOT_CHANGED;
		}
	}

	/**
	 * These defaults mean that a status which is never set reads as an unchanged device with no
	 * message to show.
	 */
	private Status status = Status.DEVICE_NOT_CHANGED;
	private String message = "";

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
