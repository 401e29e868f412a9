package com.cyvavik.umovandroid.model;

/**
 * An activity the agent may pick for a new task (ENABLEDACTIVITY table).
 */
public class EnabledActivity extends BaseEntity {

	/**
	 * Null until set.
	 */
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
