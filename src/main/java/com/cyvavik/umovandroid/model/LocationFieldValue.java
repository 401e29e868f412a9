package com.cyvavik.umovandroid.model;

/**
 * The value a location holds on one location field (LOCATIONFIELDVALUE table), with the
 * description shown for it.
 */
public class LocationFieldValue {

	/**
	 * Unlike the table models that extend BaseEntity, this class has no id of its own. Only
	 * locationId and fieldId tie the value to a location and a field.
	 */
	private long locationId;
	private int fieldId;
	private String value;
	private String valueDescription;

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueDescription() {
		return valueDescription;
	}

	public void setValueDescription(String valueDescription) {
		this.valueDescription = valueDescription;
	}
}
