/*
 * Plain holder for one option of a simple options dialog; every field starts at its Java default
 * (null, 0 or false) until a setter runs, and the setters store what they are given with no
 * checks.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.action.LinkedAction;

/**
 * An option of a simple options dialog: its description and details, its icon (a drawable, or 0 to
 * load it from a url, or -10 for none) and the action it runs.
 */
public class SimpleOptionModel {

	private String description;
	private String details;
	/**
	 * Starts at 0 when never set, which the class comment reads as loading the icon from a url, so
	 * an option meant to have no icon needs -10 set explicitly.
	 */
	private int resourceImageId;
	private String urlIconDownload;
	private String urlDefaultIconDownload;
	private LinkedAction action;
	/**
	 * False unless set; the flag is only stored here, and whoever reads the option decides which
	 * thread runs the action.
	 */
	private boolean executeActionOnCurrentThread;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public int getResourceImageId() {
		return resourceImageId;
	}

	public void setResourceImageId(int resourceImageId) {
		this.resourceImageId = resourceImageId;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	public String getUrlDefaultIconDownload() {
		return urlDefaultIconDownload;
	}

	public void setUrlDefaultIconDownload(String urlDefaultIconDownload) {
		this.urlDefaultIconDownload = urlDefaultIconDownload;
	}

	public LinkedAction getAction() {
		return action;
	}

	public void setAction(LinkedAction action) {
		this.action = action;
	}

	public boolean isExecuteActionOnCurrentThread() {
		return executeActionOnCurrentThread;
	}

	public void setExecuteActionOnCurrentThread(boolean executeActionOnCurrentThread) {
		this.executeActionOnCurrentThread = executeActionOnCurrentThread;
	}
}
