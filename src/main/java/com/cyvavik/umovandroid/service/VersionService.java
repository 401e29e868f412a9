/*
 * Keeps the app's version string in a single stored row and compares it with the version fixed in
 * the code.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.VersionDAO;
import com.cyvavik.umovandroid.model.DataResult;

public class VersionService extends CrudService<String> {

	public VersionService(Context context) {
		super(new VersionDAO(context));
	}

	/**
	 * Drops the dots before parsing, so "08.29" becomes "0829" and then 829.
	 */
	public int getCurrentDBVersion() {
		String currentVersion = getCurrentVersion().replace(".", "");
		return Integer.parseInt(currentVersion);
	}
	
	/**
	 * First stored row, or "" when none exists.
	 */
	public String getStoredVersion() {
		DataResult<String> dataResult = retrieveAll();
		return (dataResult.getQueryResult().size() > 0) ? dataResult.getQueryResult().get(0) : "";
	}
	
	public DataResult<String> saveCurrentVersion() {
		return saveVersion(getCurrentVersion());
	}
	
	/**
	 * Deletes every row before inserting, so one version row remains; both results are combined in
	 * the returned DataResult.
	 */
	public DataResult<String> saveVersion(String currentVersion) {
		DataResult<String> deleteDataResult = deleteAll();
		DataResult<String> insertDataResult = create(currentVersion);
		return new DataResult<String>(deleteDataResult, insertDataResult);
	}
	
	/**
	 * With no stored row the empty string differs from the current version, so a first run counts
	 * as changed.
	 */
	public boolean wasVersionChanged() {
		boolean versionChanged = !getStoredVersion().equals(getCurrentVersion());
		return versionChanged;
	}

	public String getCurrentVersion() {
		return "08.29";
	}
}
