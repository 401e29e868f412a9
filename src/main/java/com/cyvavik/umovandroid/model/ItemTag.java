package com.cyvavik.umovandroid.model;

/**
 * A tag of an item, by which the items list can be filtered (ITEMSTAGS table).
 */
public class ItemTag extends BaseEntity {

	private long itemId;
	/**
	 * Holds a single tag; itemId links it to its item.
	 */
	private String tag;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
