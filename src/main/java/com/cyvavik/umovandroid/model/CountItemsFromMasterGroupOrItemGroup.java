package com.cyvavik.umovandroid.model;

/**
 * Number of items a master group or item group holds for the section being executed.
 */
public class CountItemsFromMasterGroupOrItemGroup {

	/**
	 * A counter that was never set reads as zero, the same as a group holding no items. Nothing
	 * here checks it against the two ids.
	 */
	private int itemsCounter;
	private long groupId;
	private long masterGroupId;

	public int getItemsCounter() {
		return itemsCounter;
	}

	public void setItemsCounter(int itemsCounter) {
		this.itemsCounter = itemsCounter;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getMasterGroupId() {
		return masterGroupId;
	}

	public void setMasterGroupId(long masterGroupId) {
		this.masterGroupId = masterGroupId;
	}
}
