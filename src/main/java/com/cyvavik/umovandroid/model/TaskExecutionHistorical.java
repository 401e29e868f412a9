/*
 * Holds one history entry for a task's execution: the task id, a linked activity history id, a
 * date and time kept as text, an integer type code, a sync counter and a flag for background
 * execution, all set and read through plain accessors.
 */
package com.cyvavik.umovandroid.model;

public class TaskExecutionHistorical extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long activityHistoricalId;

	private boolean backgroundExecution;

	private String dateAndTime = "";

	/**
	 * Starts at 0; the codes it may hold are not defined here, so any new value must match what
	 * readers of historicalType expect.
	 */
	private int historicalType = 0;

	private long syncCounter;

	/**
	 * Starts at 0 and is not tied to any Task object; setTaskId stores whatever id it is given.
	 */
	private long taskId = 0;

	public long getActivityHistoricalId() {
		return activityHistoricalId;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	public int getHistoricalType() {
		return historicalType;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	/**
	 * @return the taskId
	 */
	public long getTaskId() {
		return taskId;
	}

	public boolean isBackgroundExecution() {
		return backgroundExecution;
	}

	public void setActivityHistoricalId(long activityHistoricalId) {
		this.activityHistoricalId = activityHistoricalId;
	}

	/**
	 * Set if this Task Execution Historical was started in a background mode.
	 */
	public void setBackgroundExecution(boolean backgroundExecution) {
		this.backgroundExecution = backgroundExecution;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public void setHistoricalType(int historicalType) {
		this.historicalType = historicalType;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

}
