package com.cyvavik.umovandroid.model;

/**
 * Mix of items that an activity task uses for one location (ACTIVITYLOCATIONMIX table).
 */
public class ActivityLocationMix extends BaseEntity {

	/**
	 * Together the three ids tie one mix to one location of one activity task. The row's own id
	 * comes from BaseEntity.
	 */
	private long activityTaskId;
	private long locationId;
	private long mixId;

	public long getActivityTaskId() {
		return activityTaskId;
	}

	public void setActivityTaskId(long activityTaskId) {
		this.activityTaskId = activityTaskId;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public long getMixId() {
		return mixId;
	}

	public void setMixId(long mixId) {
		this.mixId = mixId;
	}
}
