/*
 * Plain record of where an activity stopped on a task; each of its five ids is a long that stays 0
 * until its setter runs.
 */
package com.cyvavik.umovandroid.model;

/**
 * An activity suspended on a task, with the section, item group and item it stopped at
 * (SUSPENDEDACTIVITYANDTASK table).
 */
public class SuspendedActivityAndTask extends BaseEntity {

	/**
	 * Nothing here checks that the incompleted section, item group and item ids below belong to
	 * this activity and task, so callers must keep them consistent.
	 */
	private long activityId;
	private long taskId;
	private long incompletedSectionId;
	private long incompletedItemGroupId;
	private long incompletedItemId;

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getIncompletedSectionId() {
		return incompletedSectionId;
	}

	public void setIncompletedSectionId(long incompletedSectionId) {
		this.incompletedSectionId = incompletedSectionId;
	}

	public long getIncompletedItemGroupId() {
		return incompletedItemGroupId;
	}

	public void setIncompletedItemGroupId(long incompletedItemGroupId) {
		this.incompletedItemGroupId = incompletedItemGroupId;
	}

	public long getIncompletedItemId() {
		return incompletedItemId;
	}

	public void setIncompletedItemId(long incompletedItemId) {
		this.incompletedItemId = incompletedItemId;
	}
}
