package com.cyvavik.umovandroid.model;

/**
 * Links an activity to an ancestor activity of it, with the kind of link
 * (ANCESTORACTIVITYTASK table).
 */
public class AncestorActivityTask {

	/**
	 * Unlike the other entities here, this class has no id of its own. A row is known only by the
	 * two activity ids and the type.
	 */
	private long activityTaskId;
	private long ancestorActivityTaskId;
	private int type;

	public long getActivityTaskId() {
		return activityTaskId;
	}

	public void setActivityTaskId(long activityTaskId) {
		this.activityTaskId = activityTaskId;
	}

	public long getAncestorActivityTaskId() {
		return ancestorActivityTaskId;
	}

	public void setAncestorActivityTaskId(long ancestorActivityTaskId) {
		this.ancestorActivityTaskId = ancestorActivityTaskId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
