package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.SyncPackageDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SyncPackage;

/**
 * Packages of a sync answer (SYNCPACKAGE), kept until they are extracted.
 */
public class SyncPackageService extends CrudService<SyncPackage> {

	public SyncPackageService(Context context) {
		super(new SyncPackageDAO(context));
	}

	/**
	 * With readOnlyImportantAttributes the packages come without their data, which is read one
	 * package at a time when it is extracted.
	 */
	public DataResult<SyncPackage> retrieveAll(boolean readOnlyImportantAttributes) {
		// The flag goes straight to the DAO; with false, every package comes with its data at
		// once.
		return getDAO().retrieveAll(readOnlyImportantAttributes);
	}
}
