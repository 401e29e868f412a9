package com.cyvavik.umovandroid.model;

/**
 * A dashboard the agent can open, shown in a web view from its url (DASHBOARD table).
 */
public class Dashboard extends BaseEntity {

	private String description;
	/**
	 * Kept as a raw number. Nothing here maps it to a meaning.
	 */
	private int type;
	/**
	 * Stored and returned as given, without any check.
	 */
	private String url;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
