package com.cyvavik.umovandroid.model;

/**
 * Tip shown to the agent when taking a given photo of an activity.
 */
public class PhotoTip {

	/**
	 * Number of the photo within the activity that the tip belongs to.
	 */
	private int photoNumber;
	private String tip;

	public int getPhotoNumber() {
		return photoNumber;
	}

	public void setPhotoNumber(int photoNumber) {
		this.photoNumber = photoNumber;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
