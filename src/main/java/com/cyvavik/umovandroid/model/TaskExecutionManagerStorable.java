/*
 * Flat snapshot of the execution position, read back field by field to restore it; every id is a
 * long that stays 0 until set and activityTaskFinalized stays false, so a fresh instance holds
 * only zeros and false.
 */
package com.cyvavik.umovandroid.model;

/**
 * The ids of what was being executed (task, activity, section, groups, item), stored so the
 * execution can be restored after the app is closed (TASKEXECUTIONMANAGERSTORABLE table).
 */
public class TaskExecutionManagerStorable extends BaseEntity {

	private long currentTaskId;
	private long currentActivityTaskId;
	/**
	 * Set separately from currentActivityTaskId; the class does not link the two, so both must be
	 * saved for a restore.
	 */
	private long currentActivityHistoricalId;
	private long currentSectionId;
	/**
	 * Stored apart from currentItemGroupId, so both group ids are kept; neither setter changes the
	 * other.
	 */
	private long currentMasterGroupId;
	private long currentItemGroupId;
	private long currentItemId;
	/**
	 * Type ids are stored beside the task and activity ids they describe; nothing here derives one
	 * from the other, so each must be set when the snapshot is taken.
	 */
	private long currentActivityTypeId;
	private long currentTaskTypeId;
	/**
	 * Tells whether the activity task was already finalized when the snapshot was taken; false
	 * unless set.
	 */
	private boolean activityTaskFinalized;

	public long getCurrentTaskId() {
		return currentTaskId;
	}

	public void setCurrentTaskId(long currentTaskId) {
		this.currentTaskId = currentTaskId;
	}

	public long getCurrentActivityTaskId() {
		return currentActivityTaskId;
	}

	public void setCurrentActivityTaskId(long currentActivityTaskId) {
		this.currentActivityTaskId = currentActivityTaskId;
	}

	public long getCurrentActivityHistoricalId() {
		return currentActivityHistoricalId;
	}

	public void setCurrentActivityHistoricalId(long currentActivityHistoricalId) {
		this.currentActivityHistoricalId = currentActivityHistoricalId;
	}

	public long getCurrentSectionId() {
		return currentSectionId;
	}

	public void setCurrentSectionId(long currentSectionId) {
		this.currentSectionId = currentSectionId;
	}

	public long getCurrentMasterGroupId() {
		return currentMasterGroupId;
	}

	public void setCurrentMasterGroupId(long currentMasterGroupId) {
		this.currentMasterGroupId = currentMasterGroupId;
	}

	public long getCurrentItemGroupId() {
		return currentItemGroupId;
	}

	public void setCurrentItemGroupId(long currentItemGroupId) {
		this.currentItemGroupId = currentItemGroupId;
	}

	public long getCurrentItemId() {
		return currentItemId;
	}

	public void setCurrentItemId(long currentItemId) {
		this.currentItemId = currentItemId;
	}

	public long getCurrentActivityTypeId() {
		return currentActivityTypeId;
	}

	public void setCurrentActivityTypeId(long currentActivityTypeId) {
		this.currentActivityTypeId = currentActivityTypeId;
	}

	public long getCurrentTaskTypeId() {
		return currentTaskTypeId;
	}

	public void setCurrentTaskTypeId(long currentTaskTypeId) {
		this.currentTaskTypeId = currentTaskTypeId;
	}

	public boolean isActivityTaskFinalized() {
		return activityTaskFinalized;
	}

	public void setActivityTaskFinalized(boolean activityTaskFinalized) {
		this.activityTaskFinalized = activityTaskFinalized;
	}
}
