/*
 * Holds one entry of a custom entity as plain state, with no checks: the id of the custom entity
 * it belongs to, an alternative id and a description, each with a getter and setter.
 */
package com.cyvavik.umovandroid.lib.vo;

import com.cyvavik.umovandroid.model.BaseEntity;

/**
 * Registro de uma entidade personalizada (table CUSTOMENTITYENTRY).
 */
public class CustomEntityEntry extends BaseEntity {

	/**
	 * A plain number; nothing in this class ties it to an existing CustomEntity.
	 */
	private long customEntityId;
	private String alternativeId;
	private String description;

	public String getAlternativeId() {
		return alternativeId;
	}

	public long getCustomEntityId() {
		return customEntityId;
	}

	public String getDescription() {
		return description;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public void setCustomEntityId(long customEntityId) {
		this.customEntityId = customEntityId;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
