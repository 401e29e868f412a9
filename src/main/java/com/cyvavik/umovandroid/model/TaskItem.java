package com.cyvavik.umovandroid.model;

/**
 * Links an item to a task (TASKITEM table).
 */
public class TaskItem extends BaseEntity {

	/**
	 * Holds only the two ids; duplicates are not prevented here.
	 */
	private long taskId;
	private long itemId;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
}
