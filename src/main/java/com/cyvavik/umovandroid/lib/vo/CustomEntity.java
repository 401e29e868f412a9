package com.cyvavik.umovandroid.lib.vo;

import com.cyvavik.umovandroid.model.BaseEntity;

import java.util.Hashtable;

/**
 * Entidade personalizada: a table of entries defined on the central server, with its custom
 * fields keyed by central id (as text).
 */
public class CustomEntity extends BaseEntity {

	private String description;
	/**
	 * Starts empty. A Hashtable takes no null keys or values, so every field kept here needs its
	 * central id as text.
	 */
	private Hashtable<String, CustomField> customFields = new Hashtable<String, CustomField>();

	public Hashtable<String, CustomField> getCustomFields() {
		return customFields;
	}

	public String getDescription() {
		return description;
	}

	public void setCustomFields(Hashtable<String, CustomField> customFields) {
		this.customFields = customFields;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
