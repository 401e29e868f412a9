/*
 * Holds one outgoing message with its author id, its send time as text, its origin link and its
 * sync counter. send starts false, so a new instance counts as not yet sent until setSend(true) is
 * called.
 */
package com.cyvavik.umovandroid.model;

/**
 * A message written by the agent (MESSAGEHISTORICAL table), kept until the sync sends it; send
 * tells whether it was already sent.
 */
public class MessageHistorical extends BaseEntity {

	private String message;
	private long agentId;
	private String dateAndTimeSend;
	private long messageOriginId;
	/**
	 * syncCounter is a long stored exactly as given; it is 0 when never set.
	 */
	private long syncCounter;
	private boolean send;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getAgentId() {
		return agentId;
	}

	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}

	public String getDateAndTimeSend() {
		return dateAndTimeSend;
	}

	public void setDateAndTimeSend(String dateAndTimeSend) {
		this.dateAndTimeSend = dateAndTimeSend;
	}

	public long getMessageOriginId() {
		return messageOriginId;
	}

	public void setMessageOriginId(long messageOriginId) {
		this.messageOriginId = messageOriginId;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}
}
