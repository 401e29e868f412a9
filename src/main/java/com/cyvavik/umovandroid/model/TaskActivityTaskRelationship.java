package com.cyvavik.umovandroid.model;

/**
 * Link between a task and one of its activity tasks (TASKACTIVITYTASKRELATIONSHIP table), with
 * whether it was executed or finalized on the task, is mandatory there and is kept on the device.
 */
public class TaskActivityTaskRelationship extends BaseEntity {

	private long taskId;
	private long activityTaskId;
	/**
	 * Executed and finalized are separate flags; nothing here ties them, so either can be true
	 * alone.
	 */
	private boolean executed;
	private boolean finalized;
	/**
	 * Mandatory for this task only, since the flag sits on the link.
	 */
	private boolean mandatoryActivityTaskOnTaskRelationship;
	/**
	 * Whether the activity task stays on the device, held on the link.
	 */
	private boolean activityTaskKeepOnMobile;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getActivityTaskId() {
		return activityTaskId;
	}

	public void setActivityTaskId(long activityTaskId) {
		this.activityTaskId = activityTaskId;
	}

	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	public boolean isFinalized() {
		return finalized;
	}

	public void setFinalized(boolean finalized) {
		this.finalized = finalized;
	}

	public boolean isMandatoryActivityTaskOnTaskRelationship() {
		return mandatoryActivityTaskOnTaskRelationship;
	}

	public void setMandatoryActivityTaskOnTaskRelationship(boolean mandatoryActivityTaskOnTaskRelationship) {
		this.mandatoryActivityTaskOnTaskRelationship = mandatoryActivityTaskOnTaskRelationship;
	}

	public boolean isActivityTaskKeepOnMobile() {
		return activityTaskKeepOnMobile;
	}

	public void setActivityTaskKeepOnMobile(boolean activityTaskKeepOnMobile) {
		this.activityTaskKeepOnMobile = activityTaskKeepOnMobile;
	}
}
