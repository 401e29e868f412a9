package com.cyvavik.umovandroid.model;

/**
 * A field the agent can search tasks by: a static column of the task, or a custom field of the
 * task (origin 1) or of the location (origin 2), and whether it is selected.
 */
public class SearchTaskAndLocationField {

	/**
	 * Holds either a static column key or a custom field id, which is why it is kept as text.
	 */
	private String fieldId;
	private String fieldDescription;
	private boolean customField;
	/**
	 * Read only when customField is true: 1 means task and 2 means location. Any other value
	 * matches neither check.
	 */
	private int customFieldOrigin;
	private boolean selected;

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldDescription() {
		return fieldDescription;
	}

	public void setFieldDescription(String fieldDescription) {
		this.fieldDescription = fieldDescription;
	}

	public boolean isCustomField() {
		return customField;
	}

	public void setCustomField(boolean customField) {
		this.customField = customField;
	}

	public int getCustomFieldOrigin() {
		return customFieldOrigin;
	}

	public void setCustomFieldOrigin(int customFieldOrigin) {
		this.customFieldOrigin = customFieldOrigin;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Any field that is not custom counts as static, whatever customFieldOrigin holds.
	 */
	public boolean isStaticField() {
		return !customField;
	}

	/**
	 * Both origin checks are false for static fields, even when customFieldOrigin is 1 or 2.
	 */
	public boolean isCustomFieldWithOriginFromTask() {
		return customField && customFieldOrigin == 1;
	}

	public boolean isCustomFieldWithOriginFromLocation() {
		return customField && customFieldOrigin == 2;
	}
}
