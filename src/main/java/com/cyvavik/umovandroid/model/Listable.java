package com.cyvavik.umovandroid.model;

/**
 * An entry that the alert dialog lists can show with an icon, either a drawable of the app or an
 * icon downloaded for the record.
 */
public interface Listable {

	/**
	 * True when the icon must be downloaded from getUrlIconDownloadForAlertDialogList.
	 */
	boolean mustLoadIconByRecordOnAlertDialogList();

	/**
	 * Read when mustReturnIconThroughGetDrawableResourceId returns true.
	 */
	int getDrawableResourceId();

	/**
	 * Read when mustLoadIconByRecordOnAlertDialogList returns true.
	 */
	String getUrlIconDownloadForAlertDialogList();

	/**
	 * True when the icon is the drawable given by getDrawableResourceId.
	 */
	boolean mustReturnIconThroughGetDrawableResourceId();
}
