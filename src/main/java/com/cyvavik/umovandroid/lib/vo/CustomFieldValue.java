package com.cyvavik.umovandroid.lib.vo;

import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;

/**
 * Valor de um campo personalizado num registro (table CUSTOMFIELDVALUE): the internal and
 * external value of the field for the record of the given entity type (column entityId).
 */
public class CustomFieldValue extends SimpleModel {

	/**
	 * The internal and external values are the inherited alternativeId and description, read
	 * through getInternalValue and getExternalValue.
	 */
	private long centralId;
	private long customFieldId;
	/**
	 * The kind of record recordId points to; recordId is read together with it.
	 */
	private CustomFieldEntityType entityType;
	private long recordId;
	private long customEntityId;
	private long customEntityEntryId;

	public long getCentralId() {
		return centralId;
	}

	public long getCustomEntityEntryId() {
		return customEntityEntryId;
	}

	public long getCustomEntityId() {
		return customEntityId;
	}

	public long getCustomFieldId() {
		return customFieldId;
	}

	public CustomFieldEntityType getEntityType() {
		return entityType;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setCentralId(long centralId) {
		this.centralId = centralId;
	}

	public void setCustomEntityEntryId(long customEntityEntryId) {
		this.customEntityEntryId = customEntityEntryId;
	}

	public void setCustomEntityId(long customEntityId) {
		this.customEntityId = customEntityId;
	}

	public void setCustomFieldId(long customFieldId) {
		this.customFieldId = customFieldId;
	}

	public void setEntityType(CustomFieldEntityType entityType) {
		this.entityType = entityType;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
}
