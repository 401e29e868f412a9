package com.cyvavik.umovandroid.model;

import java.io.Serializable;

/**
 * Base of the entities the DAOs store: every record is keyed by its id. Serializable, so the id
 * travels with the entities that are put in intents and bundles.
 */
public class BaseEntity implements Serializable {

	/**
	 * This version id is fixed. Changing it makes entities serialized with the old value fail to
	 * load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
