package com.cyvavik.umovandroid.model;

/**
 * An item answered in an activity, with the grouping of its duplicated executions.
 */
public class ItemIdAndGroupingDuplicatedItem {

	private long itemId;
	/**
	 * Together with itemId, identifies one execution of an item. Both are 0 until set.
	 */
	private long groupingDuplicatedItem;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getGroupingDuplicatedItem() {
		return groupingDuplicatedItem;
	}

	public void setGroupingDuplicatedItem(long groupingDuplicatedItem) {
		this.groupingDuplicatedItem = groupingDuplicatedItem;
	}
}
