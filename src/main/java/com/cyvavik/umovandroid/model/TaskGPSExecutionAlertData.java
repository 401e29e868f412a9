package com.cyvavik.umovandroid.model;

import java.io.Serializable;

/**
 * An alert offering to execute an activity of a task because the agent entered or left the task's
 * execution radius. Two alerts are the same when they are for the same task and activity.
 */
public class TaskGPSExecutionAlertData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Copied once from the task and activity, so later changes to those objects do not show here.
	 */
	private final long taskId;
	private final String taskDescription;
	private final String locationAddress;
	private final long activityId;
	private final String activityDescription;

	public TaskGPSExecutionAlertData(Task task, ActivityTask activityTask) {
		this.taskId = task.getId();
		this.taskDescription = task.getDescription();
		this.locationAddress = task.getLocationAddress();
		this.activityId = activityTask.getId();
		this.activityDescription = activityTask.getDescription();
	}

	public long getTaskId() {
		return taskId;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public long getActivityId() {
		return activityId;
	}

	public String getActivityDescription() {
		return activityDescription;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof TaskGPSExecutionAlertData)) {
			return false;
		}
		TaskGPSExecutionAlertData otherAlert = (TaskGPSExecutionAlertData) other;
		// Only the two ids count; an alert with stale descriptions still equals a fresh one.
		return taskId == otherAlert.taskId && activityId == otherAlert.activityId;
	}

	@Override
	public int hashCode() {
		// Built from the same two ids as equals, so equal alerts hash alike.
		return 31 * Long.valueOf(taskId).hashCode() + Long.valueOf(activityId).hashCode();
	}
}
