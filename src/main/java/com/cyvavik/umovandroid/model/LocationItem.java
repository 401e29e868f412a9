/*
 * Holds a location id and an item id as plain longs. The setters store values as given and do not
 * check that either id is positive.
 */
package com.cyvavik.umovandroid.model;

/**
 * An item linked to a location (LOCATIONITEM table).
 */
public class LocationItem extends BaseEntity {

	private long locationId;
	private long itemId;

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}
}
