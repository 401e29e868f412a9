/*
 * Holds device-side choices and login state as plain fields. Every field defaults to false, 0 or
 * null except sizeDashTypeOfDrawField, which starts at 2. An instance that was never loaded
 * therefore already carries that dash size.
 */
package com.cyvavik.umovandroid.model;

/**
 * Settings the agent chose on this device, and device state kept between logins
 * (MOBILEPARAMETERS table).
 */
public class MobileParameters extends BaseEntity {

	private boolean arrangeFieldsOrientationHorizontal;
	/**
	 * userLoggedOut and nextLoginNeedsToBeOnline are separate flags; setting one leaves the other
	 * as it was.
	 */
	private boolean userLoggedOut;
	private boolean nextLoginNeedsToBeOnline;
	/**
	 * keyboardType and the four search options below are raw int codes. No mapping or range check
	 * happens here, so any int is stored and returned unchanged.
	 */
	private int keyboardType;
	private int additionalSearchType;
	private int additionalSearchTypeByItems;
	private int optionSearchTasks;
	private int optionSearchItems;
	/**
	 * This starts at 2 rather than 0, so a record whose setter never runs still returns 2. Writing
	 * 0 through the setter replaces that default like any other value.
	 */
	private int sizeDashTypeOfDrawField = 2;
	/**
	 * The last sync moment is kept as text, not a date, so its format is whatever the writer
	 * stored.
	 */
	private String lastSyncDateAndTime;

	public boolean isArrangeFieldsOrientationHorizontal() {
		return arrangeFieldsOrientationHorizontal;
	}

	public void setArrangeFieldsOrientationHorizontal(boolean arrangeFieldsOrientationHorizontal) {
		this.arrangeFieldsOrientationHorizontal = arrangeFieldsOrientationHorizontal;
	}

	public boolean isUserLoggedOut() {
		return userLoggedOut;
	}

	public void setUserLoggedOut(boolean userLoggedOut) {
		this.userLoggedOut = userLoggedOut;
	}

	public boolean isNextLoginNeedsToBeOnline() {
		return nextLoginNeedsToBeOnline;
	}

	public void setNextLoginNeedsToBeOnline(boolean nextLoginNeedsToBeOnline) {
		this.nextLoginNeedsToBeOnline = nextLoginNeedsToBeOnline;
	}

	public int getKeyboardType() {
		return keyboardType;
	}

	public void setKeyboardType(int keyboardType) {
		this.keyboardType = keyboardType;
	}

	public int getAdditionalSearchType() {
		return additionalSearchType;
	}

	public void setAdditionalSearchType(int additionalSearchType) {
		this.additionalSearchType = additionalSearchType;
	}

	public int getAdditionalSearchTypeByItems() {
		return additionalSearchTypeByItems;
	}

	public void setAdditionalSearchTypeByItems(int additionalSearchTypeByItems) {
		this.additionalSearchTypeByItems = additionalSearchTypeByItems;
	}

	public int getOptionSearchTasks() {
		return optionSearchTasks;
	}

	public void setOptionSearchTasks(int optionSearchTasks) {
		this.optionSearchTasks = optionSearchTasks;
	}

	public int getOptionSearchItems() {
		return optionSearchItems;
	}

	public void setOptionSearchItems(int optionSearchItems) {
		this.optionSearchItems = optionSearchItems;
	}

	public int getSizeDashTypeOfDrawField() {
		return sizeDashTypeOfDrawField;
	}

	public void setSizeDashTypeOfDrawField(int sizeDashTypeOfDrawField) {
		this.sizeDashTypeOfDrawField = sizeDashTypeOfDrawField;
	}

	public String getLastSyncDateAndTime() {
		return lastSyncDateAndTime;
	}

	public void setLastSyncDateAndTime(String lastSyncDateAndTime) {
		this.lastSyncDateAndTime = lastSyncDateAndTime;
	}
}
