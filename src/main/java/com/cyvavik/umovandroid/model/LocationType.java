package com.cyvavik.umovandroid.model;

/**
 * A type of location (LOCATIONTYPE table).
 */
public class LocationType extends BaseEntity {

	/**
	 * Text shown for the type; null until set.
	 */
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
