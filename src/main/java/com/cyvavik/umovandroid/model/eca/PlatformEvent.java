package com.cyvavik.umovandroid.model.eca;

import com.cyvavik.umovandroid.model.BaseEntity;

/**
 * Evento de plataforma do ECA (table PLATFORMEVENT): a moment of the app that triggers the
 * actions of its rules.
 */
public class PlatformEvent extends BaseEntity {

	/**
	 * Holds only the text of the event. No link to its actions is kept here.
	 */
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
