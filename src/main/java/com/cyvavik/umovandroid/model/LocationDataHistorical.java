package com.cyvavik.umovandroid.model;

/**
 * A location created or edited on the device, waiting to be sent: the location's data, its custom
 * field values as JSON, and whether a task must be created for a new location.
 */
public class LocationDataHistorical extends BaseEntity {

	/**
	 * The reference is stored, not copied, so later changes to that Location are seen here.
	 */
	private Location location;
	/**
	 * Custom field values as one JSON string, kept apart from the Location's own customField1 to
	 * customField10.
	 */
	private String customFieldsJson;
	private boolean createTaskToNewLocation;
	/**
	 * Stored as given; nothing here increments it.
	 */
	private long syncCounter;

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getCustomFieldsJson() {
		return customFieldsJson;
	}

	public void setCustomFieldsJson(String customFieldsJson) {
		this.customFieldsJson = customFieldsJson;
	}

	public boolean isCreateTaskToNewLocation() {
		return createTaskToNewLocation;
	}

	public void setCreateTaskToNewLocation(boolean createTaskToNewLocation) {
		this.createTaskToNewLocation = createTaskToNewLocation;
	}

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}
}
