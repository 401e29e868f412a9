package com.cyvavik.umovandroid.model;

/**
 * A task watched for running out of execution time (TaskExceededExecutionTime table): the moment
 * its time runs out and whether it already did.
 */
public class TaskExceededExecutionTime {

	private long taskId;
	/**
	 * Kept as text; this class does not parse or check its format.
	 */
	private String dateAndTime;
	/**
	 * Starts false, so a new entry is still within its time.
	 */
	private boolean timeAlreadyExceeded;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public boolean isTimeAlreadyExceeded() {
		return timeAlreadyExceeded;
	}

	public void setTimeAlreadyExceeded(boolean timeAlreadyExceeded) {
		this.timeAlreadyExceeded = timeAlreadyExceeded;
	}
}
