package com.cyvavik.umovandroid.model;

/**
 * A route (guide) the agent can choose to sync, as sent by the server.
 */
public class Guide {

	/**
	 * The route's identifier as sent by the server, kept as it arrives.
	 */
	private long id;
	private String description;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
