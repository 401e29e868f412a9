package com.cyvavik.umovandroid.model;

/**
 * A task id the server replaced: the id the task has on the device and the one it must take.
 */
public class TaskIdChange {

	/**
	 * Both ids default to 0 until set; the class does not check that they differ.
	 */
	private long currentId;
	private long newId;

	public long getCurrentId() {
		return currentId;
	}

	public void setCurrentId(long currentId) {
		this.currentId = currentId;
	}

	public long getNewId() {
		return newId;
	}

	public void setNewId(long newId) {
		this.newId = newId;
	}
}
