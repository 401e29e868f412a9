/*
 * Records the stopping point of an incomplete activity as item, subgroup, section, activity, task,
 * grouping-duplicate-item and activity-historical ids, plus a separate suspended activity and
 * task. Every member is a get/set pair over a long, and each getter returns exactly what its
 * setter stored. A new instance holds 0 in every field until it is set.
 */
package com.cyvavik.umovandroid.model;

/**
 * Where the agent stopped inside an activity that was left incomplete or suspended
 * (EXECUTIONSTATE table), so the execution can go back to it.
 */
public class ExecutionState extends BaseEntity {

	/**
	 * The seven incomplete* ids below describe one stopping point together, but nothing here
	 * checks that they agree with each other. A caller changing one should set the matching others
	 * too.
	 */
	private long incompleteItemId;
	private long incompleteItemSubgroupId;
	private long incompleteItemSectionId;
	private long incompleteItemActivityId;
	private long incompleteItemTaskId;
	private long incompleteGroupingDuplicateItemId;
	private long incompleteActivityHistoricalId;
	/**
	 * The suspended pair is stored independently of the incomplete* ids, so setting one group
	 * never clears or changes the other.
	 */
	private long suspendedActivityId;
	private long suspendedTaskId;

	public long getIncompleteItemId() {
		return incompleteItemId;
	}

	public void setIncompleteItemId(long incompleteItemId) {
		this.incompleteItemId = incompleteItemId;
	}

	public long getIncompleteItemSubgroupId() {
		return incompleteItemSubgroupId;
	}

	public void setIncompleteItemSubgroupId(long incompleteItemSubgroupId) {
		this.incompleteItemSubgroupId = incompleteItemSubgroupId;
	}

	public long getIncompleteItemSectionId() {
		return incompleteItemSectionId;
	}

	public void setIncompleteItemSectionId(long incompleteItemSectionId) {
		this.incompleteItemSectionId = incompleteItemSectionId;
	}

	public long getIncompleteItemActivityId() {
		return incompleteItemActivityId;
	}

	public void setIncompleteItemActivityId(long incompleteItemActivityId) {
		this.incompleteItemActivityId = incompleteItemActivityId;
	}

	public long getIncompleteItemTaskId() {
		return incompleteItemTaskId;
	}

	public void setIncompleteItemTaskId(long incompleteItemTaskId) {
		this.incompleteItemTaskId = incompleteItemTaskId;
	}

	public long getIncompleteGroupingDuplicateItemId() {
		return incompleteGroupingDuplicateItemId;
	}

	public void setIncompleteGroupingDuplicateItemId(long incompleteGroupingDuplicateItemId) {
		this.incompleteGroupingDuplicateItemId = incompleteGroupingDuplicateItemId;
	}

	public long getIncompleteActivityHistoricalId() {
		return incompleteActivityHistoricalId;
	}

	public void setIncompleteActivityHistoricalId(long incompleteActivityHistoricalId) {
		this.incompleteActivityHistoricalId = incompleteActivityHistoricalId;
	}

	public long getSuspendedActivityId() {
		return suspendedActivityId;
	}

	public void setSuspendedActivityId(long suspendedActivityId) {
		this.suspendedActivityId = suspendedActivityId;
	}

	public long getSuspendedTaskId() {
		return suspendedTaskId;
	}

	public void setSuspendedTaskId(long suspendedTaskId) {
		this.suspendedTaskId = suspendedTaskId;
	}
}
