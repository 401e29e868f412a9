package com.cyvavik.umovandroid.model;

/**
 * One entry of the JSON value of a field historical: the record id, the object it refers to and
 * its value.
 */
public class SimpleModelFromFieldHistorical {

	/**
	 * Ids are kept as strings, as read from the JSON, and are not parsed into numbers.
	 */
	private String id;
	private String objectId;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
