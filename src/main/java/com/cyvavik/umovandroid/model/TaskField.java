package com.cyvavik.umovandroid.model;

/**
 * A field of a task (TASKFIELD table) as shown on the task screens: its label, value and default
 * value, and whether it is shown, editable and mandatory.
 */
public class TaskField extends BaseEntity {

	private long taskId;
	/**
	 * Field id is an int while task id is a long; keep those widths when mapping columns.
	 */
	private int fieldId;
	private String label;
	private String value;
	/**
	 * Held apart from the value; nothing here copies one into the other.
	 */
	private String defaultValue;
	/**
	 * The three flags are independent; a field can be mandatory yet not editable or shown.
	 */
	private boolean showOnView;
	private boolean editable;
	private boolean mandatory;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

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

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isShowOnView() {
		return showOnView;
	}

	public void setShowOnView(boolean showOnView) {
		this.showOnView = showOnView;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
}
