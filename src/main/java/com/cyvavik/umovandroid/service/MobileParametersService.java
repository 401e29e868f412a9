package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.MobileParametersDAO;
import com.cyvavik.umovandroid.model.MobileParameters;

/**
 * Keeps the one MOBILEPARAMETERS row: the agent's settings on this device (keyboard, search
 * options, field layout) and the login state flags. The row is created on first use.
 */
public class MobileParametersService extends CrudService<MobileParameters> {

	public MobileParametersService(Context context) {
		super(new MobileParametersDAO(context));
	}

	/**
	 * Synchronized so two callers on the same instance cannot both find no row and each create
	 * one. If several rows exist, only the first is used.
	 */
	public synchronized MobileParameters getMobileParameters() {
		MobileParameters mobileParameters = retrieveAll().getFirstElementFromQueryResult();
		if (mobileParameters == null) {
			mobileParameters = new MobileParameters();
			create(mobileParameters);
		}
		return mobileParameters;
	}

	/**
	 * Makes the next login go to the server, whatever the offline login settings allow.
	 */
	public void forceNextLoginOnline(boolean nextLoginNeedsToBeOnline) {
		// Reads, changes and writes back the single row; the other settings stay as stored.
		MobileParameters mobileParameters = getMobileParameters();
		mobileParameters.setNextLoginNeedsToBeOnline(nextLoginNeedsToBeOnline);
		update(mobileParameters);
	}

	/**
	 * Remembers whether the agent logged out by hand, so the app does not log in by itself.
	 */
	public void updateUserLoggedOut(boolean userLoggedOut) {
		MobileParameters mobileParameters = getMobileParameters();
		mobileParameters.setUserLoggedOut(userLoggedOut);
		update(mobileParameters);
	}

	public boolean isArrangeFieldsOrientationHorizontal() {
		return getMobileParameters().isArrangeFieldsOrientationHorizontal();
	}
}
