package com.cyvavik.umovandroid.model;

/**
 * A field of the location shown or edited on the device: its label, its value and the description
 * of that value, whether it must be filled and whether it is active.
 */
public class LocationField extends BaseEntity {

	/**
	 * int identifier of which location field this is; 0 until set.
	 */
	private int fieldId;
	private String label;
	private String value;
	/**
	 * Kept apart from value, so the stored value and the text given for it can differ.
	 */
	private String valueDescription;
	/**
	 * mandatory and active are independent flags. Nothing here makes an inactive field optional.
	 */
	private boolean mandatory;
	private boolean active;

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
