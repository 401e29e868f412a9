package com.cyvavik.umovandroid.model;

/**
 * Confirmation that the agent read a message, sent to the server with the sync counter it was
 * stamped with (CONFIRMREADMESSAGE table).
 */
public class ConfirmReadMessage extends BaseEntity {

	private long messageId;
	/**
	 * Kept as the text it was given. Nothing here parses it or checks its format.
	 */
	private String dateAndTimeRead;
	/**
	 * Zero until set.
	 */
	private long syncCounter;

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public String getDateAndTimeRead() {
		return dateAndTimeRead;
	}

	public void setDateAndTimeRead(String dateAndTimeRead) {
		this.dateAndTimeRead = dateAndTimeRead;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}
}
