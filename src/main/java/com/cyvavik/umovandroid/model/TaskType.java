/*
 * Holds one task type as mutable fields reached only through paired getters and setters; nothing
 * here checks values or sets defaults, so until set the ids are 0, the text fields null and every
 * flag false.
 */
package com.cyvavik.umovandroid.model;

/**
 * A task type the agent can give a new task (TASKTYPE table), with the execution controls it
 * turns on.
 */
public class TaskType extends BaseEntity {

	private long centralId;
	private String alternativeId;
	private String description;
	/**
	 * The four timing flags are independent booleans; no code here rules out any combination, such
	 * as both early and late start being set.
	 */
	private boolean hasEarlyStart;
	private boolean hasLateStart;
	private boolean hasEarlyEnd;
	private boolean hasLateEnd;
	/**
	 * Accessors follow the JavaBeans pattern, so isEnableChat and setEnableChat form one boolean
	 * property named enableChat.
	 */
	private boolean enableChat;

	public long getCentralId() {
		return centralId;
	}

	public void setCentralId(long centralId) {
		this.centralId = centralId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isHasEarlyStart() {
		return hasEarlyStart;
	}

	public void setHasEarlyStart(boolean hasEarlyStart) {
		this.hasEarlyStart = hasEarlyStart;
	}

	public boolean isHasLateStart() {
		return hasLateStart;
	}

	public void setHasLateStart(boolean hasLateStart) {
		this.hasLateStart = hasLateStart;
	}

	public boolean isHasEarlyEnd() {
		return hasEarlyEnd;
	}

	public void setHasEarlyEnd(boolean hasEarlyEnd) {
		this.hasEarlyEnd = hasEarlyEnd;
	}

	public boolean isHasLateEnd() {
		return hasLateEnd;
	}

	public void setHasLateEnd(boolean hasLateEnd) {
		this.hasLateEnd = hasLateEnd;
	}

	public boolean isEnableChat() {
		return enableChat;
	}

	public void setEnableChat(boolean enableChat) {
		this.enableChat = enableChat;
	}
}
