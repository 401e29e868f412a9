package com.cyvavik.umovandroid.model;

/**
 * A finalized task waiting to be deleted from the device, with its location.
 */
public class DeletedTask extends BaseEntity {

	private long taskId;
	/**
	 * Both ids are zero until set. Nothing here checks that they belong together.
	 */
	private long locationId;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}
}
