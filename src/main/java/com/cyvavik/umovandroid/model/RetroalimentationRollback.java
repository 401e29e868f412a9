package com.cyvavik.umovandroid.model;

/**
 * How to undo one change a retroalimentation made to a record (RETROALIMENTATIONROLLBACK table):
 * the record (entity type and id) and its custom field, the reverse operator with its operand
 * (sectionFieldValue), and the activity historical, section, item and duplicate grouping the
 * change came from.
 */
public class RetroalimentationRollback extends BaseEntity {

	/**
	 * Record to restore: entityType names the kind of record that recordId belongs to.
	 */
	private int entityType;
	private long recordId;
	/**
	 * Custom field of that record that the change altered.
	 */
	private long customFieldId;
	/**
	 * Operator that undoes the change, applied to the custom field with sectionFieldValue as its
	 * operand.
	 */
	private String reverseOperator;
	/**
	 * Where the change came from. These ids find the rollbacks of one activity historical, section
	 * or item.
	 */
	private long activityHistoricalId;
	private long sectionId;
	private long itemId;
	/**
	 * Tells apart changes made by duplicate copies of the same item in one section.
	 */
	private long groupingDuplicateItemId;
	private String sectionFieldValue;

	public int getEntityType() {
		return entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public long getCustomFieldId() {
		return customFieldId;
	}

	public void setCustomFieldId(long customFieldId) {
		this.customFieldId = customFieldId;
	}

	public String getReverseOperator() {
		return reverseOperator;
	}

	public void setReverseOperator(String reverseOperator) {
		this.reverseOperator = reverseOperator;
	}

	public long getActivityHistoricalId() {
		return activityHistoricalId;
	}

	public void setActivityHistoricalId(long activityHistoricalId) {
		this.activityHistoricalId = activityHistoricalId;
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

	public long getGroupingDuplicateItemId() {
		return groupingDuplicateItemId;
	}

	public void setGroupingDuplicateItemId(long groupingDuplicateItemId) {
		this.groupingDuplicateItemId = groupingDuplicateItemId;
	}

	public String getSectionFieldValue() {
		return sectionFieldValue;
	}

	public void setSectionFieldValue(String sectionFieldValue) {
		this.sectionFieldValue = sectionFieldValue;
	}
}
