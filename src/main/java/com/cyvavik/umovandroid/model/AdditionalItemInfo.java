/*
 * Holds one additional-info row as a plain bean: three ids place it by location, section and item,
 * and info holds its text, each passed through its getter and setter unchanged.
 */
package com.cyvavik.umovandroid.model;

/**
 * Additional information shown for an item of a section at a location (ADDITIONALITEMINFO
 * table).
 */
public class AdditionalItemInfo extends BaseEntity {

	/**
	 * Primitive ids, so an unset one reads 0.
	 */
	private long locationId;
	private long sectionId;
	private long itemId;
	private String info;

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public long getSectionId() {
		return sectionId;
	}

	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
