package com.cyvavik.umovandroid.service;

/**
 * Holds the central id and description the server gave the location the agent created last;
 * shared by every instance. 0 means no location was created.
 */
public class NewLocationService {

	/**
	 * Static: a value set through one instance is read by any other, and it stays until set again.
	 */
	private static long newLocationCentralId;
	private static String newLocationDescription;

	public long getNewLocationCentralId() {
		return newLocationCentralId;
	}

	public void setNewLocationCentralId(long newLocationCentralId) {
		NewLocationService.newLocationCentralId = newLocationCentralId;
	}

	public String getNewLocationDescription() {
		return newLocationDescription;
	}

	public void setNewLocationDescription(String newLocationDescription) {
		NewLocationService.newLocationDescription = newLocationDescription;
	}
}
