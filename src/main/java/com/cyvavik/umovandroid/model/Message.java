/*
 * Holds one received message for reading and display. The sender is kept both as an id and as a
 * name string. The send date and time stay a String, so no parsing or time zone handling happens
 * in this class.
 */
package com.cyvavik.umovandroid.model;

/**
 * A message sent to the agent, as stored in the MESSAGE table; notCanReply marks the messages
 * that take no answer.
 */
public class Message extends BaseEntity {

	private String message;
	private long senderAgentId;
	private String senderAgent;
	private String dateAndHourSend;
	/**
	 * alreadyRead starts false, so a new instance counts as unread until setAlreadyRead(true) is
	 * called.
	 */
	private boolean alreadyRead;
	private long messageOriginId;
	/**
	 * A new Message defaults this to false, which leaves replying allowed until the setter marks
	 * otherwise.
	 */
	private boolean notCanReply;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getSenderAgentId() {
		return senderAgentId;
	}

	public void setSenderAgentId(long senderAgentId) {
		this.senderAgentId = senderAgentId;
	}

	public String getSenderAgent() {
		return senderAgent;
	}

	public void setSenderAgent(String senderAgent) {
		this.senderAgent = senderAgent;
	}

	public String getDateAndHourSend() {
		return dateAndHourSend;
	}

	public void setDateAndHourSend(String dateAndHourSend) {
		this.dateAndHourSend = dateAndHourSend;
	}

	public boolean isAlreadyRead() {
		return alreadyRead;
	}

	public void setAlreadyRead(boolean alreadyRead) {
		this.alreadyRead = alreadyRead;
	}

	public long getMessageOriginId() {
		return messageOriginId;
	}

	public void setMessageOriginId(long messageOriginId) {
		this.messageOriginId = messageOriginId;
	}

	public boolean isNotCanReply() {
		return notCanReply;
	}

	public void setNotCanReply(boolean notCanReply) {
		this.notCanReply = notCanReply;
	}
}
