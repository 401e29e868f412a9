/*
 * Holds a location description and a search mode for a location query made while creating a task.
 * As a Listable, it supplies a fixed task icon resource and no download URL.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.reatop.R;

public class LocationQueryForNewTask implements Listable {

	private String localDescription = "";
	/**
	 * Left null until setSearchMode is called.
	 */
	private LocationSearchMode searchMode;

	public String getLocalDescription() {
		return localDescription;
	}

	public LocationSearchMode getSearchMode() {
		return searchMode;
	}

	public void setLocalDescription(String localDescription) {
		this.localDescription = localDescription;
	}

	public void setSearchMode(LocationSearchMode searchMode) {
		this.searchMode = searchMode;
	}

	@Override
	public boolean mustLoadIconByRecordOnAlertDialogList() {
		return false;
	}

	@Override
	public int getDrawableResourceId() {
		return R.drawable.icon_task;
	}

    @Override
    public String getUrlIconDownloadForAlertDialogList() {
        return null;
    }

    /**
     * Returns false even though getDrawableResourceId supplies a resource.
     */
    @Override
	public boolean mustReturnIconThroughGetDrawableResourceId() {
		return false;
	}

}
