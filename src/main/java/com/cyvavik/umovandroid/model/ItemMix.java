package com.cyvavik.umovandroid.model;

/**
 * An item of a mix, in the mix's order (ITEMMIX table).
 */
public class ItemMix extends BaseEntity {

	private long mixId;
	private long itemId;
	/**
	 * Position of the item in the mix's order. Uniqueness within a mix is not checked here.
	 */
	private int ordination;

	public long getMixId() {
		return mixId;
	}

	public void setMixId(long mixId) {
		this.mixId = mixId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public int getOrdination() {
		return ordination;
	}

	public void setOrdination(int ordination) {
		this.ordination = ordination;
	}
}
