package com.cyvavik.umovandroid.lib.vo;

import com.cyvavik.umovandroid.model.BaseEntity;

import java.io.Serializable;

/**
 * A value of a list: its alternative id (the internal value), its description (the external
 * value) and the id of the object it came from, as text. Serializable because the answers of the
 * fields on screen are kept in the saved state.
 */
public class SimpleModel extends BaseEntity implements Serializable {

	private String alternativeId;
	private String description;
	private String objectId;

	public SimpleModel() {
	}

	/**
	 * A single value stands for both the internal and the external value.
	 */
	public SimpleModel(String value) {
		// objectId becomes empty, not null.
		this(value, value, "");
	}

	public SimpleModel(String alternativeId, String description, String objectId) {
		this.alternativeId = alternativeId;
		this.description = description;
		this.objectId = objectId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The external value is the description.
	 */
	public String getExternalValue() {
		// The same field as description; there is no separate external value.
		return description;
	}

	/**
	 * The internal value is the alternative id.
	 */
	public String getInternalValue() {
		return alternativeId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Writes description, so it replaces whatever setDescription stored.
	 */
	public void setExternalValue(String externalValue) {
		this.description = externalValue;
	}

	/**
	 * Writes alternativeId.
	 */
	public void setInternalValue(String internalValue) {
		this.alternativeId = internalValue;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * The description, as lists and buttons show the value.
	 */
	@Override
	public String toString() {
		// Returns null while no description is set.
		return description;
	}
}
