package com.cyvavik.umovandroid.model;

/**
 * One package of data received from the sync server, stored until it is extracted.
 */
public class SyncPackage extends BaseEntity {

	/**
	 * Raw package content, held as text until extraction reads it.
	 */
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
